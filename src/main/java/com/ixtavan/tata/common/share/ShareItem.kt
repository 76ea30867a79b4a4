/*
 * Defines one share option and the integer codes that identify each share action.
 */
package com.ixtavan.tata.common.share

/**
 * The image is passed to Glide as a resource id. The default type of -1 matches none of the codes
 * below.
 */
class ShareItem(val image: Int = 0, val text: String = "", val type: Int = -1) {

    /**
     * Top-row codes run from 1 to 4 and bottom-row codes start at 100, so the two ranges never
     * collide.
     */
    companion object {
        const val SHARE_TOP_TYPE_TO_WECHAT = 1//微信好友
        const val SHARE_TOP_TYPE_TO_MOMENTS = 2//微信朋友圈
        const val SHARE_TOP_TYPE_TO_WECOM = 3//企业微信
        const val SHARE_TOP_TYPE_USE_SYSTEM_SHARE = 4//系统分享
        const val SHARE_BOTTOM_TYPE_TRANSFER = 100//转发
        const val SHARE_BOTTOM_TYPE_SAVE = 101//保存
        const val SHARE_BOTTOM_TYPE_QR_CODE = 102//二维码
        const val SHARE_BOTTOM_TYPE_CONTEXT = 103
        const val SHARE_BOTTOM_TYPE_TEXT_PICKER = 104//文字提取
        const val SHARE_BOTTOM_TYPE_TRANSFER_TO_PARTNER = 105//转发给伙伴
        const val SHARE_BOTTOM_TYPE_BROWSER_OPEN = 106//浏览器中打开
        const val SHARE_BOTTOM_TYPE_COPY_LINK = 107//复制链接
        const val SHARE_BOTTOM_TYPE_REFRESH = 108//刷新
    }

}
