/*
 * Host interface that declares nothing beyond ActivityHost.
 */
package com.dorvivia.main.user.login.phone;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface LoginPhoneView extends ActivityHost {
}
