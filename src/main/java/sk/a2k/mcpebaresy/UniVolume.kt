/*
 * Holds one storage volume's identity as seven read-only values and gives it value semantics:
 * toString prints them, equals compares all seven, and hashCode mixes the same seven so equal
 * volumes hash alike.
 */
package sk.a2k.mcpebaresy

import android.content.Intent
import android.net.Uri

/**
 * UniVolume class represents a storage volume (such as internal storage or SD card)
 * as a platform independent API.
 */

class UniVolume(volumeName: String, volId: String, uuid: String,
                 path: String, primary: Boolean, uri: Uri?, accessIntent: Intent?) {



    /**
     * Private, yet equals still reads it from the other instance, because Kotlin privacy is per
     * class.
     */
    private val volumeName: String = volumeName
    val volId : String = volId
    val uuid : String = uuid
    val path : String = path
    val primary : Boolean = primary
    val uri: Uri? = uri
    val accessIntent: Intent? = accessIntent

    override fun toString(): String {
        return "UniVolume(volumeName=$volumeName, volId=$volId, uuid=$uuid, path=$path, primary=$primary, uri=$uri, accessIntent=$accessIntent)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // The type check smart-casts other, so the field comparisons below need no casts.
        if (other !is UniVolume) return false

        if (volumeName != other.volumeName) return false
        if (volId != other.volId) return false
        if (uuid != other.uuid) return false
        if (path != other.path) return false
        if (primary != other.primary) return false
        if (uri != other.uri) return false
        if (accessIntent != other.accessIntent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = volumeName.hashCode()
        // Each step multiplies the running value by 31 and adds the next field's hash; Int
        // overflow simply wraps.
        result = 31 * result + volId.hashCode()
        result = 31 * result + uuid.hashCode()
        result = 31 * result + path.hashCode()
        // primary adds 1 when true and 0 when false.
        result = 31 * result + (if (primary) 1 else 0)
        // A null uri or intent counts as 0, so hashing never throws.
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + (accessIntent?.hashCode() ?: 0)
        return result
    }

}
