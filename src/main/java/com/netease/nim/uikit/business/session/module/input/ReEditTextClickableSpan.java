/*
 * Clickable span that, when tapped, posts a ReEditEvent on the default EventBus carrying the
 * ReEditMsgData stored as the clicked view's tag, and draws its text in a fixed blue without
 * underline.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixtavan.tata.common.event.ReEditEvent;
import com.ixtavan.tata.common.event.ReEditMsgData;

import org.greenrobot.eventbus.EventBus;

public class ReEditTextClickableSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {
        // The view's tag must be a ReEditMsgData or null, because any other tag makes this cast
        // throw.
        ReEditMsgData data = (ReEditMsgData) widget.getTag();
        ReEditEvent reEditEvent = new ReEditEvent(data);
        EventBus.getDefault().post(reEditEvent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#0094FF"));
        ds.setUnderlineText(false);
    }
}
