package core.mobile.base.common.presentation.shared.extensions

import android.view.View
import androidx.constraintlayout.widget.Group

/** Sets listener on every view the group references. */
fun Group.setOnClickListeners(listener: View.OnClickListener) {
    val layout = parent as View
    referencedIds.forEach { layout.findViewById<View>(it).setOnClickListener(listener) }
}
