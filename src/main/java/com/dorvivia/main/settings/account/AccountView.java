/*
 * Marker host for AccountPresenter that adds no methods to ActivityHost.
 */
package com.dorvivia.main.settings.account;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface AccountView extends ActivityHost {
}
