/*
 * Stand-in for the game client's dialog screen, which is not rebuilt here.
 */
public class DialogScreen {
}
