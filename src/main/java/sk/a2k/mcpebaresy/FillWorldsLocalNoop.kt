/*
 * Declares an empty suspend function, so calling it has no effect.
 */
package sk.a2k.mcpebaresy

internal suspend fun fillWorldsLocalNoop() {

}
