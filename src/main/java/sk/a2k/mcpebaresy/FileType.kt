/*
 * Enum of six kinds; LevelDatReader handles only FILE and URI and treats the rest as unsupported.
 */
package sk.a2k.mcpebaresy

enum class FileType {
    FILE, URI, GOOGLEDRIVE, DROPBOX, SAF, NONE;
}
