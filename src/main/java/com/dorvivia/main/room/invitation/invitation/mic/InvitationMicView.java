/*
 * Marker host interface declaring nothing beyond ActivityHost.
 */
package com.dorvivia.main.room.invitation.invitation.mic;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface InvitationMicView extends ActivityHost {
}
