/*
 * Binds a Presenter to an ordinary BaseFragment and forwards the fragment's lifecycle to it. The
 * presenter is built with the fragment and attached once, together with createView and
 * presenter.onCreate, when no root view exists yet. The root view is kept across view destruction,
 * detached from its parent in onDestroyView and returned again by the next onCreateView. A bundle
 * restored under stateKey is carried into each later save.
 */
package com.dorvivia.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.presenter.Presenter

abstract class BasePresenterFragment<P : Presenter> : BaseFragment() {

    /**
     * Evaluated in this class's constructor, before subclass property initializers run, so
     * createPresenter cannot rely on subclass fields.
     */
    protected val presenter: P = createPresenter()

    private var rootView: View? = null
    private var savedState: Bundle? = null
    private val stateKey: String = "keyData"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (savedInstanceState != null) {
            val state = savedInstanceState.getBundle(stateKey)
            if (state != null) {
                savedState = state
            }
        }
        beforeViewCreated(savedInstanceState)
        // On recreation the cached view is returned without a second attach or onCreate. Because
        // super.onCreateView is skipped, BaseFragment's view-creation steps, including remaking
        // its handler, do not run.
        if (rootView == null) {
            // A host that is neither null nor a BaseActivity makes this cast throw.
            presenter.attach(activity as BaseActivity?, this)
            rootView = createView(inflater, container, savedInstanceState)
            presenter.onCreate(savedInstanceState)
        }
        afterViewCreated(savedInstanceState)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The cached view is removed from its old container here so that it can be added to a new
        // one later.
        if (rootView != null) {
            if (rootView!!.parent != null) {
                val parent = rootView!!.parent as ViewGroup
                parent.removeView(rootView)
            }
        }
        presenter.onDestroyView()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Re-saves whatever bundle was restored under stateKey, unchanged.
        if (savedState != null) {
            outState.putBundle(stateKey, savedState)
        }
        presenter.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    protected fun afterViewCreated(savedInstanceState: Bundle?) {

    }

    protected fun beforeViewCreated(savedInstanceState: Bundle?) {

    }

    protected abstract fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    protected abstract fun createPresenter(): P
}
