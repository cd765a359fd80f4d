/*
 * Enables the backup button of one storage type on the detail screen, if present.
 */
package sk.a2k.mcpebaresy

class ZalohaEnableCoroutine(private val detail: SvetDetail, private val memType: Cloudy) {
    fun enableZalohovat() {
        detail.tlacitkoZalohovat[memType]?.isEnabled = true
    }
}
