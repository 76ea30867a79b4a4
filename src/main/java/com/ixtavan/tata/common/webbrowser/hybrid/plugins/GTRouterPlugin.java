/*
 * Handles the web page's "gtrouter" plugin calls. openWindow is the path with behaviour: it reads
 * a JSON argument, takes its url, and checks that url's noah query parameter. With that check it
 * either passes the url to WebBrowserHelper or routes through ARouter to "/common/noah_webview"
 * with the url attached as an extra. The container given to the constructor supplies the Context
 * and the Activity that each path launches from. Any failure along the way is only logged, so the
 * page gets no error callback from this class.
 */
package com.ixtavan.tata.common.webbrowser.hybrid.plugins;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.utils.WebBrowserHelper;
import com.ixtavan.tata.common.webbrowser.hybrid.INoahContainer;
import com.ixtavan.tata.library.utils.Blog;
import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugins.router.NoahRouterPlugin;

import java.util.HashMap;

import org.json.JSONObject;

public class GTRouterPlugin extends NoahRouterPlugin {
    private static final String TAG = "GTRouterPlugin";

    /**
     * Supplies getContext() for the browser path and getActivity() for the router path in
     * openWindow, so it must be non-null before any call arrives.
     */
    private INoahContainer noahContainer;
    private HashMap<String, CallbackContext> callbackCtxs;

    public GTRouterPlugin(INoahContainer container) {
        this.noahContainer = container;
        this.callbackCtxs = new HashMap<>();
    }

    @Override
    public String getServiceName() {
        return "gtrouter";
    }


    @Override
    public void setWebBackScheme(NoahArgs args, CallbackContext ctx) {

    }

    @Override
    public void navigation(NoahArgs args, CallbackContext ctx) {

    }

    @Override
    public void showWapUrlToNative(NoahArgs args, CallbackContext ctx) {

    }

    @Override
    public void openScheme(NoahArgs args, CallbackContext ctx) {

    }

    @Override
    public void openWindow(NoahArgs args, CallbackContext ctx) {
        // The first argument is expected to be JSON text such as {"url":"...?noah=0"}; the whole
        // object is parsed from this one string.
        String argParams = args.optString(0);
        Blog.i("webview openWindow", argParams);
        try {
            JSONObject arg = new JSONObject(argParams);
            // getString throws if the url key is absent, which jumps to the catch below and opens
            // nothing.
            String url = arg.getString("url");
            Uri uri = Uri.parse(url);
            String noah = uri.getQueryParameter("noah");
            // TextUtils.equals tolerates null, so a url without a noah parameter falls to the
            // router branch; only the exact value "0" takes the browser branch, while "00" or
            // "false" do not.
            if (TextUtils.equals(noah, "0")) {
                // noah=0: open outside the Noah container
                WebBrowserHelper.openWebBrowser(noahContainer.getContext(), url);
            } else {
                // The url is attached as the "url" extra, and navigation starts from the
                // container's activity.
                Postcard postcard = ARouter.getInstance()
                        .build("/common/noah_webview")
                        .withString("url", url);
                postcard.navigation(noahContainer.getActivity());
            }
        } catch (Exception e) {
            // Bad JSON, a missing url and launch errors all end here as a warning with the stack
            // trace, and the exception is not rethrown.
            Blog.w(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void showHomePage(NoahArgs args, CallbackContext ctx) {

    }

    private void navigateToMain(String page) {

    }

    @Override
    public void showNativeUserInfo(NoahArgs args, CallbackContext ctx) {

    }

    @Override
    public void showNativeAdmissionLetterDetail(NoahArgs args, CallbackContext ctx) {

    }

    @Override
    public void showNativeTabbar(NoahArgs args, CallbackContext ctx) {

    }
}
