/*
 * Reply of getImUserSign, wrapping the BeanIMUserSign payload under the imUserInfo field.
 */
package com.dorvivia.main.bean;

public final class BeanIMUserSignWrapper {
    private BeanIMUserSign imUserInfo;

    public final BeanIMUserSign getImUserInfo() {
        return this.imUserInfo;
    }

    public final void setImUserInfo(BeanIMUserSign imUserSign) {
        this.imUserInfo = imUserSign;
    }
}
