/*
 * Marker host type that adds no methods to ActivityHost.
 */
package com.dorvivia.main.room.apply.apply;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface RoomApplyView extends ActivityHost {
}
