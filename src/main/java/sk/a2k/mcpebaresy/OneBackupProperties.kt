/*
 * Serializable record of one backup's modification time, source device and comment.
 */
package sk.a2k.mcpebaresy

import java.io.Serializable

data class OneBackupProperties(
    private val last_modified_miliseconds: Long = 0,
    private val fromDevice: String = "",
    var comment: String = "",
    ) : Serializable
