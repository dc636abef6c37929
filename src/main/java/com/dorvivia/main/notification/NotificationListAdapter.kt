/*
 * Inflates one row layout per notification. Each holder fills the avatar, the nickname, a fixed
 * follow text and a relative time. formatTime turns null into empty text and anything under a
 * minute into the just-now text. It gives whole minutes under an hour and whole hours under a day.
 * Older times show MM-dd within the current year and yyyy-MM-dd otherwise. The strings and date
 * formats sit in the companion and are shared by all holders.
 */
package com.dorvivia.main.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.base.AppContext
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.bean.BeanNotification
import com.shierke.shangzuo.R
import java.text.SimpleDateFormat
import java.util.Calendar

class NotificationListAdapter(context: Context) : BaseRecyclerAdapter<BeanNotification>(context) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BeanNotification> {
    // The inflater comes from the adapter's context system service rather than from the parent.
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = inflater.inflate(R.layout.main_item_notification_list, parent, false)
    return NotificationViewHolder(context, view)
  }

  private class NotificationViewHolder(context: Context, itemView: View) : BaseViewHolder<BeanNotification>(context, itemView) {
    private val mAvatarView: ImageView?
    private val mTitleView: TextView?
    private val mDescView: TextView?
    private val mTimeView: TextView?
    override fun bindData(item: BeanNotification, position: Int) {
      ImageLoader.load(getContext(), mAvatarView, item.photo, 60)
      // A null nickname shows as empty text.
      mTitleView?.text = item.nickname ?: ""
      // The description is the same resource for every item, whatever the notification holds.
      mDescView?.setText(R.string.notification_list_follow_your)
      mTimeView?.text = formatTime(item.createdAt)
    }

    // relative text within a day, otherwise a date with the year only when it differs
    private fun formatTime(time: Long?): String {
      if (time == null) {
        return ""
      }
      val nowTime = System.currentTimeMillis()
      // createdAt is compared directly with currentTimeMillis, so it must be epoch milliseconds. A
      // future time gives a negative interval and shows the just-now text.
      val intervalTime = nowTime - time
      val oneMinute = 60 * 1000L
      if (intervalTime < oneMinute) {
        return JUST_NOW_TEXT
      }
      val oneHour = 60 * oneMinute
      if (intervalTime < oneHour) {
        // Integer division floors the value: 150,000 ms gives 2 minutes.
        val minutes = intervalTime / oneMinute
        return String.format(MINUTES_FORMAT, minutes)
      }
      val oneDay = 24 * oneHour
      if (intervalTime < oneDay) {
        // For example, 7,200,000 ms gives 2 hours, and 86,399,999 ms still gives 23.
        val hours = intervalTime / oneHour
        return String.format(HOURS_FORMAT, hours)
      }
      val currentCalendar = Calendar.getInstance()
      currentCalendar.timeInMillis = nowTime
      val timeCalendar = Calendar.getInstance()
      timeCalendar.timeInMillis = time
      // The year is compared in the default time zone of Calendar.getInstance.
      return if (currentCalendar[Calendar.YEAR] == timeCalendar[Calendar.YEAR]) {
        sMonthDayFormat.format(time)
      } else {
        sYearMonthDayFormat.format(time)
      }
    }

    companion object {
      /**
       * The strings are read once, when the companion is first accessed.
       */
      private val JUST_NOW_TEXT = AppContext.getString(R.string.notification_list_just_moment)
      private val MINUTES_FORMAT = AppContext.getString(R.string.notification_list_minutes_format)
      private val HOURS_FORMAT = AppContext.getString(R.string.notification_list_hours_format)
      /**
       * The formats use the default locale and time zone and are created once for all holders.
       */
      private val sMonthDayFormat = SimpleDateFormat("MM-dd")
      private val sYearMonthDayFormat = SimpleDateFormat("yyyy-MM-dd")
    }

    /**
     * A missing id leaves a field null, which is why bindData uses safe calls.
     */
    init {
      mAvatarView = itemView.findViewById(R.id.iv_notification_avatar)
      mTitleView = itemView.findViewById(R.id.tv_notification_title)
      mDescView = itemView.findViewById(R.id.tv_notification_desc)
      mTimeView = itemView.findViewById(R.id.tv_notification_time)
    }
  }
}
