package com.dorvivia.main.user.profile.nickname;

import com.dorvivia.base.ui.host.ActivityHost;

/**
 * Declares no members of its own; all behaviour comes from ActivityHost.
 */
public interface NicknameField extends ActivityHost {
}
