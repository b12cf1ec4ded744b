/*
 * Stand-in for the game client's logged-in state, which is not rebuilt here: one named player with
 * a small bag. The client keeps the bag twice, as bagSlots for the item menu and as items for the
 * bag count, and the stand-in server changes both through take and give.
 */
public class GameState {
    static GameState instance = new GameState();

    public String playerName = "NhanVat";
    public int hp = 100;
    public InventorySlot[] bagSlots = new InventorySlot[12];
    public ItemInfo[] items = new ItemInfo[12];
    public long yen = 1234567L;
    public long xu = 45000L;
    public long luong = 950L;
    // The open NPC dialog, or null while none is open.
    public NpcDialog npcDialog;

    GameState() {
        put(0, 12, "Áo Vải", 1).locked = true;
        // Template ids 292..305 can only be sold.
        put(1, 300, "Đá Cường Hóa", 1);
        put(2, TienNu.HOA_HONG, "Hoa Hồng", 50);
        put(3, 20, "Bình HP", 5);
        put(4, 9, "Giày Rách", 1);
    }

    public static GameState current() {
        return instance;
    }

    public static GameState getInstance() {
        return instance;
    }

    private InventorySlot put(int index, int templateId, String name, int quantity) {
        InventorySlot slot = new InventorySlot();
        slot.template = new ItemTemplate((short) templateId, name);
        slot.quantity = quantity;
        slot.index = index;
        bagSlots[index] = slot;
        items[index] = new ItemInfo(templateId, (byte) 0, name, quantity > 1);
        items[index].slot = (byte) index;
        return slot;
    }

    /**
     * Bag index of the first slot holding the template, or -1.
     */
    int find(int templateId) {
        for (int i = 0; i < bagSlots.length; i++) {
            if (bagSlots[i] != null && bagSlots[i].template.id == templateId) return i;
        }
        return -1;
    }

    /**
     * Takes quantity out of the slot at index, emptying the slot when none is left.
     */
    synchronized void take(int index, int quantity) {
        if (index < 0 || index >= bagSlots.length || bagSlots[index] == null) return;
        bagSlots[index].quantity -= quantity;
        if (bagSlots[index].quantity <= 0) {
            bagSlots[index] = null;
            items[index] = null;
        }
    }

    /**
     * Adds quantity to the slot holding the template, or puts it in the first empty slot; returns
     * false when the bag is full.
     */
    synchronized boolean give(int templateId, String name, int quantity) {
        int index = find(templateId);
        if (index >= 0) {
            bagSlots[index].quantity += quantity;
            return true;
        }
        for (int i = 0; i < bagSlots.length && index < 0; i++) {
            if (bagSlots[i] == null) index = i;
        }
        if (index < 0) return false;
        put(index, templateId, name, quantity);
        return true;
    }
}
