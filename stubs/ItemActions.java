/*
 * Stand-in for the game client's item menu, which is not rebuilt here: its normal list of template
 * ids (-1 for a blank), the screen on top, the party and friend checks, and the item actions,
 * which the stand-in server carries out by using up one of the named bag item.
 */
public class ItemActions {
    public static short[] bagItems = new short[0];
    public static Object currentScreen = null;

    private static final String[] FRIENDS = {"BanThan", "DongDoi"};

    public static void addSelected(short templateId) {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] == templateId) return;
        }
        short[] grown = new short[bagItems.length + 1];
        System.arraycopy(bagItems, 0, grown, 0, bagItems.length);
        grown[bagItems.length] = templateId;
        bagItems = grown;
    }

    public static void removeSelected(short templateId) {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] == templateId) bagItems[i] = -1;
        }
    }

    public static void compact() {
        int count = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] >= 0) count++;
        }
        short[] kept = new short[count];
        count = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] >= 0) kept[count++] = bagItems[i];
        }
        bagItems = kept;
    }

    public static boolean isPartyMember(String name) {
        for (int i = 0; i < ChatUi.partyMembers.size(); i++) {
            if (((ChatMessage) ChatUi.partyMembers.elementAt(i)).name.equals(name)) return true;
        }
        return false;
    }

    public static boolean isFriend(String name) {
        for (int i = 0; i < FRIENDS.length; i++) {
            if (FRIENDS[i].equals(name)) return true;
        }
        return false;
    }

    public static void perform(String key, String itemName) {
        GameState gs = GameState.current();
        for (int i = 0; i < gs.bagSlots.length; i++) {
            InventorySlot slot = gs.bagSlots[i];
            if (slot != null && slot.template.name.equals(itemName)) {
                System.out.println("[Gửi] " + key + ": " + itemName);
                gs.take(i, 1);
                return;
            }
        }
    }
}
