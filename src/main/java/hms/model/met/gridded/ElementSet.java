package hms.model.met.gridded;

import hms.ParameterValue;

/**
 * The storm description a HypotheticalStorm can be built from: its SCS storm type and storm depth.
 */
public interface ElementSet {

    ScsStormType getScsStormType();

    ParameterValue getStormDepth();
}
