/*
 * Holds an article's title, content link, optional image link and publication timestamp as a
 * Parcelable. writeToParcel writes the three strings and then the long, and createFromParcel reads
 * them in the same order; changing only one side would misassign fields.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Article(val title: String, val contentLink: String, val imageLink: String?, val publicationDate: Long) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(contentLink)
        parcel.writeString(imageLink)
        parcel.writeLong(publicationDate)
    }

    companion object CREATOR : Parcelable.Creator<Article> {
        override fun createFromParcel(parcel: Parcel) = Article(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong())

        override fun newArray(size: Int) = arrayOfNulls<Article?>(size)

    }
}
