/*
 * Each request adds a fresh RequestFragment. The fragment asks the system in onCreate, removes
 * itself when the result arrives, and then passes the callback one Permission with the names and a
 * combined flag. The manager comes from a lambda, so it is looked up when request is called, not
 * when RxPermissions is built.
 */
package com.dorvivia.base.permission

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Asks for runtime permissions through a headless fragment and reports one combined result:
 * granted only when every permission asked for is granted.
 */
class RxPermissions(private val fragmentManager: () -> FragmentManager) {

    constructor(activity: FragmentActivity) : this({ activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.childFragmentManager })

    class Permission(val names: List<String>, val granted: Boolean)

    class Request(private val manager: FragmentManager, private val permissions: Array<out String>) {
        // permissions and onResult are set before the commit because onCreate reads them;
        // commitNowAllowingStateLoss runs the add immediately instead of queuing it.
        fun subscribe(onResult: (Permission) -> Unit) {
            val fragment = RequestFragment()
            fragment.permissions = permissions
            fragment.onResult = onResult
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        }
    }

    fun request(vararg permissions: String): Request = Request(fragmentManager(), permissions)

    class RequestFragment : Fragment() {
        var permissions: Array<out String> = emptyArray()
        var onResult: ((Permission) -> Unit)? = null

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            // A fragment recreated by the system has lost both fields, since they are plain
            // properties and not saved in its arguments, so it removes itself without asking.
            if (onResult == null) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            requestPermissions(permissions, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, names: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            // An empty grantResults array counts as denied, and otherwise a single denial makes
            // the whole request denied.
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            onResult?.invoke(Permission(names.toList(), granted))
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}
