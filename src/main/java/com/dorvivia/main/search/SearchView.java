/*
 * Marker host for SearchPresenter that adds no methods to ActivityHost.
 */
package com.dorvivia.main.search;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface SearchView extends ActivityHost {
}
