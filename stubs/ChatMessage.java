/*
 * Stand-in for the game client's chat entry, which is not rebuilt here; the party list holds one
 * per member.
 */
public class ChatMessage {
    public String name;

    public ChatMessage(String name) {
        this.name = name;
    }
}
