package com.dorvivia.main.user.login.code.input;

import com.dorvivia.base.mvp.view.ActivityHost;

/**
 * Host for code entry with countdown and resend actions.
 */
public interface LoginCodeInputView extends ActivityHost {

    void startCountdown();

    void resendCode();
}
