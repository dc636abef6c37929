/*
 * Wires a presenter of type P into the base activity's lifecycle. The presenter is built during
 * construction, attached in onCreate, and then receives each lifecycle and instance-state
 * callback.
 */
package com.dorvivia.base.activity

import android.os.Bundle
import android.view.View
import com.dorvivia.base.presenter.Presenter

abstract class MvpActivity<P : Presenter> : BaseActivity() {
    protected val presenter: P

    init {
        // Runs during construction, so the presenter is non-null in every callback below.
        presenter = createPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initArguments(savedInstanceState)
        super.onCreate(savedInstanceState)
        // Attached only after super.onCreate has created the Handler. initView runs before
        // presenter.onCreate, so the views are built when the presenter starts.
        presenter.attach(this, this)
        initView(savedInstanceState)
        presenter.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        // The presenter hears pause, stop and destroy before the base class tears down, so during
        // onDestroy the loading dialog and Handler are still in place.
        presenter.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        presenter.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        presenter.onRestoreInstanceState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    protected abstract fun createPresenter(): P
    protected fun initArguments(savedInstanceState: Bundle?) {}
    protected abstract fun initView(savedInstanceState: Bundle?)

    private var viewCache: HashMap<Int, View?>? = null

    override fun getViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }
}
