/*
 * Stand-in for the game client's list of strings, which is not rebuilt here: NPC menus and item
 * name lists.
 */
import java.util.Vector;

public class MessageList extends Vector {
    public MessageList(String[] entries) {
        for (int i = 0; i < entries.length; i++) addElement(entries[i]);
    }
}
