/*
 * Stand-in for the Tencent TRTC voice-room SDK (TRTCVoiceRoom), whose rooms, seats and signalling
 * live on Tencent's cloud and whose audio needs the device's microphone; neither can be had here.
 * The rooms, seats, mute states and invitations are kept in this process, shared by every
 * instance (each instance is one signed-in client; destroySharedInstance only drops the shared
 * reference). Each call answers through its ActionCallback, code 0 or an error with a message, and the
 * delegates of the clients concerned hear what changed, all posted to the main thread as the SDK
 * does. No audio is carried: muteLocalAudio only tells the other members.
 */
package com.tencent.liteav.trtcvoiceroom.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TRTCVoiceRoom {
    private static final Map<Integer, Room> ROOMS = new HashMap<>();
    private static final Map<String, TRTCVoiceRoom> ONLINE = new HashMap<>();
    private static final Map<String, String[]> INVITATIONS = new HashMap<>();
    /** Any refused call; pickSeat answers ALREADY_ON_SEAT when the user already holds a seat. */
    private static final int FAILED = -2;
    private static final int ALREADY_ON_SEAT = -1;
    /** As many as the app's backend gives a room. */
    private static final int SEATS_OF_A_ROOM_NOT_SEEN = 8;
    private static TRTCVoiceRoom shared;

    private TRTCVoiceRoomDelegate delegate;
    private String userId;
    private String userName;
    private String avatar;
    private Room room;

    private static class Room {
        TRTCVoiceRoomDef.RoomInfo info = new TRTCVoiceRoomDef.RoomInfo();
        List<TRTCVoiceRoomDef.SeatInfo> seats = new ArrayList<>();
        List<TRTCVoiceRoom> members = new ArrayList<>();
    }

    private interface Event {
        void send(TRTCVoiceRoomDelegate delegate);
    }

    public static synchronized TRTCVoiceRoom sharedInstance(Context context) {
        if (shared == null) {
            shared = new TRTCVoiceRoom();
        }
        return shared;
    }

    public static synchronized void destroySharedInstance() {
        shared = null;
    }

    public void setDelegate(TRTCVoiceRoomDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only checks that userSig is non-empty and ignores sdkAppId, unlike the real SDK, whose login
     * has Tencent's service verify the signature for that app ID, so a userSig that would be
     * refused there succeeds here.
     */
    public void login(int sdkAppId, String userId, String userSig, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            answer(callback, FAILED, "userId and userSig are required");
            return;
        }
        this.userId = userId;
        ONLINE.put(userId, this);
        answer(callback, 0, "login success");
    }

    public void setSelfProfile(String userName, String avatarURL, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (userId == null) {
            answer(callback, FAILED, "not logged in");
            return;
        }
        this.userName = userName;
        this.avatar = avatarURL;
        answer(callback, 0, "set profile success");
    }

    public void createRoom(int roomId, TRTCVoiceRoomDef.RoomParam param, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (userId == null || room != null || ROOMS.containsKey(roomId)) {
            answer(callback, FAILED, userId == null ? "not logged in" : "room exists or already in a room");
            return;
        }
        Room created = new Room();
        created.info.roomId = roomId;
        created.info.roomName = param.roomName;
        created.info.ownerId = userId;
        created.info.needRequest = param.needRequest;
        for (int i = 0; i < param.seatCount; i++) {
            created.seats.add(new TRTCVoiceRoomDef.SeatInfo());
        }
        ROOMS.put(roomId, created);
        join(created);
        answer(callback, 0, "create room success");
    }

    public void enterRoom(int roomId, TRTCVoiceRoomCallback.ActionCallback callback) {
        enter(roomId, false, callback);
    }

    /** The owner enters their room: one they created earlier, or one not seen here, which becomes theirs. */
    public void enterRoomOwner(int roomId, String userSign, TRTCVoiceRoomCallback.ActionCallback callback) {
        Room target = ROOMS.get(roomId);
        if (target != null && target.info.ownerId != null && userId != null && !userId.equals(target.info.ownerId)) {
            answer(callback, FAILED, "not the room's owner");
            return;
        }
        enter(roomId, true, callback);
    }

    private void enter(int roomId, boolean asOwner, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (userId == null || room != null) {
            answer(callback, FAILED, "not logged in or already in a room");
            return;
        }
        Room target = ROOMS.get(roomId);
        if (target == null) {
            // A room the backend holds that was not created through this process (seeded, or made
            // on another device): taken on first entry with its seats free. Its name and owner were
            // told only at its creation, so no room info is reported for it.
            target = new Room();
            target.info.roomId = roomId;
            for (int i = 0; i < SEATS_OF_A_ROOM_NOT_SEEN; i++) {
                target.seats.add(new TRTCVoiceRoomDef.SeatInfo());
            }
            ROOMS.put(roomId, target);
        }
        if (asOwner) {
            target.info.ownerId = userId;
        }
        join(target);
        answer(callback, 0, "enter room success");
    }

    public void exitRoom(TRTCVoiceRoomCallback.ActionCallback callback) {
        final Room left = room;
        if (left == null) {
            answer(callback, FAILED, "not in a room");
            return;
        }
        int seat = seatOf(userId);
        if (seat >= 0) {
            freeSeat(seat);
        }
        left.members.remove(this);
        room = null;
        final TRTCVoiceRoomDef.UserInfo me = userInfo();
        broadcast(left, d -> d.onAudienceExit(me));
        answer(callback, 0, "exit room success");
    }

    public void destroyRoom(TRTCVoiceRoomCallback.ActionCallback callback) {
        final Room destroyed = room;
        if (destroyed == null || !userId.equals(destroyed.info.ownerId)) {
            answer(callback, FAILED, "not the owner of a room");
            return;
        }
        ROOMS.remove(destroyed.info.roomId);
        destroyed.members.remove(this);
        final String roomId = String.valueOf(destroyed.info.roomId);
        broadcast(destroyed, d -> d.onRoomDestroy(roomId));
        for (TRTCVoiceRoom member : destroyed.members) {
            member.room = null;
        }
        room = null;
        answer(callback, 0, "destroy room success");
    }

    public void enterSeat(int seatIndex, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (!seatFree(seatIndex) || seatOf(userId) >= 0) {
            answer(callback, FAILED, "seat taken, closed or missing, or already on a seat");
            return;
        }
        takeSeat(seatIndex, this);
        answer(callback, 0, "enter seat success");
    }

    public void leaveSeat(TRTCVoiceRoomCallback.ActionCallback callback) {
        int seat = room == null ? -1 : seatOf(userId);
        if (seat < 0) {
            answer(callback, FAILED, "not on a seat");
            return;
        }
        freeSeat(seat);
        answer(callback, 0, "leave seat success");
    }

    public void pickSeat(int seatIndex, String userId, TRTCVoiceRoomCallback.ActionCallback callback) {
        TRTCVoiceRoom user = ONLINE.get(userId);
        if (isOwner() && seatOf(userId) >= 0) {
            answer(callback, ALREADY_ON_SEAT, "already on a seat");
            return;
        }
        if (!isOwner() || !seatFree(seatIndex) || user == null || user.room != room) {
            answer(callback, FAILED, "only the owner picks a member of the room onto a free seat");
            return;
        }
        takeSeat(seatIndex, user);
        answer(callback, 0, "pick seat success");
    }

    public void kickSeat(int seatIndex, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (!isOwner() || seatIndex < 0 || seatIndex >= room.seats.size() || room.seats.get(seatIndex).status != 1) {
            answer(callback, FAILED, "only the owner kicks a taken seat");
            return;
        }
        freeSeat(seatIndex);
        answer(callback, 0, "kick seat success");
    }

    public void muteSeat(final int seatIndex, final boolean isMute, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (!isOwner() || seatIndex < 0 || seatIndex >= room.seats.size()) {
            answer(callback, FAILED, "only the owner mutes a seat");
            return;
        }
        room.seats.get(seatIndex).mute = isMute;
        seatsChanged();
        broadcast(room, d -> d.onSeatMute(seatIndex, isMute));
        answer(callback, 0, "mute seat success");
    }

    public void muteLocalAudio(final boolean mute) {
        if (room == null) {
            return;
        }
        final String me = userId;
        for (final TRTCVoiceRoom member : room.members) {
            if (member != this) {
                member.post(d -> d.onUserAudioAvailable(me, !mute));
            }
        }
    }

    public void startMicrophone() {
        // No microphone here: nothing to start.
    }

    /** Returns the invitation's id; the invitee hears of it while signed in. */
    public String sendInvitation(final String cmd, String userId, final String content, TRTCVoiceRoomCallback.ActionCallback callback) {
        final String id = UUID.randomUUID().toString();
        TRTCVoiceRoom invitee = ONLINE.get(userId);
        if (this.userId == null || invitee == null) {
            answer(callback, FAILED, "the invitee is not signed in");
            return id;
        }
        INVITATIONS.put(id, new String[]{this.userId, userId});
        final String inviter = this.userId;
        invitee.post(d -> d.onReceiveNewInvitation(id, inviter, cmd, content));
        answer(callback, 0, "send invitation success");
        return id;
    }

    public void acceptInvitation(String id, TRTCVoiceRoomCallback.ActionCallback callback) {
        answerInvitation(id, true, callback);
    }

    public void rejectInvitation(String id, TRTCVoiceRoomCallback.ActionCallback callback) {
        answerInvitation(id, false, callback);
    }

    public void sendRoomCustomMsg(final String cmd, final String message, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (room == null) {
            answer(callback, FAILED, "not in a room");
            return;
        }
        final TRTCVoiceRoomDef.UserInfo me = userInfo();
        for (TRTCVoiceRoom member : room.members) {
            if (member != this) {
                member.post(d -> d.onRecvRoomCustomMsg(cmd, message, me));
            }
        }
        answer(callback, 0, "send message success");
    }

    private void answerInvitation(final String id, final boolean accept, TRTCVoiceRoomCallback.ActionCallback callback) {
        String[] invitation = INVITATIONS.get(id);
        if (invitation == null || !invitation[1].equals(userId)) {
            answer(callback, FAILED, "no such invitation for this user");
            return;
        }
        INVITATIONS.remove(id);
        TRTCVoiceRoom inviter = ONLINE.get(invitation[0]);
        final String invitee = userId;
        if (inviter != null) {
            inviter.post(d -> {
                if (accept) {
                    d.onInviteeAccepted(id, invitee);
                } else {
                    d.onInviteeRejected(id, invitee);
                }
            });
        }
        answer(callback, 0, accept ? "accept invitation success" : "reject invitation success");
    }

    private void join(Room target) {
        final TRTCVoiceRoomDef.UserInfo me = userInfo();
        broadcast(target, d -> d.onAudienceEnter(me));
        target.members.add(this);
        room = target;
        final TRTCVoiceRoomDef.RoomInfo info = target.info;
        final List<TRTCVoiceRoomDef.SeatInfo> seats = copySeats(target);
        post(d -> {
            if (info.roomName != null) {
                d.onRoomInfoChange(info);
            }
            d.onSeatListChange(seats);
        });
    }

    private boolean isOwner() {
        return room != null && userId.equals(room.info.ownerId);
    }

    private boolean seatFree(int index) {
        return room != null && index >= 0 && index < room.seats.size() && room.seats.get(index).status == 0;
    }

    private int seatOf(String user) {
        for (int i = 0; room != null && i < room.seats.size(); i++) {
            if (room.seats.get(i).status == 1 && room.seats.get(i).userId.equals(user)) {
                return i;
            }
        }
        return -1;
    }

    private void takeSeat(final int index, TRTCVoiceRoom user) {
        TRTCVoiceRoomDef.SeatInfo seat = room.seats.get(index);
        seat.status = 1;
        seat.userId = user.userId;
        seatsChanged();
        final TRTCVoiceRoomDef.UserInfo info = user.userInfo();
        broadcast(room, d -> d.onAnchorEnterSeat(index, info));
    }

    private void freeSeat(final int index) {
        TRTCVoiceRoomDef.SeatInfo seat = room.seats.get(index);
        TRTCVoiceRoom user = ONLINE.get(seat.userId);
        final TRTCVoiceRoomDef.UserInfo info = user != null ? user.userInfo() : new TRTCVoiceRoomDef.UserInfo();
        info.userId = seat.userId;
        seat.status = 0;
        seat.userId = "";
        seatsChanged();
        broadcast(room, d -> d.onAnchorLeaveSeat(index, info));
    }

    private void seatsChanged() {
        final List<TRTCVoiceRoomDef.SeatInfo> seats = copySeats(room);
        broadcast(room, d -> d.onSeatListChange(seats));
    }

    private static List<TRTCVoiceRoomDef.SeatInfo> copySeats(Room room) {
        List<TRTCVoiceRoomDef.SeatInfo> copy = new ArrayList<>();
        for (TRTCVoiceRoomDef.SeatInfo seat : room.seats) {
            TRTCVoiceRoomDef.SeatInfo item = new TRTCVoiceRoomDef.SeatInfo();
            item.status = seat.status;
            item.mute = seat.mute;
            item.userId = seat.userId;
            copy.add(item);
        }
        return copy;
    }

    private TRTCVoiceRoomDef.UserInfo userInfo() {
        TRTCVoiceRoomDef.UserInfo info = new TRTCVoiceRoomDef.UserInfo();
        info.userId = userId;
        info.userName = userName;
        info.userAvatar = avatar;
        return info;
    }

    private static void broadcast(Room room, Event event) {
        for (TRTCVoiceRoom member : new ArrayList<>(room.members)) {
            member.post(event);
        }
    }

    /** Delivered to the delegate set when the event is posted. */
    private void post(final Event event) {
        final TRTCVoiceRoomDelegate target = delegate;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> event.send(target));
        }
    }

    private static void answer(final TRTCVoiceRoomCallback.ActionCallback callback, final int code, final String msg) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(code, msg));
        }
    }
}
