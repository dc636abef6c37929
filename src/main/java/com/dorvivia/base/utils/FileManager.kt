/*
 * Keeps a folder at the external storage root with apk and image-upload subfolders, created on
 * demand, and deletes files off the calling thread. The shared instance caches the root File.
 * getApkDir and getImageUploadDir both go through getOrCreateDir, which first makes sure the root
 * exists. Each async method creates its own single-thread executor and shuts it down right after
 * submitting. The queued task still runs, and the thread ends when it finishes.
 */
package com.dorvivia.base.utils

import android.os.Environment
import java.io.File
import java.util.ArrayList
import java.util.concurrent.Executors

class FileManager private constructor() {
    private val tag = "FileManager"
    private val folderName = "Flexicash"
    private val imageUploadDirName = "image-upload"
    private val apkDirName = "apk"

    /**
     * Null until the first directory request, and recreated whenever the cached folder no longer
     * exists.
     */
    private var rootDir: File? = null

    companion object {
        val instance = FileManager()
    }

    fun clearImageUploadDirAsync() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            deleteAllFiles(getImageUploadDir())
        }
        executor.shutdown()
    }

    private fun createRootDir() {
        if (rootDir != null && rootDir!!.exists()) {
            return
        }
        rootDir = File(getExternalStorageDir(), folderName)
        if (!rootDir!!.exists()) {
            // mkdir fails when parent folders are missing, so mkdirs retries by creating the whole
            // chain.
            rootDir!!.mkdir()
            if (!rootDir!!.exists()) {
                rootDir!!.mkdirs()
            }
        }
    }

    fun getExternalStorageDir(): File? = Environment.getExternalStorageDirectory()

    private fun getOrCreateDir(dirName: String): File {
        createRootDir()
        val absolutePath = rootDir!!.absolutePath
        val dir = File(absolutePath, dirName)
        if (!dir.exists()) {
            dir.mkdir()
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }
        return dir
    }

    fun getApkDir(): File = getOrCreateDir(apkDirName)

    fun getImageUploadDir(): File = getOrCreateDir(imageUploadDirName)

    /**
     * 删除路径指定的所有文件
     */
    private fun deleteAllFiles(path: File?) {
        // Empties the tree but keeps every directory: only files are deleted, and subfolders are
        // recursed into. A path that is a file or does not exist is ignored.
        if (path == null || path.isFile || !path.exists()) {
            return
        }
        val files = path.listFiles()
        // listFiles returns null on an I/O error or when the path is not a directory.
        if (files == null || files.isEmpty()) {
            return
        }
        try {
            for (file in files) {
                if (file.isFile && file.exists()) {
                    file.delete()
                } else if (file.isDirectory) {
                    deleteAllFiles(file) //递归删除子目录中的文件
                }
            }
        } catch (error: Throwable) {
            LogUtils.logInfo(tag, "FileManager deleteAllFiles error:$error")
        }
    }

    /**
     * 通过异步的方式删除文件列表
     */
    fun deleteFilesAsync(fileList: ArrayList<String>?) {
        if (fileList == null || fileList.isEmpty()) {
            return
        }
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(Runnable {
            try {
                for (fileName in fileList) {
                    val file = File(fileName)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                LogUtils.logThrowable(tag, "deleteFileList::", e)
            }
        })
        executor.shutdown()
    }
}
