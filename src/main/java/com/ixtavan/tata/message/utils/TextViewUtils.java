/*
 * Shapes text for message views. File names are shortened in the middle so the extension stays
 * visible, and link spans are swapped for a click handler that opens web pages or the dialer.
 * setLinkClick rebuilds a TextView's spanned text through getClickableHtml. That method converts
 * http, https and tel URLSpans via setLinkClickable, then adds spans for URL-like plain text
 * through checkUrlRegex. Page-opening clicks from every link share the static lastOpenUrlTime, so
 * two pages open at least one second apart.
 */
package com.ixtavan.tata.message.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.common.utils.WebBrowserHelper;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.utils.CrashReport;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.file.browser.FileBrowserAdapter;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewUtils {
    /**
     * Time in milliseconds of the last click allowed to open a page. It starts at 0, so the first
     * click passes. Only needInterceptClick reads and writes it.
     */
    private static Long lastOpenUrlTime = 0L;

   /**
    * Shows the last path segment. When that is too wide, characters are cut off the end of the
    * base name until base plus "..." plus extension fits. For example "/sdcard/report_final.pdf"
    * gives "report_final.pdf", which in a narrow view becomes something like "report_f....pdf". A
    * path with no slash gives index -1, so the whole path is used.
    */
   public static void setFileText(FileBrowserAdapter.FileManagerItem item, TextView file_item_name){
       int slashIndex = item.getPath().lastIndexOf("/");
       String name = item.getPath().substring(slashIndex + 1, item.getPath().length() );
       float width = file_item_name.getPaint().measureText(name);
       // The name is set first, so the view measured with no parent constraint takes this name's
       // width, capped by the view's own maximum width: the space the name must fit.
       file_item_name.setText(name);
       int specMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
       file_item_name.measure(specMode,specMode);
       float measuredWidth = file_item_name.getMeasuredWidth();
       // A measured width at least as large as the text width means the full name fits as it is.
       if (measuredWidth>=width){
           file_item_name.setText(name);
       }else {
           int dotIndex = name.lastIndexOf(".");
           if (dotIndex!=-1){
               String fileName = name.substring(0, dotIndex);
               String ellipsisAndExtension = "..."+name.substring(dotIndex, name.length());
               float fileNameWidth = file_item_name.getPaint().measureText(fileName);
               float fileContainsNameWidth = file_item_name.getPaint().measureText(ellipsisAndExtension);
               // If "..." plus the extension alone is wider than the space, no cut can help, so
               // the full name is kept.
               if (fileContainsNameWidth>measuredWidth){
                   file_item_name.setText(name);
                   return;
               }
               // Drops one trailing character of the base name per pass and measures again, until
               // the room left beside the base holds the ellipsis and extension.
               while(measuredWidth - fileNameWidth < fileContainsNameWidth){
                   fileName = fileName.substring(0, fileName.length() - 1);
                   fileNameWidth = file_item_name.getPaint().measureText(fileName);
               }
               file_item_name.setText(fileName+ellipsisAndExtension);
           }else {
               file_item_name.setText(name);
           }
       }
    }

    /**
     * Same shortening as the path overload, but it starts from the attachment's display name
     * instead of cutting a path.
     */
    public static void setFileText(FileAttachment attachment, TextView file_item_name){
        String name = attachment.getDisplayName();
        float width = file_item_name.getPaint().measureText(name);
        file_item_name.setText(name);
        int specMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        file_item_name.measure(specMode,specMode);
        float measuredWidth = file_item_name.getMeasuredWidth();
        if (measuredWidth>=width){
            file_item_name.setText(name);
        }else {
            int dotIndex = name.lastIndexOf(".");
            if (dotIndex!=-1){
                String fileName = name.substring(0, dotIndex);
                String ellipsisAndExtension = "..."+name.substring(dotIndex, name.length());
                float fileNameWidth = file_item_name.getPaint().measureText(fileName);
                float fileContainsNameWidth = file_item_name.getPaint().measureText(ellipsisAndExtension);
                if (fileContainsNameWidth>measuredWidth){
                    file_item_name.setText(name);
                    return;
                }
                while(measuredWidth - fileNameWidth < fileContainsNameWidth){
                    fileName = fileName.substring(0, fileName.length() - 1);
                    fileNameWidth = file_item_name.getPaint().measureText(fileName);
                }
                file_item_name.setText(fileName+ellipsisAndExtension);
            }else {
                file_item_name.setText(name);
            }
        }
    }

    /**
     * Only spanned text is rebuilt; plain text is left as it is.
     */
    public static void setLinkClick(TextView textView, boolean isMessageOut) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) { // textview再设置一次text，确保ClickableSpan可以监听点击事件
            textView.setText(getClickableHtml((Spanned) text, isMessageOut));
        }
    }

    /**
     * Returns true when the remote extension map has a "systemNumber" key. A null map, or any
     * exception thrown while reading it, yields false.
     */
    public static boolean isSystemNumberText(IMMessage message) {
        boolean isSystemNumberText = false;

        try {
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension != null) {
                isSystemNumberText = remoteExtension.containsKey("systemNumber");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSystemNumberText;
    }

    /**
     * Outgoing text that still holds a literal "</a>" is parsed as HTML again, so its anchors
     * become URLSpans. Line breaks are first turned into <br /> because HTML parsing would fold
     * raw newlines into spaces. The result is copied into a builder so its spans can be swapped.
     */
    private static CharSequence getClickableHtml(Spanned spannableString, boolean isMessageOut) {
        if(isMessageOut) {
            String origin = spannableString.toString();
            if(origin.contains("</a>")) {
                spannableString = Html.fromHtml(origin.replace("\n", "<br />").replace("\r", "<br />"));
            }
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
        URLSpan[] urls = spannableStringBuilder.getSpans(0, spannableString.length(), URLSpan.class);
        for(URLSpan url : urls){
            setLinkClickable(spannableStringBuilder, url);
        }
        return checkUrlRegex(spannableStringBuilder);
    }

    /**
     * Same span swap as getClickableHtml, without the HTML reparse or the plain-text URL scan. The
     * start, end and flags of each replaced span are kept.
     */
    public static CharSequence toCustomUrlSpan(CharSequence charSequence) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
        int length = charSequence.length();
        URLSpan[] urls = spannableStringBuilder.getSpans(0, length, URLSpan.class);
        for (URLSpan url : urls) {
            int start = spannableStringBuilder.getSpanStart(url);
            int end = spannableStringBuilder.getSpanEnd(url);
            int flags = spannableStringBuilder.getSpanFlags(url);

            MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
            if (myURLSpan.isUseMyUrlSpan()) {
                spannableStringBuilder.removeSpan(url);
                spannableStringBuilder.setSpan(myURLSpan, start,end,flags);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Replaces one URLSpan with a MyURLSpan over the same range and flags. Spans with other
     * schemes, such as mailto, keep their default URLSpan behaviour.
     */
    private static void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags= clickableHtmlBuilder.getSpanFlags(urlSpan);
        MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
        if (myURLSpan.isUseMyUrlSpan()) {
            clickableHtmlBuilder.removeSpan(urlSpan);
            clickableHtmlBuilder.setSpan(myURLSpan, start,end,flags);
        }
    }

    /**
     * Returns true when less than 1000 ms have passed since the last allowed open. Otherwise it
     * stores now as the new mark and returns false. For example, with a mark at 5000, a click at
     * 5600 (delta 600) is intercepted, while one at 6200 passes and becomes the new mark.
     */
    private static boolean needInterceptClick() {
        boolean needIntercept = false;

        long now = System.currentTimeMillis();
        long delta = now - lastOpenUrlTime;
        if(delta < 1000) {
            needIntercept = true;
        } else {
            lastOpenUrlTime = now;
            needIntercept = false;
        }

        return needIntercept;
    }

    /**
     * Click target holding the raw URL string. It replaces URLSpans only for http, https or tel
     * schemes, and it is also built from regex matches, whose text may have no scheme at all.
     */
    private static class MyURLSpan extends ClickableSpan {

        private String url ;

        public MyURLSpan(String url) {
            this.url = url;
        }

        /**
         * Decides whether an existing URLSpan is replaced. Only http, https or tel qualify, and a
         * URL without a scheme returns false.
         */
        public boolean isUseMyUrlSpan() {
            String scheme = Uri.parse(url).getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return false;
            } else {
                return "http".equals(scheme) || "https".equals(scheme) || "tel".equals(scheme);
            }
        }

        @Override
        public void onClick(View widget) {
            // The tag under msg_long_click holds the time of a long press. A click within 1000 ms
            // of it is dropped and the tag is cleared, so the next click goes through.
            if(widget.getTag(R.id.msg_long_click) instanceof Long) {
                long lastLongClickTime = (long) widget.getTag(R.id.msg_long_click);
                if(System.currentTimeMillis() - lastLongClickTime < 1000) {
                    // 刚长按过的不响应点击事件
                    widget.setTag(R.id.msg_long_click, null);
                    return;
                }
            }

            // A URL without a scheme comes from a regex match such as "example.com/a". It is
            // passed through StringUtils.formatUrlScheme before it is opened.
            String scheme = Uri.parse(url).getScheme();
            if (TextUtils.isEmpty(scheme)) {
                if (!TextUtils.isEmpty(url)) {
                    if(needInterceptClick()) {
                        return;
                    }
                    WebBrowserHelper.openWebBrowser(null, StringUtils.formatUrlScheme(url));
                }
            } else {
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    Log.d("MyURLSpan", "onClick: "+url);
                    // 1秒内重复点击不再打开网页
                    if(needInterceptClick()) {
                        return;
                    }
                    WebBrowserHelper.openWebBrowser(null, url);
                }
                // Dialing skips the one-second throttle. NEW_TASK is needed because the activity
                // is started from the application context, not from an activity.
                if ("tel".equals(scheme)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppConfig.getApplication().startActivity(intent);
                }
            }
        }
    }

    /**
     * Shortens text to fit maxLines lines of mMaxNameWidth pixels, minus a 20 pixel margin,
     * keeping the extension after the last dot. For example, 2 lines of 300 give a budget of 580.
     * Text under budget, text with no dot, and text whose "..." plus extension alone exceeds the
     * budget come back unchanged. A null view, null or empty text, or a zero width return the
     * input at once.
     */
    public static String ellipsizeStringByMaxLines(TextView textView, String text, int mMaxNameWidth, int maxLines) {
        if(textView == null || text == null || text.length() == 0 || mMaxNameWidth == 0) {
            return text;
        }

        int maxNameWidth = maxLines*mMaxNameWidth - 20;
        try {
            float textWidth = textView.getPaint().measureText(text);
            if (textWidth < maxNameWidth) {
                return text;
            }

            int dotIndex = text.lastIndexOf(".");
            if (dotIndex != -1) {
                String fileName = text.substring(0, dotIndex);
                String ellipsisAndExtension = "..." + text.substring(dotIndex);
                float fileNameWidth = textView.getPaint().measureText(fileName);
                float fileContainsNameWidth = textView.getPaint().measureText(ellipsisAndExtension);
                if (fileContainsNameWidth > maxNameWidth) {
                    return text;
                }
                // This check adds the base and tail widths and cuts until their sum is no more
                // than the budget.
                while ((fileNameWidth + fileContainsNameWidth) > maxNameWidth) {
                    fileName = fileName.substring(0, fileName.length() - 1);
                    fileNameWidth = textView.getPaint().measureText(fileName);
                }
                return fileName + ellipsisAndExtension;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new Exception("ellipsizeStringByMaxLines:originText="+text+"width="
                    +mMaxNameWidth+"maxLines"+maxLines+"ex="+e.getMessage()));
        }

        return text;
    }

    public static CharSequence checkUrlRegex(SpannableStringBuilder spannableStringBuilder) {

        Pattern pattern = Pattern.compile("((http[s]?|ftp)://)?((([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,7})|((\\d{1,3}\\.){3}\\d{1,3}))(:\\d+)?(/?[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=]*)?");

        // setUrlSpan changes only spans, never characters, so the matcher's offsets stay valid
        // while spans are added.
        Matcher m = pattern.matcher(spannableStringBuilder);

        while(m.find()){
            setUrlSpan(spannableStringBuilder,m);
        }
        return spannableStringBuilder;
    }

    private static void setUrlSpan(SpannableStringBuilder spannableStringBuilder, Matcher matcher){

        int start = matcher.start();
        int end = matcher.end();

        String url = matcher.group();
        // A match overlapping a plain URLSpan (such as a mail link) is left to that span. A
        // MyURLSpan overlapping the match is removed, so one range never carries two click
        // targets. The new span's URL is the matched visible text.
        URLSpan[] plainSpans = spannableStringBuilder.getSpans(start, end, URLSpan.class);
        if(plainSpans.length > 0){
            return;
        }
        MyURLSpan[] spans = spannableStringBuilder.getSpans(start, end, MyURLSpan.class);
        if(spans.length > 0){
            for (MyURLSpan span : spans) {
                spannableStringBuilder.removeSpan(span);
            }
        }
        // EXCLUSIVE_INCLUSIVE lets text inserted right after the match join the span, but not text
        // inserted before it.
        spannableStringBuilder.setSpan(new MyURLSpan(url),start,end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }



}
