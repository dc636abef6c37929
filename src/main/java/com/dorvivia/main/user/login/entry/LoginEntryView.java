/*
 * Marker host for LoginEntryPresenter that adds no methods to ActivityHost.
 */
package com.dorvivia.main.user.login.entry;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface LoginEntryView extends ActivityHost {

}
