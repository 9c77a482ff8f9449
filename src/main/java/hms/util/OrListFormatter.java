package hms.util;

import java.util.Arrays;
import java.util.List;

public class OrListFormatter {

    public static String formatOrList(String... items) {
        return formatList("or", items);
    }

    /**
     * Needs at least one item, since an empty array makes subList(0, -1) throw. With one item the
     * result is just that quoted item, e.g. ""a"".
     */
    private static String formatList(String finalConjunction, String... items) {
        List<String> quotedList = Arrays.stream(items)
            .map(s -> String.format("\"%s\"", s))
            .toList();

        final String SEPARATOR = ", ";

        List<String> prefix = quotedList.subList(0, quotedList.size() - 1);
        String lastItem = quotedList.get(quotedList.size() - 1);
        String prefixStr = String.join(SEPARATOR, prefix);

        // Example: a, b, c gives "a", "b", or "c", keeping a comma before the conjunction.
        return prefix.isEmpty() ? lastItem : prefixStr + SEPARATOR + finalConjunction + " " + lastItem;
    }
}
