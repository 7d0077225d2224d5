/*
 * Connects a native game layer to the Java SDK through JNI: native code calls the public static
 * methods here, and results go back through the native declarations. Most calls fetch the Activity
 * from Platform, move to the UI thread with runOnUiThread, look up a named login, payment or
 * social component, and give it a callback that forwards success, cancel or error to a native
 * method. Payment results take a detour: they are dispatched as Platform events and reach native
 * code through eventHandler, which initEventListener registers. The stat, charge, guest and
 * bind-by-username helpers run directly on the caller's thread. shareIndex is static state shared
 * by shareOG retries.
 */
package com.rendatix.tsdk;

import android.app.Activity;
import android.util.Log;

import com.rendatix.tsdk.login.LoginComponent;
import com.rendatix.tsdk.payment.PaymentComponent;
import com.rendatix.tsdk.social.SocialComponent;
import com.rendatix.tsdk.stat.StatComponent;

import java.util.Iterator;
import java.util.Map;

public class JNIBridge {
    /**
     * Maps Platform events onto native notifications, and does nothing until initEventListener
     * adds it. Each case reads data in its own way: SETUP_RESULT treats null as success and any
     * other value as the error message, USER_LOGIN ignores data and rereads the current user from
     * Platform, PAY_RESULT_ERROR casts data to String, and the rest ignore it. Any other event
     * falls to default and is dropped.
     */
    private static EventHandler eventHandler = new EventHandler() {
        @Override
        public void onNotify(Event type, Object data) {
            switch (type) {
                case SETUP_RESULT: {
                    if (data == null) {
                        nativeNotifySetupResult(true, null);
                    } else {
                        nativeNotifySetupResult(false, (String) data);
                    }
                    break;
                }
                case USER_LOGIN: {
                    // USER_LOGIN carries no user, so the fields come from Platform's current user,
                    // which must already be set when the event fires.
                    UserInfo userInfo = Platform.getInstance().getCurrentUserInfo();
                    nativeNotifyUserLogin(userInfo.openId, userInfo.session, userInfo.sign, userInfo.timestamp, userInfo.loginType, userInfo.thirdAccount);
                    break;
                }
                case STORE_PRODUCTS_READY: {
                    // Neither store-ready nor PAYMENT passes any data to native code, which can
                    // then query getProductListString or isStoreProductReady.
                    nativeNotifyStoreProductsReady();
                    break;
                }
                case PAYMENT: {
                    nativeNotifyPayment();
                    break;
                }
                // These three events are raised by buyProductImpl's PayCallback, so purchase
                // outcomes reach native code here rather than from the callback itself.
                case PAY_RESULT_OK: {
                    nativeInvokePaySuccess();
                    break;
                }
                case PAY_RESULT_CANCEL: {
                    nativeInvokePayCancel();
                    break;
                }
                case PAY_RESULT_ERROR: {
                    nativeInvokePayError((String) data);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Registration is posted to the UI thread, so when this is called from another thread the
     * handler is not yet added on return; runOnUiThread runs it at once if the caller is already
     * on the UI thread.
     */
    public static void initEventListener() {
        final Activity activity = Platform.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initEventListenerImpl(activity);
            }
        });
    }

    private static void initEventListenerImpl(Activity activity) {
        Platform.getInstance().addEventHandler(eventHandler);
    }

    public static int getInitState() {
        // getInitState and isStoreProductReady read Platform state synchronously on the calling
        // thread, without the UI-thread hop.
        return Platform.getInstance().getInitState();
    }

    public static boolean isStoreProductReady() {
        return Platform.getInstance().isStoreProductReady();
    }

    /**
     * Serializes the app's client options as key=value pairs, each followed by a comma, in the
     * map's key iteration order; for example {a=1, b=2} gives "a=1,b=2,", keeping the trailing
     * comma. A null map gives "", an empty map also ends up as "", and a null value is appended as
     * the text "null".
     */
    public static String getClientOptions() {
        Map<String, String> clientOptions = Platform.getInstance().getAppInfo().getClientOptions();
        if (clientOptions == null) {
            return "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<String> it = clientOptions.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(clientOptions.get(key));
                stringBuilder.append(",");
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Login is asynchronous: this returns at once, and the outcome arrives later through
     * nativeInvokeLoginSuccess, nativeInvokeLoginCancel or nativeInvokeLoginError from loginImpl's
     * callback.
     */
    public static void login(final String name) {
        final Activity activity = Platform.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginImpl(activity, name);
            }
        });
    }

    private static void loginImpl(Activity activity, String name) {
        // The component is looked up on the UI thread each time, by the name that native code
        // passed.
        LoginComponent loginComponent = Platform.getInstance().getLoginComponent(name);
        loginComponent.login(new LoginComponent.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                nativeInvokeLoginSuccess(userInfo.openId, userInfo.session, userInfo.sign,
                        userInfo.timestamp, userInfo.loginType, userInfo.thirdAccount);
            }

            @Override
            public void onCancel() {
                nativeInvokeLoginCancel();
            }

            @Override
            public void onError(String reason) {
                nativeInvokeLoginError(reason);
            }
        });
    }

    public static void bind(final String name) {
        final Activity activity = Platform.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindImpl(activity, name);
            }
        });
    }

    /**
     * bind reports through the same three native login methods as login, so native code receives
     * the same openId, session and sign tuple and cannot tell a bind result from a login result by
     * the call alone.
     */
    private static void bindImpl(Activity activity, String name) {
        LoginComponent loginComponent = Platform.getInstance().getLoginComponent(name);
        loginComponent.bind(new LoginComponent.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                nativeInvokeLoginSuccess(userInfo.openId, userInfo.session, userInfo.sign,
                        userInfo.timestamp, userInfo.loginType, userInfo.thirdAccount);
            }

            @Override
            public void onCancel() {
                nativeInvokeLoginCancel();
            }

            @Override
            public void onError(String reason) {
                nativeInvokeLoginError(reason);
            }
        });
    }

    public static void logout(final String name) {
        final Activity activity = Platform.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logoutImpl(activity, name);
            }
        });
    }

    /**
     * Logout has a single outcome: the component's onLogout triggers nativeInvokeLogout, and there
     * is no error or cancel path.
     */
    private static void logoutImpl(Activity activity, String name) {
        LoginComponent loginComponent = Platform.getInstance().getLoginComponent(name);
        loginComponent.logout(new LoginComponent.LogoutCallback() {
            @Override
            public void onLogout() {
                nativeInvokeLogout();
            }
        });

    }

    /**
     * The parameter order differs from buyProductImpl, which takes productID before serverID; the
     * runnable reorders them.
     */
    public static void buyProduct(final String payCompName, final int serverID, final String productID, final String userData) {
        final Activity activity = Platform.getInstance().getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buyProductImpl(payCompName, productID, serverID, userData);
            }
        });
    }

    /**
     * Every outcome here, including an unknown payCompName, becomes a Platform event that
     * eventHandler turns into nativeInvokePaySuccess, nativeInvokePayCancel or
     * nativeInvokePayError. An unknown name yields the message "not exist payment type=" followed
     * by the name.
     */
    private static void buyProductImpl(String payCompName, String productID, int serverID, String userData) {
        PaymentComponent paymentComponent = Platform.getInstance().getPaymentComponent(payCompName);
        if (paymentComponent == null) {
            Platform.getInstance().dispatchEvent(Event.PAY_RESULT_ERROR, "not exist payment type=" + payCompName);
            return ;
        }

        paymentComponent.buyProduct(productID, serverID, userData, new PaymentComponent.PayCallback() {
            @Override
            public void onSuccess() {
                Platform.getInstance().dispatchEvent(Event.PAY_RESULT_OK, null);
            }

            @Override
            public void onCancel() {
                Platform.getInstance().dispatchEvent(Event.PAY_RESULT_CANCEL, null);
            }

            @Override
            public void onError(ErrorCode reason) {
                // ErrorCode is converted with toString, so the event carries text, which matches
                // the String cast for PAY_RESULT_ERROR in eventHandler.
                Platform.getInstance().dispatchEvent(Event.PAY_RESULT_ERROR, reason.toString());
            }
        });
    }

    /**
     * Returns "" until the store reports its products ready, so native callers can read an empty
     * string as not ready; after that it returns the app info's product list text.
     */
    public static String getProductListString() {
        if (!Platform.getInstance().isStoreProductReady()) {
            return "";
        } else {
            return Platform.getInstance().getAppInfo().getProductListString();
        }
    }

    /**
     * These are implemented in the loaded native library. The nativeNotify* methods and
     * nativeInvokePay* are driven by eventHandler; the other nativeInvoke* methods and nativeShare
     * are called directly from component callbacks in this class.
     */
    private static native void nativeNotifySetupResult(boolean result, String msg);

    /**
     * Takes the same arguments as nativeInvokeLoginSuccess; this one fires on the USER_LOGIN
     * event, the other after an explicit login or bind request.
     */
    private static native void nativeNotifyUserLogin(int open_id, String session, String sign, long timestamp, String loginType, String thirdAccount);

    public static native void nativeInvokeLoginSuccess(int open_id, String session, String sign, long timestamp, String loginType, String thirdAccount);

    public static native void nativeInvokeLoginError(String reason);

    public static native void nativeInvokeLoginCancel();

    private static native void nativeInvokeLogout();

    private static native void nativeInvokePaySuccess();

    private static native void nativeInvokePayError(String reason);

    private static native void nativeInvokePayCancel();

    private static native void nativeNotifyStoreProductsReady();

    private static native void nativeNotifyPayment();

    //分享结果
    public static native void nativeShare(boolean success, String message);

    //邀请结果
    public static native void nativeInvokeInvite(int state, String msg);

    //Facebook game request 信息
    public static native void nativeInvokeGameRequest(int state, String msg);

    //FB好友信息
    public static native void nativeInvokeGetFriends(boolean success, String friendListJson);

    /**
     * These are the result codes passed to nativeInvokeInvite and nativeInvokeGameRequest.
     */
    private static final int SOCIAL_DIALOG_RESULT_SUCCESS = 0;
    private static final int SOCIAL_DIALOG_RESULT_ERROR = 1;
    private static final int SOCIAL_DIALOG_RESULT_CANCEL = 2;

    //获取邀请信息结果
    public static native void nativeInvokeGetInviteInfo(boolean success, String from, String from_id, String request_id);

    //获取用户名
    public static native void nativeInvokeGetUserName(boolean success, String query);

    //分享og
    public static void shareOG(final String link, final String actionType, final String meObjectType) {
        final Activity activity = Platform.getInstance().getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialComponent.ShareCallback callback = new SocialComponent.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        // Success and cancel both end the share, so the shared retry counter goes
                        // back to 0 before native code is told.
                        shareIndex = 0;
                        nativeShare(true, "");
                    }

                    @Override
                    public void onCancel() {
                        shareIndex = 0;
                        // Cancel is reported as a failure whose message is the literal "cancel",
                        // the same as in shareLink and share.
                        nativeShare(false, "cancel");
                    }

                    @Override
                    public void onError(String errMsg) {
                        // shareIndex is reset whenever a share ends, so each share has its own
                        // retry budget. With the check at <= 5 and the increment after it, one
                        // request can be retried up to six times before native code hears of the
                        // error.
                        if (shareIndex <= 5) {
                            shareIndex++;
                            // Retries with the same arguments. This posts to the UI thread again
                            // and builds a new callback, while the counter carries over because it
                            // is static.
                            shareOG(link, actionType, meObjectType);
                        } else {
                            shareIndex = 0;
                            nativeShare(false, errMsg);
                        }
                    }
                };
                // The social component is looked up under the fixed name facebook, as in every
                // social method in this class.
                SocialComponent comp = Platform.getInstance().getSocialComponent("facebook");
                comp.shareOG(link, actionType, meObjectType, callback);
            }
        });
    }

    //分享link
    public static void shareLink(final String name, final String link,
                                 final String caption, final String description,
                                 final String picture) {

        final Activity activity = Platform.getInstance().getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike shareOG, errors here go straight to nativeShare with no retry, and
                // shareIndex is left untouched.
                SocialComponent.ShareCallback callback = new SocialComponent.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        nativeShare(true, "");
                    }

                    @Override
                    public void onCancel() {
                        nativeShare(false, "cancel");
                    }

                    @Override
                    public void onError(String errMsg) {
                        nativeShare(false, errMsg);
                    }
                };
                SocialComponent comp = Platform.getInstance().getSocialComponent("facebook");
                comp.shareLink(name, link, caption, description, picture, callback);
            }
        });
    }

    //分享
    public static void share(final Object object, final Enum type) {
        // object and type are handed to the component unchanged; results use the same nativeShare
        // reporting as shareLink.
        final Activity activity = Platform.getInstance().getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialComponent.ShareCallback callback = new SocialComponent.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        nativeShare(true, "");
                    }

                    @Override
                    public void onCancel() {
                        nativeShare(false, "cancel");
                    }

                    @Override
                    public void onError(String errMsg) {
                        nativeShare(false, errMsg);
                    }
                };
                SocialComponent comp = Platform.getInstance().getSocialComponent("facebook");
                comp.share(object, type, callback);
            }
        });
    }

    /**
     * Counts retries for the shareOG share in progress. Because it is static, overlapping shareOG
     * calls draw on one budget. It is reset to 0 on success, on cancel and on the final error.
     */
    private static int shareIndex = 0;

    //邀请
    public static void inviteFriends(final String url, final String img) {
        final Activity activity = Platform.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inviteFriendsInUiThread(url, img);
            }
        });
    }

    /**
     * The try covers both the component lookup and the invite call, so an exception thrown at once
     * is reported to native code as an error carrying the exception's message, which may be null.
     * Later callback outcomes use code 0 for success, 2 for cancel and 1 for error.
     */
    private static void inviteFriendsInUiThread(String url, String img) {
        try {
            Log.w("[tsdk_debug]", "[JNI_METHOD] inviteFriends. run on ui thread");
            SocialComponent comp = Platform.getInstance().getSocialComponent("facebook");
            comp.invite(url, img, new SocialComponent.InviteCallback() {
                @Override
                public void onSuccess() {

                    Log.w("[tsdk_debug]", "[JNI_METHOD] inviteFriends onSuccess");
                    nativeInvokeInvite(SOCIAL_DIALOG_RESULT_SUCCESS, "");
                }

                @Override
                public void onCancel() {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] inviteFriendsInUiThread onCancel");
                    nativeInvokeInvite(SOCIAL_DIALOG_RESULT_CANCEL, "");
                }

                @Override
                public void onError(String errMsg) {

                    Log.w("[tsdk_debug]", "[JNI_METHOD] inviteFriends onError. error message :" + errMsg);
                    nativeInvokeInvite(SOCIAL_DIALOG_RESULT_ERROR, errMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.w("[tsdk_debug]", "[JNI_METHOD] inviteFriends catch exception:" + e.getMessage());
            nativeInvokeInvite(SOCIAL_DIALOG_RESULT_ERROR, e.getMessage());
        }
    }

    //Facebook game Request
    public static void gameRequest(final String title, final String msg, final String friends) {
        final Activity activity = Platform.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameRequestInUiThread(title, msg, friends);
            }
        });
    }

    /**
     * On success native code receives the request id in the message slot, and a cancel sends an
     * empty string. Exceptions thrown at once are caught and reported as
     * SOCIAL_DIALOG_RESULT_ERROR.
     */
    private static void gameRequestInUiThread(String title, String message, String friendsId) {
        try {
            Log.w("[tsdk_debug]", "[JNI_METHOD] gameRequest run on ui thread");
            SocialComponent comp = Platform.getInstance().getSocialComponent("facebook");
            comp.gameRequest(title, message, friendsId, new SocialComponent.RequestCallback() {
                @Override
                public void onSuccess(String request_id) {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] gameRequest onSuccess");
                    nativeInvokeGameRequest(SOCIAL_DIALOG_RESULT_SUCCESS, request_id);
                }

                @Override
                public void onCancel() {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] gameRequest onCancel");

                    nativeInvokeGameRequest(SOCIAL_DIALOG_RESULT_CANCEL, "");
                }

                @Override
                public void onError(String msg) {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] gameRequest onError. error message:" + msg);
                    nativeInvokeGameRequest(SOCIAL_DIALOG_RESULT_ERROR, msg);
                }
            });
        } catch (Exception e) {
            Log.w("[tsdk_debug]", "[JNI_METHOD] gameRequest catch exception:" + e.getMessage());
            e.printStackTrace();
            nativeInvokeGameRequest(SOCIAL_DIALOG_RESULT_ERROR, e.getMessage());
        }
    }


    //获取好友信息
    public static void getFriends() {
        final Activity activity = Platform.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getFriendsInUiThread();
            }
        });
    }

    /**
     * Reports through a single native method whose boolean tells how to read the second argument:
     * the friend list JSON on success, an error message on failure. There is no cancel outcome.
     */
    private static void getFriendsInUiThread() {

        try {
            Log.w("[tsdk_debug]", "[JNI_METHOD] getFriends");

            SocialComponent comp = Platform.getInstance().getSocialComponent("facebook");
            comp.getFriendsList(new SocialComponent.GetFriendsCallback() {
                @Override
                public void onSuccess(String friendListJson) {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] getFriends onSuccess.");
                    nativeInvokeGetFriends(true, friendListJson);

                }

                @Override
                public void onError(String errMsg) {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] getFriends onError. errMsg = " + errMsg);
                    nativeInvokeGetFriends(false, errMsg);
                }
            });
        } catch (Exception e) {

            Log.w("[tsdk_debug]", "[JNI_METHOD] getFriends catch exception. exception info = " + e.getMessage());
            e.printStackTrace();
            nativeInvokeGetFriends(false, e.getMessage());
        }

    }

    //获取邀请信息
    public static void getInviteInfo(final String appName) {
        final Activity activity = Platform.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInviteInfoInUiThread(appName);
            }
        });

    }

    private static void getInviteInfoInUiThread(String appName) {

        try {
            Log.w("[tsdk_debug]", "[JNI_METHOD] getInviteInfo");

            SocialComponent comp = Platform.getInstance().getSocialComponent("facebook");
            comp.getInviteInfo(appName, new SocialComponent.GetInviteInfoCallback() {
                @Override
                public void onSuccess(String from, String from_id, String request_id) {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] getInviteInfo success ");
                    nativeInvokeGetInviteInfo(true, from, from_id, request_id);
                }

                @Override
                public void onError(String errMsg) {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] getInviteInfo failed: " + errMsg);
                    // On failure the error text travels in the from argument and both ids are
                    // empty, so native code has to check success before reading from.
                    nativeInvokeGetInviteInfo(false, errMsg, "", "");
                }
            });
        } catch (Exception e) {
            Log.w("[tsdk_debug]", "[JNI_METHOD] getInviteInfo catch exception :" + e.getMessage());
            e.printStackTrace();
            nativeInvokeGetInviteInfo(false, e.getMessage(), "", "");
        }

    }

    //获取用户名
    public static void getUserName() {

        final Activity activity = Platform.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserNameInUiThread();
            }
        });
    }

    /**
     * Uses the same pattern: the boolean says whether result holds the user name or an error
     * message.
     */
    private static void getUserNameInUiThread() {
        try {
            Log.w("[tsdk_debug]", "[JNI_METHOD] getUserName. run in ui thread");
            SocialComponent comp = Platform.getInstance().getSocialComponent("facebook");
            comp.getUserName(new SocialComponent.GetUserNameCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] getUserName onSuccess");
                    nativeInvokeGetUserName(true, result);

                }

                @Override
                public void onError(String errMsg) {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] getUserName onError: " + errMsg);
                    nativeInvokeGetUserName(false, errMsg);

                }
            });
        } catch (Exception e) {
            Log.w("[tsdk_debug]", "[JNI_METHOD] getUserNameInUiThread catch exception: " + e.getMessage());
            e.printStackTrace();
            nativeInvokeGetUserName(false, e.getMessage());
        }

    }

    /**
     * Sends key, with an empty second argument, to the stat components that compName selects. A
     * null or empty compName selects all of them; otherwise a component is used if its name equals
     * compName or its trackAll() returns true. For example, compName "x" with components named x,
     * y (trackAll false) and z (trackAll true) reaches x and z. The try wraps the whole loop, so
     * an exception from one component skips the rest and is only printed.
     */
    public static void trackEvent(final String compName, final String key) {
        try {
            for (StatComponent statComponent : Platform.getInstance().getStatComponents()) {
                if (compName != null && !compName.isEmpty()
                        && !compName.equals(statComponent.getName())
                        && !statComponent.trackAll()) {
                    continue;
                }

                statComponent.trackEvent(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 上报用户登陆信息 */
    public static void onGameUserLogin(final String gameUid, final String gameNickname, final String serverId, final int roleLevel) {
        // Forwards to every stat component with no name filter; as in trackEvent, one throwing
        // component stops the loop for the components after it.
        try {
            for (StatComponent statComponent : Platform.getInstance().getStatComponents()) {
                statComponent.onGameUserLogin(gameUid, gameNickname, serverId, roleLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread, without the runOnUiThread hop used elsewhere; the component is
     * looked up by compName and called directly, as in showChargeOther and bindByUsername.
     */
    public static void showCharge(String compName, String roleName) {
        PaymentComponent paymentComponent = Platform.getInstance().getPaymentComponent(compName);
        paymentComponent.showCharge(roleName);
    }

    public static void showChargeOther(String compName,String roleName) {
        PaymentComponent paymentComponent = Platform.getInstance().getPaymentComponent(compName);
        paymentComponent.showChargeOther(roleName);
    }

    public static void bindByUsername(String compName,String roleName) {
        LoginComponent loginComponent = Platform.getInstance().getLoginComponent(compName);
        loginComponent.bindByUsername(roleName);
    }

    /**
     * Returns the named login component's guest state synchronously, on the caller's thread.
     */
    public static boolean isGuest(String compName, String roleName){
        LoginComponent loginComponent = Platform.getInstance().getLoginComponent(compName);
        return loginComponent.isGuest();
    }

    /**
     * This is an instance method, so it is called on a JNIBridge object rather than on the class.
     */
    public void customerService(String compName,String roleName){
        LoginComponent loginComponent = Platform.getInstance().getLoginComponent(compName);
        loginComponent.customerService(roleName);
    }
}
