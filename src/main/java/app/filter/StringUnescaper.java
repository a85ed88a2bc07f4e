package app.filter;

public class StringUnescaper {

    /**
     * <p>Unescapes any Java literals found in the <code>String</code>.
     * For example, it will turn a sequence of <code>'\'</code> and
     * <code>'n'</code> into a newline character, unless the <code>'\'</code>
     * is preceded by another <code>'\'</code>.</p>
     *
     * @param str the <code>String</code> to unescape, may be null
     * @return a new unescaped <code>String</code>, <code>null</code> if null string input
     */
    public static String unescapeJava(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            if (ch != '\\') {
                out.append(ch);
                continue;
            }

            // A backslash at the end of the string is read as an escaped backslash, so it is kept
            // as one backslash.
            char next = i == (str.length() - 1) ? '\\' : str.charAt(i + 1);
            // Reads up to three octal digits. For example, "\101" becomes 65, which is 'A'.
            if (next >= '0' && next <= '7') {
                String code = "" + next;
                i++;
                if (i < str.length() - 1 && str.charAt(i + 1) >= '0'
                        && str.charAt(i + 1) <= '7') {
                    code += str.charAt(i + 1);
                    i++;
                    if (i < str.length() - 1 && str.charAt(i + 1) >= '0'
                            && str.charAt(i + 1) <= '7') {
                        code += str.charAt(i + 1);
                        i++;
                    }
                }
                // After this, i rests on the last digit, and the loop increment moves past it.
                out.append((char) Integer.parseInt(code, 8));
                continue;
            }

            // Any other escaped character is dropped and the backslash is kept
            switch (next) {
                case '"':
                    ch = '\"';
                    break;
                case '\'':
                    ch = '\'';
                    break;
                case 'b':
                    ch = '\b';
                    break;
                case 'f':
                    ch = '\f';
                    break;
                case 'n':
                    ch = '\n';
                    break;
                case 'r':
                    ch = '\r';
                    break;
                case 't':
                    ch = '\t';
                    break;
                case '\\':
                    ch = '\\';
                    break;
                case 'u':
                    if (i < str.length() - 5 && str.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                        out.append(Character.toChars(Integer.parseInt("" + str.charAt(i + 2) + str.charAt(i + 3)
                                + str.charAt(i + 4) + str.charAt(i + 5), 16)));
                        i += 5;
                        continue;
                    }
                    ch = 'u';
                    break;
            }
            out.append(ch);
            // Skips the escaped character, which was consumed with the backslash.
            i++;
        }
        return out.toString();
    }

}
