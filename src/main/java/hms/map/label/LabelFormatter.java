package hms.map.label;

/**
 * Turns an element name into the text of its map label.
 */
public final class LabelFormatter {

    private LabelFormatter() {
    }

    /**
     * A null name gives an empty label; surrounding blanks are dropped.
     */
    public static String format(String name) {
        return name == null ? "" : name.trim();
    }
}
