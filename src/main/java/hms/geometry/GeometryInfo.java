package hms.geometry;

import hec.heclib.util.HecDouble;

/**
 * Holds named geometry information: kind, name, version, path and value.
 */
public class GeometryInfo {

    /**
     * Zero until set; the constructor assigns it directly, while every other field goes through
     * its setter.
     */
    private int kind;

	private String name;
    
    private String version;

    private String path;

    private HecDouble value;

    public GeometryInfo() {
    	kind = 0;
    	// Text fields start as empty strings and value as a fresh HecDouble, so a new instance
    	// returns no null from the getters shown.
    	setName("");
        setVersion("");
        setPath("");
        setValue(new HecDouble());
    }

    /**
     * Getter for kind.
     */
    public int getKind() { return this.kind; }

    /**
     * Getter for name.
     */
    public String getName() { return this.name; }
    
    /**
     * Getter for version.
     */
    public String getVersion() { return this.version; }

    /**
     * Setter for kind.
     */
    public void setKind(int kind) { this.kind = kind; }

    /**
     * Setter for name.
     */
    public void setName(String name) { this.name = name; }
    
    /**
     * Setter for version.
     * @param version
     */
    public void setVersion(String version) { this.version = version; }
    
    /**
     * Setter for path.
     * @param path
     */
    public void setPath(String path) { this.path = path; }

    /**
     * Setter for value.
     * @param value
     */
    public void setValue(HecDouble value) { this.value = value; }
}
