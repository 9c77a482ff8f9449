/*
 * Collects the settings for an ElevationTable through chained setters; each setter stores one
 * value and returns the same builder. build passes the builder to the ElevationTable constructor,
 * which reads the package-private fields directly and copies them. Nothing is validated, so an
 * unset setting stays null, or false for writeEightPointTables.
 */
package hms.basin.network;

public class ElevationTableBuilder
{
    /**
     * Id of the basin in the current project whose reaches and reach statistics are read.
     */
    String basinId;
    /**
     * Path given to DatasetReader to load the attribute table features.
     */
    String tablePath;
    /**
     * Shape text written unchanged into every row.
     */
    String shape;
    /**
     * Name of the feature attribute holding the reach name that links each feature to a reach.
     */
    String reachId;
    /**
     * The Manning's n, diameter, width, side slope and left and right overbank Manning's n attribute
     * names of the features, copied as text into each row. A name that is absent gives an empty
     * field.
     */
    String manningsNAttribute;
    String diameterAttribute;
    String widthAttribute;
    String sideSlopeAttribute;
    String leftManningsNAttribute;
    String rightManningsNAttribute;
    /**
     * Defaults to false, in which case no eight-point tables are written.
     */
    boolean writeEightPointTables;
    /**
     * Station and elevation names come in eight pairs and are only read when
     * writeEightPointTables is true. Each value has to be a double.
     */
    String station1Attribute;
    String elevation1Attribute;
    String station2Attribute;
    String elevation2Attribute;
    String station3Attribute;
    String elevation3Attribute;
    String station4Attribute;
    String elevation4Attribute;
    String station5Attribute;
    String elevation5Attribute;
    String station6Attribute;
    String elevation6Attribute;
    String station7Attribute;
    String elevation7Attribute;
    String station8Attribute;
    String elevation8Attribute;

    /**
     * Each setter overwrites any earlier value, so the last call wins.
     */
    public ElevationTableBuilder basinId(String basinId)
    {
        this.basinId = basinId;
        return this;
    }

    public ElevationTableBuilder tablePath(String tablePath)
    {
        this.tablePath = tablePath;
        return this;
    }

    public ElevationTableBuilder shape(String shape)
    {
        this.shape = shape;
        return this;
    }

    public ElevationTableBuilder reachId(String reachId)
    {
        this.reachId = reachId;
        return this;
    }

    public ElevationTableBuilder manningsNAttribute(String manningsNAttribute)
    {
        this.manningsNAttribute = manningsNAttribute;
        return this;
    }

    public ElevationTableBuilder diameterAttribute(String diameterAttribute)
    {
        this.diameterAttribute = diameterAttribute;
        return this;
    }

    public ElevationTableBuilder widthAttribute(String widthAttribute)
    {
        this.widthAttribute = widthAttribute;
        return this;
    }

    public ElevationTableBuilder sideSlopeAttribute(String sideSlopeAttribute)
    {
        this.sideSlopeAttribute = sideSlopeAttribute;
        return this;
    }

    public ElevationTableBuilder leftManningsNAttribute(String leftManningsNAttribute)
    {
        this.leftManningsNAttribute = leftManningsNAttribute;
        return this;
    }

    public ElevationTableBuilder rightManningsNAttribute(String rightManningsNAttribute)
    {
        this.rightManningsNAttribute = rightManningsNAttribute;
        return this;
    }

    /**
     * Turning this on makes the sixteen station and elevation names below matter; they are ignored
     * otherwise.
     */
    public ElevationTableBuilder writeEightPointTables(boolean writeEightPointTables)
    {
        this.writeEightPointTables = writeEightPointTables;
        return this;
    }

    /**
     * The pair number sets the point order in the written table: station1 with elevation1 is the
     * first point, station8 with elevation8 the last.
     */
    public ElevationTableBuilder station1Attribute(String station1Attribute)
    {
        this.station1Attribute = station1Attribute;
        return this;
    }

    public ElevationTableBuilder elevation1Attribute(String elevation1Attribute)
    {
        this.elevation1Attribute = elevation1Attribute;
        return this;
    }

    public ElevationTableBuilder station2Attribute(String station2Attribute)
    {
        this.station2Attribute = station2Attribute;
        return this;
    }

    public ElevationTableBuilder elevation2Attribute(String elevation2Attribute)
    {
        this.elevation2Attribute = elevation2Attribute;
        return this;
    }

    public ElevationTableBuilder station3Attribute(String station3Attribute)
    {
        this.station3Attribute = station3Attribute;
        return this;
    }

    public ElevationTableBuilder elevation3Attribute(String elevation3Attribute)
    {
        this.elevation3Attribute = elevation3Attribute;
        return this;
    }

    public ElevationTableBuilder station4Attribute(String station4Attribute)
    {
        this.station4Attribute = station4Attribute;
        return this;
    }

    public ElevationTableBuilder elevation4Attribute(String elevation4Attribute)
    {
        this.elevation4Attribute = elevation4Attribute;
        return this;
    }

    public ElevationTableBuilder station5Attribute(String station5Attribute)
    {
        this.station5Attribute = station5Attribute;
        return this;
    }

    public ElevationTableBuilder elevation5Attribute(String elevation5Attribute)
    {
        this.elevation5Attribute = elevation5Attribute;
        return this;
    }

    public ElevationTableBuilder station6Attribute(String station6Attribute)
    {
        this.station6Attribute = station6Attribute;
        return this;
    }

    public ElevationTableBuilder elevation6Attribute(String elevation6Attribute)
    {
        this.elevation6Attribute = elevation6Attribute;
        return this;
    }

    public ElevationTableBuilder station7Attribute(String station7Attribute)
    {
        this.station7Attribute = station7Attribute;
        return this;
    }

    public ElevationTableBuilder elevation7Attribute(String elevation7Attribute)
    {
        this.elevation7Attribute = elevation7Attribute;
        return this;
    }

    public ElevationTableBuilder station8Attribute(String station8Attribute)
    {
        this.station8Attribute = station8Attribute;
        return this;
    }

    public ElevationTableBuilder elevation8Attribute(String elevation8Attribute)
    {
        this.elevation8Attribute = elevation8Attribute;
        return this;
    }

    /**
     * The new table copies the current values, so the builder can be changed and built again
     * without affecting tables already built.
     */
    public ElevationTable build()
    {
        return new ElevationTable(this);
    }
}
