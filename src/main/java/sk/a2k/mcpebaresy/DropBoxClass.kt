package sk.a2k.mcpebaresy

class DropBoxClass {

    /**
     * Returns false for every folder and never reads it.
     */
    fun findAllChildren(folder: UniFile): Boolean {
        //TODO sem dat dropbox kopirovanie
        return false
    }

    fun updatePropertiesToJSON() {
        throw NullPointerException()
    }
}
