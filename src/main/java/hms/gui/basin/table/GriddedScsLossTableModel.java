package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.ScsLossParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Lists subbasins whose chosen loss method is gridded SCS.
 */
class GriddedScsLossTableModel extends BasinTableModel3
{

	GriddedScsLossTableModel(ComputationBuilder ctx) {
		super(ctx);
	}

	/**
	 * Remove all elements from the table and add all elements based on the current sort mode.
	 */
	@Override
	public void reload() {

		columnNames = new String[]{ColumnTitles.subbasinColumnTitle, GriddedScsLossTable.curveNumberType, GriddedScsLossTable.curveNumberGrid, GriddedScsLossTable.initialAbstractionRatio, GriddedScsLossTable.potentialRetentionScale};

		// Update the column class
		columnClasses = new Class<?>[columnNames.length];
		Arrays.fill(columnClasses, String.class);

		items.clear(); // Remove all rows
		// Eliminate duplicate subbasins using a LinkedHashSet to preserve order
		Collection<?> elements = new LinkedHashSet<>(basinManager.getElementsByMethod(computationMethod));

		for(Object s : elements) {
			// Only elements using this method are listed; the context supplies subbasins for a loss method.
			addBasinRow((Subbasin) s);
		}
	}

	@Override
	void onElementChanged(BasinElement2 element) {
		// The row is appended without removing any row already built for the element.
		addBasinRow((Subbasin) element);
	}

	private void addBasinRow(Subbasin s) {

		// Sort mode 2 shows the alternate loss method. Other modes show the primary one.
		Object loss = sortMode == 2 ? s.getAlternateLoss() : s.getLossRate();

		// A subbasin with any other loss type gets no row, but its listener is still added.
		if(loss instanceof GriddedScsLoss griddedScsLoss) {
			ElementView row = new InitialAbstractionModel(griddedScsLoss);
			row.addPropertyChangeListener(this);
			items.add(row);
		}

		addListener(s);
	}

	@Override
	public List<String> getColumnNames() {

		return List.of(ScsLossParameter.INITIAL_ABSTRACTION.getLabel(false), ScsLossParameter.POTENTIAL_RETENTION_SF.getLabel(false));
	}

	//--- Bean Methods------------
	@Override
	public void setValueAt(Object o, int row, int col) {

		// Only rows below items.size() pass this check.
		if((row < 0) || (row >= items.size()) || (col < 0)) {
			return;
		} else if(!this.isCellEditable(row, col)) return;

		InitialAbstractionModel re = (InitialAbstractionModel) items.get(row); // retrieve value object

		switch(col) {
			case 1:
				re.setInitType((String) o);
				break;
			case 2:
				re.setGridName((String) o);
				break;
			case 3:
				re.setInitialAbstractionRatio((String) o);
				break;
			case 4:
				re.setPotentialRetentionScale((String) o);
				break;
		}
	}

	/**
	 * Return the cell value of the passed in coordinates.
	 *
	 * @param rowIndex    the row whose value is to be looked up
	 * @param columnIndex the column whose value is to be looked up
	 *
	 * @return the value Object at the specified cell
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		if((rowIndex < 0) || (rowIndex > items.size()) || (columnIndex < 0)) return null;

		InitialAbstractionModel le = (InitialAbstractionModel) items.get(rowIndex);
		Object o = null;
		switch(columnIndex) {
			case 0:
				o = le.getName();
				break;
			case 1:
				o = le.getInitTypeName();
				break;
			case 2:
				o = le.getGridNameOrDefault();
				break;
			case 3:
				o = le.getInitialAbstractionText();
				break;
			case 4:
				o = le.getPotentialRetentionText();
				break;
		}
		return o;
	}

	@Override
	public boolean isCellModified(int rowIndex, int columnIndex) {

		if((rowIndex < 0) || (rowIndex > items.size()) || (columnIndex < 0)) {
			return false;
		}
		boolean r = true;
		final InitialAbstractionModel le = (InitialAbstractionModel) items.get(rowIndex);
		switch(columnIndex) {
			case 0:
				r = false;
				break;
			case 1:
				r = le.isInitTypeChanged();
				break;
			case 2:
				r = le.isGridNameChanged();
				break;
			case 3:
				r = le.isInitialAbstractionChanged();
				break;
			case 4:
				r = le.isPotentialRetentionChanged();
				break;
			default:
		}
		return r;
	}

	/**
	 * Returns true if the cell at rowIndex and columnIndex is editable. Otherwise, setValueAt on the cell will not
	 * change the value of that cell.
	 *
	 * @param rowIndex    the row whose value to be queried
	 * @param columnIndex the column whose value to be queried
	 *
	 * @return true if the cell is editable, otherwise false
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		if((rowIndex < 0) || (rowIndex > items.size()) || (columnIndex < 0)) {
			return false;
		}
		final InitialAbstractionModel le = (InitialAbstractionModel) items.get(rowIndex);
		boolean r = false;
		switch(columnIndex) {
			case 0:
				r = false;
				break;
			case 1:
			case 3:
			case 4:
				r = true;
				break;
			case 2:
				// The grid name can be edited only when the curve-number type is a state grid.
				r = GridType.fromString(le.getInitTypeName()) == GridType.STATE_GRID;
				break;
		}

		return r;
	}

	@Override
	public void updateItemRows() {

		for(ElementView tableView : items) {
			// Writes each row's edits back to the model before the table redraws.
			tableView.dispose();
		}
		fireTableDataChanged();
	}
}
