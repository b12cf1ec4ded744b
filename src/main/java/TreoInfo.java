/**
 * Builds display lines from the GameState instance: the yen, xu and luong amounts are formatted by
 * NumberFormatter with a label. bagLine counts the non-null slots in gs.items against the array
 * length; for example, 7 filled slots out of 20 gives "Túi: 7/20". Each method returns "" when
 * there is no instance or an exception occurs, except that bagLine gives "Túi: 0/0" when the
 * instance or items is null.
 */
public class TreoInfo {
    public static String yenLine() {
        try {
            GameState gs = GameState.getInstance();
            if (gs == null) return "";
            return "Yên: " + NumberFormatter.format(String.valueOf(gs.yen));
        } catch (Exception e) {
            return "";
        }
    }

    public static String xuLine() {
        try {
            GameState gs = GameState.getInstance();
            if (gs == null) return "";
            return "Xu: " + NumberFormatter.format(String.valueOf(gs.xu));
        } catch (Exception e) {
            return "";
        }
    }

    public static String luongLine() {
        try {
            GameState gs = GameState.getInstance();
            if (gs == null) return "";
            return "Lượng: " + NumberFormatter.format(String.valueOf(gs.luong));
        } catch (Exception e) {
            return "";
        }
    }

    // "Túi: <đã dùng>/<sức chứa>", đếm các ô khác null trong gs.items.
    public static String bagLine() {
        try {
            GameState gs = GameState.getInstance();
            if (gs == null || gs.items == null) return "Túi: 0/0";
            int used = 0;
            for (int i = 0; i < gs.items.length; i++) {
                if (gs.items[i] != null) used++;
            }
            return "Túi: " + used + "/" + gs.items.length;
        } catch (Exception e) {
            return "";
        }
    }
}
