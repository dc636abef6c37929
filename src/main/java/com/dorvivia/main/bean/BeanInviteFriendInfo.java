/*
 * Only invited can be changed from outside; the other three fields have getters alone, so they
 * keep whatever they were filled with, null by default, while invited starts false.
 */
package com.dorvivia.main.bean;

public class BeanInviteFriendInfo {
    private String memberUid;
    private String nickname;
    private String photo;
    private boolean invited;

    public String getMemberUid() {
        return memberUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
