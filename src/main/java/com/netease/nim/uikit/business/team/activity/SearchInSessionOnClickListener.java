/*
 * Click listener shared by several session-history rows that opens SearchInSessionActivity for one
 * stored session id and session type. It maps the clicked view's id to a type string that it
 * passes along.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.view.View;

import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.search.view.SearchInSessionActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SearchInSessionOnClickListener implements View.OnClickListener {

    private String sessionID;
    private SessionTypeEnum sessionType;
    private Activity activity;

    public SearchInSessionOnClickListener(String sessionID, SessionTypeEnum sessionType,Activity activity){
        this.sessionID =  sessionID;
        this.sessionType = sessionType;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Any id not listed falls back to "0", the same as the search-history row; for example,
        // the file row passes "1" and the link row passes "3".
        String type = "0";
        if (v.getId() == R.id.rl_message_search_history)
            type = "0";
        else if (v.getId() == R.id.message_user_profile_history_content_details_file)
            type = "1";
        else if (v.getId() == R.id.message_user_profile_history_content_details_media)
            type = "2";
        else if (v.getId() == R.id.message_user_profile_history_content_details_link)
            type = "3";
        SearchInSessionActivity.start(activity, sessionID, sessionType, type);
    }
}
