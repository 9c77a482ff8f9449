package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.basin.ChannelShape;

/**
 * A channel of a kinematic wave transform, as set from HEC-1 records: values are given as text
 * in the basin's units.
 */
public interface NaChannel {

	ParameterValue getLength();

	int setLength(String text);

	ParameterValue getSlope();

	int setSlope(String text);

	ParameterValue getRoughness();

	int setRoughness(String text);

	ParameterValue getBottomWidth();

	int setBottomWidth(String text);

	int setBottomWidthValue(HecDouble value);

	ParameterValue getSideSlope();

	int setSideSlope(String text);

	int setSideSlopeValue(HecDouble value);

	ChannelShape getShape();

	void setShape(ChannelShape shape);

	/** The length of a distance step; the channel is divided into steps of about this length. */
	ParameterValue getDistanceStep();

	int setDistanceStep(String text);

	/** The longest routing time step, in minutes. */
	int setTimeStep(String text);
}
