package com.dorvivia.main.settings.settings;

import com.dorvivia.base.mvp.view.ActivityHost;

/**
 * Host that shows the version string and clears the cache on request.
 */
public interface SettingsView extends ActivityHost {

    void showVersion(String version);

    void clearCache();
}
