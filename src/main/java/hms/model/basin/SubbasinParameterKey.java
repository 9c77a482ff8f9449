package hms.model.basin;

import hms.model.Descriptor;

/**
 * One parameter of one subbasin, used as a map key: keys with the same subbasin and parameter are
 * equal.
 */
public record SubbasinParameterKey(Subbasin subbasin, Descriptor parameter) {

    public static SubbasinParameterKey of(Subbasin subbasin, Descriptor parameter) {
        return new SubbasinParameterKey(subbasin, parameter);
    }
}
