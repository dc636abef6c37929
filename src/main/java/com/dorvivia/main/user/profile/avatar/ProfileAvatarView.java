/*
 * Host type that only inherits ActivityHost and adds no methods.
 */
package com.dorvivia.main.user.profile.avatar;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface ProfileAvatarView extends ActivityHost {
}
