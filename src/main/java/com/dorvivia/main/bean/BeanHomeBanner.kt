/*
 * Adapts a home banner to IBannerProtocol: it reports no resource id and gives imageUrl as its
 * image.
 */
package com.dorvivia.main.bean

import com.dorvivia.main.banner.IBannerProtocol

class BeanHomeBanner : IBannerProtocol {
    var id: Int = 0
    var title: String? = null
    var imageUrl: String? = null
    var linkUrl: String? = null

    override fun getBannerResourceId(): Int? = null

    override fun getBannerImageUrl(): String? = imageUrl
}
