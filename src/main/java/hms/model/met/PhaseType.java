package hms.model.met;

/**
 * The surface that saturation vapor pressure is taken over: liquid water or ice and snow.
 */
public enum PhaseType
{
	WATER,
	ICE_SNOW
}
