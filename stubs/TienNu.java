/*
 * Stand-in for the game server's NPC 33 (Tiên Nữ), which is not rebuilt here: a small menu tree
 * whose last entries exchange a bag material for a product. Its replies wait until the game loop
 * calls deliver, which hands them to AutoEvent as the client does with server messages.
 */
public class TienNu {
    public static final int ID = 33;
    static final int HOA_HONG = 450;

    private static final String[][] MENUS = {
            {"Đổi Hoa Hồng Xanh", "Bó Hoa"},
            {"Bó Hoa Hồng Đỏ", "Bó Hoa Hồng Vàng", "Bó Hoa Hồng Xanh"}};
    /**
     * What each entry of MENUS leads to: an exchange action (index into EXCHANGES) when zero or
     * more, else submenu -(value + 1).
     */
    private static final int[][] NEXT = {{0, -2}, {1, 2, 3}};
    /**
     * Material template id, material per unit and product template id, by action.
     */
    private static final int[][] EXCHANGES = {
            {HOA_HONG, 5, 451}, {HOA_HONG, 10, 452}, {HOA_HONG, 10, 453}, {451, 3, 454}};
    private static final String[] PRODUCTS = {
            "Hoa Hồng Xanh", "Bó Hoa Hồng Đỏ", "Bó Hoa Hồng Vàng", "Bó Hoa Hồng Xanh"};

    // The open menu, or -1 when none is open.
    private static int menu = -1;
    private static MessageList pendingMenu;
    private static int pendingInput = -1;
    private static String pendingSay;

    static synchronized void open() {
        menu = 0;
        pendingMenu = new MessageList(MENUS[0]);
    }

    static synchronized void choose(int index) {
        if (menu < 0 || index < 0 || index >= NEXT[menu].length) return;
        int next = NEXT[menu][index];
        if (next < 0) {
            menu = -(next + 1);
            pendingMenu = new MessageList(MENUS[menu]);
        } else {
            menu = -1;
            pendingInput = next;
        }
    }

    static synchronized void exchange(int action, String text) {
        if (action < 0 || action >= EXCHANGES.length) return;
        int[] exchange = EXCHANGES[action];
        GameState gs = GameState.current();
        int qty;
        try {
            qty = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            qty = 0;
        }
        int index = gs.find(exchange[0]);
        if (qty < 1 || index < 0 || gs.bagSlots[index].quantity < qty * exchange[1]) {
            pendingSay = "Con không đủ nguyên liệu để đổi " + PRODUCTS[action];
        } else if (gs.give(exchange[2], PRODUCTS[action], qty)) {
            gs.take(index, qty * exchange[1]);
        } else {
            pendingSay = "Hành trang đã đầy";
        }
    }

    static synchronized void deliver() {
        MessageList m = pendingMenu;
        int input = pendingInput;
        String say = pendingSay;
        pendingMenu = null;
        pendingInput = -1;
        pendingSay = null;
        if (m != null) AutoEvent.onMenu(m);
        if (input >= 0) AutoEvent.onInputDialog(input);
        if (say != null) AutoEvent.onSay(ID, say);
    }
}
