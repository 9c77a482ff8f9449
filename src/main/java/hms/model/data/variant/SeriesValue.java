/*
 * Holds a data variant's link settings in five final fields. Each setter and each alias builds a
 * new instance that copies the other four fields, so a chain such as
 * create().setLinked(true).setModel("M") leaves the first value unchanged and yields one with
 * linked true and model M. Equality and hashing cover all five fields, so values with the same
 * settings match whatever chain built them.
 */
package hms.model.data.variant;

import java.util.Objects;

/**
 * The link of a data variant to the results of another model: whether it is linked, the model,
 * the location (element) and parameter there, and the DSS file written. Instances do not change;
 * each setter gives an altered copy. Callers use several names for the same setter.
 */
public final class SeriesValue {

    private final boolean linked;
    private final String model;
    private final String location;
    private final String parameter;
    private final String dssFile;

    /**
     * Null strings become empty strings, which lets equals call String.equals on each field
     * without null checks and makes a null model equal to an empty one.
     */
    private SeriesValue(boolean linked, String model, String location, String parameter, String dssFile) {
        this.linked = linked;
        this.model = model == null ? "" : model;
        this.location = location == null ? "" : location;
        this.parameter = parameter == null ? "" : parameter;
        this.dssFile = dssFile == null ? "" : dssFile;
    }

    /** A value not linked to anything. */
    public static SeriesValue create() {
        // Returns a value that is unlinked with every string empty. The constructor is private, so
        // this method and builder are the ways to start a chain.
        return new SeriesValue(false, "", "", "", "");
    }

    public static SeriesValue builder() {
        return create();
    }

    /**
     * Changing linked keeps the model, location, parameter and file, so turning a link off and on
     * again restores the earlier settings.
     */
    public SeriesValue setLinked(boolean value) {
        return new SeriesValue(value, model, location, parameter, dssFile);
    }

    public SeriesValue setModel(String value) {
        return new SeriesValue(linked, value, location, parameter, dssFile);
    }

    public SeriesValue setLocation(String value) {
        return new SeriesValue(linked, model, value, parameter, dssFile);
    }

    public SeriesValue setParameter(String value) {
        return new SeriesValue(linked, model, location, value, dssFile);
    }

    public SeriesValue setDssFile(String value) {
        return new SeriesValue(linked, model, location, parameter, value);
    }

    /**
     * Each alias below forwards to one of the five setters above and returns that setter's new
     * copy; none of them changes this instance.
     */
    public SeriesValue linked(boolean value) { return setLinked(value); }
    public SeriesValue withLink(boolean value) { return setLinked(value); }
    public SeriesValue setEnabled(boolean value) { return setLinked(value); }

    public SeriesValue model(String value) { return setModel(value); }
    public SeriesValue linkModel(String value) { return setModel(value); }
    public SeriesValue withModel(String value) { return setModel(value); }

    public SeriesValue location(String value) { return setLocation(value); }
    public SeriesValue linkLocation(String value) { return setLocation(value); }
    public SeriesValue withLocation(String value) { return setLocation(value); }
    /**
     * setName changes the location, not the model.
     */
    public SeriesValue setName(String value) { return setLocation(value); }

    public SeriesValue parameter(String value) { return setParameter(value); }
    public SeriesValue linkParameter(String value) { return setParameter(value); }
    public SeriesValue withParameter(String value) { return setParameter(value); }

    public SeriesValue dssFile(String value) { return setDssFile(value); }
    public SeriesValue linkFile(String value) { return setDssFile(value); }
    public SeriesValue withDssFile(String value) { return setDssFile(value); }
    public SeriesValue setDssFileName(String value) { return setDssFile(value); }

    public boolean isLinked() { return linked; }
    public boolean isLink() { return linked; }

    public String getModel() { return model; }
    public String getModelName() { return model; }

    public String getLocation() { return location; }
    public String getLocationName() { return location; }

    public String getParameter() { return parameter; }

    public String getDssFile() { return dssFile; }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SeriesValue)) {
            return false;
        }
        SeriesValue other = (SeriesValue) o;
        // All five fields take part, and hashCode below hashes the same five, so equal values
        // always get equal hash codes.
        return linked == other.linked && model.equals(other.model) && location.equals(other.location)
                && parameter.equals(other.parameter) && dssFile.equals(other.dssFile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(linked, model, location, parameter, dssFile);
    }
}
