// Stand-in for hec.update.schema.Channel (outside library, not served): a release channel (release, beta) of a product.
package hec.update.schema;

import java.util.List;

public class Channel {
    private final String id;
    private final List<Build> builds;

    public Channel(String id, List<Build> builds) {
        this.id = id;
        this.builds = builds;
    }

    public String getId() {
        return id;
    }

    public List<Build> getBuildList() {
        return builds;
    }

    /** The build with the highest version, or null when there is none. */
    public Build getLatestBuild() {
        Build latest = null;
        for (Build b : builds) {
            if (latest == null || (b.getVersion() != null && (latest.getVersion() == null || b.getVersion().compareTo(latest.getVersion()) > 0))) {
                latest = b;
            }
        }
        return latest;
    }
}
