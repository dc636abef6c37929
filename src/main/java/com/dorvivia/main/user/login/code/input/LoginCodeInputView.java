package com.dorvivia.main.user.login.code.input;

import com.dorvivia.base.mvp.view.ActivityHost;

/**
 * Host for code entry with its countdown and the login button's loading state.
 */
public interface LoginCodeInputView extends ActivityHost {

    void startCountdown();

    void stopLoginLoading();
}
