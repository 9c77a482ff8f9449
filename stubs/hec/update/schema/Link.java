// Stand-in for hec.update.schema.Link (outside library, not served): a named link (download, release notes) of a build.
package hec.update.schema;

public class Link {
    private final String name;
    private final String url;

    public Link(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
