/**
 * Groups the digits of a whole number by three with ".", keeping a leading minus. For example,
 * "1234567" gives "1.234.567" and "950" stays "950".
 */
public class NumberFormatter {
    public static String format(String digits) {
        String sign = digits.startsWith("-") ? "-" : "";
        String s = digits.substring(sign.length());
        StringBuffer sb = new StringBuffer(sign);
        for (int i = 0; i < s.length(); i++) {
            // A dot goes before every digit that starts a group of three counted from the right.
            if (i > 0 && (s.length() - i) % 3 == 0) sb.append('.');
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }
}
