/*
 * Stand-in for the game client's connection, which is not rebuilt here: ready once the MIDlet runs.
 */
public class NetClient {
    private static final NetClient INSTANCE = new NetClient();

    public static NetClient instance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return GameMidlet.instance != null;
    }
}
