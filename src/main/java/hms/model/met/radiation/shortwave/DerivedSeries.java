package hms.model.met.radiation.shortwave;

/**
 * Submodel series owned by a GriddedBristowCampbell2, with no behavior beyond ShortwaveSubModel.
 */
public class DerivedSeries extends ShortwaveSubModel {
	
	/**
	 * Create a new series.
	 */
	public DerivedSeries(GriddedBristowCampbellRadiation owner) {
		super(owner);
	}

}
