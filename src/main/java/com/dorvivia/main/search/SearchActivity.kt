/*
 * Both result fragments are added once into their own containers and stay attached, and the tabs
 * only switch which container is visible. Text changes reach search() through the watcher, and
 * search() both sets the two panels and posts the keyword, so history and results are never
 * visible together. searchBox is kept as a field so that history rows, which are built later, can
 * write into the same box and so re-enter search() through the watcher.
 */
package com.dorvivia.main.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.utils.TextChangeWatcher
import com.dorvivia.main.event.EventSearchKeyword
import com.dorvivia.main.search.room.SearchRoomFragment
import com.dorvivia.main.search.user.SearchUserFragment
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.EventBus

/**
 * The search screen: the box's text goes to the room and user result lists as an
 * EventSearchKeyword, half a second after typing stops. With the box empty the recent keywords
 * show instead, and a tap on one searches it again.
 */
@Route(path = "/main/search")
class SearchActivity : MvpActivity<SearchPresenter>(), SearchView {

    private var searchBox: EditText? = null

    override fun createPresenter(): SearchPresenter = SearchPresenter()

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_search)
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores both fragments itself, and adding them again would put a second pair in the
        // containers.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_search_room, SearchRoomFragment())
                .add(R.id.fl_search_user, SearchUserFragment())
                .commitNow()
        }
        findViewById<View>(R.id.tv_search_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_search_tab_room).setOnClickListener { showTab(true) }
        findViewById<View>(R.id.tv_search_tab_user).setOnClickListener { showTab(false) }
        showTab(true)

        val box = findViewById<EditText>(R.id.et_search)
        searchBox = box
        box.addTextChangedListener(TextChangeWatcher { search(it) })
        showHistory(true)
    }

    private fun search(text: String) {
        // Whitespace-only text counts as empty: "  " trims to "", so history shows and nothing is
        // posted, while " abc " posts "abc".
        val keyword = text.trim()
        showHistory(keyword.isEmpty())
        if (keyword.isNotEmpty()) {
            EventBus.getDefault().post(EventSearchKeyword(keyword))
        }
    }

    private fun showTab(room: Boolean) {
        findViewById<View>(R.id.tv_search_tab_room).isSelected = room
        findViewById<View>(R.id.tv_search_tab_user).isSelected = !room
        findViewById<View>(R.id.fl_search_room).visibility = if (room) View.VISIBLE else View.GONE
        findViewById<View>(R.id.fl_search_user).visibility = if (room) View.GONE else View.VISIBLE
    }

    private fun showHistory(show: Boolean) {
        val history = findViewById<LinearLayout>(R.id.ll_search_history)
        findViewById<View>(R.id.ll_search_result).visibility = if (show) View.GONE else View.VISIBLE
        history.visibility = if (show) View.VISIBLE else View.GONE
        // Hiding returns here and leaves the old rows in place. On the first show only the title
        // exists, so childCount - 1 is 0 and removeViews removes nothing.
        if (!show) return
        // the title stays, the keywords below it are listed anew
        history.removeViews(1, history.childCount - 1)
        for (keyword in SearchHistory.getKeywords()) {
            val item = LayoutInflater.from(this).inflate(R.layout.main_item_search_history, history, false) as TextView
            item.text = keyword
            item.setOnClickListener {
                // setText fires the box's watcher, so the tap starts a new search exactly as
                // typing would.
                searchBox?.setText(keyword)
                searchBox?.setSelection(keyword.length)
            }
            history.addView(item)
        }
    }
}
