/*
 * Collects the LongestFlowpath source for a FlowpathFactory; nothing is checked before build.
 */
package hms.basin.morphometry;

public class FlowpathFactoryBuilder {
    LongestFlowpath source;

    public FlowpathFactoryBuilder setSource(LongestFlowpath source) {
        this.source = source;
        return this;
    }

    public FlowpathFactory build() {
        return new FlowpathFactory(this);
    }
}
