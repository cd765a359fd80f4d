/*
 * Gives one file or folder a single API whose behaviour is chosen by fileType. FILE entries work
 * through java.io.File held in suborFile. URI entries work through the Storage Access Framework,
 * using a DocumentFile plus direct DocumentsContract queries on the content resolver. The
 * constructor fills cesta, name, path, length and the backing File or DocumentFile, and each later
 * method switches on fileType and relies on those fields. Lookups and listings return new UniFile
 * objects for children, so navigation continues on the returned objects, and the recursive helpers
 * are built only from these per-type primitives.
 */
package sk.a2k.mcpebaresy

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.widget.ProgressBar
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.util.Properties
import org.jetbrains.anko.runOnUiThread

/**
 * For FILE entries the name, lastTimeModified and (for non-folders) fileLength passed in are
 * replaced by values read from disk. For URI entries they are kept as given.
 */
open class UniFileBase(
    cesta: String,
    val fileType: FileType,
    val isFolder: Boolean,
    lastTimeModified: Long?,
    suborUri: Uri?,
    val prop: Properties,
    name: String,
    mimeType: String,
    fileLength: Long,
) : Serializable {

    /**
     * Location string, returned by toString. For FILE it is the path handed to File; for URI it is
     * the decoded form of the URI string.
     */
    var cesta: String = ""
        private set
    var name: String = ""
        private set
    private var mimeType: String = ""
    private var fileLength: Long = 1
    var suborUri: Uri? = null
        private set
    val deti = ArrayList<UniFile>()
    /**
     * For FILE it is the absolute path; for URI it is the decoded URI string, the same text as
     * cesta.
     */
    var path = ""
        private set

    var lastTimeModified: Long? = null
        private set

    /**
     * Assigned only in the FILE branch of init, so reading it for any other fileType throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var suborFile: File
    /**
     * Only delTempFile reads it here: it deletes the file and resets this to null.
     */
    private var ctf: File? = null

    /**
     * Set only for URI entries with a non-null suborUri. createFile and createDirectory call it,
     * so they need such an entry.
     */
    lateinit var suborDocumentFile: DocumentFile

    init {
        this.cesta = cesta
        this.name = name

        this.lastTimeModified = lastTimeModified
        this.suborUri = suborUri
        this.mimeType = mimeType
        this.fileLength = fileLength

        when (fileType) {
            FileType.FILE -> {
                // Disk values win over the constructor arguments. fileLength is skipped for
                // folders because File.length() is unspecified for directories.
                suborFile = File(this.cesta)
                this.name = suborFile.name
                this.path = suborFile.absolutePath
                this.lastTimeModified = suborFile.lastModified()
                if (!isFolder) {
                    this.fileLength = suborFile.length()
                }
            }

            FileType.NONE -> {
            }

            FileType.URI -> {
                // With no URI given, the decoded cesta is parsed. Afterwards cesta and path both
                // hold the decoded text, while suborUri keeps the parsed URI used for every
                // resolver call.
                if (this.suborUri == null) {
                    this.suborUri = Uri.parse(Uri.decode(cesta))
                }
                this.path = Uri.decode(this.suborUri.toString())
                this.cesta = Uri.decode(this.cesta)

                this.suborUri?.let { uri ->
                    this.suborDocumentFile = if (isFolder) {
                        DocumentFile.fromTreeUri(aca, uri)!!
                    } else {
                        DocumentFile.fromSingleUri(aca, uri)!!
                    }
                }

                // Only logged; the folder is still constructed with a null modification time.
                if (isFolder && this.lastTimeModified == null) {
                    logDFullStack("nie je lastTimeModified")
                }
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
            }

            FileType.SAF -> {
            }
        }
    }

    /**
     * Looks up a direct child that is a file, not a folder, with exactly this name. FILE scans the
     * directory; URI queries the provider through urifindFile. Other types log and return null.
     */
    open suspend fun findFile(name: String): UniFile? {
        when (this.fileType) {
            FileType.SAF -> {
            }

            FileType.FILE -> {
                var fp: File? = null
                // listFiles() returns null when cesta is not a readable directory, and the method
                // then returns null.
                val list = File(this.cesta).listFiles()
                if (list != null) {
                    for (itm in list) {
                        // The first non-directory entry with an equal name wins; a folder of the
                        // same name is skipped.
                        if (itm.name == name && !itm.isDirectory) {
                            fp = itm
                            break
                        }
                    }
                }
                fp?.let {
                    // No length or MIME type is passed, because the FILE branch of init reads the
                    // name, time and length from disk.
                    return UniFile(
                        cesta = it.absolutePath,
                        fileType = FileType.FILE,
                        isFolder = it.isDirectory,
                        lastTimeModified = it.lastModified(),
                        name = it.name
                    )
                }
                return null
            }

            FileType.URI -> {
                logD("DocumentFile.findFile - začiatok", true)
                // urifindFile logs query errors itself and returns null. An
                // IllegalArgumentException from getTreeDocumentId is not caught on this path and
                // reaches the caller.
                val subor = urifindFile(name, false)
                logD("DocumentFile.findFile - koniec", true)
                return subor
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
            }

            FileType.NONE -> {
            }
        }
        logD("findFile not implemented")
        return null
    }

    open suspend fun storeContent(properties: Properties, ba: ByteArray) {
        when (fileType) {
            FileType.SAF -> {
                logD("not implemented")
            }

            FileType.FILE -> {
                // writeBytes creates the file if needed and replaces its whole content.
                suborFile.writeBytes(ba)
            }

            FileType.URI -> {
                suborUri?.let { uri ->
                    try {
                        // Only FileNotFoundException is caught here. Other IOExceptions from
                        // opening or writing reach the caller. "wt" truncates: with "w" a shorter
                        // content would keep the old file's tail.
                        val outputStream: OutputStream? = contRes.openOutputStream(uri, "wt")
                        // use closes the stream also when the write fails
                        outputStream?.use {
                            it.write(ba)
                        }
                    } catch (e: FileNotFoundException) {
                        logD(e.localizedMessage)
                    }
                }
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
                logD("not implemented")
            }

            FileType.NONE -> {
                logD("not implemented")
            }
        }
    }

    /**
     * Copies file into this entry in blocks of readBuffer.size bytes, advancing bar once per read
     * on the UI thread. I/O errors are toasted and rethrown.
     */
    open suspend fun storeContent(properties: Properties, file: File, bar: ProgressBar?, context: Context) {
        val readBuffer = ByteArray(1000000)

        val velkost = file.length()
        // Bar maximum, computed as one more than the number of full blocks. For velkost 2,000,000
        // it is 2 + 1 = 3: two full reads, then the read returning -1 is the third pass, which
        // matches max.
        val pocetBlokov = (velkost / readBuffer.size).toInt() + 1
        var aktBlok = 0

        when (fileType) {
            FileType.SAF -> {
                logD("not implemented")
            }

            FileType.FILE -> {
                try {
                    val inputStream = FileInputStream(file)
                    // FileOutputStream creates the target or truncates it, so no old bytes remain
                    // after a shorter copy.
                    val outputStream = FileOutputStream(suborFile)

                    if (bar != null) {
                        // Views may only be changed on the UI thread, so bar updates are posted
                        // there.
                        aca.runOnUiThread {
                            bar.max = pocetBlokov
                            bar.progress = aktBlok
                        }
                    }

                    do {
                        // Counted before the read, so the final pass that reads -1 also moves the
                        // bar.
                        aktBlok++

                        val precitane = inputStream.read(readBuffer, 0, readBuffer.size)
                        // read returns -1 at end of input. Only positive counts are written, and
                        // the loop ends as soon as a read returns -1 or 0.
                        if (precitane > 0) {
                            outputStream.write(readBuffer, 0, precitane)
                        }

                        if (bar != null) {
                            context.runOnUiThread {
                                bar.progress = aktBlok
                            }
                        }
                    } while (precitane > 0)

                    outputStream.close()
                    inputStream.close()
                } catch (e: IOException) {
                    // Any IOException from opening, reading or writing is shown as a short toast
                    // on the UI thread and rethrown, so the caller does not take the copy as done.
                    aca.runOnUiThread {
                        Toast.makeText(aca, "IO error:" + e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                    throw e
                }
            }

            FileType.URI -> {
                suborUri?.let { uri ->
                    try {
                        val inputStream = FileInputStream(file)
                        val outputStream: OutputStream? = contRes.openOutputStream(uri)

                        if (bar != null) {
                            context.runOnUiThread {
                                bar.max = pocetBlokov
                                bar.progress = aktBlok
                            }
                        }

                        // If the resolver returns a null stream, nothing is copied and no error is
                        // raised.
                        outputStream?.let {
                            do {
                                aktBlok++
                                val precitane = inputStream.read(readBuffer, 0, readBuffer.size)
                                if (precitane > 0) {
                                    it.write(readBuffer, 0, precitane)
                                }

                                if (bar != null) {
                                    context.runOnUiThread {
                                        bar.progress = aktBlok
                                    }
                                }
                            } while (precitane > 0)

                            it.close()
                            inputStream.close()
                        }
                    } catch (e: IOException) {
                        aca.runOnUiThread {
                            aca.toast("IO error:" + e.localizedMessage).show()
                        }
                        throw e
                    }
                }
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
            }

            FileType.NONE -> {
                logD("not implemented")
            }
        }
    }

    /**
     * Empties this folder: it deletes its files, then recurses into each subfolder and deletes it.
     * This folder itself is kept. Failures do not stop the walk; any single failure makes the
     * result false. For example, one undeletable file in a subfolder leaves that subfolder in
     * place and returns false.
     */
    open suspend fun deleteRecursively(): Boolean {
        var deleted = true

        for (subor in listFiles()) {
            if (!subor.deleteFile()) deleted = false
        }

        for (subor in listFolders()) {
            // The subfolder is emptied first because deleting a non-empty directory fails.
            if (!subor.deleteRecursively()) deleted = false
            if (!subor.deleteFile()) deleted = false
        }

        return deleted
    }

    /**
     * Deletes only this entry and reports success as a Boolean. A FILE directory is removed only
     * if empty; URI uses DocumentsContract.deleteDocument.
     */
    open suspend fun deleteFile(): Boolean {
        when (fileType) {
            FileType.SAF -> {
            }

            FileType.FILE -> {
                return suborFile.delete()
            }

            FileType.URI -> {
                var deleted: Boolean
                try {
                    // A null suborUri counts as not deleted. The three caught exception types
                    // below are logged and also turn into false.
                    deleted = suborUri?.let { DocumentsContract.deleteDocument(contRes, it) } ?: false
                } catch (e: IllegalStateException) {
                    logD(e.localizedMessage)
                    deleted = false
                } catch (e: FileNotFoundException) {
                    logD(e.localizedMessage)
                    deleted = false
                } catch (e: IllegalArgumentException) {
                    logD(e.localizedMessage)
                    deleted = false
                }
                logD("vymazané ($deleted) subor=${this.suborUri}")
                return deleted
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
            }

            FileType.NONE -> {
            }
        }
        logD("not implemented")
        return false
    }

    /**
     * ctf is reset to null in finally even if delete fails, so a second call does nothing.
     */
    open fun delTempFile() {
        try {
            ctf?.let {
                it.delete()
            }
        } catch (e: IOException) {
            logD(e.localizedMessage)
        } finally {
            ctf = null
        }
    }

    /**
     * Creates an empty child file. It returns null if it cannot be made; for FILE this includes a
     * child that already exists. The mimeType is used only by the URI branch.
     */
    open suspend fun createFile(name: String, mimeType: String): UniFile? {
        when (fileType) {
            FileType.SAF -> {
            }

            FileType.FILE -> {
                // createNewFile returns false when the file already exists, so an existing file is
                // not returned. An IOException, for example from a missing parent, reaches the
                // caller.
                val file = File(this.cesta + File.separator + name)
                if (file.createNewFile()) {
                    return UniFile(
                        cesta = this.cesta + File.separator + name,
                        fileType = FileType.FILE,
                        isFolder = false,
                        lastTimeModified = null
                    )
                }
                return null
            }

            FileType.URI -> {
                // The provider may adjust the display name, so the returned object takes its name
                // from documentFile while path uses the requested name.
                val documentFile = suborDocumentFile.createFile(mimeType, name)
                if (documentFile != null) {
                    return UniFile(
                        cesta = documentFile.uri.toString(),
                        fileType = FileType.URI,
                        isFolder = false,
                        suborUri = documentFile.uri,
                        path = this.path + "/" + name,
                        name = documentFile.name.toString(),
                        mimeType = documentFile.type.toString()
                    )
                }
                return null
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
            }

            FileType.NONE -> {
            }
        }

        logD("not implemented")
        return null
    }

    /**
     * Returns the last folder found or created, each segment inside the previous one. If one
     * createDirectory fails, the remaining segments are skipped and null is returned.
     */
    open suspend fun createDirectoryRecursivelly(path: String): UniFile? {
        var doc: UniFile? = null
        var rodic: UniFileBase = this
        // Walks the segments in order. For "a/b", folder a is found or created in this, then b
        // inside a, and b is returned.
        for (s in path.split("/")) {
            // Looking up first reuses existing folders, so repeated calls do not create
            // duplicates.
            doc = rodic.findFolder(s)
            if (doc == null) {
                doc = rodic.createDirectory(s)
                if (doc == null) break
            }
            rodic = doc
        }
        return doc
    }

    /**
     * Creates a child folder and returns it, or null on failure. For FILE, an already existing
     * folder also gives null.
     */
    open suspend fun createDirectory(name: String): UniFile? {
        when (fileType) {
            FileType.SAF -> {
            }

            FileType.FILE -> {
                val dir = File(this.cesta + File.separator + name)
                // mkdirs also creates missing parents, so a name containing separators makes
                // several levels. It returns false if the directory already exists.
                if (dir.mkdirs()) {
                    return UniFile(
                        cesta = dir.absolutePath,
                        fileType = FileType.FILE,
                        isFolder = dir.isDirectory,
                        lastTimeModified = dir.lastModified()
                    )
                }
                return null
            }

            FileType.URI -> {
                try {
                    val documentFile = suborDocumentFile.createDirectory(name)
                    if (documentFile != null) {
                        return UniFile(
                            cesta = documentFile.uri.toString(),
                            fileType = FileType.URI,
                            isFolder = true,
                            lastTimeModified = documentFile.lastModified(),
                            suborUri = documentFile.uri,
                            path = path + "/" + name,
                            name = documentFile.name.toString(),
                            mimeType = documentFile.type.toString()
                        )
                    }
                    return null
                } catch (e: IllegalStateException) {
                    logD(e.localizedMessage)
                } catch (e: Exception) {
                    logD(e.localizedMessage)
                }

                return null
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
            }

            FileType.NONE -> {
            }
        }
        return null
    }

    /**
     * Counterpart of findFile for folders. FILE matches only directories; URI calls urifindFile
     * with jeAdresar true. In the URI branch any exception is caught and gives null.
     */
    open suspend fun findFolder(name: String): UniFile? {
        when (fileType) {
            FileType.SAF -> {
            }

            FileType.FILE -> {
                var fp: File? = null
                val list = File(this.cesta).listFiles()
                if (list != null) {
                    for (itm in list) {
                        if (itm.name == name && itm.isDirectory) {
                            fp = itm
                            break
                        }
                    }
                }
                fp?.let {
                    return UniFile(
                        cesta = it.absolutePath,
                        fileType = FileType.FILE,
                        isFolder = it.isDirectory,
                        lastTimeModified = it.lastModified()
                    )
                }

                return null
            }

            FileType.URI -> {
                try {
                    logD("DocumentFile.findFile - začiatok", true)
                    val subor = urifindFile(name, true)
                    logD("DocumentFile.findFile - koniec", true)
                    return subor
                } catch (e: Exception) {
                    logD(e.localizedMessage)
                    return null
                }
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
            }

            FileType.NONE -> {
            }
        }
        logD("findFile not implemented")
        return null
    }

    /**
     * Returns this entry's direct subfolders. The list is empty when the directory cannot be read,
     * the query fails, or the type has no branch.
     */
    open suspend fun listFolders(): ArrayList<UniFile> {
        val listItemFiles = ArrayList<UniFile>()

        when (fileType) {
            FileType.SAF -> {
                logD("not implemented")
            }

            FileType.FILE -> {
                // A null from listFiles() leaves the result empty.
                val fileList = suborFile.listFiles()?.filter {
                    it.isDirectory
                }
                fileList?.forEach { file ->
                    listItemFiles.add(
                        UniFile(
                            cesta = file.absolutePath,
                            fileType = FileType.FILE,
                            isFolder = file.isDirectory,
                            lastTimeModified = file.lastModified()
                        )
                    )
                }
            }

            FileType.URI -> {
                try {
                    logD("DocumentFile.listFolders - začiatok", true)
                    // One provider query lists all children, and folders are then picked out in
                    // memory.
                    val docs =
                        urilistFiles()
                            .filter {
                                it.isFolder
                            }
                    listItemFiles.addAll(docs)
                    logD("DocumentFile.listFolders - koniec", true)
                } catch (e: Exception) {
                    e.localizedMessage?.let { logD(it) }
                }
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
                logD("not implemented")
            }

            FileType.NONE -> {
                logD("not implemented")
            }
        }

        return listItemFiles
    }

    /**
     * Pre-order listing: this folder's files first, then each subfolder immediately followed by
     * its whole subtree. With files f1 and folder d1 holding f2, the result is [f1, d1, f2].
     */
    open suspend fun listFilesFoldersRecursive(): ArrayList<UniFile> {
        val files = ArrayList<UniFile>()
        files.addAll(listFiles())
        listFolders().forEach { doc ->
            files.add(doc)
            files.addAll(doc.listFilesFoldersRecursive())
        }
        return files
    }

    /**
     * Mirror of listFolders that keeps only non-directories. The same empty-result cases apply.
     */
    open suspend fun listFiles(): ArrayList<UniFile> {
        val listItemFiles = ArrayList<UniFile>()
        when (fileType) {
            FileType.SAF -> {
                logD("not implemented")
            }

            FileType.FILE -> {
                val fileList = suborFile.listFiles()?.filter {
                    !it.isDirectory
                }
                fileList?.forEach { file ->
                    listItemFiles.add(
                        UniFile(
                            cesta = file.absolutePath,
                            fileType = FileType.FILE,
                            isFolder = file.isDirectory,
                            lastTimeModified = file.lastModified()
                        )
                    )
                }
            }

            FileType.URI -> {
                try {
                    logD("DocumentFile.findFile - začiatok", true)
                    val docs = urilistFiles()
                        .filter {
                            !it.isFolder
                        }
                    listItemFiles.addAll(docs)
                    logD("DocumentFile.findFile - koniec", true)
                } catch (e: Exception) {
                    e.localizedMessage?.let { logD(it) }
                }
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
                logD("not implemented")
            }

            FileType.NONE -> {
                logD("not implemented")
            }
        }

        return listItemFiles
    }

    // todo: dopisat este pre ostatne FileTypes
    open suspend fun inputStream(bar: ProgressBar?, context: Context?): InputStream? {
        when (this.fileType) {
            FileType.SAF -> {
            }

            // FileInputStream throws FileNotFoundException if the file cannot be opened.
            FileType.FILE -> return FileInputStream(suborFile)

            FileType.URI -> {
                // Returns the resolver's stream; if the URI is null or the resolver returns null,
                // the method ends with null.
                this.suborUri?.let { uri ->
                    contRes.openInputStream(uri)?.let { inputStream ->
                        return inputStream
                    }
                }
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
            }

            FileType.NONE -> {
            }
        }

        return null
    }

    /**
     * Queries the children of the document named by suborUri and returns the first row whose kind
     * (file or folder) matches jeAdresar and whose display name equals name exactly. Otherwise it
     * returns null.
     */
    fun urifindFile(name: String, jeAdresar: Boolean): UniFile? {
        val selection = MediaStore.Files.FileColumns.DISPLAY_NAME + "=?"
        var cursor: Cursor? = null

        try {
            // getTreeDocumentId needs a tree URI; its IllegalArgumentException is outside the
            // inner catch and leaves through the finally.
            val docId = DocumentsContract.getTreeDocumentId(suborUri)
            // A child URI built with buildDocumentUriUsingTree names a document inside the tree.
            // Its own id is used so the query lists that document's children, not the tree root's.
            val documentId = if (DocumentsContract.isDocumentUri(aca, suborUri)) {
                DocumentsContract.getDocumentId(suborUri)
            } else {
                docId
            }

            val uriSearch =
                DocumentsContract.buildChildDocumentsUriUsingTree(suborUri, documentId)

            try {
                // From Android O the selection goes in a query Bundle; older versions use the
                // selection, arguments and sort-order overload. A provider may ignore the
                // selection, so each row is checked again below.
                cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val queryArgs = Bundle()
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                    queryArgs.putStringArrayList(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayListOf(name))

                    // The projection order fixes the column indices read below: 0 id, 1 display
                    // name, 2 MIME type, 3 last modified, 4 size.
                    contRes
                        .query(uriSearch,
                            arrayOf(
                                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                DocumentsContract.Document.COLUMN_MIME_TYPE,
                                DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                                DocumentsContract.Document.COLUMN_SIZE
                            ),
                            queryArgs,
                            null)
                } else {
                    contRes
                        .query(uriSearch,
                            arrayOf(
                                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                DocumentsContract.Document.COLUMN_MIME_TYPE,
                                DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                                DocumentsContract.Document.COLUMN_SIZE),
                            selection,
                            arrayOf(name),
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME + " ASC",
                            null)
                }

                cursor?.let {
                    logD(it.count)
                    while (it.moveToNext()) {
                        val itmId = it.getString(0)
                        // The child URI is built under the same tree, so the resulting UniFile can
                        // be queried and listed in turn.
                        val uriChild = DocumentsContract.buildDocumentUriUsingTree(suborUri, itmId)
                        val nazov = it.getString(1)
                        val mimeType = it.getString(2)
                        // jePriecinok is true only for rows whose MIME type is the directory MIME
                        // type.
                        val jePriecinok =
                            mimeType == DocumentsContract.Document.MIME_TYPE_DIR

                        val lastModified = it.getLong(3)
                        val velkost = it.getLong(4)

                        // Kind and name must both match. A search for file "x" passes over a
                        // folder "x" and keeps scanning.
                        if (jeAdresar == jePriecinok) {
                            if (name == nazov) {
                                return UniFile(
                                    cesta = Uri.decode(uriChild.toString()),
                                    fileType = FileType.URI,
                                    isFolder = jePriecinok,
                                    suborUri = uriChild,
                                    name = nazov,
                                    mimeType = mimeType,
                                    fileLength = velkost,
                                    lastTimeModified = lastModified
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Query or cursor errors are logged and the method returns null; the cursor is
                // closed in finally either way.
                logD(e.localizedMessage)
            }
        } finally {
            cursor?.close()
        }

        return null
    }

    /**
     * Lists every child of the document named by suborUri in one provider query, mapping each row
     * to a UniFile without filtering.
     */
    fun urilistFiles(): ArrayList<UniFile> {
        var cursor: Cursor? = null
        val listItemFiles = ArrayList<UniFile>()

        try {
            // As in urifindFile, this call sits outside the inner catch, so a non-tree suborUri
            // makes the exception reach the caller.
            val docId = DocumentsContract.getTreeDocumentId(suborUri)
            val documentId = if (DocumentsContract.isDocumentUri(aca, suborUri)) {
                DocumentsContract.getDocumentId(suborUri)
            } else {
                docId
            }

            val uriChildren =
                DocumentsContract.buildChildDocumentsUriUsingTree(suborUri, documentId)

            try {
                // Both branches issue the same query, with no selection or sort order.
                cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    contRes
                        .query(uriChildren,
                            arrayOf(
                                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                DocumentsContract.Document.COLUMN_MIME_TYPE,
                                DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                                DocumentsContract.Document.COLUMN_SIZE
                            ),
                            null,
                            null,
                            null)
                } else {
                    contRes
                        .query(uriChildren,
                            arrayOf(
                                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                DocumentsContract.Document.COLUMN_MIME_TYPE,
                                DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                                DocumentsContract.Document.COLUMN_SIZE),
                            null,
                            null,
                            null)
                }

                // A null cursor makes !! throw; the catch below logs it, and the returned list is
                // then empty.
                cursor!!.let {
                    while (it.moveToNext()) {
                        val itmId = it.getString(0)
                        val uriChild = DocumentsContract.buildDocumentUriUsingTree(suborUri, itmId)
                        val nazov = it.getString(1)
                        val mimeType = it.getString(2)
                        // A row counts as a folder only when its MIME type equals MIME_TYPE_DIR.
                        val jePriecinok =
                            mimeType == DocumentsContract.Document.MIME_TYPE_DIR

                        val lastModified = it.getLong(3)
                        val velkost = it.getLong(4)

                        listItemFiles.add(
                            UniFile(
                                cesta = Uri.decode(uriChild.toString()),
                                fileType = FileType.URI,
                                isFolder = jePriecinok,
                                suborUri = uriChild,
                                name = nazov,
                                mimeType = mimeType,
                                fileLength = velkost,
                                lastTimeModified = lastModified
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                logD(e.localizedMessage)
            }
        } finally {
            cursor?.close()
        }

        return listItemFiles
    }

    /**
     * Returns a stream for reading the content again. When iS supports mark, it is reset to its
     * last mark and returned; otherwise it is closed and the source reopened. Other types return
     * iS unchanged. bar and context are not read.
     */
    open suspend fun reopenInputStream(bar: ProgressBar, context: Context, iS: InputStream): InputStream? {
        val inputStream: InputStream

        when (fileType) {
            FileType.SAF -> {
                inputStream = iS
            }

            FileType.FILE -> {
                if (iS.markSupported()) {
                    // ak iS je v poriadku, resetuj ho a vráť
                    iS.reset()
                    inputStream = iS
                } else {
                    iS.close()
                    inputStream = FileInputStream(suborFile)
                }
            }

            FileType.URI -> {
                if (iS.markSupported()) {
                    // ak iS je v poriadku, resetuj ho a vráť
                    iS.reset()
                    inputStream = iS
                } else {
                    iS.close()
                    // Both !! throw NullPointerException if suborUri is null or the resolver
                    // returns no stream, after iS is already closed.
                    inputStream = contRes.openInputStream(suborUri!!)!!
                }
            }

            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
                inputStream = iS
            }

            FileType.NONE -> {
                inputStream = iS
            }
        }

        return inputStream
    }

    // close input stream
    open fun closeInputStream(iS: InputStream?) {
        // Only FILE and URI streams are closed; for the other types the stream is left to the
        // caller.
        when (fileType) {
            FileType.GOOGLEDRIVE, FileType.DROPBOX -> {
            }

            FileType.FILE, FileType.URI -> {
                try {
                    iS?.close()
                } catch (e: IOException) {
                    logD(e.localizedMessage)
                }
            }

            FileType.SAF, FileType.NONE -> {
            }
        }
    }

    /**
     * The prop object is cleared and refilled in place rather than replaced, so every holder of
     * the same Properties instance sees the new entries.
     */
    open fun updateProp(properties: Properties) {
        this.prop.clear()
        this.prop.putAll(properties.toList())
    }

    override fun toString(): String {
        // For URI entries this is the decoded URI text.
        return cesta
    }
}
