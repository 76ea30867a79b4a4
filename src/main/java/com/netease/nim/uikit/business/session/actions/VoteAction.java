/*
 * Vote button for the input panel; a click only shows a toast with its own label text.
 */
package com.netease.nim.uikit.business.session.actions;

import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.message.R;

public class VoteAction extends BaseAction {
    public VoteAction() {
        super(R.drawable.message_icon_dialogue_vote, R.string.input_panel_vote);
    }

    @Override
    public void onClick() {
        CommonUtilKt.showToast(R.string.input_panel_vote);
    }
}
