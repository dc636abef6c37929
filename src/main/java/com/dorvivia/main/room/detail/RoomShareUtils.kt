/*
 * Shares a room as plain text: records an analytics event, fills a string resource with the room
 * name and share link, and opens a chooser.
 */
package com.dorvivia.main.room.detail

import android.app.Activity
import android.content.Intent
import com.dorvivia.base.Analytics
import com.dorvivia.base.AppContext
import com.dorvivia.base.api.ApiHelper
import com.dorvivia.base.utils.AppSettings
import com.shierke.shangzuo.R

fun Activity.shareRoom(roomId: Int, roomName: String) {
    Analytics.trackEvent("ShareRoom")
    val sendIntent = Intent(Intent.ACTION_SEND)
    sendIntent.type = "text/plain"
    val format = AppContext.getString(R.string.room_share_text_format)
    val link = ApiHelper.getShareLink(roomId)
    // The room name fills the format's first placeholder and the link the second.
    val content = java.lang.String.format(format, roomName, link)
    sendIntent.putExtra(Intent.EXTRA_TEXT, content)
    val intent = Intent.createChooser(sendIntent, title)
    // If this check fails, nothing is shown to the user.
    if (AppSettings.isIntentAvailable(this, intent)) {
        startActivity(intent)
    }
}
