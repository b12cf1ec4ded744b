/*
 * Stand-in for the game client's bag slot, which is not rebuilt here.
 */
public class InventorySlot {
    public ItemTemplate template;
    public boolean locked;
    public int quantity;
    // Position of the slot in GameState.bagSlots.
    public int index;
}
