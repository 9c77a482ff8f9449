package hms.map.ogr;

/**
 * The OGR geometry type codes this package tells apart; any other code maps to Unknown.
 */
enum OgrGeometryType {
    Unknown(0),
    Point(1),
    LineString(2),
    Polygon(3),
    MultiPoint(4),
    MultiLineString(5),
    MultiPolygon(6),
    GeometryCollection(7),
    Point25D(0x80000001),
    LineString25D(0x80000002),
    Polygon25D(0x80000003),
    MultiPoint25D(0x80000004),
    MultiLineString25D(0x80000005),
    MultiPolygon25D(0x80000006),
    GeometryCollection25D(0x80000007);

    private final int code;

    OgrGeometryType(int code) {
        this.code = code;
    }

    static OgrGeometryType fromCode(int code) {
        for (OgrGeometryType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return Unknown;
    }
}
