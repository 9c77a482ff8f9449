/*
 * Lists the basin's reaches from the base panel's filtered list in a ten-column table and writes
 * edits back to each reach's DepositionContext. The constructor creates the diameter-table and
 * temperature-gage listeners and one SubbasinListListener per reach, then buildTable turns
 * getRowData into a CachedTableModel with a combo or text editor per column and per-cell
 * editability set by onRefresh. While the user edits, tableChanged keeps temperature columns 4 to
 * 6 in line with the deposition limit and temperature method chosen in columns 3 and 4.
 * applyChanges copies every row into the contexts and reports whether each numeric setter accepted
 * its text, and release detaches all listeners. The updatesSuspended flag, raised during table
 * building and applying, makes setSelectedElement ignore requests meanwhile.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ReachTableListener;
import hms.gui.table.editor.ResultsTable;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.basin.ComponentOrderComparator;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**********************************************************************
       Class: SedimentReachPanel2

Description Sediment reach elements panel
************************************************************
*/
public class SedimentReachPanel2 extends PanelBase
	implements ReachTableListener, TableModelListener {

	// object used to listen for changes to diameter pairs
	private DiameterTableListener2 diameterHandler;
	
	// object used to listen for changes to temperature gage pairs
	private TemperatureGageListener temperatureHandler;
	
	// list of array elements which listen for changes to the subbasin objects
	private List<SubbasinListListener> reachRows = new Vector<SubbasinListListener>();

	/**
	 * populateReaches reads selectionMode and basin, so it runs only after the super call; both
	 * handlers exist before the table is built.
	 */
	public SedimentReachPanel2(
			Project project, BasinModel3 basin,
			List<String> reachNames, boolean selectedFirst) {
		super(project, basin, reachNames);
		PairedDataContainer2 elementStore = ProjectDataRegistry.getPairedDataContainer();
		DataSource2 gageData = ProjectDataRegistry.getGageData();
		
		// Each handler gets this panel twice plus the registry store it watches; release later
		// detaches both.
		diameterHandler = new DiameterTableListener2(this, this, elementStore);
		temperatureHandler = new TemperatureGageListener(this, this, gageData);
		
		populateReaches(reachNames);
		buildTable(selectedFirst);
	}
	
	/**
	 * Creates one SubbasinListListener per reach matching SedimentMethod.NONE, bound to that
	 * reach's deposition-context name model, and keeps it in reachRows so release can detach it.
	 * INITIAL_SELECTION limits the search to reachNames; ALL_ELEMENTS takes every matching element
	 * of the basin.
	 */
	protected void populateReaches(List<String> reachNames) {
		List elements = null;
		if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
			elements =
				basin.filterElements(
					reachNames,
					SedimentMethod.NONE);
		} else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
			elements =
				basin.listElements(
					SedimentMethod.NONE);
		}
		int numReaches = elements.size();
		
		for (int i = 0; i < numReaches; i++) {
			// The raw list holds BasinModel elements, so each one is cast to reach its deposition
			// context.
			BasinModel reach = (BasinModel) elements.get(i);
			DepositionContext context = reach.getDepositionContext();
			SubbasinListListener subbasinListener = 
				new SubbasinListListener(this, this, context.getNameModel());
			reachRows.add(subbasinListener);
		}
		
	}
	
	/**************************************************
	           Class: SedimentReachPanel2

	             Method: getDescription

	    Description Get panel description
	**************************************************
	*/
	@Override
	public String getDescription() {
		// The result is the localized title followed by the basin name in brackets with a space on
		// each side, for example title plus " [Upper] " for a basin named Upper.
		String text =
			Messages.getText("Global_SedimentNONEReach_Title")
				.concat(" [" + basin.name() + "] ");

		return text;
	}

	@Override
	protected String getTitle() {

		// Builds one line of three label-value pairs separated by three spaces: project label and
		// name, basin label and name, then the method label and the panel title.
		String name = Messages.getText("Global_Print_Project")+" "+ project.name();
		name = name.concat("   " + Messages.getText("Global_Print_Basin") + " " + basin.name());
		name = name.concat("   " + Messages.getText("Global_Print_Method"));
		name = name.concat(" " + Messages.getText("Global_SedimentNONEReach_Title"));
		return name;
	}

	//Return the file name
	@Override
	public String getFileName() {
		//Create the name
		final StringBuilder name = new StringBuilder(this.basin.name());
		// Example: basin North Fork gives "North Fork " plus the title plus ".txt", and
		// sanitizeName processes that whole string before it is returned.
		name.append(" ");
		name.append(Messages.getText("Global_SedimentNONEReach_Title"));
		name.append(".txt");
		return FileUtil.sanitizeName(name.toString());
	}

	/**
	 * Releases system resources held by this panel.
	 */
	@Override
	public void release() {
		// Base resources are released first; each handler is detached and set to null so a second
		// release call skips it.
		super.release();
		if (diameterHandler != null) {
			diameterHandler.detach();
			diameterHandler = null;
		}
		if (temperatureHandler != null) {
			temperatureHandler.detach();
			temperatureHandler = null;
		}
		// The loop walks a snapshot, so reachRows itself is not iterated while detach runs; both
		// lists are cleared afterwards so the panel keeps no listener references.
		if (reachRows.size() > 0) {
			
			// remove myself as a listener for subbasin name changes
			List<SubbasinListListener> copy = new ArrayList<SubbasinListListener>(reachRows);
			for (SubbasinListListener currentListener : copy) {
				currentListener.detach();
				currentListener = null;
			}
			copy.clear();
			reachRows.clear();
		}
	}
	
	@Override
	public int getElementType(){
		return 8;
	}

	@Override
	public SedimentMethod getSedimentMethod(){
		// NONE is the same method populateReaches uses to pick its reaches.
		return SedimentMethod.NONE;
	}
	
	/**************************************************
	             Class: SedimentReachPanel2

	             Method: buildTable

	    Description Build the results table using the model
	    table data
	**************************************************
	*/
	public void buildTable(boolean selectedFirst) {
		register();

		// Any setSelectedElement call made while the table is being built is ignored until the
		// flag is cleared near the end of this method.
		updatesSuspended = true;
		Object[] headers = getColumnNames(basin.getUnitSystemCode());
		Object[][] data = getRowData();

		// Headers and row data both have ten columns; the indexes 0 to 9 used below and in every
		// other method must stay in step with getRowData and getColumnNames.
		CachedTableModel model = new CachedTableModel(data, headers);
		table = new ResultsTable(model);
		table.setExportSource(this);
		// The panel hears its own model's updates through tableChanged, which drives the dependent
		// temperature cells.
		model.addTableModelListener(this);

		TableColumnModel colModel = table.getColumnModel();

		TableColumn col = colModel.getColumn(0);

		AlignedCellRenderer render = new AlignedCellRenderer();

		// Only the reach-name column is leading-aligned; every other column is trailing-aligned.
		render.setHorizontalAlignment(SwingConstants.LEADING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		AlignedTextField stringField = new AlignedTextField();
		// Column 0 gets a text editor, though its column flag set below keeps it read-only.
		col.setCellEditor(new ComponentCellEditor(stringField));

		// diameter table column
		
		// create vector of diameter table labels
		Vector labels = new Vector();
		List elements =
			ProjectDataRegistry.listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
		Collections.sort(elements, new PairedDataComparator());
		// The no-table label goes first, ahead of the sorted diameter table pattern names, and
		// applyChanges turns that label back into an empty name.
		labels.add(Messages.getText("Global_SedimentNONEReach_TableNoName")); 	
		for (int i = 0; i < elements.size(); ++i) {
			PairedData diamElement = (PairedData) elements.get(i);
			labels.add(diamElement.getPatternName());
		}
		col = colModel.getColumn(1);

		render = new AlignedCellRenderer();
		render.setHorizontalAlignment(SwingConstants.TRAILING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		// Each combo column wraps a ComboBoxEditor in a ComponentCellEditor; refreshDiameterCombo
		// and refreshTemperatureCombo rely on this pairing when they cast the editors back.
		ComboBoxEditor cellEditor = new ComboBoxEditor();
		cellEditor.setModel(new DefaultComboBoxModel(labels));
		col.setCellEditor(new ComponentCellEditor(cellEditor));

		// erosion limit column
		
		// create vector of erosion limit labels
		labels = new Vector();
		String labelNone = Messages.getText("Global_SedimentNONEReach_None");
		String labelLengthDepth = Messages.getText("Global_SedimentNONEReach_LengthDepth");
		labels.add(labelNone);
		labels.add(labelLengthDepth);
		// Sorting with the collator orders the two choices by their localized text, so their order
		// can differ between languages; the same holds for columns 3 and 4.
		Collections.sort(labels, DataUtil.getCollator());
		
		col = colModel.getColumn(2);

		render = new AlignedCellRenderer();
		render.setHorizontalAlignment(SwingConstants.TRAILING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		cellEditor = new ComboBoxEditor();
		cellEditor.setModel(new DefaultComboBoxModel(labels));
		col.setCellEditor(new ComponentCellEditor(cellEditor));
		
		// deposition limit column
		
		// create vector of deposition limit labels
		labels = new Vector();
		labelNone = Messages.getText("Global_SedimentNONEReach_None");
		// A set deposition limit is shown with the effective-depth text, and applyChanges maps any
		// choice other than None to FALL_VELOCITY.
		String labelEffectiveDepth = Messages.getText("Global_SedimentNONEReach_EffectiveDepth");
		labels.add(labelNone);
		labels.add(labelEffectiveDepth);
		Collections.sort(labels, DataUtil.getCollator());
		
		col = colModel.getColumn(3);

		render = new AlignedCellRenderer();
		render.setHorizontalAlignment(SwingConstants.TRAILING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		cellEditor = new ComboBoxEditor();
		cellEditor.setModel(new DefaultComboBoxModel(labels));
		col.setCellEditor(new ComponentCellEditor(cellEditor));
		
		// averages temperature method column
		
		// create vector of temperature method labels
		labels = new Vector();
		// onRefresh and tableChanged compare cell text against these same two labels to decide
		// which of columns 5 and 6 is editable.
		String labelAverage = Messages.getText("Global_SedimentNONEReach_Average");
		String labelTimeSeries = Messages.getText("Global_SedimentNONEReach_TimeSeries");
		labels.add(labelAverage);
		labels.add(labelTimeSeries);
		Collections.sort(labels, DataUtil.getCollator());
		
		col = colModel.getColumn(4);

		render = new AlignedCellRenderer();
		render.setHorizontalAlignment(SwingConstants.TRAILING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		cellEditor = new ComboBoxEditor();
		cellEditor.setModel(new DefaultComboBoxModel(labels));
		col.setCellEditor(new ComponentCellEditor(cellEditor));
		
		// average temperatures column
		col = colModel.getColumn(5);

		render = new AlignedCellRenderer();
		render.setHorizontalAlignment(SwingConstants.TRAILING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		stringField = new AlignedTextField();
		col.setCellEditor(new ComponentCellEditor(stringField));
		
		
		// temperature gage column
		
		// create vector of temperature gage labels
		labels = new Vector();
		elements = ProjectDataRegistry.getGageData().listElements(GageType.TEMPERATURE_GAGE);
		Collections.sort(elements, DataEntry.byName());
		// As in column 1, the no-gage entry leads the sorted temperature gage names.
		labels.add(Messages.getText("Global_SedimentNONEReach_TableNoName")); 	
		for (int i = 0; i < elements.size(); ++i) {
			DataEntry tempElement = (DataEntry) elements.get(i);
			labels.add(tempElement.getName());
		}
		col = colModel.getColumn(6);

		render = new AlignedCellRenderer();
		render.setHorizontalAlignment(SwingConstants.TRAILING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		cellEditor = new ComboBoxEditor();
		cellEditor.setModel(new DefaultComboBoxModel(labels));
		col.setCellEditor(new ComponentCellEditor(cellEditor));
		
		// bed width column
		col = colModel.getColumn(7);

		render = new AlignedCellRenderer();
		render.setHorizontalAlignment(SwingConstants.TRAILING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		stringField = new AlignedTextField();
		col.setCellEditor(new ComponentCellEditor(stringField));
		
		// bed depth column
		col = colModel.getColumn(8);

		render = new AlignedCellRenderer();
		render.setHorizontalAlignment(SwingConstants.TRAILING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		stringField = new AlignedTextField();
		col.setCellEditor(new ComponentCellEditor(stringField));
		
		// active bed factor column
		col = colModel.getColumn(9);

		render = new AlignedCellRenderer();
		render.setHorizontalAlignment(SwingConstants.TRAILING);
		render.setEditableOnly(true);
		col.setCellRenderer(render);
		col.setHeaderRenderer(new MultiLineListRenderer());
		stringField = new AlignedTextField();
		col.setCellEditor(new ComponentCellEditor(stringField));

		table.setCellSelectionEnabled(true);

		// set columns editable
		model.setColumnEditable(false, 0);
		// The reach name is never editable, and columns 1 to 9 are editable only when the basin
		// permits saving; onRefresh then narrows columns 4 to 6 row by row.
		if(basin.savePermitted()){
			model.setColumnEditable(true, 1);
			model.setColumnEditable(true, 2);
			model.setColumnEditable(true, 3);
			model.setColumnEditable(true, 4);
			model.setColumnEditable(true, 5);
			model.setColumnEditable(true, 6);
			model.setColumnEditable(true, 7);
			model.setColumnEditable(true, 8);
			model.setColumnEditable(true, 9);
		} else {
			model.setColumnEditable(false, 1);
			model.setColumnEditable(false, 2);
			model.setColumnEditable(false, 3);
			model.setColumnEditable(false, 4);
			model.setColumnEditable(false, 5);
			model.setColumnEditable(false, 6);
			model.setColumnEditable(false, 7);
			model.setColumnEditable(false, 8);
			model.setColumnEditable(false, 9);

		}

		// disable the insert, append and delete actions
		table.setInsertRowEnabled(false);
		// Rows mirror the basin's reaches, so the table cannot add or remove them.
		table.setAppendRowEnabled(false);
		table.setDeleteRowEnabled(false);
		table.applySortMode(0);
		// stop reorder of columns
		table.getTableHeader().setReorderingAllowed(false);


		// onRefresh must follow the column flags above, since it sets per-cell editability for
		// columns 4 to 6 from each row's deposition and temperature choices.
		onRefresh();

		TableColumn column = colModel.getColumn(0);
		// Every column, the name column included, gets the same 60, 120 and 180 pixel minimum,
		// preferred and maximum widths.
		column.setMinWidth(60);
		column.setPreferredWidth(120);
		column.setMaxWidth(180);

		for (int colindex = 1;
			colindex < colModel.getColumnCount();
			colindex++) {
			column = colModel.getColumn(colindex);
			column.setMinWidth(60);
			column.setPreferredWidth(120);
			column.setMaxWidth(180);
		}

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// With auto-resize off the columns keep these widths, and the horizontal scroll bar
		// appears when they exceed the view.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// An empty table has no row 0, so the first row is selected only when rows exist.
		if (table.getRowCount() > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
		}
		buildLayout(scrollPane, selectedFirst);
		// Updates resume only after the layout is built.
		updatesSuspended = false;

		table.repaint();
	}
	
	/**************************************************
	           Class: SedimentReachPanel2

	             method: applyChanges

	    Description Apply any table changes into current
	                configuration
	**************************************************
	*/
	@Override
	public boolean applyChanges(boolean changed) {
		// stop editing, save changes to model
		table.stopEditing(true);
		// updatesSuspended makes setSelectedElement ignore requests while the contexts are being
		// changed.
		updatesSuspended = true;
		// Stays true only if every row's numeric setters return 0; a failing row does not stop the
		// loop, so all other rows are still applied.
		boolean returnVal = true;
		int numRows = table.getRowCount();
		for (int row = 0; row < numRows; ++row) {
			// Holds the effective-depth status and stays 0 when deposition is None or time series
			// is chosen, since that setter is then never called.
			int temp = 0; // used to save return values
			// The reach name in column 0 locates the element, so the row order produced by sorting
			// does not matter.
			String reachName = (String) table.getValueAt(row, 0);
			
			// get deposition context object for current row
			DepositionContext context = ((BasinModel) basin.getElement(reachName)).getDepositionContext();

			// diameter table column
			String name = (String) table.getValueAt(row, 1);
			// check for 'No Table' case
			if (name.compareTo(Messages.getText("Global_SedimentNONEReach_TableNoName")) == 0)
				context.getNameModel().setName("");
			else
				context.getNameModel().setName(name);
			
			// erosion limit column
			String erosionType = (String) table.getValueAt(row, 2);
			// check for 'None' case
			if (erosionType.compareTo(Messages.getText("Global_SedimentNONEReach_None")) == 0) {
				// Any label other than None is taken as the length-depth choice and stored as
				// CHARACTERISTIC_LENGTH.
				context.setErosionLimit(ErosionLimit.NONE);
			} else {
				context.setErosionLimit(ErosionLimit.CHARACTERISTIC_LENGTH);
			}
			
			// deposition limit column
			String depositionType = (String) table.getValueAt(row, 3);
			// check for 'None' case
			if (depositionType.compareTo(Messages.getText("Global_SedimentNONEReach_None")) == 0) {
				// Example: a row showing None here skips columns 4 to 6, leaving the context's
				// time-series flag, effective depth and gage as they were.
				context.setDepositionLimit(DepositionLimit.NONE);
			} else {
				context.setDepositionLimit(DepositionLimit.FALL_VELOCITY);
				
				// the temperature method columns are only used when a
				// deposition limit is set
				String tempMethod = (String) table.getValueAt(row, 4);
				
				// check for 'average' case
				if (tempMethod.compareTo(Messages.getText("Global_SedimentNONEReach_Average")) == 0) {
					context.setUseTimeSeries(false);
					// average temperature column
					String aveTemp = (String) table.getValueAt(row, 5);
					// Column 5 text is stored through setEffectiveDepth, and its status is kept in
					// temp for the check at the end of the row.
					temp = context.setEffectiveDepth(aveTemp);
				} else {
					// Any method label other than Average, including an empty one, selects time
					// series.
					context.setUseTimeSeries(true);
					// temperature gage column
					String tempName = (String) table.getValueAt(row, 6);
					// check for 'No Gage' case
					if (tempName.compareTo(Messages.getText("Global_SedimentNONEReach_TableNoName")) == 0)
						context.setTemperatureGage("");
					else
						context.setTemperatureGage(tempName);
				}
			}
			
			// bed width column
			String bedWidth = (String) table.getValueAt(row, 7);
			// Bed width, bed depth and active bed factor are set on every row regardless of the
			// limits; empty cells are passed on as empty strings, and each setter's status decides
			// whether that counts as a failure.
			int widthStatus = context.setBedWidth(bedWidth);
			
			// bed depth column
			String bedDepth = (String) table.getValueAt(row, 8);
			int depthStatus = context.setBedDepth(bedDepth);
			
			// active bed factor column
			String abFactor = (String) table.getValueAt(row, 9);
			int factorStatus = context.setActiveBedFactor(abFactor);
			
			if (temp != 0 || widthStatus != 0 || depthStatus != 0 || factorStatus != 0) {
				returnVal = false;
			}
		}
		updatesSuspended = false;
		// The table is rebuilt from the updated contexts only when the caller reports a change.
		if (changed) {
			refreshTable(false);
		}
		return returnVal;
	}

	/**
	 * Builds one ten-entry row per reach of the base panel's filtered list, each cell a display
	 * string: a label for the combo columns, and toString text or an empty string for the numeric
	 * ones. Returns null when the list is null or empty.
	 */
	@Override
	protected Object[][] getRowData() {
		//	 Get all of the reaches as described 
		//	 in the component projects currently
		//	   identified for this panel	  
		List elements = getFilteredList();
		if (elements == null || elements.size() < 1) {
			return null;
		}
		int numReaches = elements.size();
		if (numReaches < 1) {
			return null;
		}
		// Sort mode 1 orders by component order in basinModel and mode 0 by ComponentComparator;
		// any other mode keeps the filtered list's order.
		if (getSortMode() == 1) {
			Collections.sort(elements, new ComponentOrderComparator(basinModel));
		} else if (getSortMode() == 0) {
			Collections.sort(elements, new ComponentComparator());
		}

		Object[][] data = new Object[numReaches][10];

		for (int i = 0; i < numReaches; i++) {
			BasinModel reach = (BasinModel) elements.get(i);
			data[i][0] = reach.getName();
			
			DepositionContext context = reach.getDepositionContext();
			
			// diameter table column
			if (context.getNameModel().getName() != null
				&& context.getNameModel().getName().length() > 0)
				data[i][1] = context.getNameModel().getName();
			else
				data[i][1] =
					Messages.getText("Global_SedimentNONEReach_TableNoName");
			// A stored name with no matching diameter percent table in the registry is shown as
			// the no-table label, so a later apply writes an empty name into the context.
			if (ProjectDataRegistry.getTypedElement(context.getNameModel().getName(), PairedDataType.DIAMETER_PERCENT_TABLE) == null) {
				data[i][1] = Messages.getText("Global_SedimentNONEReach_TableNoName");
			}

			// erosion limit column
			if(context.getErosionLimit().getValue().equals(ErosionLimit.CHARACTERISTIC_LENGTH))
				data[i][2] = Messages.getText("Global_SedimentNONEReach_LengthDepth");
			else 
				data[i][2] = Messages.getText("Global_SedimentNONEReach_None");
			
			// deposition limit column
			if(context.getDepositionLimit().getValue().equals(DepositionLimit.FALL_VELOCITY)) {
				// Only FALL_VELOCITY fills columns 4 to 6; any other limit shows None with those
				// three cells empty, the same cells onRefresh locks.
				data[i][3] = Messages.getText("Global_SedimentNONEReach_EffectiveDepth");
				
				// averages temperature method column
				if(context.isUseTimeSeries()) {
					// Time series: column 5 is blank and column 6 shows the gage, falling back to
					// the no-gage label when the name is empty or not a known temperature gage.
					data[i][4] = Messages.getText("Global_SedimentNONEReach_TimeSeries");
					// average temperature column
					data[i][5] = new String();					
					
					// temperature gage column
					if (context.getTemperatureGage() != null && context.getTemperatureGage().length() > 0)
						data[i][6] = context.getTemperatureGage();
					else
						data[i][6] = Messages.getText("Global_SedimentNONEReach_TableNoName");
					if (ProjectDataRegistry.getGageData().getTypedElement(context.getTemperatureGage(), GageType.TEMPERATURE_GAGE) == null) {
						data[i][6] = Messages.getText("Global_SedimentNONEReach_TableNoName");
					}
				} else {
					// Average: column 5 shows the effective depth if it is set, and the gage
					// column is blank.
					data[i][4] = Messages.getText("Global_SedimentNONEReach_Average");
					if (context.getEffectiveDepth().isSet()) {
						data[i][5] = context.getEffectiveDepth().toString();
					} else {
						data[i][5] = new String();					
					}
					// temperature gage column
					data[i][6] = new String();						
				}
			} else {
				data[i][3] = Messages.getText("Global_SedimentNONEReach_None");
				// averages temperature method column
				data[i][4] = new String();
				// average temperature column
				data[i][5] = new String();
				// temperature gage column
				data[i][6] = new String();
			}
			
			// bed width column
			if (context.getBedWidth().isSet()) {
				// Unset values become empty strings, which applyChanges later passes to the
				// setters unchanged.
				data[i][7] = context.getBedWidth().toString();
			} else {
				data[i][7] = new String();					
			}
			
			// bed depth column
			if (context.getBedDepth().isSet()) {
				data[i][8] = context.getBedDepth().toString();
			} else {
				data[i][8] = new String();					
			}
			
			// active bed factor column
			if (context.getActiveBedFactor().isSet()) {
				data[i][9] = context.getActiveBedFactor().toString();
			} else {
				data[i][9] = new String();					
			}
		}

		return data;
	}

	@Override
	protected void onSortChanged(int sortMode) {
		// SortModeUpdater applies the new sort mode later on the Swing event thread, once the
		// current event has finished.
		SwingUtilities.invokeLater(new SortModeUpdater(this, sortMode));
	}

	@Override
	protected void setSelectedElement(String name) {
		// Requests are dropped while buildTable or applyChanges has updates suspended; otherwise
		// RowRefresher runs later on the event thread.
		if (updatesSuspended) return;
		SwingUtilities.invokeLater(new RowRefresher(this, name));
	}

	/**
	 * Index order here defines the meaning of each column throughout the panel. Columns 5, 7 and 8
	 * take unit-specific labels chosen from the basin's own unit system code; the other labels do
	 * not depend on units.
	 */
	private Object[] getColumnNames(int unitCode) {
		String[] columnNames = new String[10];

		columnNames[0] = Messages.getText("Global_SedimentNONEReach_Reach");
		
		columnNames[1] = Messages.getText("Global_SedimentNONEReach_Table");
		
		columnNames[2] = Messages.getText("Global_SedimentNONEReach_ErosionLimit");
		
		columnNames[3] = Messages.getText("Global_SedimentNONEReach_DepositionLimit");
		
		columnNames[4] = Messages.getText("Global_SedimentNONEReach_TemperatureMethod");

		// unit system code 1 selects the English unit labels
		if (basin.getUnitSystemCode() == 1) {
			columnNames[5] = Messages.getText("Global_SedimentNONEReach_AverageTemperature_En");
			columnNames[7] = Messages.getText("Global_SedimentNONEReach_BedWidth_En");
			columnNames[8] = Messages.getText("Global_SedimentNONEReach_BedDepth_En");
		} else {
			columnNames[5] = Messages.getText("Global_SedimentNONEReach_AverageTemperature_SI");
			columnNames[7] = Messages.getText("Global_SedimentNONEReach_BedWidth_SI");
			columnNames[8] = Messages.getText("Global_SedimentNONEReach_BedDepth_SI");
		}
		
		columnNames[6] = Messages.getText("Global_SedimentNONEReach_TemperatureGage");
		
		columnNames[9] = Messages.getText("Global_SedimentNONEReach_ActiveBedFactor");

		
		return columnNames;
	}
	
	/**************************************************
	           Class: SedimentReachPanel2

	             Method: refreshDiameterCombo()

	    Description Update the diameter table combobox
	**************************************************
	*/
	protected void refreshDiameterCombo() {
		// create vector of diameter table labels
		Vector labels = new Vector();
		// Rebuilds the column 1 choices from the registry's current diameter percent tables,
		// sorted, and inserts the no-table label at index 0 after sorting so it stays first, as in
		// buildTable.
		List elements =
			ProjectDataRegistry.listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
		Collections.sort(elements, new PairedDataComparator());
		for (int i = 0; i < elements.size(); ++i) {
			PairedData diamElement = (PairedData) elements.get(i);
			labels.add(diamElement.getPatternName());
		}
		labels.add(0, Messages.getText("Global_SedimentNONEReach_TableNoName")); 	

		DefaultComboBoxModel listModel = new DefaultComboBoxModel(labels);
		
		TableColumnModel colModel = table.getColumnModel();
		TableColumn column = colModel.getColumn(1);
		// Relies on buildTable having installed a ComponentCellEditor wrapping a ComboBoxEditor on
		// column 1; only the editor's list model is replaced, so values already in the table cells
		// are not touched.
		ComponentCellEditor cellEditor = (ComponentCellEditor) column.getCellEditor(); 
		ComboBoxEditor editor = (ComboBoxEditor) cellEditor.getEditorComponent(); 

		editor.setModel(listModel);
	}

	/**************************************************
	           Class: SedimentReachPanel2

	             Method: replaceDiameterTable(oldId, newId)

	    Description Update table entries diameter tables
	                were renamed
	
	                @param oldId label of the old diam table
	                @param newId label of the new diam table
	**************************************************
	*/
	protected void replaceDiameterTable(String oldId, String newId){ 
		// Rewrites every row whose column 1 label matches oldId under the collator's comparison
		// rather than exact String equality. Only the table changes; the contexts take the new
		// name when applyChanges runs, and column 1 updates fall outside the columns tableChanged
		// handles.
		CachedTableModel model = (CachedTableModel) table.getModel();
		int numRows = model.getRowCount();
		for (int curRow = 0; curRow < numRows; ++curRow) {
			String label = (String) model.getValueAt(curRow, 1);
			if (DataUtil.getCollator().equals(label, oldId)) {
				model.setValueAt(newId, curRow, 1);
			}
		}
	}

	/**************************************************
	           Class: SedimentReachPanel2

	             Method: replaceTemperatureGage(oldId, newId)

	    Description Update table entries when temperature
	                gages were renamed
	
	                @param oldId label of the old temperature gage
	                @param newId label of the new temperature gage
	**************************************************
	*/
	protected void replaceTemperatureGage(String oldId, String newId){ 
		// Uses the same collator matching on the gage column 6; only the table cells change until
		// applyChanges stores them.
		CachedTableModel model = (CachedTableModel) table.getModel();
		int numRows = model.getRowCount();
		for (int curRow = 0; curRow < numRows; ++curRow) {
			String label = (String) model.getValueAt(curRow, 6);
			if (DataUtil.getCollator().equals(label, oldId)) {
				model.setValueAt(newId, curRow, 6);
			}
		}
	}
	
	/**************************************************
	           Class: SedimentReachPanel2

	             Method: refreshTemperatureCombo()

	    Description Update the temperature gage combobox
	**************************************************
	*/
	protected void refreshTemperatureCombo() {
		// create vector of temperature gage labels
		Vector labels = new Vector();
		// Rebuilds the column 6 choices from the current temperature gages sorted by name, and
		// inserts the no-gage label at index 0 after sorting so it stays first.
		List elements =
			ProjectDataRegistry.getGageData().listElements(GageType.TEMPERATURE_GAGE);
		Collections.sort(elements, DataEntry.byName());
		for (int i = 0; i < elements.size(); ++i) {
			DataEntry tempElement = (DataEntry) elements.get(i);
			labels.add(tempElement.getName());
		}
		labels.add(0, Messages.getText("Global_SedimentNONEReach_TableNoName")); 	

		DefaultComboBoxModel listModel = new DefaultComboBoxModel(labels);
		
		TableColumnModel colModel = table.getColumnModel();
		TableColumn column = colModel.getColumn(6);
		ComponentCellEditor cellEditor = (ComponentCellEditor) column.getCellEditor(); 
		// Makes the same assumption as refreshDiameterCombo, here for the editor installed on
		// column 6.
		ComboBoxEditor editor = (ComboBoxEditor) cellEditor.getEditorComponent(); 

		editor.setModel(listModel);
	}
	

	/*
		onRefresh(): set elements that are not editable to non-editable.
	*/
	@Override
	protected void onRefresh() {
		// Adjust the table cell editable flag as needed
		CachedTableModel model = (CachedTableModel) table.getModel();
		// Sets per-row editability of columns 4 to 6 only. Example: with saving permitted, a row
		// with a set deposition limit and method Time Series gets columns 4 and 6 editable and 5
		// locked; with Average or any other text in column 4, column 5 is editable and 6 locked.
		int numrows = model.getRowCount();
		for (int k = 0; k < numrows; k++) {
			if(basin.savePermitted()){
				String deposi = (String) model.getValueAt(k, 3);
				if(deposi.compareTo(Messages.getText("Global_SedimentNONEReach_None")) == 0) {
					model.setCellEditable(false, k, 4);
					model.setCellEditable(false, k, 5);
					model.setCellEditable(false, k, 6);
				} else {
					model.setCellEditable(true, k, 4);
					String tempMethod = (String) model.getValueAt(k, 4);
					if (tempMethod.compareTo(Messages.getText("Global_SedimentNONEReach_TimeSeries")) == 0) {
						model.setCellEditable(true, k, 6);
						model.setCellEditable(false, k, 5);
					} else {
						model.setCellEditable(false, k, 6);
						model.setCellEditable(true, k, 5);
					}
				}
			}else{
				// Without save permission all three cells stay locked, in line with the column
				// flags set in buildTable.
				model.setCellEditable(false, k, 4);
				model.setCellEditable(false, k, 5);
				model.setCellEditable(false, k, 6);
			}
		}// end for loop
		repaint();
	}

	/* 
	   tableChanged()
	*/
	@Override
	public void tableChanged(TableModelEvent e) {
		
		// listen for changes to the deposition column
		if (e.getType() == TableModelEvent.UPDATE) {
			// Only update events in columns 3 and 4 are handled, and e.getFirstRow is treated as
			// the one changed row; all other events pass through untouched.
			if (e.getColumn() == 3) {
				CachedTableModel model = (CachedTableModel) table.getModel();
				int row = e.getFirstRow();
				String deposi = (String) model.getValueAt(row, 3);
				// check if deposition was set to 'None'
				if (deposi.compareTo(Messages.getText("Global_SedimentNONEReach_None")) == 0) {
					// Deposition None clears and locks the method, average and gage cells,
					// matching how getRowData shows such a row.
					model.setValueAt("", row, 4);
					model.setCellEditable(false, row, 4);
					model.setValueAt("", row, 5);
					model.setCellEditable(false, row, 5);
					model.setValueAt("", row, 6);
					model.setCellEditable(false, row, 6);
				} else {
					String reachName = (String) model.getValueAt(row, 0);
					DepositionContext context = ((BasinModel) basin.getElement(reachName)).getDepositionContext();
					// Any other deposition choice resets the method to Average and refills column
					// 5 from the context's stored effective depth rather than from earlier unsaved
					// cell text; the gage cell is cleared and locked.
					model.setValueAt(Messages.getText("Global_SedimentNONEReach_Average"), row, 4);
					model.setCellEditable(true, row, 4);
					// set the average temperature column value
					if (context.getEffectiveDepth().isSet()) {
						model.setValueAt(context.getEffectiveDepth().toString(), row, 5);
					} else {
						model.setValueAt("", row, 5);
					}
					model.setCellEditable(true, row, 5);
					model.setValueAt("", row, 6);
					model.setCellEditable(false, row, 6);
				}
				
				repaint();
			} 
			else if (e.getColumn() == 4) {
				CachedTableModel model = (CachedTableModel) table.getModel();
				int row = e.getFirstRow();
				String tempSource = (String) model.getValueAt(row, 4);
				// An empty method, as the column-3 branch writes for deposition None, leaves
				// columns 5 and 6 alone.
				if (tempSource == null || tempSource.length() <= 0) {
					// do nothing
				} else {
					// check to update the average temperature input vs the temperature gage input
					if (tempSource.compareTo(Messages.getText("Global_SedimentNONEReach_Average")) == 0) {
						// Average: column 5 is refilled from the stored effective depth and
						// unlocked, and the gage cell is cleared and locked.
						String reachName = (String) model.getValueAt(row, 0);
						DepositionContext context = ((BasinModel) basin.getElement(reachName)).getDepositionContext();
						// set the average temperature column value
						if (context.getEffectiveDepth().isSet()) {
							model.setValueAt(context.getEffectiveDepth().toString(), row, 5);
						} else {
							model.setValueAt("", row, 5);
						}
						model.setCellEditable(true, row, 5);
						model.setValueAt("", row, 6);
						model.setCellEditable(false, row, 6);
					} else {
						// Any other method is treated as time series: the gage cell shows the
						// stored gage or the no-gage label and is unlocked, and column 5 is
						// cleared and locked. Example: switching a reach with no stored gage from
						// Average to Time Series shows the no-gage label in column 6.
						String reachName = (String) model.getValueAt(row, 0);
						DepositionContext context = ((BasinModel) basin.getElement(reachName)).getDepositionContext();
						// set the temperature gage column value
						if (context.getTemperatureGage() != null && context.getTemperatureGage().length() > 0) {
							model.setValueAt(context.getTemperatureGage().toString(), row, 6);
						} else {
							model.setValueAt(Messages.getText("Global_SedimentNONEReach_TableNoName"), row, 6);							
						}
						model.setCellEditable(true, row, 6);
						model.setValueAt("", row, 5);
						model.setCellEditable(false, row, 5);
					}
				}
				
				repaint();
			}
		}

	}
}
