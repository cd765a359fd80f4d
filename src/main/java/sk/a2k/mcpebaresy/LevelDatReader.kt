/*
 * Reads and rewrites a little-endian file made of two header ints, a tag and a payload length,
 * followed by one uncompressed NBT root tag. Each constructor loads at once, from a path or a Uri,
 * and keeps the header tag and the parsed root in fields. writeLevelDat serializes the root again,
 * recomputes the length and stores the bytes into a UniFile. The companion helpers choose a
 * constructor by the UniFile's FileType and return the root as a CompoundMap. setWorldName edits
 * that map's LevelName entry and writes the result back.
 */
package sk.a2k.mcpebaresy

import android.net.Uri
import com.flowpowered.nbt.CompoundMap
import com.flowpowered.nbt.StringTag
import com.flowpowered.nbt.Tag
import com.flowpowered.nbt.stream.EndianSwitchableInputStream
import com.flowpowered.nbt.stream.EndianSwitchableOutputStream
import com.flowpowered.nbt.stream.NBTInputStream
import com.flowpowered.nbt.stream.NBTOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteOrder
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LevelDatReader {
    /**
     * First header int as read; writeLevelDat writes it back unchanged.
     */
    var headerTag: Int = 0
        private set
    /**
     * Second header int as read; writeLevelDat writes the new payload size in its place instead.
     */
    private var headerLength: Int = 0
    /**
     * Root NBT tag parsed after the 8 header bytes.
     */
    var tag: Tag<*>? = null
        private set

    /**
     * Reads the path immediately, so an IOException from the read escapes the constructor.
     */
    constructor(strName: String) {
        readLevelDat(strName)
    }

    constructor(uri: Uri?) {
        readLevelDatUri(uri)
    }

    @Throws(IOException::class)
    private fun readLevelDat(extern: String) {
        val file = FileInputStream(extern)
        try {
            val efile = EndianSwitchableInputStream(file, ByteOrder.LITTLE_ENDIAN)
            headerTag = efile.readInt()
            headerLength = efile.readInt()

            // Built on the raw stream, which the two header reads have already moved 8 bytes
            // forward, so parsing starts at the NBT payload; false means the payload is not
            // compressed.
            val nbtInputStream = NBTInputStream(file, false, ByteOrder.LITTLE_ENDIAN)
            tag = nbtInputStream.readTag()

            nbtInputStream.close()
            efile.close()
        } finally {
            file.close()
        }
    }

    @Throws(IOException::class)
    private fun readLevelDatUri(extern: Uri?) {
        // Same sequence as readLevelDat, opened from the Uri; the Uri must not be null.
        val file = contRes.openInputStream(extern!!)
        try {
            val efile = EndianSwitchableInputStream(file, ByteOrder.LITTLE_ENDIAN)
            headerTag = efile.readInt()
            headerLength = efile.readInt()

            val nbtInputStream = NBTInputStream(file, false, ByteOrder.LITTLE_ENDIAN)
            tag = nbtInputStream.readTag()
        } finally {
            file!!.close()
        }
    }

    @Throws(IOException::class)
    suspend fun writeLevelDat(extern: UniFile) {
        withContext(Dispatchers.IO) {
            // Serializing to memory first yields the payload length the header needs before
            // anything is written; for example, a 500-byte tag gives a 508-byte file: header tag,
            // 500, then the payload.
            val byteOutStream = ByteArrayOutputStream()
            val nbt = NBTOutputStream(byteOutStream, false, ByteOrder.LITTLE_ENDIAN)
            nbt.writeTag(tag)
            val result = byteOutStream.toByteArray()
            nbt.close()

            // Header and payload are built in a temp file whose bytes go to storeContent with
            // empty Properties; the temp file is deleted afterwards.
            val temp = File.createTempFile("lvt", "lvd")
            val tempfile = FileOutputStream(temp)
            val efile = EndianSwitchableOutputStream(tempfile, ByteOrder.LITTLE_ENDIAN)
            efile.writeInt(headerTag)
            efile.writeInt(result.size)
            efile.write(result)
            efile.close()
            tempfile.close()
            extern.storeContent(Properties(), temp.readBytes())
            temp.delete()
        }
    }

    override fun toString(): String {
        return tag.toString()
    }

    companion object {
        @Throws(IOException::class)
        fun getWorldTags(extern: String): CompoundMap? {
            val lvldat = LevelDatReader(extern)
            var tegy: CompoundMap? = null
            try {
                if (lvldat.tag!!.value is CompoundMap) {
                    tegy = lvldat.tag!!.value as CompoundMap
                }
            } catch (e: NullPointerException) {
            }

            return tegy
        }

        @Throws(IOException::class)
        fun getWorldTags(levelDat: UniFile): CompoundMap? {
            // Only FILE, read from cesta, and URI, read from suborUri, are readable; every other
            // type returns null.
            if (levelDat.fileType == FileType.FILE) return getWorldTags(levelDat.cesta)
            if (levelDat.fileType == FileType.URI) return getWorldTags(levelDat.suborUri)
            return null
        }

        @Throws(IOException::class)
        fun getWorldTags(extern: Uri?): CompoundMap? {
            val lvldat = LevelDatReader(extern)
            var tegy: CompoundMap? = null
            try {
                if (lvldat.tag!!.value is CompoundMap) {
                    tegy = lvldat.tag!!.value as CompoundMap
                }
            } catch (e: NullPointerException) {
            }
            return tegy
        }

        @Throws(IOException::class)
        suspend fun setWorldName(mainExtern: UniFile, name: String) {
            withContext(Dispatchers.IO) {
                // Loads by the same FILE/URI split as getWorldTags, on the IO dispatcher.
                val lvldat: LevelDatReader? = when (mainExtern.fileType) {
                    FileType.FILE -> LevelDatReader(mainExtern.cesta)
                    FileType.URI -> LevelDatReader(mainExtern.suborUri)
                    else -> {
                        logD("FATAL not implemented")
                        System.exit(5)
                        null
                    }
                }

                if (lvldat?.tag!!.value is CompoundMap) {
                    val tegy = lvldat.tag!!.value as CompoundMap
                    // Removing and then putting a StringTag keyed LevelName replaces the old name;
                    // the whole tag is then written back to mainExtern with its original header
                    // tag, and nothing is written when the root is not a CompoundMap.
                    tegy.remove("LevelName")
                    tegy.put(StringTag("LevelName", name))
                    lvldat.writeLevelDat(mainExtern)
                }
            }
        }
    }
}
