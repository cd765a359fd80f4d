/*
 * A suspending wrapper that only calls MainActivity.refreshRecycler.
 */
package sk.a2k.mcpebaresy

suspend fun refreshAfterExtSDCardUsb(activity: MainActivity) {
    activity.refreshRecycler()
}
