/*
 * Empty interface whose implementers need only provide what ActivityHost requires.
 */
package com.dorvivia.main.user.profile.signature;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface ProfileSignatureView extends ActivityHost {
}
