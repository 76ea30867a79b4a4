/*
 * Provides a FrameLayout that inflates the team point layout into itself and animates its hiding.
 * Any non-visible state first slides the view up by its own height over 500 ms and is applied only
 * when that animation ends, while VISIBLE cancels a pending slide and shows the view at once. The
 * text setters fill the name or content field and show the view, and hasNameAndContent reports
 * whether both fields hold text.
 */
package com.netease.nim.uikit.business.session.module.list

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.ixtavan.tata.message.R

class TeamPointView : FrameLayout {
    private var teamPointView: View? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int
    ) : super(context, attributeSet, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        teamPointView = LayoutInflater.from(context).inflate(R.layout.message_team_point, this, true)
    }

    /**
     * The hidden state is applied through setParentVisibility because super inside the listener
     * object would refer to the listener, not to FrameLayout.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility != View.VISIBLE) {
            animate().translationY(-height.toFloat()).setDuration(500)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Offsets are reset after hiding so the next show starts at the resting
                        // position.
                        translationX = 0f
                        translationY = 0f
                        setParentVisibility(visibility)
                    }
                })
        } else {
            // The listener is removed before cancel so the pending hide's end callback cannot hide
            // the view right after it is shown.
            animate().setListener(null).cancel()
            translationY = 0f
            setParentVisibility(visibility)
        }
    }

    private fun setParentVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    fun setNameAndVisible(name: String?) {
        findViewById<TextView>(R.id.messageTeamPointName).text = name
        visibility = View.VISIBLE
    }

    fun setContentAndVisible(content: String?) {
        findViewById<TextView>(R.id.messageTeamPointContent).text = content
        visibility = View.VISIBLE
    }

    fun hasNameAndContent(): Boolean {
        return !findViewById<TextView>(R.id.messageTeamPointName).text.isNullOrEmpty()
                && !findViewById<TextView>(R.id.messageTeamPointContent).text.isNullOrEmpty()
    }
}
