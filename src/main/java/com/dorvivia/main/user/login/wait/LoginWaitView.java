/*
 * Marker host interface that declares no methods of its own.
 */
package com.dorvivia.main.user.login.wait;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface LoginWaitView extends ActivityHost {
}
