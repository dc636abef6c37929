package com.dorvivia.main.user.region

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.widget.CommonCharIndexView
import com.dorvivia.main.bean.BeanRegion
import com.dorvivia.main.event.EventRegionSelect
import com.dorvivia.main.user.region.stickyheader.RegionAdapter
import com.dorvivia.main.user.region.stickyheader.StickyHeaderDecoration
import com.shierke.shangzuo.R
import kotlinx.android.synthetic.main.main_activity_region.*
import org.greenrobot.eventbus.EventBus

class RegionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_region)
        top_layout_region?.setLeftImageClickListener {
            onBackPressed()
        }
        val layoutManager = LinearLayoutManager(this)
        rv_region_list?.layoutManager = layoutManager
        val data = RegionData.getRegions()
        val adapter = RegionAdapter(this)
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
                if (text == null) {
                    tv_region_list_current?.visibility = View.INVISIBLE
                } else {
                    tv_region_list_current?.visibility = View.VISIBLE
                    tv_region_list_current?.text = text
                }
            }

            override fun onCharIndexChanged(char: Char) {
                for ((index, region) in data.withIndex()) {
                    if (region.firstChar == char) {
                        layoutManager.scrollToPositionWithOffset(index, 0)
                        break
                    }
                }

            }
        })
    }
}
