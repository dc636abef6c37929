/*
 * Event wrapping one BeanRegion; create lives in a companion named FACTORY.
 */
package com.dorvivia.main.event

import com.dorvivia.main.bean.BeanRegion

class EventRegionSelect(
    val region: BeanRegion
) {

    companion object FACTORY {
        fun create(region: BeanRegion): EventRegionSelect = EventRegionSelect(region)
    }
}
