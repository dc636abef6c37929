/*
 * Reads only the image bounds first, picks a power-of-two sample size that keeps the decoded image
 * at least maxSize on its longest side, then scales to exactly maxSize and writes a JPEG at
 * quality 90.
 */
package com.dorvivia.main.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dorvivia.base.utils.LogUtils
import java.io.FileOutputStream

/**
 * Scales the image at srcPath down so that neither side exceeds maxSize and writes it to destPath
 * as JPEG. An image already within the bound is left as it is; srcPath and destPath may be the
 * same file.
 */
class ImageCompressor(private val srcPath: String, private val destPath: String, private val maxSize: Int) {

    fun compress() {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(srcPath, bounds)
        val longest = Math.max(bounds.outWidth, bounds.outHeight)
        // An unreadable file yields non-positive bounds, so it is left alone as well.
        if (longest <= 0 || longest <= maxSize) return
        var sample = 1
        // Example: with longest 4000 and maxSize 1080, 4000/2=2000 passes and 4000/4=1000 fails,
        // so sample becomes 2 and the decode is about 2000 px.
        while (longest / (sample * 2) >= maxSize) sample *= 2
        val source = BitmapFactory.decodeFile(srcPath, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return
        // With a 2000 px decode, scale is 1080/2000=0.54. The min with 1 stops the decoded bitmap
        // from being enlarged.
        val scale = Math.min(1f, maxSize.toFloat() / Math.max(source.width, source.height))
        // max(1, …) keeps a very thin image from rounding to a side of zero.
        val scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.width * scale)),
                Math.max(1, Math.round(source.height * scale)), true)
        try {
            FileOutputStream(destPath).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            LogUtils.logThrowable("ImageCompressor", "compress", e)
        }
    }
}
