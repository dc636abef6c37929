package com.dorvivia.main.room.invitation.friend;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanInviteFriendInfo;

/**
 * List view of friends to invite, plus a count as an int.
 */
public interface InviteFriendListView extends PagedListView<BeanInviteFriendInfo> {

    int getCount();
}
