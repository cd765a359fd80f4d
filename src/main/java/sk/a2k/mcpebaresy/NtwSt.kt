/*
 * Enumerates three network states, NONE, WIFI and ANY, with an empty companion object.
 */
package sk.a2k.mcpebaresy

enum class NtwSt {
    NONE,
    WIFI,
    ANY;

    companion object
}
