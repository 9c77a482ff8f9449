/*
 * Table model for choosing which element and series results are written, with one ControlRow per
 * element and series pair. The constructor builds the initial states from catalogView through
 * populate and then shows every row. setFilter narrows the visible subset that all table row
 * indices refer to, while allIncluded, save, hasPendingChanges and findRow work on the full list.
 * Edits change only the rows until save writes them back to catalog.
 */
package hms.gui.results.outputcontrols;

import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesType;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeSpecification;
import hms.model.project.OutputControlMode;
import hms.model.project.ProjectModels;
import hms.results.ResultsManagerFactory;
import hms.results.TimeSeriesResultsManager;
import hms.results.TimeSeriesSpec;
import hms.util.IntervalParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class OutputTableModel extends AbstractTableModel {
	private final BasinModel2 basin;
	/**
	 * The specification's data export; only save and hasPendingChanges consult it.
	 */
	final transient TimeSeriesResultsManager<?> catalog;
	/**
	 * Comes from ResultsManagerFactory.copyResults(catalog); populate and the editability checks
	 * read through it.
	 */
	final transient TimeSeriesResultsManager<?> catalogView;
	final transient ComputeSpecification specification;
	/**
	 * Every row built by populate, in element then series order; visibleRows holds the filtered
	 * subset the table shows.
	 */
	final List<ControlRow> rows = new ArrayList<>();
	private final List<ControlRow> visibleRows = new ArrayList<>();
	private final String[] columnNames = { Messages.getString("TS_Output_Controls_Include"), Messages.getString("TS_Output_Controls_Element"), Messages.getString("TS_Output_Controls_TS"), Messages.getString("TS_Output_Controls_Interval") };

	public OutputTableModel(BasinModel2 basin, ComputeSpecification specification) {
		this.basin = basin;
		this.specification = specification;

		if (specification instanceof MonteCarloAnalysis || specification instanceof EnsembleAnalysis) {
			columnNames[0] = Messages.getString("TS_Output_Controls_Include_Analysis_Point");
		}

		catalog = specification.getDataExport();
		catalogView = ResultsManagerFactory.copyResults(catalog);

		// populate needs catalogView to be set first; a subclass override runs here, before the
		// subclass constructor body.
		populate();
		setFilter(null, null);
	}

	/**
	 * Covers hidden and read-only rows too; an empty list gives true.
	 */
	public boolean allIncluded() {
		return rows.stream().allMatch(r -> r.include);
	}

	/**
	 * A null argument matches any value: setFilter("X", null) shows every row of element X, and
	 * two nulls show all rows. Listeners are told that the whole table changed.
	 */
	public void setFilter(String element, SeriesType timeSeries) {
		visibleRows.clear();
		if ((element == null) && (timeSeries == null)) {
			visibleRows.addAll(rows);
		} else {
			rows.forEach(row -> addIfMatches(element, timeSeries, row));
		}
		fireTableDataChanged();
	}

	private void addIfMatches(String element, SeriesType timeSeries, ControlRow row) {
		boolean hasElement = (element == null) || row.element.equals(element);
		boolean hasSeriesType = (timeSeries == null) || row.timeSeries.equals(timeSeries);

		if (hasElement && hasSeriesType) {
			visibleRows.add(row);
		}
	}

	/**
	 * For each distinct basin element, keeps the series the view both accepts and supports. A row
	 * is included if the series is listed or if needsCompute forces it, and it takes the view's
	 * interval, or else the time window's formatted interval. Label series become ReadOnlyRow
	 * entries, always included, at the window interval. The met proxy is released and the models
	 * detached even on failure; the basin is not acquired here.
	 */
	protected void populate() {
		MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(specification.getMetName());
		MetModel met = metProxy.acquireModel();

		ProjectModels models = ProjectModels.create(basin, met);

		try {
			Set<String> elementNames = new LinkedHashSet<>(TimeSeriesResultsManager.getElementNames(basin));
			elementNames.forEach(element -> {
				Set<SeriesType> series = new LinkedHashSet<>();
				Set<SeriesType> labels = new LinkedHashSet<>();
				List elements = basin.getModel().getElements();
				TimeSeriesResultsManager.collectSeries(series, labels, element, elements, met);

				int timeInterval = specification.getTimeWindow().getInterval();

				for (SeriesType seriesType : series) {
					if (catalogView.acceptsSeries(seriesType) && (catalogView.isSupported(seriesType.getKind()))) {
						boolean included = catalogView.includesInList(element, seriesType, timeInterval, OutputControlMode.ALL, elements);
						boolean needsCompute = catalogView.needsCompute(seriesType.getKind(), element, specification);
						included = included || needsCompute; // If the result record will be computed, the user does not have the option to exclude it.
						String interval = catalogView.getValue(element, seriesType);
						if (interval == null) {
							interval = IntervalParser.format(specification.getTimeWindow().getInterval());
						}
						ControlRow row = new ControlRow(included, element, seriesType, interval);
						rows.add(row);
					}
				}

				/* Add read-only special analysis point results when applicable */
				String timeIntervalString = IntervalParser.format(specification.getTimeWindow().getInterval());
				labels.forEach(timeSeries -> {
					if (catalogView.isSupported(timeSeries.getKind())) {
						ReadOnlyRow row = new ReadOnlyRow(true, element, timeSeries, timeIntervalString);
						rows.add(row);
					}
				});
			});
		} finally {
			metProxy.release();
			models.detach();
		}
	}

	@Override
	public int getRowCount() {
		// Counts visible rows only, so JTable indices map into visibleRows.
		return visibleRows.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return Boolean.class;
		}
		return String.class;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Rewrites every row, visible or not: its old entry is removed, then added again with its
	 * interval as the qualifier when included. Dirty is set even if nothing changed.
	 */
	public void save() {
		for (ControlRow row : rows) {
			catalog.removeSeries(row.element, row.timeSeries);
			if (row.include) {
				TimeSeriesSpec timeSeriesSpec = new TimeSeriesSpec();
				timeSeriesSpec.setSeries(row.timeSeries);
				timeSeriesSpec.setQualifier(row.interval);
				catalog.addSeries(row.element, timeSeriesSpec);
			}
		}
		catalog.setDirty(true);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Out-of-range indices read as null rather than throwing.
		if ((rowIndex < 0) || (rowIndex >= visibleRows.size())) {
			return null;
		} else {
			ControlRow row = visibleRows.get(rowIndex);
			Object value;
			switch (columnIndex) {
			case 0 -> value = row.include;
			case 1 -> value = row.element;
			case 2 -> value = row.timeSeries;
			case 3 -> value = row.interval;
				default -> value = null;
			}

			return value;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if ((rowIndex < 0) || (rowIndex >= visibleRows.size()) || (aValue == null)) {
			return;
		}

		ControlRow row = visibleRows.get(rowIndex);

		switch (columnIndex) {
		case 0 -> {   // Rows that are always computed, and read-only rows, keep their state.
			if (aValue instanceof Boolean && (!catalogView.needsCompute(row.timeSeries.getKind(), row.element, specification)) && (row.isEditable())) {
				row.include = (Boolean) aValue;
				fireTableCellUpdated(rowIndex, 3);
			}
		}
		// Columns 1 to 3 change the row without firing any table event.
		case 1 -> {
			if (aValue instanceof String) {
				row.element = (String) aValue;
			}
		}
		case 2 -> {
			if (aValue instanceof SeriesType) {
				row.timeSeries = (SeriesType) aValue;
			}
		}
		case 3 -> {
			if (aValue instanceof String) {
				row.interval = (String) aValue;
			}
		}
			default -> { }
	}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if ((rowIndex < 0) || (rowIndex >= visibleRows.size())) {
			return false;
		}
		ControlRow row = visibleRows.get(rowIndex);

		// The same rule holds for every column, so any cell of a forced or read-only row is
		// locked.
		return (!catalogView.needsCompute(row.timeSeries.getKind(), row.element, specification)) && (row.isEditable());
	}

	/**
	 * Compares each basin series that has a row against catalog. A change is pending when the
	 * include flag differs from the catalog list, or when the row is included with a different
	 * interval. The label set is discarded, so only rows found by their series are compared, and
	 * only the met model is acquired.
	 */
	public boolean hasPendingChanges() {
		boolean changes_pending;

		MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(specification.getMetName());
		MetModel met = metProxy.acquireModel();
		List elements = basin.getModel().getElements();

		try {
			changes_pending = TimeSeriesResultsManager.getElementNames(basin).stream().anyMatch(element -> {
				Set<SeriesType> seriesTypes = new LinkedHashSet<>();
				TimeSeriesResultsManager.collectSeries(seriesTypes, new LinkedHashSet<>(), element, elements, met);
				int timeInterval = specification.getTimeWindow().getInterval();
				return seriesTypes.stream().anyMatch(seriesType -> {
					ControlRow row = findRow(element, seriesType);
					// && binds tighter than ||, so this is pending if the flags differ, or if the
					// row is included and its interval differs.
					return row != null && (row.include != catalog.includesInList(element, seriesType, timeInterval, OutputControlMode.ALL, elements)
							|| row.include && !row.interval.equals(catalog.getValue(element, seriesType)));
				});
			});
		} finally {
			metProxy.release();
		}

		return changes_pending;
	}

	/**
	 * Linear search returning the first row with the same element and series, or null.
	 */
	private ControlRow findRow(String element, SeriesType seriesType) {
		ControlRow row = null;

		for (ControlRow candidate : rows) {
			if (candidate.element.equals(element) && candidate.timeSeries.equals(seriesType)) {
				row = candidate;
				break;
			}
		}

		return row;
	}
}
