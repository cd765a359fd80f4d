/*
 * Sorts four worlds by Svet's natural order under each flag setting and checks the names; poradie
 * sets the three shared global flags first, and povodne restores them after each test.
 */
package sk.a2k.mcpebaresy

import android.text.SpannableString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The order of the world list under the three sort settings (Svet.compareTo). */
@RunWith(RobolectricTestRunner::class)
class SvetOrderTest {
    private fun svet(meno: String, cas: Long, existuje: Boolean = true) =
        Svet(meno, SpannableString(meno), meno, meno, UniFile(meno, FileType.NONE, true), cas, existuje = existuje)

    /**
     * Times 3, 1 and 2, plus a deleted world with the largest time, 9, which goes last or first by
     * the deletion flag alone.
     */
    private val svety = listOf(svet("beta", 3), svet("Alpha", 1), svet("gamma", 2), svet("deleted", 9, existuje = false))

    private fun poradie(podlaMena: Boolean, vzostupne: Boolean, zmazaneNaZaciatok: Boolean): List<String> {
        sortWorldDate = podlaMena; sortAscDesc = vzostupne; sortDelFirst = zmazaneNaZaciatok
        return svety.sorted().map { it.meno }
    }

    @After
    fun povodne() {
        sortWorldDate = true; sortAscDesc = false; sortDelFirst = false
    }

    @Test
    fun sortFlagsOrderTheWorlds() {
        assertEquals(listOf("gamma", "beta", "Alpha", "deleted"), poradie(true, false, false))
        assertEquals(listOf("deleted", "Alpha", "beta", "gamma"), poradie(true, true, true))
        // First flag false orders by time: true gives 3, 2, 1 (beta, gamma, Alpha), false gives 1,
        // 2, 3.
        assertEquals(listOf("beta", "gamma", "Alpha", "deleted"), poradie(false, true, false))
        assertEquals(listOf("deleted", "Alpha", "gamma", "beta"), poradie(false, false, true))
    }
}
