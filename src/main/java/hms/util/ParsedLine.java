/*
 * Splits one text line into a key and a value at its first colon, normalizing the key, and lets
 * readers claim each line's value at most once through the used flag.
 */
package hms.util;

import java.util.List;

/**
 * A parsed line is one that contains a key-value pair from legacy non-JSON resources,
 * such as geo files, met files and control spec files.
 *
 */
public class ParsedLine {
    public String key;
    public String value;
    public boolean used;
    /** Set by readers that handle a line themselves, apart from claimValue's used flag. */
    public boolean processed;
    private static final List<String> commentPrefixes = List.of("*", "#");

    private ParsedLine(String newKey, String newValue) {
        this.key = newKey;
        this.value = newValue;
        used = false;
    }

    public static ParsedLine create(String key, String value) {
        return new ParsedLine(key, value);
    }

    public static ParsedLine of(String key, String value) {
        return create(key, value);
    }

    public static ParsedLine parse(String line, boolean keepCase, boolean isFileOrPath) {
        // Comment lines (starting with * or # after trimming) and lines without a colon become an
        // empty key and value, not null.
        if (!isDataLine(line)) return new ParsedLine("", "");

        // isDataLine has confirmed a colon, so the index is never -1; any later colons stay in the
        // value, e.g. "Path: C:\x" gives value "C:\x".
        int delimiterIndex = line.indexOf(':');
        String key = line.substring(0, delimiterIndex);
        String value = line.substring(delimiterIndex + 1);

        // remove whitespace, set case
        key = normalizeKey(key, keepCase, isFileOrPath);
        value = value.trim();

        return new ParsedLine(key, value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isUsed() {
        return used;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String claimValue(String targetKey) {
        String result = null;
        // Keys match ignoring case, and only a non-empty value is handed out; a second call for
        // the same key returns null.
        if (!used && key != null && key.equalsIgnoreCase(targetKey) && value != null && !value.isEmpty()) {
            setUsed(true);
            result = value;
        }
        return result;
    }

    private static String normalizeKey(String key, boolean keepCase, boolean isFileOrPath) {
        // Inner whitespace goes too, so "Start Date" becomes "StartDate", then "startdate" unless
        // keepCase is set.
        key = key.replaceAll("\\s", ""); // remove all whitespace

        if (!keepCase) key = key.toLowerCase();

        if (isFileOrPath) {
            key = FileUtil.normalizePath(key);
        }

        return key;
    }

    private static boolean isDataLine(String line) {
        String stripLeading = line.trim();

        boolean hasCommentPrefix = commentPrefixes.stream().anyMatch(stripLeading::startsWith);
        boolean hasDelimiter = line.contains(":");

        return !hasCommentPrefix && hasDelimiter;
    }
}
