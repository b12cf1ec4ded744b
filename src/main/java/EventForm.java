/*
 * Builds a settings screen for AutoEvent with an on/off choice, five menu-level fields and a
 * quantity field, each filled from AutoEvent's static values when the screen is built. The save
 * command parses and range-checks every field, copies the values into AutoEvent, calls save() and
 * resetTimer(), and then shows the screen MainMenu.create() returns. A failed check shows an error
 * alert and stays on this form. Any other command goes straight to that menu.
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
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class EventForm extends Form implements CommandListener {
    private final ChoiceGroup cgEnable;
    private final TextField tfCha;
    private final TextField tfCon;
    private final TextField tfChau;
    private final TextField tfCap4;
    private final TextField tfCap5;
    private final TextField tfQty;
    private final Command cmdSave;

    public EventForm() {
        super("Auto Đổi SK");

        // load() runs before any field is built, so each field starts with the stored value rather
        // than a default.
        AutoEvent.load();

        cgEnable = new ChoiceGroup("Auto Đổi SK", Choice.EXCLUSIVE,
                new String[]{"Bật", "Tắt"}, null);
        append(cgEnable);

        // A maximum size of 2 allows at most two characters, which fits the 1 to 99 and 0 to 99
        // checks in commandAction.
        tfCha = new TextField("Cha (mục menu cấp 1)",
                String.valueOf(AutoEvent.cha), 2, TextField.NUMERIC);
        append(tfCha);

        tfCon = new TextField("Con (mục menu cấp 2, 0 = không có)",
                String.valueOf(AutoEvent.con), 2, TextField.NUMERIC);
        append(tfCon);

        tfChau = new TextField("Cháu (mục menu cấp 3, 0 = không có)",
                String.valueOf(AutoEvent.chau), 2, TextField.NUMERIC);
        append(tfChau);

        tfCap4 = new TextField("Cấp 4 (mục menu cấp 4, 0 = không có)",
                String.valueOf(AutoEvent.cap4), 2, TextField.NUMERIC);
        append(tfCap4);

        tfCap5 = new TextField("Cấp 5 (mục menu cấp 5, 0 = không có)",
                String.valueOf(AutoEvent.cap5), 2, TextField.NUMERIC);
        append(tfCap5);

        // Four characters would allow up to 9999, so the 1000 ceiling is enforced only by the
        // check in commandAction.
        tfQty = new TextField("Số lượng (1-1000)",
                String.valueOf(AutoEvent.qty), 4, TextField.NUMERIC);
        append(tfQty);

        append(new StringItem(null, "Chỉ chạy ở map trường (1, 27, 72). Cha/Con/Cháu/Cấp 4/Cấp 5 là thứ tự mục menu của Tiên Nữ, đếm từ 1. Ví dụ đổi hoa 20/10: Cha=2 Con=3 là Bó Hoa Hồng Xanh, Cha=1 là Đổi Hoa Hồng Xanh (không có Con)."));

        // Index 0 is the "on" entry, the same mapping commandAction uses when it reads the choice
        // back.
        cgEnable.setSelectedIndex(AutoEvent.enabled ? 0 : 1, true);

        cmdSave = new Command("Lưu", Command.OK, 0);
        addCommand(cmdSave);
        addCommand(new Command("Thoát", Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * A null or blank field gives def, and text that Integer.parseInt rejects gives -1. For
     * example, "abc" in the quantity field gives -1, which fails the 1 to 1000 check.
     */
    private int parse(TextField f, int def) {
        try {
            String s = f.getString();
            if (s == null) return def;
            s = s.trim();
            if (s.length() == 0) return def;
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private void showError(String msg) {
        // Passing this as the next displayable returns the user to the form after the alert, with
        // the typed values kept.
        Display.getDisplay(GameMidlet.instance).setCurrent(
                new Alert("Lỗi", msg, null, AlertType.ERROR), this);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == cmdSave) {
            // Cha and quantity default to -1, so leaving them blank fails validation. Blank lower
            // levels become 0, meaning no item at that level.
            int cha = parse(tfCha, -1);
            int con = parse(tfCon, 0);
            int chau = parse(tfChau, 0);
            int cap4 = parse(tfCap4, 0);
            int cap5 = parse(tfCap5, 0);
            int qty = parse(tfQty, -1);

            // Checks run in order and stop at the first failure, so only one error is shown at a
            // time.
            if (cha < 1 || cha > 99) {
                showError("Cha phải là số từ 1 đến 99.");
                return;
            }
            if (con < 0 || con > 99 || chau < 0 || chau > 99
                    || cap4 < 0 || cap4 > 99 || cap5 < 0 || cap5 > 99) {
                showError("Con/Cháu/Cấp 4/Cấp 5 phải là số từ 0 đến 99 (0 = không có).");
                return;
            }
            if (qty < 1 || qty > 1000) {
                showError("Số lượng phải từ 1 đến 1000.");
                return;
            }
            // Every AutoEvent field is assigned before save() is called, and resetTimer() runs
            // only after save() returns.
            try {
                AutoEvent.enabled = cgEnable.getSelectedIndex() == 0;
                AutoEvent.cha = cha;
                AutoEvent.con = con;
                AutoEvent.chau = chau;
                AutoEvent.cap4 = cap4;
                AutoEvent.cap5 = cap5;
                AutoEvent.qty = qty;
                AutoEvent.save();
                AutoEvent.resetTimer();
                Notifier.show("Lưu cài đặt thành công");
            } catch (Exception e) {
                // This alert has no next displayable, and the return skips the menu switch below,
                // so the user stays on this screen.
                Display.getDisplay(GameMidlet.instance).setCurrent(
                        new Alert("Lỗi", "Có lỗi xảy ra. Hãy xem lại cài đặt!", null, AlertType.ERROR));
                return;
            }
        }
        // Reached after a successful save and after any other command, such as the exit command.
        Display.getDisplay(GameMidlet.instance).setCurrent(MainMenu.create());
    }
}
