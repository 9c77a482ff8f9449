package hms.map.ogr;

import org.gdal.ogr.ogrConstants;

/**
 * OGR attribute field types, named after the OFT codes GDAL returns from GetFieldType.
 */
enum FieldType {
    Integer(ogrConstants.OFTInteger),
    IntegerList(ogrConstants.OFTIntegerList),
    Real(ogrConstants.OFTReal),
    RealList(ogrConstants.OFTRealList),
    String(ogrConstants.OFTString),
    StringList(ogrConstants.OFTStringList),
    WideString(ogrConstants.OFTWideString),
    WideStringList(ogrConstants.OFTWideStringList),
    Binary(ogrConstants.OFTBinary),
    Date(ogrConstants.OFTDate),
    Time(ogrConstants.OFTTime),
    DateTime(ogrConstants.OFTDateTime),
    Long(ogrConstants.OFTInteger64),
    LongList(ogrConstants.OFTInteger64List),
    Unknown(-1);

    private final int code;

    FieldType(int code) {
        this.code = code;
    }

    /**
     * The type for an OGR field type code; codes GDAL adds later give Unknown.
     */
    static FieldType fromCode(int code) {
        for (FieldType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return Unknown;
    }
}
