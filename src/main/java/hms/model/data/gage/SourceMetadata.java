package hms.model.data.gage;

import hec.heclib.dss.DssDataType;

/**
 * The units and the data type stored with a time-series record.
 */
final class SourceMetadata {

    private final String units;
    private final DssDataType dataType;

    SourceMetadata(String units, DssDataType dataType) {
        this.units = units == null ? "" : units;
        this.dataType = dataType;
    }

    /** The units of the record. */
    String getCPart() {
        return units;
    }

    DssDataType getDataType() {
        return dataType;
    }
}
