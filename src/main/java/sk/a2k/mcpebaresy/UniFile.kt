package sk.a2k.mcpebaresy

import android.content.Context
import android.net.Uri
import android.widget.ProgressBar
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Properties

/**
 * UniFile class represents a file that could be stored
 * as local file, or on Dropbox or Google Drive cloud file storage.
 * Dropbox and Google Drive files are not handled yet.
 * @constructor Creates new UniFile
 * @param cesta Path of the file
 * @param fileType @see FileType
 * @param isFolder True if file is directory
 * @param lastTimeModified Time of the last change
 * @param suborUri URI of the file
 * @param path Path of the file (not used)
 * @param prop Properties of the file
 * @param name Name of the file
 * @param mimeType MIME type of the file
 * @param fileLength Length of the file
 */
class UniFile(cesta: String, fileType: FileType, isFolder: Boolean, lastTimeModified: Long? = null, suborUri: Uri? = null, path: String = "", prop: Properties = Properties(),
              name : String = "", mimeType: String = "", fileLength : Long = 0
) : UniFileBase(cesta, fileType, isFolder, lastTimeModified, suborUri, prop, name, mimeType, fileLength){

    /**
     * A granted folder: MemTest names its address absolutePath and its uri, and asks for a log line.
     */
    constructor(absolutePath: String, fileType: FileType, printLog: Boolean, uri: Uri?, origUri: String = absolutePath) :
            this(absolutePath, fileType, true, null, uri) {
        if (printLog) logD("UniFile $origUri -> $cesta")
    }

    val fileId: String = ""


    /**
     * Google Drive and Dropbox files return null here without calling the base class. Only other
     * file types reach the base implementation.
     */
    override suspend fun createDirectory(name: String): UniFile? {
        return when (fileType) {
            FileType.GOOGLEDRIVE, FileType.DROPBOX -> null
            else -> super.createDirectory(name)
        }
    }

    @Throws(IOException::class)
    override suspend fun createFile(name: String, mimeType: String): UniFile? {
        return when (fileType) {
            FileType.GOOGLEDRIVE, FileType.DROPBOX -> null
            else -> super.createFile(name, mimeType)
        }
    }

    override suspend fun findFile(name: String): UniFile? {
        return when (fileType) {
            FileType.GOOGLEDRIVE, FileType.DROPBOX -> null
            else -> super.findFile(name)
        }
    }

    /**
     * For cloud file types this returns null rather than throwing FileNotFoundException, so
     * callers must handle a null stream.
     */
    @Throws(FileNotFoundException::class)
    override suspend fun inputStream(bar: ProgressBar?, context: Context?): InputStream? {
        return when (fileType) {
            FileType.GOOGLEDRIVE, FileType.DROPBOX -> null
            else -> super.inputStream(bar, context)
        }
    }

    /**
     * Cloud file types get a new empty list rather than null, so callers can iterate the result
     * without a null check.
     */
    override suspend fun listFiles(): ArrayList<UniFile> {
        return when (fileType) {
            FileType.GOOGLEDRIVE -> ArrayList()
            FileType.DROPBOX -> ArrayList()
            else -> super.listFiles()
        }
    }

    /**
     * Unlike the other overrides, this one does not check fileType. Every file type is passed to
     * the base class.
     */
    @Throws(IOException::class)
    override suspend fun reopenInputStream(bar: ProgressBar, context: Context, iS: InputStream): InputStream? {
        return super.reopenInputStream(bar, context, iS)
    }

}
