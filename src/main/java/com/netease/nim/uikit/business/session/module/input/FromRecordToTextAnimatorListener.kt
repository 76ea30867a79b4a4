/*
 * Listener that sets the fragment's bubble width to endWidth once the animation ends; start,
 * cancel and repeat callbacks do nothing.
 */
package com.netease.nim.uikit.business.session.module.input

import android.animation.Animator

class FromRecordToTextAnimatorListener(private val fragment: VoiceDialogFragment, private val endWidth: Int) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        fragment.setBubbleLayoutParams(endWidth)
    }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
