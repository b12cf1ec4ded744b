/*
 * Stand-in for the game client's requests and the game server that answers them, neither of which
 * is rebuilt here. Each request prints one line, and the server carries it out on GameState, the
 * party list in ChatUi and NPC 33.
 */
import java.util.Vector;

public class NetSender {
    static NetSender current = new NetSender();

    public static NetSender instance() {
        return current;
    }

    /**
     * The server takes the item out of that bag slot.
     */
    public void dropItem(int index) {
        System.out.println("[Gửi] bỏ vật phẩm ở ô " + index);
        GameState.current().take(index, Integer.MAX_VALUE);
    }

    public void sendNpcOption(byte type, int npcId, int index, int extra) {
        System.out.println("[Gửi] NPC " + npcId + " chọn mục " + index);
        if (npcId == TienNu.ID) TienNu.choose(index);
    }

    public void sendInput(short action, String text) {
        System.out.println("[Gửi] nhập " + text + " cho lệnh " + action);
        TienNu.exchange(action, text);
    }

    /**
     * The named player joins; a player without a party becomes its leader first.
     */
    public void sendInvite(String name) {
        System.out.println("[Gửi] mời " + name + " vào nhóm");
        Vector party = ChatUi.partyMembers;
        if (party.isEmpty()) party.addElement(new ChatMessage(GameState.current().playerName));
        party.addElement(new ChatMessage(name));
    }

    /**
     * The leader invites back, and the client joins only when AutoParty accepts the invite.
     */
    public void sendJoin(String leader) {
        System.out.println("[Gửi] xin vào nhóm của " + leader);
        if (AutoParty.shouldAcceptInvite(leader)) {
            ChatUi.partyMembers.addElement(new ChatMessage(leader));
            ChatUi.partyMembers.addElement(new ChatMessage(GameState.current().playerName));
        }
    }
}
