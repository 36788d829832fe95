/*
 * Holds one VK user profile, built from a users.get JSON object by parse and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR must handle the ten fields in the
 * same order and with the same types, or fields shift on read. Missing JSON keys fall back to 0,
 * an empty string or false, so no field is ever null.
 */
package app.vk

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class VKUser(
    val id: Int = 0,
    val firstName: String = "",
    val lastName: String = "",
    val photo: String = "",
    val nickname: String = "",
    val screen_name: String = "",
    val bdate: String = "",
    val city: String = "",
    val photo_max: String = "",
    val deactivated: Boolean = false
) : Parcelable {
    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(photo)
        parcel.writeString(nickname)
        parcel.writeString(screen_name)
        parcel.writeString(bdate)
        parcel.writeString(city)
        parcel.writeString(photo_max)
        // Written as one byte, 1 or 0; createFromParcel treats any nonzero byte as true.
        parcel.writeByte(if (deactivated) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VKUser> = object : Parcelable.Creator<VKUser> {
            override fun createFromParcel(parcel: Parcel): VKUser {
                // The !! assertions hold for parcels from writeToParcel, because every string
                // field is non-null when written.
                return VKUser(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readByte() != 0.toByte()
                )
            }

            override fun newArray(size: Int): Array<VKUser?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The photo field is read from the photo_200 key, the one VkUsersGetRequest asks for; the
         * other fields read keys matching their meaning.
         */
        fun parse(json: JSONObject): VKUser {
            return VKUser(
                json.optInt("id", 0),
                json.optString("first_name", ""),
                json.optString("last_name", ""),
                json.optString("photo_200", ""),
                json.optString("nickname", ""),
                json.optString("screen_name", ""),
                json.optString("bdate", ""),
                json.optString("city", ""),
                json.optString("photo_max", ""),
                json.optBoolean("deactivated", false)
            )
        }
    }
}
