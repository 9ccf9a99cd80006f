package com.calnovo.baseapplication.common.presentation.mylibrary.view.state

/** What the library tab shows: the sign-in panel (no user), loading, the lists, or an error. */
sealed class MyLibraryRenderState {
    object SignedOut : MyLibraryRenderState()
    object Loading : MyLibraryRenderState()
    object Content : MyLibraryRenderState()
    class Error(val error: Throwable) : MyLibraryRenderState()
}
