/*
 * Empty interface that adds nothing beyond what ActivityHost itself requires.
 */
package com.dorvivia.main.user.profile.nickname;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface ProfileNicknameView extends ActivityHost {
}
