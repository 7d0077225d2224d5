/*
 * Base for login providers: subclasses implement the Impl hooks, and the public methods wrap the
 * caller's callback in proxies that keep the static currentUser in step. A successful login or
 * bind stores the returned UserInfo, logs it and dispatches Event.USER_LOGIN before the caller's
 * callback runs. Cancelling a login or logging out clears the stored user. exchangeSession and
 * bindAccount start the background tasks with whatever callback the subclass hands them, so
 * passing the received proxy routes the server result through it.
 */
package com.rendatix.tsdk.login;

import android.util.Log;

import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk.Event;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.UserInfo;

import org.json.JSONObject;

public abstract class LoginComponent extends Component {


    /**
     * Static, so it is shared by every LoginComponent instance, and CreateOrderTask reads it to
     * decide whether a user is logged in.
     */
    private static UserInfo currentUser;
    public LoginComponent(String name) {
        super(name, ComponentType.LOGIN);
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public void login(LoginCallback callback) {
        LoginCallbackProxy callbackProxy = new LoginCallbackProxy(callback);
        loginImpl(callbackProxy);
    }

    /**
     * Fails at once when no user is logged in, so a bind never runs without an openId. A bind
     * that succeeds is recorded and dispatched as a login; a cancelled one keeps the user.
     */
    public void bind(LoginCallback callback) {
        if (currentUser == null) {
            callback.onError("not logged in");
        } else {
            // Only onCancel is replaced; success and error still go through the base proxy.
            LoginCallbackProxy callbackProxy = new LoginCallbackProxy(callback) {
                @Override
                public void onCancel() {
                    this.innerCallback.onCancel();
                }
            };
            bindImpl(callbackProxy);
        }
    }

    /**
     * Default for providers without binding: it fails at once through the proxy's onError, which
     * leaves currentUser unchanged.
     */
    protected void bindImpl(LoginCallback callback) {
        callback.onError("not supported");
    }

    public void logout(LogoutCallback callback) {
        LogoutCallbackProxy callbackProxy = new LogoutCallbackProxy(callback);
        logoutImpl(callbackProxy);
    }

    protected void exchangeSession(LoginCallback callback, UserProfile userProfile, JSONObject params) {
        ExchangeSessionTask task = new ExchangeSessionTask(this, callback, userProfile, params);
        task.execute();
    }

    protected void bindAccount(LoginCallback callback, UserProfile userProfile, JSONObject params) {
        // The current user is captured now; its openId is read later on the background thread.
        BindAccountTask task = new BindAccountTask(callback, this,currentUser, userProfile, params);
        task.execute();
    }


    protected abstract void loginImpl(LoginCallback callback);
    protected abstract void logoutImpl(LogoutCallback callback);

    public void bindByUsername(String param) {
        bindByUsernameImpl(param);
    }

    protected abstract void bindByUsernameImpl(String param);

    public boolean isGuest() {
        return isGuestImpl();
    }

    protected abstract boolean isGuestImpl();

    public void customerService(String param) {
        customerServiceImpl(param);
    }

    protected abstract void customerServiceImpl(String param);

    public interface LoginCallback {

        public void onCancel();
        public void onSuccess(UserInfo userInfo);
        public void onError(String reason);
    }

    public interface LogoutCallback {
        public void onLogout();
    }

    class LoginCallbackProxy implements LoginCallback {

        LoginCallback innerCallback;

        public LoginCallbackProxy(LoginCallback innerCallback) {
            this.innerCallback = innerCallback;
        }

        @Override
        public void onCancel() {
            // Cancelling a login clears any user stored earlier, not only the attempt in progress.
            currentUser = null;
            this.innerCallback.onCancel();
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            // Stored before the event and the caller's callback, so both see getCurrentUser return
            // the new user.
            currentUser = userInfo;
            Log.d("LoginComponent", userInfo.toString());
            Platform.getInstance().dispatchEvent(Event.USER_LOGIN, userInfo);
            this.innerCallback.onSuccess(userInfo);
        }

        @Override
        public void onError(String reason) {
            // Errors leave currentUser as it was.
            this.innerCallback.onError(reason);
        }
    }

    class LogoutCallbackProxy implements LogoutCallback {
        LogoutCallback innerCallback;

        public LogoutCallbackProxy(LogoutCallback innerCallback) {
            this.innerCallback = innerCallback;
        }

        @Override
        public void onLogout() {
            // Cleared before the caller's onLogout runs.
            currentUser = null;
            this.innerCallback.onLogout();
        }
    }
}
