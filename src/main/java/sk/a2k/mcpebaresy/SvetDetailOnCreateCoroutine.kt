/*
 * Adds the bottom banner and the full-screen ad to the detail screen when the ad object is set.
 */
package sk.a2k.mcpebaresy

class SvetDetailOnCreateCoroutine(private val detail: SvetDetail) {
    fun pridajReklamy() {
        logD("pred pridaj reklamu")
        reklamaObject?.let {
            it.pridajReklamu(detail, R.id.reklamaDole2)
            it.pridajFullReklamu(detail)
        }
    }
}
