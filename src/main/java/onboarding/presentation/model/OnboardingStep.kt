/*
 * Parcelable onboarding page. The companion object is itself named CREATOR, so it is exposed as
 * the static CREATOR field that Android looks up.
 */
package onboarding.presentation.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One onboarding page as the pager shows it.
 */
class OnboardingStep(val imageRes: Int, val title: String, val subtitle: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(imageRes)
        dest.writeString(title)
        dest.writeString(subtitle)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OnboardingStep> {
        /**
         * title is read with !!, so a null string in that slot throws; subtitle may be null.
         */
        override fun createFromParcel(source: Parcel) =
            OnboardingStep(source.readInt(), source.readString()!!, source.readString())

        override fun newArray(size: Int) = arrayOfNulls<OnboardingStep>(size)
    }
}
