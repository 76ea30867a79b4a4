/*
 * Manages an emoji pack kept under the app's files directory: it extracts archives, picks the
 * newest version folder and checks that the folder's "emoji" subfolder holds a non-empty "data"
 * directory and an "emoji.xml" file. checkEmojiFileValid fills the three shared path fields, and
 * resets them when it reaches the folder contents but finds the pack incomplete, so read those
 * fields only after it returns true. Version folders are ranked by the number after the first
 * underscore in their names. deleteHistoryEmoji keeps only the highest-ranked one, while
 * deleteAllEmoji removes every folder on the disk IO executor.
 */
package com.netease.nim.uikit.common.util.storage

import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.uikit.common.util.file.AttachmentStore

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object EmojiFileUtils {

    var emojiXmlFilePath: String = ""

    var emojiDataFilePath: String = ""

    /**
     * Holds the absolute path of the selected "emoji" folder itself.
     */
    var emojiPngPath: String = ""

    const val EMOJI_NAME: String = "emoji"

    private const val EMOJI_DATA_FILE: String = "data"

    const val EMOJI_XML_FILE: String = "emoji.xml"

    /**
     * Extracts each entry into desDirectory, creating only the last level of that directory; if
     * that mkdir fails, it logs and returns without extracting.
     */
    @Throws(IOException::class)
    fun unzip(zipFilePath: String, desDirectory: String) {
        val destDir = File(desDirectory)
        if (!destDir.exists()) {
            if (!destDir.mkdir()) {
                Blog.d("EMOJI_TAG","unzip.Mkdir fail!")
                return
            }
        }
        val inputStream = FileInputStream(zipFilePath)
        // 打开包含压缩文件的ZipInputStream
        val zipIn = ZipInputStream(inputStream)
        try {
            var entry: ZipEntry? = zipIn!!.getNextEntry()
            var filePath: String
            // The trailing separator keeps a sibling such as "/x/emoji2" from matching the prefix
            // "/x/emoji".
            val destPrefix = destDir.canonicalPath + File.separator
            while (entry != null) {
                // canonicalPath resolves "..", so an entry named "../a.png" resolves outside
                // destDir and is skipped.
                filePath = desDirectory + File.separator + entry.name
                // Entries whose path escapes the target directory are skipped
                if (File(filePath).canonicalPath.startsWith(destPrefix)) {
                    if (!entry.isDirectory) {
                        // A file entry may come before any entry for its directory, so its parent
                        // folder is created here first.
                        mkdir(File(filePath).getParentFile())
                        val bos = BufferedOutputStream(FileOutputStream(filePath))
                        try {
                            val buffer = ByteArray(1024)
                            var read: Int
                            // read returns -1 at the end of the current entry, so this loop copies
                            // only this entry.
                            while (zipIn!!.read(buffer).also { read = it } > 0) {
                                bos.write(buffer, 0, read)
                            }
                        } finally {
                            bos.close()
                        }
                    } else {
                        val dir = File(filePath)
                        mkdir(dir)
                    }
                }
                // 关闭当前条目并继续下一个条目
                zipIn!!.closeEntry()
                entry = zipIn!!.getNextEntry()
            }
        } finally {
            // Closing the ZipInputStream also closes the FileInputStream it wraps.
            zipIn?.close()
        }
    }

    /**
     * Creates at most the parent folder and the folder itself; a missing grandparent makes both
     * mkdir calls return false without an error.
     */
    private fun mkdir(file: File?) {
        if (file == null || file!!.exists()) {
            return
        }
        file!!.getParentFile()?.mkdir()
        file!!.mkdir()
    }

    /**
     * Expected layout: <filesDir>/emoji/<name_N>/emoji/, which holds data/ and emoji.xml. Returns
     * true only when both are found.
     */
    fun checkEmojiFileValid(): Boolean {
        var result = false
        val storedPath = getEmojiSavePath()
        val exist = AttachmentStore.isFileExist(storedPath)
        if (!exist) {
            Blog.d("EMOJI_TAG","checkEmojiFileValid.File isn't Exist.storedPath:$storedPath")
            return result
        }
        val dir = File(storedPath)
        if (!dir.isDirectory) {
            Blog.d("EMOJI_TAG","checkEmojiFileValid.Not Directory.storedPath:$storedPath")
            return result
        }
        val files = dir.listFiles()
        if (files == null || files!!.isEmpty()) {
            Blog.d("EMOJI_TAG","checkEmojiFileValid.Empty.")
            return result
        }
        // Gets the "emoji" subfolder of the highest-numbered version folder, or null if that
        // folder has none.
        var emojiFile: File? = getNewestEmoji(files)
        if (emojiFile == null)
            return result

        emojiPngPath = emojiFile.absolutePath ?: ""
        var hasDataFile: Boolean = false
        var hasXmlFile: Boolean = false
        val emojiFiles = emojiFile.listFiles()
        if(emojiFiles !=null) {
            for (tmpFile in emojiFiles) {
                if (tmpFile.name == EMOJI_DATA_FILE) {
                    if (tmpFile.isDirectory()) {
                        val dataFiles = tmpFile.listFiles()
                        if (dataFiles != null) {
                          // A data directory counts only if its listing is non-empty.
                          if ( !dataFiles.isEmpty() ) {
                              hasDataFile = true
                              emojiDataFilePath = tmpFile.path
                          }
                        }
                    }
                } else if (tmpFile.name == EMOJI_XML_FILE) {
                    hasXmlFile = true
                    emojiXmlFilePath = tmpFile.path
                }
            }
        }
        result = hasDataFile&&hasXmlFile
        if(!result) {
            emojiDataFilePath = ""
            emojiXmlFilePath = ""
            emojiPngPath = ""
        }
        Blog.d("EMOJI_TAG","checkEmojiFileValid.result:$result $emojiPngPath $emojiDataFilePath $emojiXmlFilePath")
        return result
    }

    private fun getNewestEmoji(files: Array<File>?): File? {
        if (files != null && files.size > 1) {
            // Sorts in place so that files[0] becomes the highest-numbered folder. If a name has
            // no numeric suffix, the exception is caught inside the sort method.
            sortFileByName(files)
        }
        // checkEmojiFileValid only calls this with a non-empty array, so index 0 exists there.
        val file = files?.get(0)
        if (file != null) {
            val tempFiles = file.listFiles()
            if (tempFiles != null) {
                for (tmpFile in tempFiles) {
                    if (tmpFile.name == EMOJI_NAME) {
                        return tmpFile
                    }
                }
            }
        }
        return null
    }

    fun getEmojiSavePath(): String {
        val filesDir = AppConfig.getApplication().filesDir
        return filesDir?.path + File.separator + EMOJI_NAME
    }

    fun deleteHistoryEmoji() {
        val root = File(getEmojiSavePath())
        if (!root.exists() || !root.isDirectory()) {
            return
        }
        val fileList = root.listFiles()
        if (fileList != null) {
            // With the folders emoji_3, emoji_7 and emoji_5, the sort gives emoji_7 first, so
            // emoji_7 is kept and the other two are deleted.
            sortFileByName(fileList)
            for (i in 0..(fileList.size - 1)) {
                if (i > 0) {
                    val file = fileList.get(i)
                    deleteFile(file)
                }
            }
        }
    }

    fun deleteAllEmoji() {
        // Deletion runs on the disk IO executor, so this method returns before the files are gone.
        val diskIOExecutors = AppExecutors.Companion.getInstance().diskIO()
        diskIOExecutors.execute(Runnable {
            try {
                val root = File(getEmojiSavePath())
                if (!root.exists() || !root.isDirectory()) {
                    return@Runnable
                }
                val fileList = root.listFiles()
                if (fileList != null) {
                    for (i in 0..(fileList.size - 1)) {
                        val file = fileList.get(i)
                        deleteFile(file)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Removes children depth-first before their directory, because File.delete fails on a
     * non-empty directory.
     */
    private fun deleteFile(file: File) {
        if (file.isFile()) {
            file.delete()
        } else if (file.isDirectory()) {
            val files = file.listFiles()
            if (files != null) {
                for (f in files) {
                    deleteFile(f)
                }
            }
            file.delete()
        }
    }

    // Orders by the number after the first "_" in the name, highest first
    private fun sortFileByName(list: Array<File>) {
        try {
            if (list.size > 1) {
                // For "emoji_12", the substring is "12", which gives 12. A name with no underscore
                // has indexOf -1, so the whole name is parsed.
                list.sortByDescending { (it.name.substring(it.name.indexOf("_")+1)).toInt() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
