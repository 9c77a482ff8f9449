// Stand-in for hec.heclib.dss.DSSPathname (outside library, not served): the six parts /A/B/C/D/E/F/ of a DSS record name, read from and written to the slash form, plus the interval text of the E part.
package hec.heclib.dss;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DSSPathname {

    private final String[] parts = {"", "", "", "", "", ""};
    private boolean set;
    private boolean dirty;

    public DSSPathname() {
    }

    public DSSPathname(String pathname) {
        setPathname(pathname);
    }

    /** Splits "/A/B/C/D/E/F/" into its six parts (missing parts are blank). */
    public static Vector<String> parseDssPath(String pathname) {
        Vector<String> v = new Vector<>();
        String p = pathname == null ? "" : pathname.trim();
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        String[] s = p.split("/", -1);
        for (int i = 0; i < 6; i++) {
            v.add(i < s.length ? s[i] : "");
        }
        return v;
    }

    /** Sets all parts from a pathname; returns 0, or -1 when it does not have six parts. */
    public int setPathname(String pathname) {
        if (pathname == null) {
            return -1;
        }
        String p = pathname.trim();
        int slashes = 0;
        for (int i = 0; i < p.length(); i++) {
            if (p.charAt(i) == '/') {
                slashes++;
            }
        }
        Vector<String> v = parseDssPath(p);
        for (int i = 0; i < 6; i++) {
            parts[i] = v.get(i);
        }
        set = true;
        dirty = true;
        return slashes == 7 ? 0 : -1;
    }

    /** Sets the parts given as A=... to F=... (each up to the next such tag) onto this pathname, or all parts from a slash form. */
    public void setPathnameParts(String pathname) {
        Matcher tag = Pattern.compile("(?:^|\\s)([A-Fa-f])=(.*?)(?=\\s+[A-Fa-f]=|$)").matcher(pathname == null ? "" : pathname);
        if (!tag.find()) {
            setPathname(pathname);
            return;
        }
        do {
            setPart(Character.toUpperCase(tag.group(1).charAt(0)) - 'A', tag.group(2).trim());
        } while (tag.find());
    }

    public String pathname() {
        return "/" + String.join("/", parts) + "/";
    }

    public String getPathname() {
        return pathname();
    }

    @Override
    public String toString() {
        return pathname();
    }

    public boolean hasBeenSet() {
        return set;
    }

    public boolean dirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    private void setPart(int i, String value) {
        parts[i] = value == null ? "" : value;
        set = true;
        dirty = true;
    }

    public void setAPart(String s) {
        setPart(0, s);
    }

    public void setBPart(String s) {
        setPart(1, s);
    }

    public void setCPart(String s) {
        setPart(2, s);
    }

    public void setDPart(String s) {
        setPart(3, s);
    }

    public void setEPart(String s) {
        setPart(4, s);
    }

    public void setFPart(String s) {
        setPart(5, s);
    }

    public String aPart() {
        return parts[0];
    }

    public String bPart() {
        return parts[1];
    }

    public String cPart() {
        return parts[2];
    }

    public String dPart() {
        return parts[3];
    }

    public String ePart() {
        return parts[4];
    }

    public String fPart() {
        return parts[5];
    }

    public String getEPart() {
        return parts[4];
    }

    /** Sets the collection sequence ("C:000001|" at the front of the F part); null removes it. */
    public void setCollectionSequence(String sequence) {
        String f = parts[5];
        if (f.startsWith("C:") && f.indexOf('|') > 0) {
            f = f.substring(f.indexOf('|') + 1);
        }
        setPart(5, sequence == null || sequence.isEmpty() ? f : "C:" + sequence + "|" + f);
    }

    /**
     * Interval in seconds of a time-series E part (0 for irregular, -1 unknown); blockSize[0] gets the
     * record block length: 1 day, 2 month, 3 year, 4 decade, 5 century.
     */
    public static int getTSIntervalSeconds(String ePart, int[] blockSize) {
        int minutes = Intervals.minutes(ePart);
        int block = Intervals.blockCode(ePart);
        if (blockSize != null && blockSize.length > 0) {
            blockSize[0] = block;
        }
        return minutes < 0 ? -1 : minutes * 60;
    }
}
