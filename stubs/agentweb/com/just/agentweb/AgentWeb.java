// Stand-in for AgentWeb: puts the given WebView into its parent with a top progress bar, sets its clients and
// settings, and hands it back; back key goes back in the page history.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final WebView webView;
    private final WebLifeCycle lifeCycle;

    private AgentWeb(WebView webView) {
        this.webView = webView;
        this.lifeCycle = new WebLifeCycle(webView);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public WebLifeCycle getWebLifeCycle() {
        return lifeCycle;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private int indicatorColor = -1;
        private int indicatorHeight;
        private android.webkit.WebChromeClient chromeClient;
        private android.webkit.WebViewClient viewClient;
        private WebView webView;
        private int errorLayout = -1;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public Builder useDefaultIndicator(int color, int heightDp) {
            indicatorColor = color;
            indicatorHeight = heightDp;
            return this;
        }

        public Builder setWebChromeClient(android.webkit.WebChromeClient client) { chromeClient = client; return this; }
        public Builder setWebViewClient(android.webkit.WebViewClient client) { viewClient = client; return this; }
        public Builder setWebView(WebView view) { webView = view; return this; }
        /**
         * This stub ignores the security type, whereas AgentWeb applies its security checks.
         */
        public Builder setSecurityType(SecurityType type) { return this; }
        /**
         * This stub stores the layout but never shows it and ignores clickId, whereas AgentWeb
         * shows this view when the main frame fails to load.
         */
        public Builder setMainFrameErrorView(int layoutRes, int clickId) { errorLayout = layoutRes; return this; }
        /**
         * This stub ignores both this setting and interceptUnkownUrl, whereas AgentWeb uses them
         * to decide how links to other apps and unknown schemes are handled.
         */
        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) { return this; }
        public Builder interceptUnkownUrl() { return this; }

        public PreAgentWeb createAgentWeb() {
            WebView view = webView != null ? webView : new WebView(activity);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setDomStorageEnabled(true);
            final ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            bar.setVisibility(View.GONE);
            // The app's own chrome client takes the page callbacks; the bar follows progress only without one.
            view.setWebChromeClient(chromeClient != null ? chromeClient : new android.webkit.WebChromeClient() {
                @Override
                public void onProgressChanged(WebView v, int newProgress) {
                    bar.setProgress(newProgress);
                    bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            });
            if (viewClient != null) view.setWebViewClient(viewClient);
            if (parent != null) {
                FrameLayout frame = new FrameLayout(activity);
                frame.addView(view, new FrameLayout.LayoutParams(-1, -1));
                if (indicatorColor != -1) {
                    bar.getProgressDrawable().setTint(indicatorColor);
                    int h = (int) (indicatorHeight * activity.getResources().getDisplayMetrics().density);
                    frame.addView(bar, new FrameLayout.LayoutParams(-1, Math.max(h, 1)));
                }
                parent.addView(frame, params);
            }
            return new PreAgentWeb(new AgentWeb(view));
        }
    }

    /** The built AgentWeb, handed out once ready. */
    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb get() {
            return agentWeb;
        }
    }
}
