package hms.model.met.gridded;

import hec.heclib.dss.DssDataType;

import hms.model.data.DataUtil;

/**
 * Definition of precipitation types.
 * <p>
 * This enumeration doesn't allow for storage of values.
 * Instead, the getter methods should be used to get the desired name/value from the literals
 */
public enum PrecipType {
    /**
     * Each type pairs its internal name with the DSS data type and the parameter name used for
     * records.
     */
    CUMULATIVE_PRECIP ("Cumulative Precipitation", DssDataType.INST_CUM, DataUtil.getPrecipCum()),
    INCREMENTAL_PRECIP("Incremental Precipitation", DssDataType.PER_CUM, DataUtil.getPrecipInc()),
    /**
     * The only type with no parameter name and the INVAL data type.
     */
    UNSPECIFIED_PRECIP("Unspecified Precipitation", DssDataType.INVAL, ""),

    ;

    private String _internalName;
    private DssDataType _dataType;
    private String _parameterName;

    PrecipType(String internalName, DssDataType dataType, String s) {
        _internalName = internalName;
        _dataType = dataType;
        _parameterName = s;
    }

    @Override
    public String toString() {
        return _internalName;
    }

    public DssDataType getDataType() {
        return _dataType;
    }

    public String getParameterName() {
        return _parameterName;
    }

}
