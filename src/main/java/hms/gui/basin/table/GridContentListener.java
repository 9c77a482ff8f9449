/*
 * Relays loss events for one gridded Green-Ampt loss to the table model. Each of the six type
 * events refreshes the cell values of one parameter. Each of the six grid-name events first passes
 * the new name to updateEntry and then refreshes that parameter's cells.
 */
package hms.gui.basin.table;

import hms.model.basin.GridType;
import hms.model.basin.loss.BasinLossAdapter;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GriddedGreenAmptLoss;

class GridContentListener extends BasinLossAdapter {

	// These are equivalent
	final GriddedGreenAmptLoss element;
	/**
	 * The table that receives every refresh; this listener is stored in its gridListeners and
	 * detached along with its items.
	 */
	final GreenAmptTableModel2 table;
	
	GridContentListener(GreenAmptTableModel2 tableModel, GriddedGreenAmptLoss parent, GriddedGreenAmptLoss initialLoss) {
		super(parent);
		table = tableModel;
		element = initialLoss;
	}
	
	/**
	 * Type events map by position: cleared to initial content, renamed to saturated content,
	 * validated to moisture deficit, added to suction, removed to conductivity, loaded to percent
	 * impervious.
	 */
	@Override
	public void onCurveNumberTypeCleared(GridType gridType) {
		table.updateCellValues(element, GreenAmptParameter.INITIAL_CONTENT);
	}

	@Override
	public void onCurveNumberTypeRenamed(GridType gridType) {
		table.updateCellValues(element, GreenAmptParameter.SATURATED_CONTENT);
	}

	@Override
	public void onCurveNumberTypeValidated(GridType gridType) {
		table.updateCellValues(element, GreenAmptParameter.MOISTURE_DEFICIT);
	}

	@Override
	public void onCurveNumberTypeAdded(GridType gridType) {
		table.updateCellValues(element, GreenAmptParameter.WETTING_FRONT_SUCTION);
	}

	@Override
	public void onCurveNumberTypeRemoved(GridType gridType) {
		table.updateCellValues(element, GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
	}

	@Override
	public void onCurveNumberTypeLoaded(GridType gridType) {
		table.updateCellValues(element, GreenAmptParameter.PERCENT_IMPERVIOUS);
	}

	// Grid names
	@Override
	public void onCurveNumberGridCleared(String name) {
		// Grid-name events use the same mapping as the type events above; the name is recorded
		// before the cells are recomputed.
		table.updateEntry(element, GreenAmptParameter.INITIAL_CONTENT, name);
		table.updateCellValues(element, GreenAmptParameter.INITIAL_CONTENT);
	}

	@Override
	public void onCurveNumberGridRenamed(String name) {
		table.updateEntry(element, GreenAmptParameter.SATURATED_CONTENT, name);
		table.updateCellValues(element, GreenAmptParameter.SATURATED_CONTENT);
	}

	@Override
	public void onCurveNumberGridValidated(String name) {
		table.updateEntry(element, GreenAmptParameter.MOISTURE_DEFICIT, name);
		table.updateCellValues(element, GreenAmptParameter.MOISTURE_DEFICIT);
	}

	@Override
	public void onCurveNumberGridAdded(String name) {
		table.updateEntry(element, GreenAmptParameter.WETTING_FRONT_SUCTION, name);
		table.updateCellValues(element, GreenAmptParameter.WETTING_FRONT_SUCTION);
	}

	@Override
	public void onCurveNumberGridRemoved(String name) {
		table.updateEntry(element, GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, name);
		table.updateCellValues(element, GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
	}

	@Override
	public void onCurveNumberGridLoaded(String name) {
		table.updateEntry(element, GreenAmptParameter.PERCENT_IMPERVIOUS, name);
		table.updateCellValues(element, GreenAmptParameter.PERCENT_IMPERVIOUS);
	}
}
