/*
 * Escapes the five XML special characters so any text can go into element content or a quoted
 * attribute value; null gives an empty string.
 */
package lanmelia.ignrando.Utils;

public class XML {

    public static String Escape(String s) {
        if (s == null)
            return "";
        // The builder is sized for text with nothing to escape and grows as entities are added, so
        // "a<b" becomes "a&lt;b".
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // Each character is looked at once, so text that already holds an entity is
                // escaped again: "&amp;" becomes "&amp;amp;".
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
