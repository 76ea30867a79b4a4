/*
 * Picks the dark or light image resource from SkinManager's dark-mode state.
 */
package com.ixtavan.tata.library.ext

import android.widget.ImageView
import com.ixtavan.tata.library.manager.skin.SkinManager

fun ImageView.setImage(lightRes: Int, darkRes: Int) {
    this.setImageResource(if (SkinManager.getInstance().isDarkMode()) darkRes else lightRes)
}
