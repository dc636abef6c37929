/*
 * Pairs a message with an image for empty states. The companion builds the two shared instances
 * once, reading their strings through AppContext at first use, and both use the same drawable.
 */
package com.dorvivia.main.bean

import com.dorvivia.base.AppContext
import com.shierke.shangzuo.R

class BeanHomeEmpty constructor(val text: String, val imageResID: Int) {

    companion object{
        private val EMPTY_NO_DATA = BeanHomeEmpty(AppContext.getString(R.string.text_data_empty), R.drawable.main_empty_no_data)
        private val EMPTY_NO_NETWORK = BeanHomeEmpty(AppContext.getString(R.string.text_network_not_available), R.drawable.main_empty_no_data)

        fun getEmptyNoData(): BeanHomeEmpty {
            return EMPTY_NO_DATA
        }

        fun getEmptyNoNetwork(): BeanHomeEmpty {
            return EMPTY_NO_NETWORK
        }

    }
}
