package app.util;

/** Array look-up for the report's category lists. */
public class ItemMatcher {

    public static boolean contains(String[] values, String value) {
        if (values == null || value == null) {
            return false;
        }
        for (String candidate : values) {
            if (value.equals(candidate)) {
                return true;
            }
        }
        return false;
    }
}
