/*
 * The add-on's menu: the four TreoInfo lines, then the entries that open EventForm and PartyForm
 * and the one that toggles AutoDrop. The info lines do nothing when chosen. After a toggle the
 * menu is built anew, so the label and the lines are current.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {
    // Positions of the entries after the four info lines.
    private static final int ITEM_EVENT = 4;
    private static final int ITEM_PARTY = 5;
    private static final int ITEM_DROP = 6;

    private MainMenu() {
        super("Menu", Choice.IMPLICIT, new String[]{
                TreoInfo.yenLine(), TreoInfo.xuLine(), TreoInfo.luongLine(), TreoInfo.bagLine(),
                "Auto Đổi SK", "Auto Party", AutoDrop.menuLabel()}, null);
        setCommandListener(this);
    }

    public static Displayable create() {
        return new MainMenu();
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd != SELECT_COMMAND) return;
        int index = getSelectedIndex();
        if (index == ITEM_EVENT) {
            AutoEvent.openForm();
        } else if (index == ITEM_PARTY) {
            AutoParty.openForm();
        } else if (index == ITEM_DROP) {
            AutoDrop.toggle();
            Display.getDisplay(GameMidlet.instance).setCurrent(create());
        }
    }
}
