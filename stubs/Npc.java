/*
 * Stand-in for the game client's NPC, which is not rebuilt here.
 */
public class Npc {
    public int npcId;

    public Npc(int npcId) {
        this.npcId = npcId;
    }
}
