package com.dorvivia.main.settings.settings;

import com.dorvivia.base.mvp.view.ActivityHost;

/**
 * Host that shows the cache size and is told when the cache was cleared.
 */
public interface SettingsView extends ActivityHost {

    void showCacheSize(String size);

    void onCacheCleared();
}
