/*
 * Keeps a single shared instance that holds the registered components, the event handlers, the
 * active Activity and the setup state. init walks every component to attach the activity and call
 * onCreate, then starts a SetupTask. The task's callback records the AppInfo, advances the init
 * state, tells the components and dispatches the result. dispatchEvent lets the platform update
 * its own state or notify components before any handler is told. Login state is read from
 * LoginComponent's current user rather than stored here.
 */
package com.rendatix.tsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.rendatix.tsdk.internal.SetupTask;
import com.rendatix.tsdk.login.LoginComponent;
import com.rendatix.tsdk.payment.PaymentComponent;
import com.rendatix.tsdk.social.SocialComponent;
import com.rendatix.tsdk.stat.StatComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Owns the components and the SDK's state. The game registers its components with addComponent,
 * then calls init from its Activity and forwards onActivityResult and onDestroy.
 */
public class Platform {

    /**
     * States of init: NONE before any call, RUNNING while setup is pending, then OK or FAILED from
     * the setup callback.
     */
    public static final int INIT_STATE_NONE = 0;
    public static final int INIT_STATE_RUNNING = 1;
    public static final int INIT_STATE_OK = 2;
    public static final int INIT_STATE_FAILED = 3;

    /**
     * Manifest meta-data naming the platform server, e.g. "https://host/platform".
     */
    public static final String META_KEY_SERVICE_URL = "com.rendatix.tsdk.SERVICE_URL";

    private static Platform instance;
    /**
     * Shared by all callers of getServicePath, and empty until init reads the manifest value.
     */
    private static String serviceUrl = "";

    private Activity activity;
    private AppInfo appInfo;
    private int initState = INIT_STATE_NONE;
    /**
     * Set by a STORE_PRODUCTS_READY dispatch and cleared again only by init.
     */
    private boolean storeProductReady = false;

    // Keyed by name, so registering a component again replaces the earlier one.
    private LinkedHashMap<String, Component> components = new LinkedHashMap<>();
    /**
     * Handlers are notified in the order they were registered.
     */
    private ArrayList<EventHandler> eventHandlers = new ArrayList<>();

    public static synchronized Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    public void addComponent(Component component) {
        components.put(component.getName(), component);
    }

    /**
     * Hands every component the activity and calls its onCreate, then runs setup. The result
     * arrives as SETUP_RESULT: null on success, else the failure message.
     */
    public void init(Activity activity, int appId, int channelId, String appKey) {
        this.activity = activity;
        // A second init resets the state and the store flag, and onCreate runs again for every
        // component.
        this.initState = INIT_STATE_RUNNING;
        this.storeProductReady = false;
        serviceUrl = readServiceUrl(activity);
        for (Component c : components.values()) {
            c.activity = activity;
            c.onCreate();
        }
        new SetupTask(appId, channelId, appKey, new SetupCallback() {
            @Override
            public void onSuccess(AppInfo info) {
                // appInfo and the OK state are set before onTSDKInit, so components can already
                // read them there, and isInited already returns true.
                appInfo = info;
                initState = INIT_STATE_OK;
                for (Component c : components.values()) {
                    c.onTSDKInit();
                }
                // Handlers learn of success only after every component has finished onTSDKInit.
                dispatchEvent(Event.SETUP_RESULT, null);
            }

            @Override
            public void onError(String message) {
                initState = INIT_STATE_FAILED;
                dispatchEvent(Event.SETUP_RESULT, message);
            }
        }).execute();
    }

    private static String readServiceUrl(Activity activity) {
        // Returns an empty string when the package is not found, has no meta-data or lacks the
        // key, and then every service path starts with a bare slash.
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null && metaData.containsKey(META_KEY_SERVICE_URL)) {
                return metaData.getString(META_KEY_SERVICE_URL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("tsdk", "missing meta-data " + META_KEY_SERVICE_URL);
        return "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every component sees every result, whatever the request code; each one must pick out its
        // own codes.
        for (Component c : components.values()) {
            c.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (Component c : components.values()) {
            c.onDestroy();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void addEventHandler(EventHandler handler) {
        // Adding a handler that is already present does nothing, so it is never notified twice for
        // one event.
        if (!eventHandlers.contains(handler)) {
            eventHandlers.add(handler);
        }
    }

    /**
     * The platform acts on an event before its handlers hear of it.
     */
    public void dispatchEvent(Event event, Object data) {
        if (event == Event.USER_LOGIN) {
            for (Component c : components.values()) {
                c.onTSDKUserLoggedIn();
            }
        } else if (event == Event.STORE_PRODUCTS_READY) {
            storeProductReady = true;
        }
        // The copy lets a handler add handlers while it is being notified; handlers added this way
        // hear only later events.
        for (EventHandler handler : new ArrayList<>(eventHandlers)) {
            handler.onNotify(event, data);
        }
    }

    public int getInitState() {
        return initState;
    }

    public boolean isInited() {
        return initState == INIT_STATE_OK;
    }

    public boolean isLogged() {
        return LoginComponent.getCurrentUser() != null;
    }

    public boolean isStoreProductReady() {
        return storeProductReady;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public UserInfo getCurrentUserInfo() {
        return LoginComponent.getCurrentUser();
    }

    /**
     * Returns null when no component of this type has the name.
     */
    private Component getComponent(String name, ComponentType type) {
        Component c = components.get(name);
        // The type check keeps the getters' casts from failing: a name registered under another
        // type gives null.
        return c != null && c.getType() == type ? c : null;
    }

    public LoginComponent getLoginComponent(String name) {
        return (LoginComponent) getComponent(name, ComponentType.LOGIN);
    }

    public PaymentComponent getPaymentComponent(String name) {
        return (PaymentComponent) getComponent(name, ComponentType.PAYMENT);
    }

    public SocialComponent getSocialComponent(String name) {
        return (SocialComponent) getComponent(name, ComponentType.SOCIAL);
    }

    public ArrayList<StatComponent> getStatComponents() {
        ArrayList<StatComponent> list = new ArrayList<>();
        for (Component c : components.values()) {
            // Unlike the named getters, this returns every STAT component, in registration order.
            if (c.getType() == ComponentType.STAT) {
                list.add((StatComponent) c);
            }
        }
        return list;
    }

    /**
     * The service's URL: the server address, the component type and the service name, e.g.
     * ".../payment/createOrder".
     */
    public static String getServicePath(ComponentType type, String name) {
        return serviceUrl + "/" + type.name().toLowerCase(Locale.US) + "/" + name;
    }

    public interface SetupCallback {
        public void onSuccess(AppInfo appInfo);

        public void onError(String message);
    }
}
