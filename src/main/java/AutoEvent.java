/*
 * Runs a repeating exchange with the NPC whose id is NPC_TIEN_NU. tick selects that NPC, onMenu
 * answers each menu with the configured option for its level, onInputDialog answers the quantity
 * prompt, and the cycle then waits before starting again. The five level fields hold 1-based
 * option numbers, and a zero ends the chain at the level before it. A state machine shared by
 * these callbacks goes from IDLE to WAIT_MENU, possibly through WAIT_INPUT, then WAIT_RESULT and
 * back to IDLE. Timeouts, invalid options and any speech from the NPC end or stop it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;

public class AutoEvent {
    public static final int NPC_TIEN_NU = 33;

    public static boolean enabled = false;
    /**
     * 1-based option picked in the first menu; load keeps it at least 1.
     */
    public static int cha = 1;
    /**
     * Options for deeper menus; zero means no menu is expected at that level.
     */
    public static int con = 0;
    public static int chau = 0;
    public static int cap4 = 0;
    public static int cap5 = 0;
    /**
     * Quantity sent to the input dialog, kept within 1..1000 by load.
     */
    public static int qty = 1;

    /**
     * Highest level index. Levels 0..4 map to cha, con, chau, cap4 and cap5.
     */
    private static final int MAX_DEPTH = 4;

    private static final int ST_IDLE = 0;
    private static final int ST_WAIT_MENU = 1;
    private static final int ST_WAIT_INPUT = 2;
    private static final int ST_WAIT_RESULT = 3;

    private static boolean loaded = false;
    /**
     * Current step. onMenu and onInputDialog act only in the waiting states, and tick starts a
     * cycle only from IDLE.
     */
    private static int state = ST_IDLE;
    /**
     * Level of the menu expected next; in WAIT_INPUT it is the level last answered.
     */
    private static int depth = 0;
    /**
     * Counts menu timeouts in a row; a finished cycle resets it.
     */
    private static int failCount = 0;
    private static long lastTickMs = 0;
    /**
     * Start time of the current waiting state, used by both timeouts.
     */
    private static long stateSinceMs = 0;
    /**
     * Throttles the notice shown when the NPC is missing.
     */
    private static long lastNoNpcNoticeMs = 0;

    private static final long TICK_INTERVAL = 500L;
    private static final long MENU_TIMEOUT = 8000L;
    private static final long RESULT_WAIT = 2000L;
    private static final int MAX_FAILS = 3;
    private static final long NO_NPC_NOTICE_INTERVAL = 60000L;

    private static final String RMS_NAME = "V7AutoEvent";

    /**
     * Reads the flag, cha, con, chau and qty, then cap4 and cap5 only if four bytes remain for
     * each, so a record without them loads both as zero. Values are then clamped into range.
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
            cha = di.readInt();
            con = di.readInt();
            chau = di.readInt();
            qty = di.readInt();
            cap4 = 0;
            cap5 = 0;
            if (di.available() >= 4) cap4 = di.readInt();
            if (di.available() >= 4) cap5 = di.readInt();
            di.close();
            bi.close();

            if (cha < 1) cha = 1;
            if (con < 0) con = 0;
            if (chau < 0) chau = 0;
            if (cap4 < 0) cap4 = 0;
            if (cap5 < 0) cap5 = 0;
            if (qty < 1) qty = 1;
            if (qty > 1000) qty = 1000;
        } catch (Exception e) {
        }
        // Set even after a read error, so a bad record is not reread each tick. Fields read before
        // the error keep their values unclamped.
        loaded = true;
    }

    /**
     * Writes all seven fields in the order load reads them.
     */
    public static void save() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream du = new DataOutputStream(bo);
            du.writeBoolean(enabled);
            du.writeInt(cha);
            du.writeInt(con);
            du.writeInt(chau);
            du.writeInt(qty);
            du.writeInt(cap4);
            du.writeInt(cap5);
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
     * Returns to IDLE and clears the counters; with lastTickMs at zero the next tick runs at once.
     */
    public static void resetTimer() {
        state = ST_IDLE;
        depth = 0;
        failCount = 0;
        lastTickMs = 0;
        stateSinceMs = 0;
    }

    /**
     * Shows EventForm on the MIDlet's display and swallows any failure.
     */
    public static void openForm() {
        try {
            Display.getDisplay(GameMidlet.instance).setCurrent(new EventForm());
        } catch (Throwable t) {
        }
    }

    /**
     * Maps a level to its option; any level above 3 yields cap5.
     */
    private static int levelValue(int level) {
        if (level == 0) return cha;
        if (level == 1) return con;
        if (level == 2) return chau;
        if (level == 3) return cap4;
        return cap5;
    }

    /**
     * True when the menu after this level is configured. Level 4 returns false, so cap5 always
     * ends the chain.
     */
    private static boolean hasNextLevel(int level) {
        if (level == 0) return con > 0;
        if (level == 1) return chau > 0;
        if (level == 2) return cap4 > 0;
        if (level == 3) return cap5 > 0;
        return false;
    }

    /**
     * Disables the feature, resets the machine, saves the disabled flag and shows the reason.
     */
    private static void stop(String reason) {
        enabled = false;
        state = ST_IDLE;
        depth = 0;
        failCount = 0;
        save();
        ChatUi.showNotice(reason);
    }

    public static void tick() {
        try {
            if (!loaded) load();
            if (!enabled) return;

            long now = System.currentTimeMillis();
            if (now - lastTickMs < TICK_INTERVAL) return;
            lastTickMs = now;

            GameState gameState = GameState.current();
            if (gameState == null || gameState.playerName == null) return;
            if (!NetClient.instance().isReady()) return;
            // Death or an invalid status drops back to IDLE without counting a failure, so a cycle
            // restarts later.
            if (gameState.hp <= 0) {
                state = ST_IDLE;
                return;
            }
            if (!PlayerStatus.isValid(PlayerStatus.statusCode)) {
                state = ST_IDLE;
                return;
            }

            if (state == ST_WAIT_MENU || state == ST_WAIT_INPUT) {
                // Example: a menu awaited since 0 ms with no reply is abandoned on the first tick
                // after 8000 ms. Three such timeouts in a row stop the feature.
                if (now - stateSinceMs > MENU_TIMEOUT) {
                    failCount++;
                    state = ST_IDLE;
                    if (failCount >= MAX_FAILS) {
                        stop("Auto \u0110\u1ed5i SK \u0111\u00e3 d\u1eebng (kh\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea3n h\u1ed3i t\u1eeb Ti\u00ean N\u1eef)");
                    }
                }
                return;
            }

            if (state == ST_WAIT_RESULT) {
                // After the quantity is sent, it waits 2000 ms, then treats the cycle as done and
                // clears failCount.
                if (now - stateSinceMs > RESULT_WAIT) {
                    state = ST_IDLE;
                    failCount = 0;
                }
                return;
            }

            // If the NPC is absent, nothing happens this tick, and the notice appears at most once
            // a minute.
            if (ChatUi.findNpc(NPC_TIEN_NU) == null) {
                if (now - lastNoNpcNoticeMs > NO_NPC_NOTICE_INTERVAL) {
                    lastNoNpcNoticeMs = now;
                    ChatUi.showNotice("Auto \u0110\u1ed5i SK: kh\u00f4ng th\u1ea5y Ti\u00ean N\u1eef trong khu n\u00e0y");
                }
                return;
            }

            // Starts a cycle; the menu this should bring is handled by onMenu at level 0.
            ChatUi.selectNpc(NPC_TIEN_NU);
            state = ST_WAIT_MENU;
            depth = 0;
            stateSinceMs = now;
        } catch (Throwable t) {
        }
    }

    /**
     * Called with an incoming menu. It returns true only when it answered the menu.
     */
    public static boolean onMenu(MessageList m) {
        try {
            if (!loaded) load();
            if (!enabled) return false;
            if (state != ST_WAIT_MENU && state != ST_WAIT_INPUT) return false;

            GameState gameState = GameState.current();
            if (gameState == null || gameState.npcDialog == null || gameState.npcDialog.npc == null) return false;
            if (gameState.npcDialog.npc.npcId != NPC_TIEN_NU) return false;

            if (m == null) return false;

            // In WAIT_INPUT, a menu arriving instead of the input dialog is treated as the next
            // level. Example with cha=2, con=3, chau=0: the first menu sends index 1 and waits at
            // depth 1, the second sends index 2 and enters WAIT_INPUT, and a third menu reads
            // level 2, finds option 0 and stops.
            int level = state == ST_WAIT_INPUT ? depth + 1 : depth;

            // Beyond the last level no option is valid, which stops the feature below.
            int option = level > MAX_DEPTH ? 0 : levelValue(level);
            int size = m.size();
            // Stops when the configured number is zero or larger than the menu's entry count; for
            // example, option 4 on a three-entry menu stops.
            if (option < 1 || option > size) {
                stop("Auto \u0110\u1ed5i SK \u0111\u00e3 d\u1eebng (ki\u1ec3m tra l\u1ea1i Cha/Con/Ch\u00e1u/C\u1ea5p 4/C\u1ea5p 5 v\u1edbi menu Ti\u00ean N\u1eef)");
                return false;
            }

            // The option is 1-based, so the index sent is option - 1.
            NetSender.instance().sendNpcOption((byte) 0, NPC_TIEN_NU, option - 1, 0);
            if (hasNextLevel(level)) {
                state = ST_WAIT_MENU;
                depth = level + 1;
            } else {
                state = ST_WAIT_INPUT;
                depth = level;
            }
            stateSinceMs = System.currentTimeMillis();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Sends qty as text for the given action in either waiting state, then waits for the result.
     * It returns true only when it sent.
     */
    public static boolean onInputDialog(int action) {
        try {
            if (!loaded) load();
            if (!enabled) return false;
            if (state != ST_WAIT_INPUT && state != ST_WAIT_MENU) return false;

            GameState gameState = GameState.current();
            if (gameState == null || gameState.npcDialog == null || gameState.npcDialog.npc == null) return false;
            if (gameState.npcDialog.npc.npcId != NPC_TIEN_NU) return false;

            NetSender.instance().sendInput((short) action, String.valueOf(qty));
            state = ST_WAIT_RESULT;
            stateSinceMs = System.currentTimeMillis();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Any speech from this NPC during a cycle stops the feature and puts the text in the notice.
     */
    public static void onSay(int npcId, String text) {
        try {
            if (!loaded) load();
            if (!enabled) return;
            if (npcId != NPC_TIEN_NU) return;
            if (state == ST_IDLE) return;

            String msg = text != null ? text : "";
            stop("Auto \u0110\u1ed5i SK \u0111\u00e3 d\u1eebng: " + msg);
        } catch (Throwable t) {
        }
    }
}
