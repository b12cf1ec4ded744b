/*
 * Drives the add-on through the device's running MIDlet. startMidlet boots it once. Before each
 * test, freshWorld gives a new GameState and an empty party. After each test, stopFeatures
 * switches every feature off and saves that, so the record-store settings left by one test do not
 * carry into the next. Tests set the static settings of AutoDrop, AutoEvent and AutoParty, then
 * call their methods directly or use await while the game loop's ticks act on the world. Helpers
 * read the shown screen, list entries and bag slots, and press a form's save command.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the add-on inside MicroEmulator's device, started once with GameMidlet, whose game loop
 * ticks the features against the stand-in world.
 */
public class AddonTest {
    /**
     * The screen shown right after start, kept before any test replaces it, so the menu check sees
     * lines built from the first GameState.
     */
    private static Displayable firstScreen;

    @BeforeClass
    public static void startMidlet() {
        // The MIDlet is loaded by the system class loader; await below relies on seeing its
        // GameMidlet.instance from this class.
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "GameMidlet"});
        await(() -> GameMidlet.instance != null && current() != null, 10000);
        firstScreen = current();
    }

    @Before
    public void freshWorld() {
        // The game loop reads GameState.current() on each tick, so this world is used from its
        // next tick. Its bag holds slot 0 locked template 12, slot 1 template 300, slot 2 fifty of
        // 450, slot 3 five of 20 and slot 4 one of 9.
        GameState.instance = new GameState();
        ChatUi.partyMembers.removeAllElements();
    }

    @After
    public void stopFeatures() {
        // Saving each switch as off means a later load in another test starts disabled. The status
        // reset undoes partyAcceptRules setting 111.
        AutoDrop.enabled = false;
        AutoDrop.save();
        AutoEvent.enabled = false;
        AutoEvent.save();
        AutoParty.enabled = false;
        AutoParty.save();
        PlayerStatus.statusCode = PlayerStatus.NORMAL;
    }

    private static Displayable current() {
        return Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    /**
     * Polls every 50 ms and fails with "timed out" once timeoutMs has passed; an interrupt becomes
     * an AssertionError.
     */
    private static void await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Reads every entry's text in order, so a whole menu can be compared with one array.
     */
    private static String[] entries(List list) {
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++) s[i] = list.getString(i);
        return s;
    }

    /**
     * Presses the form's save command, as the device does.
     */
    private static void pressSave(Form form) throws Exception {
        // getDeclaredField searches only the form's own class, so cmdSave must be declared there
        // and not inherited.
        Field f = form.getClass().getDeclaredField("cmdSave");
        f.setAccessible(true);
        ((CommandListener) form).commandAction((Command) f.get(form), form);
    }

    /**
     * Null once the slot has been emptied, since take clears a slot whose quantity reaches zero.
     */
    private static InventorySlot slot(int index) {
        return GameState.current().bagSlots[index];
    }

    @Test
    public void startShowsMenuWithInfoLines() {
        List menu = (List) firstScreen;
        assertEquals("Menu", menu.getTitle());
        // 1234567 yen is grouped as "1.234.567", and "5/12" counts the five filled item entries
        // out of twelve.
        assertArrayEquals(new String[]{"Yên: 1.234.567", "Xu: 45.000", "Lượng: 950", "Túi: 5/12",
                "Auto Đổi SK", "Auto Party", "Auto bỏ vật phẩm: Tắt"}, entries(menu));
    }

    @Test
    public void infoLinesGroupDigitsAndCountBag() {
        GameState.current().yen = -1234567L;
        // Slot 4 holds one item, so taking one empties it and the count drops to 4. A null item
        // array reads as 0/0, and with no GameState the line is empty.
        GameState.current().take(4, 1);
        assertEquals("Yên: -1.234.567", TreoInfo.yenLine());
        assertEquals("Túi: 4/12", TreoInfo.bagLine());
        GameState.current().items = null;
        assertEquals("Túi: 0/0", TreoInfo.bagLine());
        GameState.instance = null;
        assertEquals("", TreoInfo.xuLine());
    }

    @Test
    public void dropToggleFromMenuPersists() {
        List menu = (List) MainMenu.create();
        // Index 6 is the AutoDrop entry. await covers the rebuilt menu appearing after
        // commandAction returns. Clearing enabled before load proves the toggle was written to
        // storage.
        menu.setSelectedIndex(6, true);
        Displayable before = current();
        ((CommandListener) menu).commandAction(List.SELECT_COMMAND, menu);
        await(() -> current() != before, 2000);
        assertEquals("Auto bỏ vật phẩm: Bật", ((List) current()).getString(6));
        AutoDrop.enabled = false;
        AutoDrop.load();
        assertTrue(AutoDrop.enabled);
        AutoDrop.toggle();
        assertEquals("Auto bỏ vật phẩm: Tắt", AutoDrop.menuLabel());
    }

    @Test
    public void dropModeEditsTheDropListAndForwardsOtherwise() {
        // Of slots 4, 3, 0 and 1 only templates 9 and 20 enter the drop list. Slot 0 is locked and
        // slot 1 holds template 300, and neither appears. removeSelected blanks an entry to -1 in
        // place, and compactCurrent then moves 20 to the front.
        AutoDrop.setDropMode(true);
        assertEquals("Item bỏ", AutoDrop.title()[0]);
        AutoDrop.addSelected(slot(4));
        AutoDrop.addSelected(slot(3));
        AutoDrop.addSelected(slot(0));
        AutoDrop.addSelected(slot(1));
        short[] list = AutoDrop.currentList();
        assertEquals(9, list[0]);
        assertEquals(20, list[1]);
        assertEquals(-1, list[2]);
        AutoDrop.removeSelected((short) 9);
        assertEquals(-1, AutoDrop.currentList()[0]);
        AutoDrop.compactCurrent();
        assertEquals(20, AutoDrop.currentList()[0]);
        assertEquals(-1, AutoDrop.currentList()[1]);
        AutoDrop.removeSelected((short) 20);

        // With drop mode off the calls pass to ItemActions: {5, 7} plus 9 is {5, 7, 9}, removing 5
        // gives {-1, 7, 9}, and compacting gives {7, 9}.
        AutoDrop.setDropMode(false);
        ItemActions.bagItems = new short[]{5, 7};
        AutoDrop.addSelected(slot(4));
        AutoDrop.removeSelected((short) 5);
        AutoDrop.compactCurrent();
        assertArrayEquals(new short[]{7, 9}, AutoDrop.currentList());
        assertSame(UiText.menuTitles, AutoDrop.title());
    }

    @Test
    public void dropTickDropsListedItemsAndStopsAfterThreeTimeouts() {
        // With drop mode on and template 9 listed, turning AutoDrop on lets the loop drop slot 4,
        // which NetSender.dropItem empties.
        AutoDrop.setDropMode(true);
        AutoDrop.addSelected(slot(4));
        AutoDrop.toggle();
        await(() -> slot(4) == null, 5000);

        NetSender real = NetSender.current;
        // This sender's dropItem leaves the bag unchanged, so slot 3 keeps its 5. The test expects
        // at least 9000 ms to pass before AutoDrop turns itself off. The finally block restores
        // the sender and clears both listed templates.
        NetSender.current = new NetSender() {
            public void dropItem(int index) {
            }
        };
        try {
            long start = System.currentTimeMillis();
            AutoDrop.addSelected(slot(3));
            await(() -> !AutoDrop.enabled, 20000);
            assertTrue(System.currentTimeMillis() - start >= 9000);
            assertEquals(5, slot(3).quantity);
        } finally {
            NetSender.current = real;
            AutoDrop.removeSelected((short) 9);
            AutoDrop.removeSelected((short) 20);
            AutoDrop.setDropMode(false);
        }
    }

    @Test
    public void eventFormSavesValidValuesOnly() throws Exception {
        // Fields 1, 2 and 6 get 2, 3 and 20. cha is cleared before load, so 2 must come back from
        // storage. A quantity of 1001 shows an Alert and leaves the stored record byte for byte
        // unchanged.
        AutoEvent.openForm();
        await(() -> current() instanceof EventForm, 2000);
        Form form = (Form) current();
        ((TextField) form.get(1)).setString("2");
        ((TextField) form.get(2)).setString("3");
        ((TextField) form.get(6)).setString("20");
        pressSave(form);
        await(() -> current() instanceof List, 2000);
        AutoEvent.cha = 0;
        AutoEvent.load();
        assertEquals(2, AutoEvent.cha);
        assertEquals(3, AutoEvent.con);
        assertEquals(20, AutoEvent.qty);

        Form again = new EventForm();
        ((TextField) again.get(6)).setString("1001");
        byte[] before = RmsStorage.read("V7AutoEvent");
        pressSave(again);
        await(() -> current() instanceof Alert, 2000);
        assertArrayEquals(before, RmsStorage.read("V7AutoEvent"));
    }

    /**
     * The settings are saved with enabled on, so storage agrees with the running feature.
     */
    private static void startEvent(int cha, int con, int qty) {
        AutoEvent.cha = cha;
        AutoEvent.con = con;
        AutoEvent.chau = 0;
        AutoEvent.qty = qty;
        AutoEvent.enabled = true;
        AutoEvent.save();
        AutoEvent.resetTimer();
    }

    @Test
    public void eventExchangesUntilTienNuSaysNotEnough() throws Exception {
        // The exchange reached costs 10 of template 450 for each 452. With qty 2 each run takes
        // 20, so 50 goes to 30, then 10, and 452 reaches 4. The third run needs 20 of 10, TienNu
        // says there is not enough, and AutoEvent stops and saves itself as off.
        startEvent(2, 1, 2);
        await(() -> !AutoEvent.enabled, 20000);
        GameState gs = GameState.current();
        assertEquals(10, gs.bagSlots[gs.find(450)].quantity);
        assertEquals(4, gs.bagSlots[gs.find(452)].quantity);
        AutoEvent.load();
        assertFalse(AutoEvent.enabled);
    }

    @Test
    public void eventStopsOnOptionMissingFromMenu() {
        // cha 3 names no entry of TienNu's two-entry first menu, so AutoEvent stops and all 50 of
        // template 450 remain.
        startEvent(3, 0, 1);
        await(() -> !AutoEvent.enabled, 5000);
        assertEquals(50, GameState.current().bagSlots[2].quantity);
    }

    @Test
    public void partyFormSwapsFieldsByModeAndSaves() throws Exception {
        // Invite mode shows 7 items. Selecting the mode in code does not notify the listener, so
        // itemStateChanged is called by hand. The form then has 3 items, with the leader field at
        // 2. The member typed before the switch is still saved, trimmed to "BanA".
        AutoParty.mode = AutoParty.MODE_INVITE;
        AutoParty.save();
        AutoParty.openForm();
        await(() -> current() instanceof PartyForm, 2000);
        PartyForm form = (PartyForm) current();
        assertEquals(7, form.size());
        ((TextField) form.get(2)).setString(" BanA ");
        ChoiceGroup mode = (ChoiceGroup) form.get(1);
        mode.setSelectedIndex(1, true);
        form.itemStateChanged(mode);
        assertEquals(3, form.size());
        assertEquals("Trưởng nhóm", form.get(2).getLabel());
        ((TextField) form.get(2)).setString("DoiTruong");
        pressSave(form);
        AutoParty.leader = "";
        AutoParty.load();
        assertEquals(AutoParty.MODE_JOIN, AutoParty.mode);
        assertEquals("DoiTruong", AutoParty.leader);
        assertEquals("BanA", AutoParty.members[0]);
    }

    private static String partyNames() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ChatUi.partyMembers.size(); i++) {
            sb.append(((ChatMessage) ChatUi.partyMembers.elementAt(i)).name).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void partyTickInvitesMembersInTurnThenJoinsLeader() {
        // Blank member names are skipped. The first tick invites BanA, and the player becomes
        // leader, giving 2 entries. After resetTimer the next tick invites BanB. In join mode
        // sendJoin's accepted invite adds the leader and then the player.
        AutoParty.members = new String[]{"BanA", " ", "NhanVat", "BanB", ""};
        AutoParty.leader = "DoiTruong";
        AutoParty.mode = AutoParty.MODE_INVITE;
        AutoParty.enabled = true;
        AutoParty.resetTimer();
        await(() -> ChatUi.partyMembers.size() == 2, 5000);
        AutoParty.resetTimer();
        await(() -> ChatUi.partyMembers.size() == 3, 5000);
        assertEquals("NhanVat BanA BanB", partyNames());

        ChatUi.partyMembers.removeAllElements();
        AutoParty.mode = AutoParty.MODE_JOIN;
        AutoParty.resetTimer();
        await(() -> ChatUi.partyMembers.size() == 2, 5000);
        assertEquals("DoiTruong NhanVat", partyNames());
    }

    @Test
    public void partyAcceptRules() {
        // A status at which tick pauses keeps the game loop from changing the party meanwhile.
        PlayerStatus.statusCode = 111;
        // In join mode an invite is accepted only while enabled, only from the leader matched
        // ignoring case and surrounding spaces, and only while no party exists. A friend's request
        // is accepted even while disabled, but a member's is refused. In invite mode listed
        // members are accepted, and others are refused.
        AutoParty.members = new String[]{"BanA", "", "", "", ""};
        AutoParty.leader = "DoiTruong";
        AutoParty.mode = AutoParty.MODE_JOIN;
        assertFalse(AutoParty.shouldAcceptInvite("DoiTruong"));
        assertTrue(AutoParty.shouldAcceptRequest("BanThan"));
        AutoParty.enabled = true;
        assertTrue(AutoParty.shouldAcceptInvite(" doitruong "));
        assertFalse(AutoParty.shouldAcceptInvite("Khac"));
        assertFalse(AutoParty.shouldAcceptRequest("BanA"));
        ChatUi.partyMembers.addElement(new ChatMessage("Khac"));
        assertFalse(AutoParty.shouldAcceptInvite("DoiTruong"));
        AutoParty.mode = AutoParty.MODE_INVITE;
        assertTrue(AutoParty.shouldAcceptRequest(" bana "));
        assertFalse(AutoParty.shouldAcceptRequest("Khac"));
    }

    @Test
    public void throttledSenderSendsOncePerTenSeconds() throws Exception {
        // Both senders share the static table under the key "Dùng". Of four named uses only two
        // happen, so slot 3 goes from 5 to 3.
        ThrottledSender.resetTable();
        MessageList twice = new MessageList(new String[]{"Bình HP", "Bình HP"});
        new ThrottledSender("Dùng", twice).start();
        new ThrottledSender("Dùng", twice).start();
        Thread.sleep(1000);
        assertEquals(3, slot(3).quantity);

        ThrottledSender.resetTable();
        ThrottledSender sender = new ThrottledSender("Dùng", new MessageList(new String[]{"Bình HP"}));
        sender.run();
        sender.run();
        assertEquals(2, slot(3).quantity);
        // Dating the last send 10001 ms back lets the next run through, so slot 3 goes from 2 to
        // 1.
        ThrottledSender.lastSentTimes.put("Dùng", String.valueOf(System.currentTimeMillis() - 10001L));
        sender.run();
        assertEquals(1, slot(3).quantity);
    }
}
