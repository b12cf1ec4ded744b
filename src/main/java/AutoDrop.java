/*
 * Keeps a persisted list of item template ids and, while enabled, sends a request for one matching
 * bag item at a time. The list is a short array in which -1 marks a blank slot. load, save and the
 * menu callbacks read and edit it, and save stores the enabled flag followed by the positive ids
 * only. The item menu shares this class through dropMode: currentList, title and the add, remove
 * and compact callbacks serve the drop list in drop mode and forward to ItemActions otherwise.
 * tick sends one request, records that slot as pending, and sends the next only after the slot
 * changes or the wait times out.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * "Auto b\u1ecf v\u1eadt ph\u1ea9m": drops bag items whose template id is on a
 * saved list, one item at a time, and stops itself after repeated drops
 * that never show up in the bag.
 */
public class AutoDrop {
    /** On/off flag, persisted on every toggle. */
    public static boolean enabled = false;

    /**
     * Record store name under which load and save keep the flag and the list.
     */
    private static final String RMS_NAME = "V7AutoDrop";

    /**
     * Returned by currentList when ItemActions has no list, so callers never get null.
     */
    private static final short[] EMPTY = new short[0];

    // Tab titles shown while the item menu is in drop mode.
    private static final String[] TITLE = {"Item b\u1ecf", "H\u00e0nh trang"};

    // Template ids in this range can only be sold, never dropped.
    private static final int NO_THROW_MIN = 292;
    /**
     * Both bounds are inclusive. The range is checked when adding to the list and again in tick,
     * because load accepts any positive id.
     */
    private static final int NO_THROW_MAX = 305;

    /**
     * tick does nothing if it is called again within this many ms of its last full run.
     */
    private static final long TICK_INTERVAL = 500L;
    /**
     * Minimum ms between two sent requests, measured from the previous send.
     */
    private static final long DROP_INTERVAL = 1000L;
    // How long a sent drop may go without its slot changing before it
    // counts as a failure.
    private static final long PENDING_TIMEOUT = 3000L;
    /**
     * Consecutive timed-out requests after which tick turns the feature off; a request that goes
     * through resets the count.
     */
    private static final int MAX_FAILS = 3;

    /**
     * Upper bound on the entry count read from storage, so a corrupt count cannot make load read
     * for a very long time.
     */
    private static final int MAX_LIST = 1000;

    /**
     * load and save set this even when they fail, so a broken record is not reread on every call.
     */
    private static boolean loaded = false;
    /**
     * Not persisted, so each run starts with the normal menu.
     */
    private static boolean dropMode = false;
    /**
     * Template ids, with -1 for a blank slot. ensureList creates it, addToList grows it, and it is
     * never shrunk.
     */
    private static short[] list = null;

    private static long lastTickMs = 0L;
    private static long lastDropMs = 0L;
    /**
     * Bag index of the request awaiting confirmation, or -1 when none is pending. pendingTemplate
     * and pendingQty hold what that slot held when the request was sent.
     */
    private static int pendingIndex = -1;
    private static int pendingTemplate = -1;
    private static int pendingQty = -1;
    // When the pending drop was sent.
    private static long pendingSinceMs = 0L;
    /**
     * Counts timed-out requests in a row.
     */
    private static int failCount = 0;

    /**
     * Every method that touches list calls this first, so list is never null after it runs.
     */
    private static void ensureList() {
        if (list == null) {
            // Starts with 200 blank (-1) slots.
            list = new short[200];
            // Blanks are -1; addToList reuses slots below zero, and save and compactList skip
            // slots at or below zero.
            for (int i = 0; i < list.length; i++) list[i] = -1;
        }
    }

    /**
     * Reads the flag, an int count, then that many shorts. The count is clamped to 0..1000 and
     * each id goes through addToList, so zero, negative and duplicate ids are dropped. Entries are
     * merged into whatever list already holds, which is only blanks on a first load.
     */
    public static void load() {
        try {
            ensureList();
            byte[] data = RmsStorage.read(RMS_NAME);
            // No record yet: keep the defaults, which are disabled with an empty list.
            if (data == null) {
                loaded = true;
                return;
            }

            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            DataInputStream di = new DataInputStream(bi);
            enabled = di.readBoolean();
            int listLength = di.readInt();
            if (listLength < 0) listLength = 0;
            if (listLength > MAX_LIST) listLength = MAX_LIST;
            for (int i = 0; i < listLength; i++) {
                short templateId = di.readShort();
                // Rebuilding through addToList fills slots from index 0 in stored order, so blanks
                // left by removals before the save do not come back.
                if (templateId > 0) addToList(templateId);
            }
            di.close();
            bi.close();
        } catch (Exception e) {
        }
        // A read error keeps the ids read so far and still marks the class as loaded.
        loaded = true;
    }

    /**
     * Writes the layout load reads: flag, count of positive ids, then those ids in slot order.
     * Blanks are not stored.
     */
    public static void save() {
        try {
            ensureList();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream du = new DataOutputStream(bo);
            du.writeBoolean(enabled);

            // The count is computed first because it precedes the ids. Example: a list [5, -1, 7,
            // -1, ...] writes the flag, 2, 5, 7.
            int realCount = 0;
            for (int i = 0; i < list.length; i++) {
                if (list[i] > 0) realCount++;
            }
            du.writeInt(realCount);
            for (int i = 0; i < list.length; i++) {
                if (list[i] > 0) du.writeShort(list[i]);
            }

            du.flush();
            bo.flush();
            // Write failures are swallowed, and the in-memory state stays as it is.
            RmsStorage.write(RMS_NAME, bo.toByteArray());
            du.close();
            bo.close();
        } catch (Exception e) {
        }
        loaded = true;
    }

    /**
     * Flips and persists the flag. Turning it off forgets any pending request and the fail count,
     * so a later enable starts with a fresh retry budget.
     */
    public static void toggle() {
        try {
            if (!loaded) load();
            enabled = !enabled;
            if (!enabled) {
                pendingIndex = -1;
                failCount = 0;
            }
            save();
            ChatUi.showNotice((enabled ? "B\u1eadt" : "T\u1eaft")
                    + " auto b\u1ecf v\u1eadt ph\u1ea9m");
        } catch (Throwable t) {
        }
    }

    /**
     * Loads on first use so the label reflects the stored flag.
     */
    public static String menuLabel() {
        try {
            if (!loaded) load();
        } catch (Throwable t) {
        }
        return "Auto b\u1ecf v\u1eadt ph\u1ea9m: " + (enabled ? "B\u1eadt" : "T\u1eaft");
    }

    /**
     * Switches the item menu between the drop list and the normal list.
     */
    public static void setDropMode(boolean on) {
        dropMode = on;
    }

    public static boolean isDropMode() {
        return dropMode;
    }

    /**
     * List shown in the item menu: the drop list in drop mode, otherwise
     * the {@link ItemActions} list (empty if it has none).
     */
    public static short[] currentList() {
        try {
            if (!loaded) load();
        } catch (Throwable t) {
        }
        if (dropMode) {
            ensureList();
            // Returns the internal array itself, blanks included, so callers see -1 entries and
            // any writes they make change the drop list.
            return list;
        }
        return ItemActions.bagItems != null ? ItemActions.bagItems : EMPTY;
    }

    /**
     * Tab titles for the item menu: {@link #TITLE} in drop mode, otherwise
     * the normal menu titles.
     */
    public static String[] title() {
        return dropMode ? TITLE : UiText.menuTitles;
    }

    /**
     * Does nothing when the id is already present. Otherwise it fills the first blank, growing the
     * array by ten blank slots when none is free. Example: a full 200-slot list becomes 210 slots
     * with the id at index 200.
     */
    private static void addToList(short templateId) {
        ensureList();
        for (int i = 0; i < list.length; i++) {
            if (list[i] == templateId) return;
        }
        int emptySlot = -1;
        for (int i = 0; i < list.length; i++) {
            if (list[i] < 0) {
                emptySlot = i;
                break;
            }
        }
        if (emptySlot == -1) {
            short[] grown = new short[list.length + 10];
            System.arraycopy(list, 0, grown, 0, list.length);
            for (int i = list.length; i < grown.length; i++) grown[i] = -1;
            emptySlot = list.length;
            list = grown;
        }
        list[emptySlot] = templateId;
    }

    /**
     * Blanks every slot holding the id without moving later entries; compactList closes the gaps.
     */
    private static void removeFromList(short templateId) {
        ensureList();
        for (int i = 0; i < list.length; i++) {
            if (list[i] == templateId) list[i] = -1;
        }
    }

    /**
     * Moves every real entry into the first blank slot before it.
     */
    private static void compactList() {
        ensureList();
        // Order of real entries is kept. Example: [-1, 5, -1, 7] becomes [5, -1, -1, 7] at i=1,
        // then [5, 7, -1, -1] at i=3.
        for (int i = 0; i < list.length; i++) {
            if (list[i] <= 0) continue;
            int target = i;
            for (int j = 0; j <= i; j++) {
                // Only -1 counts as a free target here, while the skip above also passes over
                // zero.
                if (list[j] == -1) {
                    target = j;
                    break;
                }
            }
            if (target != i) {
                list[target] = list[i];
                list[i] = -1;
            }
        }
    }

    /**
     * Linear scan over all slots. It loads first so that tick and the menu agree with storage.
     */
    public static boolean contains(short templateId) {
        if (!loaded) load();
        ensureList();
        for (int i = 0; i < list.length; i++) {
            if (list[i] == templateId) return true;
        }
        return false;
    }

    // --- Item menu callbacks: act on the drop list in drop mode, otherwise
    // on the ItemActions list. ---

    public static void addSelected(InventorySlot slot) {
        try {
            if (slot == null || slot.template == null) return;
            short templateId = slot.template.id;
            if (!dropMode) {
                ItemActions.addSelected(templateId);
                return;
            }

            if (!loaded) load();
            if (slot.locked) {
                ChatUi.showNotice("V\u1eadt ph\u1ea9m \u0111\u00e3 kh\u00f3a, kh\u00f4ng th\u1ec3 b\u1ecf");
                return;
            }
            if (templateId >= NO_THROW_MIN && templateId <= NO_THROW_MAX) {
                ChatUi.showNotice("V\u1eadt ph\u1ea9m n\u00e0y ch\u1ec9 b\u00e1n \u0111\u01b0\u1ee3c, kh\u00f4ng b\u1ecf \u0111\u01b0\u1ee3c");
                return;
            }

            // A null name becomes an empty string in the notice.
            String name = slot.template.name != null ? slot.template.name : "";
            addToList(templateId);
            save();
            ChatUi.showNotice("\u0110\u00e3 th\u00eam " + name + " v\u00e0o danh s\u00e1ch b\u1ecf");
        } catch (Throwable t) {
        }
    }

    /**
     * Ids of zero or below, such as -1 blanks shown in the menu, are ignored in both modes.
     */
    public static void removeSelected(short templateId) {
        try {
            if (templateId <= 0) return;
            if (!dropMode) {
                ItemActions.removeSelected(templateId);
                return;
            }
            if (!loaded) load();
            removeFromList(templateId);
            save();
        } catch (Throwable t) {
        }
    }

    /**
     * In drop mode it closes the gaps left by removals and saves the new order.
     */
    public static void compactCurrent() {
        try {
            if (!dropMode) {
                ItemActions.compact();
                return;
            }
            if (!loaded) load();
            compactList();
            save();
        } catch (Throwable t) {
        }
    }

    // --- Scheduler ---

    public static void tick() {
        try {
            if (!loaded) load();
            if (!enabled) return;

            long now = System.currentTimeMillis();
            if (now - lastTickMs < TICK_INTERVAL) return;
            lastTickMs = now;

            GameState state = GameState.current();
            // Skips while not logged in, disconnected, dead, showing a DialogScreen, or without
            // bag data; none of these count as failures.
            if (state == null || state.playerName == null) return;
            if (!NetClient.instance().isReady()) return;
            if (state.hp <= 0) return;
            if (ItemActions.currentScreen instanceof DialogScreen) return;
            if (state.bagSlots == null) return;

            // A pending slot that no longer holds the item sent for
            // dropping means the drop went through.
            if (pendingIndex >= 0) {
                boolean lifted = false;
                // A pending index past the end of the bag counts as gone.
                if (pendingIndex >= state.bagSlots.length) {
                    lifted = true;
                } else {
                    InventorySlot cur = state.bagSlots[pendingIndex];
                    // Any change of item or quantity counts, so removing part of a stack also
                    // clears the pending request.
                    if (cur == null || cur.template == null || cur.template.id != pendingTemplate || cur.quantity != pendingQty) {
                        lifted = true;
                    }
                }
                if (lifted) {
                    pendingIndex = -1;
                    failCount = 0;
                } else if (now - pendingSinceMs > PENDING_TIMEOUT) {
                    // The drop did not go through in time.
                    pendingIndex = -1;
                    // Example: with a request sent at 0 ms and the slot unchanged, the first
                    // tick after 3000 ms counts one failure. A third failure in a row disables
                    // the feature, saves and shows a notice.
                    failCount++;
                    if (failCount >= MAX_FAILS) {
                        enabled = false;
                        failCount = 0;
                        save();
                        ChatUi.showNotice("Auto b\u1ecf v\u1eadt ph\u1ea9m \u0111\u00e3 d\u1eebng (kh\u00f4ng b\u1ecf \u0111\u01b0\u1ee3c v\u1eadt ph\u1ea9m, th\u1eed l\u1ea1i sau)");
                    }
                    // Returns even after a timeout, so the next attempt waits for the next tick.
                    return;
                } else {
                    // Still waiting for the pending drop.
                    return;
                }
            }

            // Minimum time between two drops.
            if (now - lastDropMs < DROP_INTERVAL) return;

            // Drop the first listed, unlocked, droppable item in the bag.
            for (int i = 0; i < state.bagSlots.length; i++) {
                // Bag slots are scanned from index 0, so the lowest listed slot goes first.
                InventorySlot slot = state.bagSlots[i];
                if (slot == null || slot.template == null) continue;
                short templateId = slot.template.id;
                if (!contains(templateId)) continue;
                if (slot.locked) continue;
                // Rechecked here because stored ids bypass the filter in addSelected, and the lock
                // state can change after an item is listed.
                if (templateId >= NO_THROW_MIN && templateId <= NO_THROW_MAX) continue;

                // Sends using the slot's own index field, then records that index, template and
                // quantity for the pending check above.
                NetSender.instance().dropItem(slot.index);
                pendingIndex = slot.index;
                pendingTemplate = templateId;
                pendingQty = slot.quantity;
                pendingSinceMs = now;
                // lastDropMs and pendingSinceMs share the send time, so DROP_INTERVAL is always
                // over by the time a pending request times out.
                lastDropMs = now;
                return;
            }
            // Nothing to drop.
        } catch (Throwable t) {
        }
    }
}
