/*
 * Automates forming a party in one of two persisted modes. In MODE_INVITE, tick invites the
 * configured member names in turn while the party has room and the player either has no party or
 * is listed first in it. In MODE_JOIN, tick asks to join the leader name while the player is in no
 * party. Either way, at most one request is sent per 35 seconds. shouldAcceptInvite and
 * shouldAcceptRequest let callers decide on incoming invites and join requests using the same
 * settings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;

public class AutoParty {
    /**
     * Stored as one byte; load maps any other value to MODE_INVITE.
     */
    public static final int MODE_INVITE = 0;
    public static final int MODE_JOIN = 1;

    public static boolean enabled = false;
    public static int mode = MODE_INVITE;
    /**
     * Exactly five slots; load, save and the invite loop index 0..4.
     */
    public static String[] members = {"", "", "", "", ""};
    public static String leader = "";

    private static boolean loaded = false;
    private static long lastTickMs = 0;
    private static long lastActionMs = 0;
    /**
     * Slot where the next invite search starts, so the names are tried in turn.
     */
    private static int inviteIndex = 0;

    private static final long TICK_INTERVAL = 1000L;
    /**
     * Minimum ms between two sent invite or join requests.
     */
    private static final long ACTION_INTERVAL = 35000L;

    private static final String RMS_NAME = "V7AutoParty";

    /**
     * Reads the flag, the mode byte, five UTF member names and the leader name. On a read error
     * the fields read so far are kept, and loaded is still set.
     */
    public static void load() {
        try {
            byte[] data = RmsStorage.read(RMS_NAME);
            if (data == null) {
                loaded = true;
                return;
            }

            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            DataInputStream di = new DataInputStream(bi);
            enabled = di.readBoolean();
            mode = di.readByte();
            if (mode != MODE_INVITE && mode != MODE_JOIN) mode = MODE_INVITE;
            for (int i = 0; i < 5; i++) {
                members[i] = di.readUTF();
                if (members[i] == null) members[i] = "";
            }
            leader = di.readUTF();
            if (leader == null) leader = "";
            di.close();
            bi.close();
        } catch (Exception e) {
        }
        loaded = true;
    }

    /**
     * Writes in the order load reads, storing null names as empty strings.
     */
    public static void save() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream du = new DataOutputStream(bo);
            du.writeBoolean(enabled);
            du.writeByte(mode);
            for (int i = 0; i < 5; i++) {
                du.writeUTF(members[i] != null ? members[i] : "");
            }
            du.writeUTF(leader != null ? leader : "");
            du.flush();
            bo.flush();
            RmsStorage.write(RMS_NAME, bo.toByteArray());
            du.close();
            bo.close();
        } catch (Exception e) {
        }
        loaded = true;
    }

    /**
     * Lets the next tick that passes the one-second gate send a request at once.
     */
    public static void resetTimer() {
        lastActionMs = 0;
    }

    public static void openForm() {
        try {
            Display.getDisplay(GameMidlet.instance).setCurrent(new PartyForm());
        } catch (Throwable t) {
        }
    }

    public static void tick() {
        try {
            if (!loaded) load();
            if (!enabled) return;

            long now = System.currentTimeMillis();
            if (now - lastTickMs < TICK_INTERVAL) return;
            lastTickMs = now;

            GameState state = GameState.current();
            if (state == null || state.playerName == null) return;
            if (!NetClient.instance().isReady()) return;
            // Does nothing while the status is one of the codes isLoiDai lists.
            if (isLoiDai(PlayerStatus.statusCode)) return;
            // lastActionMs moves only when a request is sent, so a tick that sends nothing is
            // retried a second later.
            if (now - lastActionMs < ACTION_INTERVAL) return;

            if (mode == MODE_INVITE) {
                tickInvite(now, state);
            } else {
                tickJoin(now, state);
            }
        } catch (Throwable t) {
        }
    }

    private static void tickInvite(long now, GameState state) {
        // Six entries counts as full. With a party, only a player who is its first listed entry
        // may invite.
        if (ChatUi.partyMembers.size() >= 6) return;
        if (ChatUi.partyMembers.size() > 0) {
            ChatMessage first = (ChatMessage) ChatUi.partyMembers.elementAt(0);
            if (first == null || first.name == null || !first.name.equals(state.playerName)) return;
        }

        for (int i = 0; i < 5; i++) {
            // Round robin. Example: with inviteIndex 3, slot 3 blank and slot 4 named, slot 4 is
            // invited and inviteIndex becomes 0.
            int index = (inviteIndex + i) % 5;
            String memberName = members[index];
            if (memberName == null) continue;
            String clean = memberName.trim();
            if (clean.length() == 0) continue;
            if (clean.equals(state.playerName)) continue;
            // Skips blank names, the player's own name and anyone already in the party.
            if (ItemActions.isPartyMember(clean)) continue;

            NetSender.instance().sendInvite(clean);
            lastActionMs = now;
            inviteIndex = (index + 1) % 5;
            return;
        }
    }

    /**
     * Acts only while the player has no party; an empty leader name or the player's own name sends
     * nothing.
     */
    private static void tickJoin(long now, GameState state) {
        if (ChatUi.partyMembers.size() > 0) return;
        String target = leader != null ? leader.trim() : "";
        if (target.length() == 0) return;
        if (target.equals(state.playerName)) return;

        NetSender.instance().sendJoin(target);
        lastActionMs = now;
    }

    /**
     * Accepts only in MODE_JOIN, only from the leader name compared trimmed and ignoring case, and
     * only while the player has no party.
     */
    public static boolean shouldAcceptInvite(String inviterName) {
        try {
            if (!loaded) load();
            if (!enabled || mode != MODE_JOIN) return false;
            if (inviterName == null) return false;
            String target = leader != null ? leader.trim() : "";
            if (target.length() == 0) return false;
            if (!target.equalsIgnoreCase(inviterName.trim())) return false;
            return ChatUi.partyMembers.size() <= 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Friends are accepted before any setting is checked, even when the feature is disabled.
     * Others are accepted only in MODE_INVITE, when their trimmed name matches a member slot
     * ignoring case.
     */
    public static boolean shouldAcceptRequest(String requesterName) {
        try {
            if (ItemActions.isFriend(requesterName)) return true;
            if (!loaded) load();
            if (!enabled || mode != MODE_INVITE) return false;
            if (requesterName == null) return false;
            String target = requesterName.trim();
            for (int i = 0; i < 5; i++) {
                String member = members[i];
                if (member == null) continue;
                if (member.trim().equalsIgnoreCase(target)) return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Status codes at which tick pauses.
     */
    private static boolean isLoiDai(int status) {
        return status == 111 || status == 129 || status == 149 || status == 160;
    }
}
