/*
 * Serializable record of a world's name and its backup properties keyed by string.
 */
package sk.a2k.mcpebaresy

import java.io.Serializable

data class OneWorldProperties(
    private var world_name: String = "",
    val backupProperties: HashMap<String, OneBackupProperties> = HashMap()
) : Serializable
