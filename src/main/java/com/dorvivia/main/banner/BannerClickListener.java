/*
 * Banner tap callback for a whole item or one child view.
 */
package com.dorvivia.main.banner;

import android.view.View;

public interface BannerClickListener<T extends IBannerProtocol> {
    void onItemClick(T t, int position);

    void onItemChildClick(View view, T t, int position);
}
