package hms.model.basin.transform;

/**
 * An overland plane of a kinematic wave transform, as set from HEC-1 records: lengths and
 * steps are given as text in the basin's units.
 */
public interface NaPlane {

	int setLength(String text);

	int setRoughness(String text);

	int setSlope(String text);

	/** The length of a distance step; the plane is divided into steps of about this length. */
	int setDistanceStep(String text);

	/** The longest routing time step, in minutes. */
	int setTimeStep(String text);
}
