/*
 * Backs the gridded Green-Ampt table with one row per grid cell of each subbasin whose selected
 * loss is gridded Green-Ampt. reload rebuilds the headers and rows; loadBasin sorts a subbasin's
 * cells, pairs each cell with its computed parameter set and registers the table on every row.
 * Edits go to the row objects by column index, and whether a cell is editable depends on the row's
 * initial method. updateItemRows passes row parameter sets back into each loss, and the grid
 * listeners are detached along with the items.
 */
package hms.gui.basin.table;

import app.grid.GridCell;
import hms.basin.sqlite.CellComparator;
import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.BasinLossAdapter;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.InitialMethod;
import hms.db.ParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class GreenAmptTableModel2 extends AbstractGriddedTable {
	
	/**
	 * One listener per loaded gridded loss; the list is emptied only in detachItems.
	 */
	private final List<BasinLossAdapter> gridListeners = new ArrayList<>();

	GreenAmptTableModel2(ComputationBuilder context) {
		super(context);
	}
	
	@Override
	public void reload() {
		// Headers must be the same strings GreenAmptColumnModel looks up, in this order: subbasin,
		// I, J, then the six parameters, giving the nine columns indexed 0 to 8 below.
		if (basinManager.getUnitSystem() == 1)
			columnNames = new String[] {ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, 
					GreenAmptColumnModel.InitialContentUsc, 
					GreenAmptColumnModel.SaturatedContentUsc, 
					GreenAmptColumnModel.InitialDeficitUsc, 
					GreenAmptColumnModel.SuctionUsc, 
					GreenAmptColumnModel.ConductivityUsc, 
					GreenAmptColumnModel.PercentImperviousUsc};
		else
			columnNames = new String[] {ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, 
					GreenAmptColumnModel.InitialContentMetric, 
					GreenAmptColumnModel.SaturatedContentMetric, 
					GreenAmptColumnModel.InitialDeficitMetric, 
					GreenAmptColumnModel.SuctionMetric, 
					GreenAmptColumnModel.ConductivityMetric, 
					GreenAmptColumnModel.PercentImperviousMetric};
		// Every column is declared as String, matching the String casts in setValueAt.
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);
		items.clear();
		// The LinkedHashSet drops duplicate subbasins while keeping the manager's order; the cast
		// assumes every entry is a Subbasin.
		final Set<Subbasin> elements = new LinkedHashSet<>(basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList());
		elements.forEach(e -> loadBasin(e));
	}

	@Override
	void onElementChanged(BasinElement2 element) {
		loadBasin((Subbasin) element);
	}


	private void loadBasin(Subbasin subbasin) {
		// sortMode 2 reads the pending loss; any other mode reads the loss for the subbasin's
		// current loss method.
		final HydrologyEvent loss = (sortMode == 2 ? subbasin.getPendingLoss() : subbasin.getLoss(subbasin.getLossMethod()));
		if (loss instanceof GriddedGreenAmptLoss ggal) {
			final List<GridCell> cells = subbasin.getCells();
			// Sorts the list returned by getCells in place, so rows appear in CellComparator
			// order.
			cells.sort(new CellComparator());
			final ParameterSet[] states = ggal.computeStates();
			// Sets are keyed by their getKey value and looked up with cell.getCell(); a cell with
			// no matching set passes null to the view, and a later set with the same key replaces
			// an earlier one.
			final Map<Object, ParameterSet> statesMap = new HashMap<>();
			for (ParameterSet set : states) {
				final Object cell = set.getKey();
				statesMap.put(cell, set);
			}
			for (GridCell cell : cells) {
				final var row = ElementView.createGriddedLossView(loss, cell, statesMap.get(cell.getCell()));
				row.addPropertyChangeListener(this);
				items.add(row);
			}
			// Grid contents are loaded and a listener attached only for gridded Green-Ampt losses,
			// but addListener below runs for every subbasin.
			loadGridContents(ggal);
			addGridListener(ggal);
		}
		
		addListener(subbasin);
	}

	@Override
	void detachItems() {
		// Null entries are skipped, and the list is emptied before the base class detaches its own
		// items.
		for (BasinLossAdapter adapter : gridListeners) {
			if (adapter != null)
				adapter.detach();
		}
		gridListeners.clear();
		super.detachItems();
	}



	@Override
	public List<String> getColumnNames() {
		// These are the six parameter labels, not the nine table headers held in columnNames.
		return List.of(
				GreenAmptParameter.INITIAL_CONTENT.getLabel(false),
				GreenAmptParameter.SATURATED_CONTENT.getLabel(false),
				GreenAmptParameter.MOISTURE_DEFICIT.getLabel(false),
				GreenAmptParameter.WETTING_FRONT_SUCTION.getLabel(false),
				GreenAmptParameter.HYDRAULIC_CONDUCTIVITY.getLabel(false),
				GreenAmptParameter.PERCENT_IMPERVIOUS.getLabel(false));
	}
	
	
	@Override
	public void setValueAt(Object aValue, final int rowIndex, final int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0)
			return;
		if (!isCellEditable(rowIndex, columnIndex))
			return;
		final GriddedGreenAmptRow row = (GriddedGreenAmptRow) items.get(rowIndex);
		// Columns 0 to 2 (subbasin, I, J) are ignored; columns 3 to 8 pass the String to the
		// matching row setter, and only cells that isCellEditable allows get this far.
		switch (columnIndex) {
		case 0:		
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			row.setInitialContent((String) aValue);
			break;
		case 4:
			row.setSaturatedContent((String) aValue);
			break;
		case 5:
			row.setMoistureDeficit((String) aValue);
			break;
		case 6:
			row.setWettingFrontSuction((String) aValue);
			break;
		case 7:
			row.setHydraulicConductivity((String) aValue);
			break;
		case 8:
			row.setPercentImpervious((String) aValue);
			break;
		default:
			break;
		}
			
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0)
			return null;
		final GriddedGreenAmptRow row = (GriddedGreenAmptRow) items.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return row.getName();
		case 1: 
			return row.getIndexI();
		case 2:
			return row.getIndexJ();
		case 3:
			return row.getInitialContent();
		case 4:
			return row.getSaturatedContent();
		case 5:
			return row.getMoistureDeficit();
		case 6:
			return row.getWettingFrontSuction();
		case 7:
			return row.getHydraulicConductivity();
		case 8:
			return row.getPercentImpervious();
		}
		return null;
	}

	@Override
	public boolean isCellModified(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0)
			return false;
		final GriddedGreenAmptRow row = (GriddedGreenAmptRow) items.get(rowIndex);
		// Name and index columns never count as modified; parameter columns ask the row whether
		// that value changed.
		switch (columnIndex) {
		case 0:
			return false;
		case 1: 
			return false; 
		case 2:
			return false; 
		case 3:
			return row.isInitialContentChanged();
		case 4:
			return row.isSaturatedContentChanged();
		case 5:
			return row.isMoistureDeficitChanged();
		case 6:
			return row.isWettingFrontSuctionChanged();
		case 7:
			return row.isHydraulicConductivityChanged();
		case 8:
			return row.isPercentImperviousChanged();
		}
		return true;
	}


	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0)
			return false;
		final GriddedGreenAmptRow row = (GriddedGreenAmptRow) items.get(rowIndex);
		final InitialMethod mode = row.getMode();
		// Example: a CONTENT row can edit columns 3 and 4 but not 5; a DEFICIT row can edit 5 but
		// not 3 or 4; columns 6 to 8 depend only on whether the row supports the parameter.
		final boolean enableMethodFields = mode.equals(InitialMethod.CONTENT);
		final boolean enableDeficitField = mode.equals(InitialMethod.DEFICIT);
		switch (columnIndex) {
		case 0:
			return false;
		case 1: 
			return false; 
		case 2:
			return false; 
		case 3:
			return enableMethodFields && row.supports(GreenAmptParameter.INITIAL_CONTENT);
		case 4:
			return enableMethodFields && row.supports(GreenAmptParameter.SATURATED_CONTENT);
		case 5:
			return enableDeficitField && row.supports(GreenAmptParameter.MOISTURE_DEFICIT);
		case 6:
			return row.supports(GreenAmptParameter.WETTING_FRONT_SUCTION);
		case 7:
			return row.supports(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
		case 8:
			return row.supports(GreenAmptParameter.PERCENT_IMPERVIOUS);
		}
		return false;
	}

	@Override
	public void updateItemRows() {
		Set<ParameterSet> managed;
		// For each subbasin, the descriptors of its rows are gathered, those equal to a set the
		// loss already computes are removed, and the rest go to setStates; subbasins without a
		// gridded Green-Ampt loss are skipped.
		for (Subbasin element : basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList()) {
			// Rows are matched by comparing the row name with the subbasin name exactly.
			final Set<ParameterSet> owned = items.stream()
					.filter(row -> row.getName().equals(element.getName()))
					.map(ElementView::getDescriptor)
					.collect(Collectors.toSet());
			final HydrologyEvent loss = (sortMode == 2 ? element.getPendingLoss() : element.getLoss(element.getLossMethod()));
			if (loss instanceof GriddedGreenAmptLoss g) {
				// Set.of throws on duplicate or null elements, so computeStates must return
				// distinct non-null sets here.
				managed = Set.of(g.computeStates());
				owned.removeAll(managed);
				g.setStates(owned.toArray(size -> new ParameterSet[size]));
			}
		}
		// One data-changed event is fired after all subbasins have been processed.
		fireTableDataChanged();
	}
	
	private void addGridListener(GriddedGreenAmptLoss initialLoss) {
		// The same loss is passed both as the watched source and as the element to refresh.
		final var listener = new GridContentListener(this, initialLoss, initialLoss);
		gridListeners.add(listener);
	}

	/**
	 * Loads the grid of every parameter whose state type is a state grid.
	 */
	private void loadGridContents(GriddedGreenAmptLoss element) {
		String name;
		// Getter used for each parameter: initial content uses getInitialContentGrid, saturated
		// content getMaximumContentGrid, moisture deficit getMoistureDeficitGrid, suction
		// getSuctionGrid, conductivity getConductivityGrid, percent impervious getImperviousGrid.
		final GriddedGreenAmptLoss g = element;
		if (g.getStateType(GreenAmptParameter.INITIAL_CONTENT) == GridType.STATE_GRID) {
			name = g.getInitialContentGrid();
			updateEntry(g, GreenAmptParameter.INITIAL_CONTENT, name);
		}
		if (g.getStateType(GreenAmptParameter.SATURATED_CONTENT) == GridType.STATE_GRID) {
			name = g.getMaximumContentGrid();
			updateEntry(g, GreenAmptParameter.SATURATED_CONTENT, name);
		}
		if (g.getStateType(GreenAmptParameter.MOISTURE_DEFICIT) == GridType.STATE_GRID) {
			name = g.getMoistureDeficitGrid();
			updateEntry(g, GreenAmptParameter.MOISTURE_DEFICIT, name);
		}
		if (g.getStateType(GreenAmptParameter.WETTING_FRONT_SUCTION) == GridType.STATE_GRID) {
			name = g.getSuctionGrid();
			updateEntry(g, GreenAmptParameter.WETTING_FRONT_SUCTION, name);
		}
		if (g.getStateType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY) == GridType.STATE_GRID) {
			name = g.getConductivityGrid();
			updateEntry(g, GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, name);
		}
		if (g.getStateType(GreenAmptParameter.PERCENT_IMPERVIOUS) == GridType.STATE_GRID) {
			name = g.getImperviousGrid();
			updateEntry(g, GreenAmptParameter.PERCENT_IMPERVIOUS, name);
		}
	}
	
}
