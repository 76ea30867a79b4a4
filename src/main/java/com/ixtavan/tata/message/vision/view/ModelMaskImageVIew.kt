/*
 * An image view that loads the vision mask drawable once inflated from XML, and sets its height to
 * keep that drawable's aspect ratio at whatever width it is given.
 */
package com.ixtavan.tata.message.vision.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.ixtavan.tata.message.R

/**
 * 蒙板ImageView，高度按图片宽高比随宽度缩放
 */
class ModelMaskImageVIew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.message_vision_model_mask, null))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Needs a drawable with a nonzero intrinsic width. For example, a 300x100 drawable
        // measured at 900px width gets a height of 300px, using integer division.
        setMeasuredDimension(measuredWidth, drawable!!.intrinsicHeight * measuredWidth / drawable.intrinsicWidth)
    }

}
