// Stand-in for hec.heclib.grid.AlbersInfo (outside library, not served): a grid header for an Albers equal-area conic grid, with its projection parameters.
package hec.heclib.grid;

/**
 * Holds Albers equal-area conic settings on top of the grid header and turns them into well-known
 * text. The NAD83 datum code picks the NAD83 geographic block, and any other code picks WGS 84.
 * Units starting with "f" give US survey feet; any other units give metres. copy() returns a
 * field-by-field duplicate.
 */
public class AlbersInfo extends GridInfo {

    private static final long serialVersionUID = 1L;

    private int centralMeridian;
    private int latitudeOfOrigin;
    private float firstParallel;
    private float secondParallel;
    private int falseEasting;
    private int falseNorthing;
    private int datum;
    private String projectionUnits = "";

    public AlbersInfo() {
    }

    public AlbersInfo(AlbersInfo other) {
        super(other);
        centralMeridian = other.centralMeridian;
        latitudeOfOrigin = other.latitudeOfOrigin;
        firstParallel = other.firstParallel;
        secondParallel = other.secondParallel;
        falseEasting = other.falseEasting;
        falseNorthing = other.falseNorthing;
        datum = other.datum;
        projectionUnits = other.projectionUnits;
    }

    @Override
    public GridInfo copy() {
        return new AlbersInfo(this);
    }

    public void setCentralMeridian(int degrees) {
        centralMeridian = degrees;
    }

    public void setLatitudeOfProjectionOrigin(int degrees) {
        latitudeOfOrigin = degrees;
    }

    public void setStandardParallels(float first, float second) {
        firstParallel = first;
        secondParallel = second;
    }

    public void setFalseEastingAndNorthing(int easting, int northing) {
        falseEasting = easting;
        falseNorthing = northing;
    }

    public void setProjectionDatum(int datum) {
        this.datum = datum;
    }

    public void setProjectionUnits(String units) {
        projectionUnits = units == null ? "" : units;
    }

    /** The projection as well-known text, the form GDAL's SpatialReference reads. */
    @Override
    public String getSpatialReferenceSystem() {
        String geographic = datum == NAD83
                ? "GEOGCS[\"NAD83\",DATUM[\"North_American_Datum_1983\",SPHEROID[\"GRS 1980\",6378137,298.257222101]],"
                : "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],";
        String unit = projectionUnits.toLowerCase(java.util.Locale.ROOT).startsWith("f")
                ? "UNIT[\"US survey foot\",0.304800609601219]" : "UNIT[\"metre\",1]";
        return String.format(java.util.Locale.ROOT,
                "PROJCS[\"USA_Contiguous_Albers_Equal_Area_Conic_USGS_version\",%sPRIMEM[\"Greenwich\",0],"
                + "UNIT[\"degree\",0.0174532925199433]],PROJECTION[\"Albers_Conic_Equal_Area\"],"
                + "PARAMETER[\"standard_parallel_1\",%s],PARAMETER[\"standard_parallel_2\",%s],"
                + "PARAMETER[\"latitude_of_center\",%d],PARAMETER[\"longitude_of_center\",%d],"
                + "PARAMETER[\"false_easting\",%d],PARAMETER[\"false_northing\",%d],%s]",
                geographic, firstParallel, secondParallel, latitudeOfOrigin, centralMeridian, falseEasting,
                falseNorthing, unit);
    }
}
