/*
 * Shows the regions from RegionData in a RecyclerView with sticky headers grouped by first
 * character, plus a character index strip that jumps the list and shows the touched letter in an
 * overlay TextView. Tapping a region posts EventRegionSelect and closes the screen, so the caller
 * gets the choice through EventBus rather than an activity result. The same data list is given to
 * the adapter and searched by the index listener, so the indexes found there are adapter
 * positions.
 */
package com.dorvivia.main.user.region

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.widget.CommonCharIndexView
import com.dorvivia.main.bean.BeanRegion
import com.dorvivia.main.event.EventRegionSelect
import com.dorvivia.main.user.region.stickyheader.RegionAdapter
import com.dorvivia.main.user.region.stickyheader.StickyHeaderDecoration
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.EventBus

@Route(path = "/main/user/region")
class RegionActivity : BaseActivity() {
    private val top_layout_region get() = findViewById<TopLayout>(R.id.top_layout_region)
    private val rv_region_list get() = findViewById<RecyclerView>(R.id.rv_region_list)
    private val cciv_region_list get() = findViewById<CommonCharIndexView>(R.id.cciv_region_list)
    private val tv_region_list_current get() = findViewById<TextView>(R.id.tv_region_list_current)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_region)
        top_layout_region?.setLeftImageClickListener {
            onBackPressed()
        }
        val layoutManager = LinearLayoutManager(this)
        rv_region_list?.layoutManager = layoutManager
        val data = RegionData.INSTANCE.getRegions()
        val adapter = RegionAdapter(this)
        // The decoration uses the adapter to get header ids and to create and bind header views.
        rv_region_list?.addItemDecoration(StickyHeaderDecoration(adapter))
        rv_region_list?.adapter = adapter
        adapter.setItems(data)
        adapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanRegion> {
            override fun onItemClick(position: Int, item: BeanRegion) {
                EventBus.getDefault().post(EventRegionSelect.FACTORY.create(item))
                close()
            }
        })
        cciv_region_list?.setOnCharIndexChangedListener(object : CommonCharIndexView.OnCharIndexChangedListener {
            override fun onIndexTextChanged(text: String?) {
                // A null text hides the overlay; INVISIBLE keeps its layout space, so nothing
                // shifts.
                if (text == null) {
                    tv_region_list_current?.visibility = View.INVISIBLE
                } else {
                    tv_region_list_current?.visibility = View.VISIBLE
                    tv_region_list_current?.text = text
                }
            }

            override fun onCharIndexChanged(char: Char) {
                // Linear scan for the first region whose firstChar matches, e.g. for items A, A,
                // B, C touching 'C' stops at index 3; if no region matches, the list does not
                // move.
                for ((index, region) in data.withIndex()) {
                    if (region.firstChar == char) {
                        // An offset of 0 pins the found row to the top, rather than only scrolling
                        // it into view.
                        layoutManager.scrollToPositionWithOffset(index, 0)
                        break
                    }
                }

            }
        })
    }
}
