package com.rendatix.tsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of every component that Platform owns. Platform sets activity before onCreate, so
 * subclasses may use it from onCreate on.
 */
public abstract class Component {

    private String name;
    private ComponentType type;

    /**
     * Set directly by Platform.init; null before it.
     */
    protected Activity activity;

    /**
     * The name is Platform's key, so a second component with the same name replaces this one.
     */
    public Component(String name, ComponentType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ComponentType getType() {
        return type;
    }

    /**
     * Runs on every Platform.init, so a second init calls it again.
     */
    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * Gets every result Platform forwards, not only this component's own request codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called once setup has succeeded.
     */
    public void onTSDKInit() {
    }

    /**
     * Called on every USER_LOGIN, after the current user is set.
     */
    public void onTSDKUserLoggedIn() {
    }
}
