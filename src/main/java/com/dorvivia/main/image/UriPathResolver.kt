/*
 * Turns a document, content or file Uri into a filesystem path string, or null when no path can be
 * found. getPath picks a branch from the Uri kind. Document URIs are split by provider authority.
 * Plain content URIs are special-cased for two authorities and otherwise resolved through
 * queryFilePath. File URIs return their own path. queryFilePath reads the DATA column from the
 * first row of a ContentResolver query and closes the cursor whether or not the query succeeds.
 */
package com.dorvivia.main.image

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.dorvivia.base.utils.FileManager

object UriPathResolver {

    fun getPath(context: Context, uri: Uri?): String? {

        if (uri == null) {
            return null
        }

        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {

            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // A document id such as "primary:DCIM/a.jpg" splits into ["primary",
                // "DCIM/a.jpg"], giving the external storage directory plus "/DCIM/a.jpg"; ids on
                // other volumes fall through to the final null.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                if ("primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }

            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri) ?: return null

                // A "raw:" id already carries the path, e.g.
                // "raw:/storage/emulated/0/Download/a.pdf" yields
                // "/storage/emulated/0/Download/a.pdf".
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:", "")
                }

                // Any other id must be numeric; a prefixed one, such as "msf:12", gives null.
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        id.toLongOrNull() ?: return null)

                return queryFilePath(context, contentUri, null, null)

            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]

                var mediaUri: Uri? = null
                // Any other type leaves mediaUri null, so the uri!! in queryFilePath throws inside
                // its try and the result is null.
                when (type) {
                    "image" -> mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                val selection = "_id=?"
                // The part after the colon, e.g. "42" from "image:42", selects the row by _id.
                val selectionArgs = arrayOf(split[1])

                return queryFilePath(context, mediaUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {

            if (isQqBrowserUri(uri)) {
                val qqFileDir = FileManager.instance.getExternalStorageDir()
                if (qqFileDir == null || !qqFileDir.exists() || !qqFileDir.isDirectory) {
                    return null
                }

                var uriString = uri.toString()
                // Removing the provider prefix leaves the rest of the URI path, which is appended
                // to the directory from FileManager, e.g. ".../QQBrowser/a.jpg" becomes that
                // directory plus "/a.jpg".
                uriString = uriString.replace("content://com.tencent.mtt.fileprovider/QQBrowser", "")
                return qqFileDir.absolutePath + uriString
            } else {
                return if (isGooglePhotosUri(uri)) {
                    // For this authority no query is made; the last path segment is returned as it
                    // stands.
                    uri.lastPathSegment
                } else queryFilePath(context, uri, null, null)

            }

        } else if ("file".equals(uri.scheme!!, ignoreCase = true)) {
            return uri.path
        }

        return null
    }

    fun queryFilePath(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val projection = arrayOf(MediaStore.Images.Media.DATA)

        try {
            // Any exception here, including a null uri or a missing DATA column, is caught and
            // printed, and the method returns null.
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)

            // An empty result makes moveToFirst false, so null is returned.
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                return cursor.getString(columnIndex)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        return null
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    private fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    private fun isQqBrowserUri(uri: Uri): Boolean {
        return "com.tencent.mtt.fileprovider" == uri.authority
    }
}
