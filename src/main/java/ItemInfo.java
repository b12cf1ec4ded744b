/**
 * Holds an item's id, type byte, name and stackable flag, all fixed at construction, plus a public
 * slot field that starts at -1 and other code may change.
 */
public final class ItemInfo {
    final long itemId;
    private final byte type;
    private final String name;
    private final boolean stackable;
    public byte slot;

    public ItemInfo(long itemId, byte type, String name, boolean stackable) {
        this.name = name;
        this.itemId = itemId;
        this.type = type;
        this.stackable = stackable;
        this.slot = -1;
    }

    public final byte getType() {
        return type;
    }

    public final boolean isStackable() {
        return stackable;
    }

    public final String getName() {
        return name;
    }
}
