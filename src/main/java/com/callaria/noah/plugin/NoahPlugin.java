package com.callaria.noah.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.callaria.noah.NoahManager;
import com.callaria.noah.core.NoahContext;
import com.callaria.noah.core.NoahPreferences;
import com.callaria.noah.web.INoahClientCertRequest;

/**
 * A native service the page calls by its service name. PluginManager hands each call to execute;
 * the lifecycle and navigation hooks answer "no opinion" unless a plugin overrides them.
 */
public abstract class NoahPlugin {
    protected NoahContext noahContext;
    protected NoahManager noahManager;
    protected NoahPreferences preferences;

    public final void init(NoahContext noahContext, NoahManager noahManager, NoahPreferences preferences) {
        this.noahContext = noahContext;
        this.noahManager = noahManager;
        this.preferences = preferences;
    }

    /** The name the page calls this plugin by. */
    public abstract String getServiceName();

    /** @return false when the action is unknown to this plugin. */
    public boolean execute(String action, NoahArgs args, CallbackContext callbackContext) throws Exception {
        return false;
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onReset() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public Bundle onSaveInstanceState() {
        return null;
    }

    public Object onMessage(String id, Object data) {
        return null;
    }

    public boolean onReceivedClientCertRequest(NoahManager noahManager, INoahClientCertRequest request) {
        return false;
    }

    public boolean onOverrideUrlLoading(String url) {
        return false;
    }

    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    public Boolean shouldAllowBridgeAccess(String url) {
        return null;
    }

    public Boolean shouldOpenExternalUrl(String url) {
        return null;
    }

    public Uri remapUri(Uri uri) {
        return null;
    }
}
