/*
 * One bottom-bar entry: an icon resource id handed to Glide and a display name.
 */
package com.ixtavan.tata.common.webbrowser

class WebBrowserBottomItem(
    var itemIcon: Int,
    var itemName: String = ""
)
