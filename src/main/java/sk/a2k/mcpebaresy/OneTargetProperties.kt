/*
 * Serializable record of a target's version and its per-world properties keyed by string.
 */
package sk.a2k.mcpebaresy

import java.io.Serializable

data class OneTargetProperties(
    private var version: String = "",
    val worldProperties: HashMap<String, OneWorldProperties> = HashMap()
) : Serializable
