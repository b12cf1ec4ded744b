/*
 * Stand-in for the game client's world screen, which is not rebuilt here: notices go to standard
 * output, the zone holds NPC 33 (Tiên Nữ), and the party list is kept here, leader first.
 */
import java.util.Vector;

public class ChatUi {
    public static Vector partyMembers = new Vector();

    private static final Npc[] ZONE_NPCS = {new Npc(TienNu.ID)};

    public static void showNotice(String msg) {
        System.out.println("[Thông báo] " + msg);
    }

    public static Npc findNpc(int id) {
        for (int i = 0; i < ZONE_NPCS.length; i++) {
            if (ZONE_NPCS[i].npcId == id) return ZONE_NPCS[i];
        }
        return null;
    }

    /**
     * Opens the NPC's dialog; the server answers with its first menu.
     */
    public static void selectNpc(int id) {
        Npc npc = findNpc(id);
        if (npc == null) return;
        GameState.current().npcDialog = new NpcDialog(npc);
        if (id == TienNu.ID) TienNu.open();
    }
}
