/*
 * Marker host for InviteCodePresenter that adds no methods to ActivityHost.
 */
package com.dorvivia.main.invite.code;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface InviteCodeView extends ActivityHost {
}
