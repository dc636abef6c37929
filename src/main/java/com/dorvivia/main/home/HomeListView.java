package com.dorvivia.main.home;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanHomeItemWrapper;

/**
 * List view of home item wrappers that can also switch tabs and return its HomeAdapter header.
 */
public interface HomeListView extends PagedListView<BeanHomeItemWrapper> {
    void showTab(int tab);
    HomeAdapter getHeader();
}
