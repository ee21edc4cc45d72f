/*
 * A brand with a name and an optional logo, made Parcelable so it can travel in Intent extras.
 */
package universal.tv.remote.control.forall.roku.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A TV brand. logo may be empty, a path in storage or a URL on the HTTP mirror.
 */
class Brand(val name: String, val logo: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(logo)
    }

    companion object CREATOR : Parcelable.Creator<Brand> {
        /**
         * Fields are read back in the order writeToParcel wrote them. The name is non-null because
         * it was written from a non-null String.
         */
        override fun createFromParcel(source: Parcel) = Brand(source.readString()!!, source.readString())
        override fun newArray(size: Int) = arrayOfNulls<Brand>(size)
    }
}
