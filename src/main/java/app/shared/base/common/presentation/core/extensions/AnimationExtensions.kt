package app.shared.base.common.presentation.core.extensions

import android.view.View
import android.view.animation.AlphaAnimation

/** Fades the view in (VISIBLE) or out (any other visibility) over duration milliseconds. */
fun startAlphaAnimation(view: View, duration: Long, visibility: Int) {
    val alphaAnimation = if (visibility == View.VISIBLE) AlphaAnimation(0f, 1f) else AlphaAnimation(1f, 0f)
    alphaAnimation.duration = duration
    alphaAnimation.fillAfter = true
    view.startAnimation(alphaAnimation)
}
