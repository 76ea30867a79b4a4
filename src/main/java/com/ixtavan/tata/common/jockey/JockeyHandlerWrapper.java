package com.ixtavan.tata.common.jockey;

import android.content.Intent;

/**
 * onActivityResult is a no-op by default. Subclasses override it only when they need the result.
 */
public abstract class JockeyHandlerWrapper {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
