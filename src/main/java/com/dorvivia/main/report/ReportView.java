/*
 * Host contract with no methods. It carries only a constant holding the single SingletonHolder,
 * whose private constructor allows no other instance.
 */
package com.dorvivia.main.report;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface ReportView extends ActivityHost {

    SingletonHolder HOLDER = SingletonHolder.instance;

    public final static class SingletonHolder {
        static final SingletonHolder instance = new SingletonHolder();

        private SingletonHolder() {
        }
    }
}
