/*
 * Stand-in for the game client's open NPC dialog, which is not rebuilt here.
 */
public class NpcDialog {
    public Npc npc;

    public NpcDialog(Npc npc) {
        this.npc = npc;
    }
}
