/*
 * gsisc ignores its index and always returns an empty string.
 */
package sk.a2k.mcpebaresy

fun gsisc(index: Int) : String {
    return ""
}
