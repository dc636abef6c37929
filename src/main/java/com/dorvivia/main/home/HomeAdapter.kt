/*
 * Turns the home screen's wrapper list into RecyclerView rows, picking one of three holders by
 * each wrapper's type: a looping banner, a room card with its user list, or an empty placeholder.
 * getItemViewType passes the wrapper's type to createItemHolder, which inflates the matching
 * layout. The banner controller is built at most once per needBanner cycle: the flag is cleared
 * after the first successful bind and set again only by resetBanner, and the controller is stored
 * in the adapter rather than the holder. Room cards build a new user adapter on every bind and
 * report any user tap as a tap on the whole card.
 */
package com.dorvivia.main.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.base.utils.SizeUtils
import com.dorvivia.main.banner.BannerClickListener
import com.dorvivia.main.banner.BannerController
import com.dorvivia.main.banner.LoopViewPager
import com.dorvivia.main.bean.BeanHomeBanner
import com.dorvivia.main.bean.BeanHomeItemWrapper
import com.dorvivia.main.bean.BeanHomeRoom
import com.dorvivia.main.bean.BeanHomeUser
import com.dorvivia.main.widget.VerticalListLayout
import com.shierke.shangzuo.R

class HomeAdapter(private val activity:BaseActivity) : BaseRecyclerAdapter<BeanHomeItemWrapper>(activity) {

    private var banner: BannerController<BeanHomeBanner>? = null
    private var needBanner: Boolean = true

    /**
     * Returns the typed holder from createItemHolder; viewType is the wrapper's type, supplied by
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BeanHomeItemWrapper> {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Any type other than banner or item, including unknown values, gets the empty layout
        // rather than failing.
        return when (viewType) {

            // Banner
            BeanHomeItemWrapper.TYPE_BANNER -> {
                val view: View = inflater.inflate(R.layout.main_item_home_banner, parent, false)
                BannerHolder(context, view)
            }

            // 房间条目
            BeanHomeItemWrapper.TYPE_ITEM -> {
                val view: View = inflater.inflate(R.layout.main_item_home_item, parent, false)
                RoomViewHolder(context, view)
            }

            else -> {
                val view: View = inflater.inflate(R.layout.main_item_home_empty, parent, false)
                EmptyViewHolder(context, view)
            }
        }
    }

    inner class BannerHolder(context: Context,itemView:View): BaseViewHolder<BeanHomeItemWrapper>(context,itemView){

        /**
         * Banner 宽高比，用于根据内容宽度计算 Banner 高度。
         */
        private val aspectRatio = 0.3478261f


        /**
         * 自动轮播间隔。
         */
        private val autoScrollInterval = 3000L


        private val indicatorContainer: LinearLayout
        private val viewPager: LoopViewPager

        init {
            indicatorContainer = itemView.findViewById(R.id.bannerIndicatorContainer)
            viewPager = itemView.findViewById(R.id.bannerViewPager)
        }

        override fun bindData(item: BeanHomeItemWrapper, position: Int) {

            // Skips all work when the context is not an AppCompatActivity, because the builder is
            // given a FragmentActivity, or when a banner was already built; needBanner stays false
            // until resetBanner, so scrolling the banner off and back does not rebuild or restart
            // it.
            if (context is AppCompatActivity && needBanner) {
                // The width is the screen width minus 11 dp on each side. For example, a 1080 px
                // screen where dip2px(11f) returns 33 gives 1080 - 66 = 1014 px, and the height is
                // 1014 × 0.3478261 = 352.69, truncated to 352.
                val contentWidth = SizeUtils.getScreenWidth() - SizeUtils.dip2px( 11f) * 2
                val bannerHeight = (contentWidth * aspectRatio).toInt()

                // The controller is held in the adapter's banner field, not the holder, so it
                // outlives holder recycling until the next build replaces it.
                banner = BannerController.Builder<BeanHomeBanner>()
                    .activity(context as FragmentActivity)
                    .bannerList(item.bannerList)
                    .listener(BannerItemListener())
                    .width(contentWidth)
                    .height(bannerHeight)
                    .indicatorLayout(indicatorContainer)
                    .viewPager(viewPager)
                    .interval(autoScrollInterval)
                    .layoutResId(R.layout.main_layout_banner_item)
                    .build()

                banner?.show()
                // The flag is cleared only after show, so a context that fails the check above
                // leaves the banner pending for a later bind.
                needBanner=false
            }
        }

        inner class BannerItemListener: BannerClickListener<BeanHomeBanner>{
            /**
             * Taps on the banner item itself do nothing; only child clicks navigate.
             */
            override fun onItemClick(item: BeanHomeBanner, position: Int) {

            }

            override fun onItemChildClick(v: View, item: BeanHomeBanner, position: Int) {
                // Opens the /main/web route, passing the banner's title and linkUrl as extras.
                ARouter.getInstance().build("/main/web").withString("title", item.title)
                    .withString("url", item.linkUrl).navigation()
            }

        }
    }
    /**
     * The views are looked up once and kept nullable, so binding uses safe calls and a missing
     * view is simply not updated.
     */
    private inner class RoomViewHolder(context: Context, itemView: View) : BaseViewHolder<BeanHomeItemWrapper>(context, itemView) {

        private var titleView: TextView? = null
        private var onlineCountView: TextView? = null
        private var talkCountView: TextView? = null
        private var userList: VerticalListLayout? = null
        init {
            titleView = itemView.findViewById(R.id.tv_room_item_title)
            onlineCountView=  itemView.findViewById(R.id.tv_room_item_user_count)
            userList=  itemView.findViewById(R.id.vll_room_item_user)
            talkCountView= itemView.findViewById(R.id.tv_room_item_talk_count)
        }

        override fun bindData(item: BeanHomeItemWrapper, position : Int) {

            // A wrapper without a roomItem shows an empty title and an empty online count.
            titleView?.text = item.roomItem?.title ?: ""
            onlineCountView?.text = item.roomItem?.onlineCount ?: ""

            var users: ArrayList<BeanHomeUser>? = item.roomItem?.mcUsers
            // The talk count is the size of mcUsers; it is 0 when the room or its list is null.
            talkCountView?.text = (users?.size ?: 0).toString()
            // A new adapter is created on every bind, so the user rows always match the room
            // currently bound to this recycled holder.
            var adapter = RoomUserAdapter(context,item.roomItem, users)
            adapter.setOnItemClickListener(object : VerticalListLayout.OnItemClickListener<BeanHomeUser> {
                override fun onItemClick(pos: Int, view: View, data: BeanHomeUser?) {
                    // Reports the card's position and wrapper, not the tapped user's pos or data,
                    // so tapping any user acts as a tap on the whole room.
                    itemClickListener?.onItemClick(position, item)
                }
            })
            userList?.setAdapter(adapter)

        }

        /**
         * Keeps the room so each user row can be compared with the room's memberUid for the owner
         * badge.
         */
        private inner class RoomUserAdapter(context: Context, room: BeanHomeRoom?, listData: ArrayList<BeanHomeUser>?) : VerticalListLayout.ListAdapter<BeanHomeUser>(listData) {

            private var room: BeanHomeRoom? =null
            init {
                this.room=room
            }

            override fun getLayoutRes(): Int {
                return R.layout.main_item_home_item_user
            }

            override fun onBindItem(pos: Int, view: View?, data: BeanHomeUser?) {
                val avatarView = view?.findViewById<ImageView>(R.id.iv_item_room_user_avatar)
                val nameView = view?.findViewById<TextView>(R.id.tv_item_room_user_name)
                val descView = view?.findViewById<TextView>(R.id.tv_item_room_user_signature)
                val ownerView = view?.findViewById<ImageView>(R.id.iv_item_room_owner)

                // The badge shows only when the room's memberUid is non-null and equal to this
                // user's; a null room uid always hides it, so two null ids never count as a match.
                if(room?.memberUid!=null && room?.memberUid==data?.memberUid){
                    ownerView?.visibility=View.VISIBLE
                }else{
                    ownerView?.visibility=View.GONE
                }

                ImageLoader.load(this@RoomViewHolder.getContext(), avatarView, data?.photo, 36)
                nameView?.text = data?.nickname ?: ""
                descView?.text = data?.signature ?: ""

            }
        }
    }

    /**
     * Binds nothing; the empty layout is shown as inflated.
     */
    private inner class EmptyViewHolder(context: Context, itemView: View) : BaseViewHolder<BeanHomeItemWrapper>(context,itemView) {

        override fun bindData(item: BeanHomeItemWrapper, position: Int) {
        }
    }

    /**
     * The wrapper's type decides the holder; values that createItemHolder does not recognise
     * render as empty rows.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Lets the next banner bind build a new controller from that item's bannerList.
     */
    fun resetBanner(){
        needBanner = true
    }
}
