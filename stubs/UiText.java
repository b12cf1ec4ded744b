/*
 * Stand-in for the game client's UI strings, which are not rebuilt here.
 */
public class UiText {
    // Tab titles of the item menu's normal list.
    public static String[] menuTitles = {"Vật phẩm", "Hành trang"};
}
