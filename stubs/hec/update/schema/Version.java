// Stand-in for hec.update.schema.Version (outside library, not served): the version of a build in the update feed.
package hec.update.schema;

public class Version implements Comparable<Version> {
    private final Integer major;
    private final Integer minor;
    private final Integer patch;
    private final Integer betaNumber;

    public Version(Integer major, Integer minor, Integer patch, Integer betaNumber) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.betaNumber = betaNumber;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    /** Null when the version has no patch number. */
    public Integer getPatch() {
        return patch;
    }

    /** Null when the build is not a beta. */
    public Integer getBetaNumber() {
        return betaNumber;
    }

    private static int n(Integer i, int none) {
        return i == null ? none : i;
    }

    @Override
    public int compareTo(Version o) {
        int c = Integer.compare(n(major, 0), n(o.major, 0));
        c = c != 0 ? c : Integer.compare(n(minor, 0), n(o.minor, 0));
        c = c != 0 ? c : Integer.compare(n(patch, 0), n(o.patch, 0));
        return c != 0 ? c : Integer.compare(n(betaNumber, Integer.MAX_VALUE), n(o.betaNumber, Integer.MAX_VALUE));
    }
}
