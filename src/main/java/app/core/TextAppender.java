/*
 * Appends one element to a StringBuilder. A given formatter takes precedence. Otherwise null
 * becomes the text null, a CharSequence or Character is appended directly, and anything else goes
 * through toString.
 */
package app.core;

import java.io.IOException;

import functions.ValueFormatter;

public abstract class TextAppender {
    public static void appendElement(StringBuilder sb, Object obj, ValueFormatter valueFormatter) throws IOException {
        // When a formatter is given, even a null element is passed to it.
        if (valueFormatter != null) {
            sb.append((CharSequence) valueFormatter.format(obj));
            return;
        }
        if (obj == null) {
            sb.append((CharSequence) "null");
            return;
        }
        if (obj instanceof CharSequence) {
            sb.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            sb.append(((Character) obj).charValue());
        } else {
            sb.append((CharSequence) obj.toString());
        }
    }
}
