package core.app.base.common.presentation.callbacks

/**
 * A host told when the user has signed in.
 */
interface BottomSheetElementCallback {
    fun onLoginDone()
}
