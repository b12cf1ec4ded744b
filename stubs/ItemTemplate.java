/*
 * Stand-in for the game client's item template, which is not rebuilt here.
 */
public class ItemTemplate {
    public short id;
    public String name;

    public ItemTemplate(short id, String name) {
        this.id = id;
        this.name = name;
    }
}
