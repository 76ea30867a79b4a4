/*
 * Carries no data; its type alone marks the show-share-button event.
 */
package com.ixtavan.tata.common.jockey.jsbridge

class ShowShareWechatButtonEventBus {
}
