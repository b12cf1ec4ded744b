/*
 * Builds the party settings screen for AutoParty: an on/off choice, a mode choice, and either five
 * member-name fields or one leader field depending on the mode. The item state listener swaps
 * those fields whenever the mode changes. The save command copies every field, shown or hidden,
 * into AutoParty's static fields, calls save() and resetTimer(), and then shows the main menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class PartyForm extends Form implements CommandListener, ItemStateListener {
    private final ChoiceGroup cgEnable;
    private final ChoiceGroup cgMode;
    /**
     * Five slots match the loop bounds below, and the constructor reads AutoParty.members[0]
     * through [4].
     */
    private final TextField[] tfMembers = new TextField[5];
    private final TextField tfLeader;
    private final Command cmdSave;

    public PartyForm() {
        super("Cài đặt nhóm");

        AutoParty.load();

        cgEnable = new ChoiceGroup("PT theo ds dưới(thành viên thì ko cần điền)",
                Choice.EXCLUSIVE, new String[]{"Bật", "Tắt"}, null);
        append(cgEnable);

        cgMode = new ChoiceGroup("Auto Party", Choice.EXCLUSIVE,
                new String[]{"Mời thành viên", "Xin vào nhóm"}, null);
        append(cgMode);

        // All text fields are created once, so text typed into a hidden field survives switching
        // the mode back and forth.
        for (int i = 0; i < 5; i++) {
            tfMembers[i] = new TextField("Thành viên " + (i + 1),
                    AutoParty.members[i], 32, TextField.ANY);
        }
        tfLeader = new TextField("Trưởng nhóm", AutoParty.leader, 32, TextField.ANY);

        cgEnable.setSelectedIndex(AutoParty.enabled ? 0 : 1, true);
        // The stored mode is used directly as a choice index, so it must be 0 or 1.
        cgMode.setSelectedIndex(AutoParty.mode, true);

        // This runs after the mode selection is set, so the fields that match the stored mode
        // appear on first display.
        refreshFields();

        cmdSave = new Command("Lưu", Command.OK, 0);
        addCommand(cmdSave);
        addCommand(new Command("Thoát", Command.BACK, 1));
        setCommandListener(this);
        setItemStateListener(this);
    }

    private void refreshFields() {
        // Items 0 and 1 are the two choice groups, so repeatedly deleting index 2 removes
        // everything appended after them.
        while (size() > 2) {
            delete(2);
        }
        if (cgMode.getSelectedIndex() == 0) {
            for (int i = 0; i < 5; i++) {
                append(tfMembers[i]);
            }
        } else {
            append(tfLeader);
        }
    }

    public void itemStateChanged(Item item) {
        if (item == cgMode) {
            refreshFields();
        }
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == cmdSave) {
            try {
                AutoParty.enabled = cgEnable.getSelectedIndex() == 0;
                AutoParty.mode = cgMode.getSelectedIndex();
                // Members and leader are both saved whatever the mode. A null value becomes an
                // empty string, and other values are trimmed.
                for (int i = 0; i < 5; i++) {
                    String s = tfMembers[i].getString();
                    AutoParty.members[i] = s == null ? "" : s.trim();
                }
                String leader = tfLeader.getString();
                AutoParty.leader = leader == null ? "" : leader.trim();

                AutoParty.save();
                AutoParty.resetTimer();
                Notifier.show("Lưu cài đặt thành công");
            } catch (Exception e) {
                Display.getDisplay(GameMidlet.instance).setCurrent(
                        new Alert("Lỗi", "Có lỗi xảy ra. Hãy xem lại cài đặt!", null, AlertType.ERROR));
                return;
            }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(MainMenu.create());
    }
}
