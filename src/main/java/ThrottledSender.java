/*
 * Runs the item actions for one key on its own thread, at most once per ten-second window. A
 * shared static Hashtable maps each key to its last run time as a decimal string. run locks the
 * table, drops entries older than ten seconds, and calls ItemActions.perform(key, name) for each
 * list entry with a pause between calls. It then records the current time for the key. The static
 * initializer creates the table, and run synchronizes on it.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public final class ThrottledSender implements Runnable {
    private final String key;
    private final MessageList items;
    public static Hashtable lastSentTimes;

    static {
        resetTable();
    }

    public ThrottledSender(String key, MessageList items) {
        this.key = key;
        this.items = items;
    }

    public final void start() {
        // Each call starts a new thread, so run never executes on the caller's thread.
        new Thread(this).start();
    }

    public final void run() {
        synchronized (lastSentTimes) {
            boolean shouldSend = false;
            // Sending is allowed when the table is empty or the key is absent. A present key is
            // allowed only if the loop below finds its entry expired.
            if (!lastSentTimes.isEmpty()) {
                if (!lastSentTimes.containsKey(key)) {
                    shouldSend = true;
                }
                // Drop entries older than 10 seconds; an expired entry for this key allows sending again.
                Enumeration e = lastSentTimes.keys();
                while (e.hasMoreElements()) {
                    String k = (String) e.nextElement();
                    try {
                        // Values that do not parse as a long are skipped and stay in the table.
                        long v = Long.parseLong((String) lastSentTimes.get(k));
                        // For example, an entry stored at 1000 ms is removed once the clock passes
                        // 11000 ms, since the difference then exceeds 10000.
                        if (System.currentTimeMillis() - v > 10000L) {
                            if (!shouldSend && k.equals(key)) {
                                shouldSend = true;
                            }
                            lastSentTimes.remove(k);
                        }
                    } catch (NumberFormatException nf) {
                    }
                }
            } else {
                shouldSend = true;
            }

            if (shouldSend && items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    String itemName = (String) items.elementAt(i);
                    ItemActions.perform(key, itemName);
                    try {
                        // sleep keeps the table's lock during each 100 ms pause, so other senders
                        // check only after this key's time is recorded.
                        Thread.sleep(100L);
                    } catch (InterruptedException ie) {
                    }
                }
                // The time is recorded only after a send. A null or empty list records nothing and
                // leaves the key free to send.
                lastSentTimes.put(key, String.valueOf(System.currentTimeMillis()));
            }
        }
    }

    public static void resetTable() {
        lastSentTimes = new Hashtable();
    }

    public static void clears() {
        lastSentTimes = null;
    }
}
