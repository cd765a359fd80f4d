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
 * @param directory True if file is directory
 * @param suborSize Size of file
 * @param uri URI of the file
 * @param suborPath Path of the file (not used)
 * @param prop Properties of the file
 * @param name Name of the file
 * @param mimeType MIME type of the file
 * @param duration Duration of the file
 */
class UniFile(cesta: String, fileType: FileType, directory: Boolean, suborSize: Long? = null, uri: Uri? = null, suborPath: String = "", prop: Properties = Properties(),
              name : String = "", mimeType: String = "", duration : Long = 0
) : UniFileBase(cesta, fileType, directory, suborSize, uri, prop, name, mimeType, duration){

    val fileId: String = ""

    init {
        fileType.ordinal
    }

    /**
     * Google Drive and Dropbox files return null here without calling the base class. Only other
     * file types reach the base implementation.
     */
    override suspend fun createDirectory(displayName: String?): UniFile? {
        return when (fileType) {
            FileType.GOOGLEDRIVE, FileType.DROPBOX -> null
            else -> super.createDirectory(displayName)
        }
    }

    @Throws(IOException::class)
    override suspend fun createFile(mimeType: String?, displayName: String?): UniFile? {
        return when (fileType) {
            FileType.GOOGLEDRIVE, FileType.DROPBOX -> null
            else -> super.createFile(mimeType, displayName)
        }
    }

    override suspend fun findFile(displayName: String?): UniFile? {
        return when (fileType) {
            FileType.GOOGLEDRIVE, FileType.DROPBOX -> null
            else -> super.findFile(displayName)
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
    override suspend fun reopenInputStream(bar: ProgressBar?, context: Context?, stream: InputStream?): InputStream? {
        return super.reopenInputStream(bar, context, stream)
    }

}
