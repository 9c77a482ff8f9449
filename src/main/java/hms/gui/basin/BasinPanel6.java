package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

/**
 * The baseflow tab of a subbasin with the monthly constant method: MonthlyBaseflowPanel.
 */
public class BasinPanel6 extends MonthlyBaseflowPanel {

	public BasinPanel6(Subbasin subbasin, BasinModel2 model) {
		super(subbasin, model);
	}
}
