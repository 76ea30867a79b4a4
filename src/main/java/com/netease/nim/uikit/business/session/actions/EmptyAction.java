/*
 * Placeholder input-panel action with no icon and an empty label; clicking it does nothing.
 */
package com.netease.nim.uikit.business.session.actions;

import com.ixtavan.tata.message.R;

public class EmptyAction extends BaseAction {
    public EmptyAction() {
        super(0, R.string.empty);
    }

    @Override
    public void onClick() {

    }
}
