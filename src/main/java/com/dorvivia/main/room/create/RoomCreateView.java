/*
 * Host type with an empty body, so it inherits only what ActivityHost declares.
 */
package com.dorvivia.main.room.create;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface RoomCreateView extends ActivityHost {
}
