/*
 * Host that shows an invite for a region code and phone number, a count, or an error message.
 */
package com.dorvivia.main.invite.phone;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface InvitePhoneView extends ActivityHost {

    void showInvite(String regionCode, String phoneNumber);

    void showCount(Integer count);

    void showError(String msg);
}
