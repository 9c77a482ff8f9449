package hms.model.basin.hydraulics;

/**
 *	OrificeParameterListener is for receiving orifice parameter changes.
 */
public class OrificeParameterListener extends StructureObserver {
	/**
	 * Default constructor
	 * @param pElement: The channel element object
	 */
	public OrificeParameterListener(ChannelElement pElement) {
		super(pElement);
	}

	/**
	 * Every setter does nothing by default. Subclasses override only the parameters they follow.
	 */
	public void setInvertElev(hms.ParameterValue value) {
	}

	public void setWidth(hms.ParameterValue value) {
	}

	public void setGateCoefficient(hms.ParameterValue value) {
	}

	public void setOrificeCoefficient(hms.ParameterValue value) {
	}

	public void setWeirCoefficient(hms.ParameterValue value) {
	}
}
