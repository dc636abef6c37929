/*
 * Profile reply from getUserInfo that pairs the UserInfo record with the follow count, the
 * follower count and followedFlag, each with a getter and a setter.
 */
package com.dorvivia.main.bean;

import com.dorvivia.base.UserInfo;

public final class BeanResultUserInfo {
    private UserInfo userInfo;
    private int followCount;
    private int followerCount;
    /**
     * Unlike userInfo, the counts and the flag are primitives, so they can never be null.
     */
    private boolean followedFlag;

    public final UserInfo getUserInfo() {
        return this.userInfo;
    }

    public final void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public final int getFollowCount() {
        return this.followCount;
    }

    public final void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public final int getFollowerCount() {
        return this.followerCount;
    }

    public final void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public final boolean getFollowedFlag() {
        return this.followedFlag;
    }

    public final void setFollowedFlag(boolean followedFlag) {
        this.followedFlag = followedFlag;
    }
}
