/*
 * Stand-in for the game client's MIDlet, which is not rebuilt here. It shows the add-on's menu at
 * start and runs the client's game loop: every 200 ms it hands on NPC 33's queued replies and
 * ticks AutoDrop, AutoEvent and AutoParty.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {
    public static GameMidlet instance;

    private static final long LOOP_INTERVAL = 200L;

    // The running loop's thread; clearing it ends that loop.
    private volatile Thread loop;

    protected void startApp() {
        instance = this;
        Display.getDisplay(this).setCurrent(MainMenu.create());
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            TienNu.deliver();
            AutoDrop.tick();
            AutoEvent.tick();
            AutoParty.tick();
            try {
                Thread.sleep(LOOP_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
