/*
 * Shows a read-only, unsortable summary table of compute results per basin element, with element,
 * area, peak, time, volume, sediment load and sediment volume columns. Each title joins a
 * localized label and a unit string on two lines, drawn by a multi-line header renderer. The unit
 * strings follow the unit system of the first element's simulation result, found in the run or
 * frequency result registry by project type. Rows, sorting, filtering and value refreshes are
 * handed to the GlobalSumTableModel built from this table and the basin.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.filter.ItemFilter;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import hms.cache.SimulationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Global Summary of compute results
 */
public class GlobalSumTable extends ResultsTable {

	private static final String elementLabel = Messages.getText("GlobalSum_Elem");
	private static final String timeLabel = Messages.getText("GlobalSum_Time");
	private static final String areaLabel = Messages.getText("GlobalSum_Area");
	private static final String peakLabel = Messages.getText("GlobalSum_Peak");
	private static final String volumeLabel = Messages.getText("GlobalSum_Vol");
	private static final String sedLoadLabel = Messages.getText("GlobalSum_SedLoad");
	private static final String sedVolumeLabel = Messages.getText("GlobalSum_SedVol");

	private static final String areaUnitsUs = '(' + Messages.getText("GlobalSum_AreaUnitsUS") + ')';
	private static final String areaUnitsSi = '(' + Messages.getText("GlobalSum_AreaUnitsSI") + ')';
	private static final String flowUs = '(' + Messages.getText("GlobalSum_Flow_US") + ')';
	private static final String flowSi = '(' + Messages.getText("GlobalSum_Flow_SI") + ')';
	private static final String flowLinearUs = '(' + Messages.getText("GlobalSum_Flow_Linear_US") + ')';
	private static final String flowLinearSi = '(' + Messages.getText("GlobalSum_Flow_Linear_SI") + ')';
	private static final String flowVolumeUs = '(' + Messages.getText("GlobalSum_Flow_Volume_US") + ')';
	private static final String flowVolumeSi = '(' + Messages.getText("GlobalSum_Flow_Volume_SI") + ')';
	private static final String sedLoadUs = '(' + Messages.getText("GlobalSum_Sed_Load_US") + ')';
	private static final String sedLoadSi = '(' + Messages.getText("GlobalSum_Sed_Load_SI") + ')';


	transient final ComputeBase project;
	private transient final BasinModel2 basin;
	transient final String analysisKey;
	private transient final String resultKey;
	/**
	 * Picks the linear or the volume unit strings for the two volume columns; it is already true
	 * when the constructor builds the first titles.
	 */
	boolean usUnits = true;

	/**
	 * Filled once in the constructor; later title changes from setUsUnits change the column
	 * headers but not this array.
	 */
	final String[] headers;
	private String areaTitle;
	private String peakTitle;
	private String volumeTitle;
	private String sedLoadTitle;
	private String sedVolumeTitle;

	public GlobalSumTable(ComputeBase project, BasinModel2 basin, String analysisKey, String resultKey) {
		this.project = project;
		this.basin = basin;
		this.analysisKey = analysisKey;
		this.resultKey = resultKey;

		// Must run before headers is filled, since headers copies the title strings; without it
		// the array would hold nulls.
		buildColumnTitles();

		headers = new String[]{elementLabel, areaTitle, peakTitle, timeLabel, volumeTitle, sedLoadTitle, sedVolumeTitle};

		GlobalSumTableModel model = new GlobalSumTableModel(this, basin);
		this.setModel(model);
		this.setEditable(false);
		this.setSortable(false);
		this.setAllowColumnMove(false);

		setFixedColumnCount(0);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		getTableHeader().setDefaultRenderer(new MultiLineListRenderer());

		// Every column except the element column gets a centered renderer; the list is a mutable
		// copy so the element title can be removed from it.
		List<String> centeredColumns = new ArrayList<>(Arrays.asList(model.getColumnNames()));
		centeredColumns.remove(elementLabel);

		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

		centeredColumns.forEach(title -> getColumn(title).setCellRenderer(dtcr));

		// Sediment columns are removed from the view only, looked up by their current titles, so
		// updateColumnTitles, which walks the column model, never sees them.
		if (!basin.hasSediment()) {
			removeColumn(getColumn(sedLoadTitle));
			removeColumn(getColumn(sedVolumeTitle));
		}
	}

	@Override
	public void reloadData() {
		tableModel().reloadData();
	}

	private GlobalSumTableModel tableModel() {
		return (GlobalSumTableModel) this.getModel();
	}

	void setUsUnits(boolean isUsUnit) {
		this.usUnits = isUsUnit;
		updateColumnTitles();
	}

	// Builds the column titles for the unit system of the basin's results
	private void buildColumnTitles() {
		// get the elements of the basin
		List<BasinElement2> basinElements = basin.getElementsOfType(ElementType.UNSPECIFIED);

		// The first element's result decides the unit system for every column; without one (a
		// failed run, an empty basin) the basin's does.
		SimulationResult firstResult = basinElements.isEmpty() ? null : findResult(basinElements.get(0).getName());

		// A unit system of 1 selects the Us unit strings and any other value the Si strings;
		// usUnits only switches the two volume titles between the linear and volume strings.
		if ((firstResult == null ? basin.getUnitSystem() : firstResult.getUnitSystem()) == 1) {
			areaTitle = areaLabel + '\n' + areaUnitsUs;
			peakTitle = peakLabel + '\n' + flowUs;
			sedLoadTitle = sedLoadLabel + '\n' + sedLoadUs;

			if (usUnits) {
				volumeTitle = volumeLabel + '\n' + flowLinearUs;
				sedVolumeTitle = sedVolumeLabel + '\n' + flowLinearUs;
			} else {
				volumeTitle = volumeLabel + '\n' + flowVolumeUs;
				sedVolumeTitle = sedVolumeLabel + '\n' + flowVolumeUs;
			}
		} else { // Si units
			areaTitle = areaLabel + '\n' + areaUnitsSi;
			peakTitle = peakLabel + '\n' + flowSi;
			sedLoadTitle = sedLoadLabel + '\n' + sedLoadSi;

			if (usUnits) {
				volumeTitle = volumeLabel + '\n' + flowLinearSi;
				sedVolumeTitle = sedVolumeLabel + '\n' + flowLinearSi;
			} else {
				volumeTitle = volumeLabel + '\n' + flowVolumeSi;
				sedVolumeTitle = sedVolumeLabel + '\n' + flowVolumeSi;
			}
		}
	}

	private void updateColumnTitles() {
		// update column headings
		buildColumnTitles();

		// Only the volume and sediment volume headers are replaced, matched by label prefix,
		// because only their titles depend on usUnits.
		for (TableColumn column : Collections.list(getColumnModel().getColumns())) {
			String currentTitle = column.getHeaderValue().toString();

			if (currentTitle.startsWith(volumeLabel)) {
				column.setHeaderValue(volumeTitle);
			} else if (currentTitle.startsWith(sedVolumeLabel)) {
				column.setHeaderValue(sedVolumeTitle);
			}
		}
		// refresh table data and header
		refreshRowsAndHeader();
	}

	/**
	 * Rebuilds the model rows and fires a full data change, then invalidates and repaints the
	 * header so changed titles appear.
	 */
	void refreshRowsAndHeader() {
		tableModel().rebuild();
		tableModel().fireTableDataChanged();

		getTableHeader().invalidate();
		getTableHeader().repaint();
	}

	/**
	 * Returns null for project types other than run and frequency analysis, or when the registry
	 * has no result; frequency lookups also use the analysis and result keys.
	 */
	SimulationResult findResult(String elementName) {
		SimulationResult result = null;
		if (project instanceof RunProject) {
			result = ProjectDataRegistry.getRunResults().getResult(project.getName(), elementName, true);
		} else if (project instanceof FrequencyAnalysis) {
			result = ProjectDataRegistry.getFrequencyResults().getResult(project.getName(), analysisKey, elementName, resultKey, true);
		}
		return result;
	}

	void sortAlphabetically() {
		tableModel().sortAlphabetically();
	}

	void sortHydrologically() {
		tableModel().sortHydrologically();
	}

	void setSelection(ItemFilter filter) {
		tableModel().setSelection(filter);
	}

	void refreshValues() {
		tableModel().refreshValues();
	}

}
