/**
 * Shows a message as the game's notice, the same one ChatUi.showNotice shows.
 */
public class Notifier {
    public static void show(String msg) {
        ChatUi.showNotice(msg);
    }
}
