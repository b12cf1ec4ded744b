/*
 * Stand-in for the game client's player status, which is not rebuilt here.
 */
public class PlayerStatus {
    public static final int NORMAL = 0;

    public static int statusCode = NORMAL;

    public static boolean isValid(int status) {
        return status == NORMAL;
    }
}
