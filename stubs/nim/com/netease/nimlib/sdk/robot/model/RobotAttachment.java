// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.robot.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import org.json.JSONException;
import org.json.JSONObject;

/** What a message to (or from) a robot account carries. */
public class RobotAttachment implements MsgAttachment {
    private final String robotAccount;
    private final boolean robotSend;
    private final String text;
    private final String function;
    private final String target;
    private final String params;

    public RobotAttachment(String robotAccount, boolean robotSend, String text, String function, String target, String params) {
        this.robotAccount = robotAccount; this.robotSend = robotSend; this.text = text;
        this.function = function; this.target = target; this.params = params;
    }
    public String getFromRobotAccount() { return robotAccount; }
    public boolean isRobotSend() { return robotSend; }

    @Override public String toJson(boolean send) {
        try {
            return new JSONObject().put("robotAccid", robotAccount).put("text", text).put("type", function)
                    .put("target", target).put("params", params).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
