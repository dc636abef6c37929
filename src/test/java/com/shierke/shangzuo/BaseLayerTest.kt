/*
 * Each test builds the smallest host the base class needs: a plain BaseActivity, a small view
 * implementation or a bare Fragment. It then feeds the class by hand, calling callbacks such as
 * onResponse, onLoadResult or onRequestPermissionsResult directly instead of waiting on the
 * network or the system. Recorder and Screen keep what they were told as strings, so each test
 * compares one list or one status.
 */
package com.shierke.shangzuo

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.User
import com.dorvivia.base.UserInfo
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.InviteApi
import com.dorvivia.base.api.response.BaseResponse
import com.dorvivia.base.fragment.BaseFragment
import com.dorvivia.base.mvp.view.PagedListView
import com.dorvivia.base.permission.FragmentPermissionHelper
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.base.status.ListStatusView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    @Before
    fun setUp() {
        resetRouter()
    }

    private fun signedIn(): User = User().apply {
        uid = "100001"
        accessToken = "token"
        webId = "web"
        userInfo = UserInfo().also { it.uid = uid; it.nickname = "Ann" }
    }

    @Test
    fun sessionIsKeptUntilCleared() {
        assertFalse(UserSession.isLoggedIn())
        UserSession.save(signedIn())
        assertTrue(UserSession.isLoggedIn())
        assertEquals("Ann", UserSession.getUser().userInfo?.nickname)
        UserSession.clear()
        assertFalse(UserSession.isLoggedIn())
        // After clear(), getUser() still returns a user rather than null, with an empty uid.
        assertEquals("", UserSession.getUser().uid)
    }

    /** Records which hook each outcome reached. */
    private class Recorder(handleTokenInvalid: Boolean) : HttpCallback<Boolean>(handleTokenInvalid, false) {
        val hooks = ArrayList<String>()
        override fun onSuccess(requestResult: Boolean?) { hooks += "success:$requestResult" }
        override fun onCodeFailure(code: String) { hooks += "code:$code" }
        override fun onBodyEmpty() { hooks += "empty" }
        override fun onError(t: Throwable) { hooks += "error" }
        override fun onNetworkError() { hooks += "network" }
    }

    private fun body(code: String, result: Boolean? = null) = BaseResponse<Boolean>().apply {
        returnCode = code
        this.result = result
    }

    private val call get() = ApiFactory.create(InviteApi::class.java).isInvited()

    /**
     * onResponse is called directly with a built body, and the call is never sent. idle() runs
     * whatever the callback posted to the main looper before the hooks are read.
     */
    private fun reply(callback: Recorder, body: BaseResponse<Boolean>?): List<String> {
        callback.onResponse(call, Response.success(body))
        shadowOf(Looper.getMainLooper()).idle()
        return callback.hooks
    }

    @Test
    fun httpCallbackRoutesEachOutcomeToOneHook() {
        // Each case uses a new Recorder, so a one-entry list shows that a single hook ran and no
        // other.
        assertEquals(listOf("success:true"), reply(Recorder(true), body("1000", true)))
        assertEquals(listOf("code:1002"), reply(Recorder(true), body("1002")))
        // A null body goes to onBodyEmpty rather than onSuccess(null).
        assertEquals(listOf("empty"), reply(Recorder(true), null))
        // With the constructor flag false, 1003 still reaches onCodeFailure, as 1002 did with it
        // true.
        assertEquals(listOf("code:1003"), reply(Recorder(false), body("1003")))
        val failed = Recorder(true)
        // No idle() follows onFailure, so this assert expects the error hook to have run already.
        failed.onFailure(call, java.io.IOException("down"))
        assertEquals(listOf("error"), failed.hooks)
    }

    /** A list screen that records what ListPresenter tells it. */
    private class Screen(val items: BaseRecyclerAdapter<String>) : PagedListView<String> {
        var status = ""
        override fun getAdapter() = items
        override fun getStatusView() = object : ListStatusView {
            override fun showEmpty(msg: String) { status = "empty" }
            override fun showNoNetwork() { status = "no network" }
            override fun showError(msg: String) { status = "error" }
            override fun hide() { status = "" }
        }
        override fun setRefreshing(success: Boolean) {}
        override fun showLoadResult(success: Boolean, cachedOrNoMore: Boolean) {}
        override fun showLoading(cancelable: Boolean, text: String?) {}
        override fun dismissLoading() {}
        override fun close() {}
        override val isActive = true
    }

    private class Pages : ListPresenter<String, Screen>() {
        val fetched = ArrayList<Int>()
        /**
         * fetchPage only records the page number; the test answers each page by calling
         * onLoadResult itself.
         */
        override fun fetchPage(page: Int, pageSize: Int) { fetched += page }
    }

    @Test
    fun listPresenterPagesOnAndRetriesAFailedPage() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val adapter = object : BaseRecyclerAdapter<String>(activity) {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = throw UnsupportedOperationException()
        }
        val screen = Screen(adapter)
        val presenter = Pages()
        presenter.attach(activity, screen)

        presenter.refresh()
        presenter.refresh() // ignored while the first page loads
        // Page 0 answered with no data while the adapter is empty gives the empty status.
        presenter.onLoadResult(0, success = true, cached = false, error = false, data = null)
        assertEquals("empty", screen.status)

        adapter.setItems(arrayListOf("a"))
        presenter.loadNextPage()
        // The next loadNextPage asks for the failed page 1 again, so fetched reads 0, 1, 1, 2: a
        // retry repeats the page number rather than moving on.
        presenter.onLoadResult(1, success = false, cached = false, error = true, data = null)
        presenter.loadNextPage()
        presenter.onLoadResult(1, success = true, cached = false, error = false, data = null)
        presenter.loadNextPage()
        assertEquals(listOf(0, 1, 1, 2), presenter.fetched)
        // status was "empty" above, so reading "" means hide() ran once the adapter held an item.
        assertEquals("", screen.status)

        // With the adapter emptied, a failed load leaves nothing to show, and the status becomes
        // error.
        adapter.setItems(null)
        presenter.onLoadResult(2, success = false, cached = false, error = true, data = null)
        assertEquals("error", screen.status)
    }

    @Test
    fun aRowClickedAfterARemovalReportsItsOwnItem() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val adapter = object : BaseRecyclerAdapter<String>(activity) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : BaseViewHolder<String>(activity, TextView(activity)) {
                override fun bindData(`object`: String, position: Int) { (itemView as TextView).text = `object` }
            }
        }
        val clicked = ArrayList<String>()
        adapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<String> {
            override fun onItemClick(position: Int, data: String) { clicked += "$position:$data" }
        })
        adapter.setItems(arrayListOf("a", "b", "c"))
        // itemAnimator is null, so the removal reaches the layout at once with no animation frames
        // to run.
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); itemAnimator = null; this.adapter = adapter }
        activity.setContentView(list)
        rows(list)
        adapter.removeItem("a")
        tap(rows(list).last())
        // After "a" is removed, the last row shows "c" at adapter position 1. The listener must
        // therefore report the holder's current position, not the 2 it was bound with.
        assertEquals(listOf("1:c"), clicked)
    }

    @Test
    fun aFragmentHearsVisibilityAfterItsViewIsMadeAgain() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val fragment = Page()
        val fragments = activity.supportFragmentManager
        // Detach and then attach destroy and recreate the fragment's view while the same instance
        // stays. Each commitNow() applies its step before the next one.
        fragments.beginTransaction().add(fragment, "page").commitNow()
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        // The hint is set after the view is made again; heard must hold exactly one true and no
        // leftover false.
        @Suppress("DEPRECATION")
        fragment.userVisibleHint = true
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), fragment.heard)
    }

    class Page : BaseFragment() {
        val heard = ArrayList<Boolean>()
        override fun onUserVisibleChanged(visible: Boolean) { heard += visible }
    }

    @Test
    fun aPermissionRefusedOnceIsNotPermanentlyDenied() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        val asked = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // CAMERA counts as granted. RECORD_AUDIO is marked as having a rationale, that is, refused
        // before without a permanent denial.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        // checkActivities(false) lets the request's startActivity go through even though no
        // activity resolves for it.
        shadowOf(activity.application).checkActivities(false) // the system's permission screen
        val results = ArrayList<String>()
        FragmentPermissionHelper.requestPermissions(fragment, arrayListOf(*asked)) { permanentlyDenied, success -> results += "$permanentlyDenied,$success" }
        // The result goes straight to the child fragment the request added under the tag
        // "RxPermissions", with CAMERA granted and RECORD_AUDIO denied.
        @Suppress("DEPRECATION")
        fragment.childFragmentManager.findFragmentByTag("RxPermissions")!!
            .onRequestPermissionsResult(42, asked, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // There is one callback with both flags false: a denial that has a rationale is a plain
        // refusal, not a permanent one.
        assertEquals(listOf("false,false"), results)
    }
}
