// Stand-in for wcds.hfp.model.HfpAlternativeDataContainer (outside library, not served): a forecast alternative as passed to the forecast host.
package wcds.hfp.model;

public class HfpAlternativeDataContainer {
    private String name;
    private String description;
    private String basinModelName;
    private String lossZoneConfigName;
    private String transformZoneConfigName;
    private String baseflowZoneConfigName;
    private int computationTimeStep;
    private long lastModifiedTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBasinModelName(String name) {
        basinModelName = name;
    }

    public void setLossZoneConfigName(String name) {
        lossZoneConfigName = name;
    }

    public void setTransformZoneConfigName(String name) {
        transformZoneConfigName = name;
    }

    public void setBaseflowZoneConfigName(String name) {
        baseflowZoneConfigName = name;
    }

    /** Minutes. */
    public void setComputationTimeStep(int minutes) {
        computationTimeStep = minutes;
    }

    /** Milliseconds since 1970. */
    public void setLastModifiedTime(long millis) {
        lastModifiedTime = millis;
    }
}
