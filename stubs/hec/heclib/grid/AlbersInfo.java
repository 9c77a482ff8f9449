// Stand-in for hec.heclib.grid.AlbersInfo (outside library, not served): a grid header for an Albers equal-area conic grid, with its projection parameters.
package hec.heclib.grid;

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

    /** The projection as a PROJ string. */
    @Override
    public String getSpatialReferenceSystem() {
        return String.format(java.util.Locale.ROOT,
                "+proj=aea +lat_1=%s +lat_2=%s +lat_0=%d +lon_0=%d +x_0=%d +y_0=%d +datum=%s +units=%s +no_defs",
                firstParallel, secondParallel, latitudeOfOrigin, centralMeridian, falseEasting, falseNorthing,
                datum == NAD83 ? "NAD83" : "WGS84", projectionUnits.isEmpty() ? "m" : projectionUnits);
    }
}
