/*
 * Listens to one subbasin and, when its discretization changes to a structured one, pushes the new
 * file path, projection and cell size into the grid settings panel. Other discretization types are
 * ignored, leaving the panel as it was.
 */
package hms.gui.basin;

import hms.gui.choice.UtmZoneBox;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.StructuredDiscretization;

class GridSettingsListener extends BasinListenerAdapter2 {
	final GridSettingsPanel panel;

	GridSettingsListener(final GridSettingsPanel panel_,
			final Subbasin subbasin_) {
		super(subbasin_);
		this.panel = panel_;
	}

	@Override
	public void schematicChanged(final Discretization discretization_) {
		if (discretization_ instanceof StructuredDiscretization) {
			StructuredDiscretization sgd = (StructuredDiscretization) discretization_;
			panel.fileField.resetText(discretization_.getPath());
			String projection = UtmZoneBox.toZoneName(sgd.getProjection());
			panel.projectionCombo.selectItem(projection);
			// The cell size is truncated to an int before display, e.g. 30.9 shows as 30.
			String cellSize = Integer.toString((int) sgd.getCellSize());
			panel.cellSizeCombo.setOriginalValue(cellSize);
			panel.cellSizeCombo.setSelectedItem(cellSize);
		}
	}
}
