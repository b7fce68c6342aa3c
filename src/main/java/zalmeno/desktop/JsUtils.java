package zalmeno.desktop;

/**
 * Escapes text that is put inside a double-quoted JavaScript string literal, so that it arrives in
 * the page unchanged.
 */
public class JsUtils {

    private JsUtils() {
    }

    /**
     * For ids and values: backslashes, quotes, line breaks and the line separators that end a
     * JavaScript string are escaped.
     */
    public static String escapeJs(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * For HTML and script text: as escapeJs, and "</" becomes "<\/", so a "</script>" in the text
     * cannot close a script element that holds the literal.
     */
    public static String escapeJs2(String text) {
        return escapeJs(text).replace("</", "<\\/");
    }
}
