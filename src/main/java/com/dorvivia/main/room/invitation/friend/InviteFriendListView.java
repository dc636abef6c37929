package com.dorvivia.main.room.invitation.friend;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanInviteFriendInfo;

/**
 * List view of friends to invite, plus the id of the room they are invited to.
 */
public interface InviteFriendListView extends PagedListView<BeanInviteFriendInfo> {

    int getRoomId();
}
