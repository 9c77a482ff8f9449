// Stand-in for hec.update.schema.Build (outside library, not served): one published build in the update feed.
package hec.update.schema;

import java.util.List;

public class Build {
    private final Version version;
    private final String message;
    private final List<Link> links;

    public Build(Version version, String message, List<Link> links) {
        this.version = version;
        this.message = message;
        this.links = links;
    }

    public Version getVersion() {
        return version;
    }

    public String getMessage() {
        return message;
    }

    /** The link with that name, or null. */
    public Link getButtonByName(String name) {
        for (Link l : links) {
            if (l.getName().equals(name)) {
                return l;
            }
        }
        return null;
    }
}
