// Stand-in for the bjhl pay SDK base activity: shows the subclass's layout.
package com.baijiahulian.pay.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {
    protected abstract int getLayoutResource();

    public abstract String getTAG();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
    }
}
