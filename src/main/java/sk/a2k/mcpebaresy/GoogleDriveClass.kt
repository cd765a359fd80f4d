/*
 * Wraps a MainActivity; each method returns without side effects, and nastaveniaGoogle always
 * returns true.
 */
package sk.a2k.mcpebaresy

import android.content.Intent

class GoogleDriveClass (private val activity: MainActivity){
    /**
     * Only this class can set it, and nothing here does, so it stays false.
     */
    var mSignedIn = false
        private set

    fun googleSignOutAndClean() {

    }

    fun nastaveniaGoogle(): Boolean {
        return true
    }


    fun handleSignInResult(result: Intent) {

    }

    fun initialLogonRest() {

    }

    fun findAllChildren(otec: UniFile) {

    }





}
