package com.netease.nim.demo.session.extension;

/**
 * Told by an attachment when its data (e.g. an image's upload state) changed.
 */
public interface DataChangedObserver {
    void onChanged(Object o);
}
