/*
 * Splits a DSS pathname into six slash-separated parts, keeps them in a private array that no
 * method changes, and rebuilds the text on demand. parse fills the parts, the with methods copy
 * the array and replace one slot, and equals and hashCode both work on the rebuilt text without
 * regard to case, so they agree.
 */
package hms.load.migrate;

import java.util.Arrays;

/**
 * A DSS pathname split into its six parts, "/A/B/C/D/E/F/". Instances do not change; the with
 * methods give a copy with one part replaced. Equal parts (case ignored) give equal paths.
 */
public final class DssPath {

    private final String[] parts;

    private DssPath(String[] parts) {
        this.parts = parts;
    }

    /** The parts of the pathname; missing parts are empty. */
    public static DssPath parse(String pathname) {
        String[] parts = new String[6];
        // Parts that the pathname does not reach stay empty rather than null, so the getters and
        // toString never meet a null.
        Arrays.fill(parts, "");
        if (pathname != null) {
            String p = pathname.trim();
            if (p.startsWith("/")) {
                p = p.substring(1);
            }
            // The limit of -1 keeps trailing empty fields, so "A/B/C/D/E/F/" splits into seven
            // fields whose empty last one the loop ignores, while "A/B" fills only the first two
            // parts.
            String[] split = p.split("/", -1);
            for (int i = 0; i < 6 && i < split.length; i++) {
                parts[i] = split[i];
            }
        }
        return new DssPath(parts);
    }

    private DssPath with(int index, String value) {
        // Cloning leaves the receiver's parts untouched, which keeps every instance unchanged.
        String[] copy = parts.clone();
        copy[index] = (value == null) ? "" : value;
        return new DssPath(copy);
    }

    public DssPath withAPart(String value) { return with(0, value); }
    public DssPath withBPart(String value) { return with(1, value); }
    public DssPath withCPart(String value) { return with(2, value); }
    public DssPath withDPart(String value) { return with(3, value); }
    public DssPath withEPart(String value) { return with(4, value); }
    public DssPath withFPart(String value) { return with(5, value); }

    public String getAPart() { return parts[0]; }
    public String getBPart() { return parts[1]; }
    public String getCPart() { return parts[2]; }
    public String getDPart() { return parts[3]; }
    public String getEPart() { return parts[4]; }
    public String getFPart() { return parts[5]; }

    @Override
    public String toString() {
        return "/" + String.join("/", parts) + "/";
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof DssPath) && toString().equalsIgnoreCase(o.toString());
    }

    @Override
    public int hashCode() {
        // Upper-casing before hashing keeps equal paths such as "/a/b/c/d/e/f/" and
        // "/A/B/C/D/E/F/" on the same hash.
        return toString().toUpperCase().hashCode();
    }
}
