/*
 * Host type with an empty body that inherits only ActivityHost's members.
 */
package com.dorvivia.main.splash;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface SplashView extends ActivityHost {
}
