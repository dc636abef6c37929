/*
 * Presenter with no members of its own, bound to a SearchView.
 */
package com.dorvivia.main.search;

import com.dorvivia.base.presenter.BasePresenter;

public final class SearchPresenter extends BasePresenter<SearchView> {
}
