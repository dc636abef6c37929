/*
 * Holds four immutable fields. The create factory takes a non-null imageFileName, while the
 * constructor also accepts null, so only direct construction can leave it null.
 */
package com.dorvivia.main.image

/**
 * ImageGetterActivity's answer to the AbsImageGetter that started it, matched by tag and
 * imageFileName. type: 1 image ready at filePath, 2 cancelled, 3 failed.
 */
class ImageGetterEvent(
    val type: Int,
    val filePath: String?,
    val tag: String,
    val imageFileName: String?
) {
    companion object {
        fun create(type: Int, filePath: String?, tag: String, imageFileName: String): ImageGetterEvent =
            ImageGetterEvent(type, filePath, tag, imageFileName)
    }
}
