package sk.a2k.mcpebaresy

/**
 * Only forwards to refreshRecycler, the same as refreshAfterSetMemPathsApp.
 */
private suspend fun refreshAfterExtSDCardUsb(activity: MainActivity) {
    activity.refreshRecycler()
}
