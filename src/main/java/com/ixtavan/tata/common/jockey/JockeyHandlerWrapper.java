package com.ixtavan.tata.common.jockey;

import android.content.Intent;

import com.baijiahulian.jockeyjs.JockeyHandler;

/**
 * One of the page's Jockey events: perform runs it. onActivityResult is a no-op by default. Subclasses override it
 * only when they need the result.
 */
public abstract class JockeyHandlerWrapper implements JockeyHandler {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
