/*
 * Builds and edits a Swing table of linear-reservoir sediment parameters for a basin model, with
 * one row per reach element and sixteen columns: the reach name, six retention times, the diameter
 * table, the erosion and deposition limits, the temperature method, the average temperature, the
 * temperature gage, the bed width, the bed depth and the active bed factor. getRowData reads each
 * element's DepositionContext and ReachParameterList into strings. buildTable wraps those strings
 * in a CachedTableModel with a renderer and an editor for each column, and applyChanges writes the
 * strings back through the model setters. onRefresh and tableChanged keep the editable state of
 * the dependent temperature cells and of the last two retention cells in line with the other
 * choices in each row. Listeners created in the constructor stay in fields until dispose detaches
 * them, and updatesSuspended is raised while the table is built or applied.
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
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.ReachParameterList;
import hms.model.basin.sediment.SedimentMethod;
import hms.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements ReachTableListener, and buildTable registers it as the model's TableModelListener, so
 * finished cell edits arrive in tableChanged.
 */
public class ReachPanel extends hms.gui.basin2.PanelBase
		implements ReachTableListener, TableModelListener {

	/**
	 * Built on the project's paired-data container with this panel as both panel arguments; kept
	 * until dispose detaches it and sets the field to null.
	 */
	private DiameterTableListener diameterListener = null;
	/**
	 * Built on the project's gage data source; dispose detaches it and sets the field to null.
	 */
	private GageChangeListener gageListener = null;
	/**
	 * Holds one listener per selected linear-reservoir element, each built on that element's
	 * diameter table. Vector makes the individual adds and clears synchronized.
	 */
	private List<ReachNameListener> reachNameListeners = new Vector<ReachNameListener>();
	/**
	 * Built on the basin model's sediment model; dispose detaches it and sets the field to null.
	 */
	private ReachUpdateListener reachUpdateListener = null;
	/**
	 * Holds one listener per selected linear-reservoir element, each built on that element's
	 * ReachParameterList.
	 */
	private List<ReachSelectionListener> selectionListeners = new Vector<ReachSelectionListener>();

	/**
	 * The superclass runs first because it sets the project, the basin model and the selection
	 * mode that the listener builders read. buildTable runs last, and hasBeenActivated reaches it
	 * as the refresh flag, which only buildLayout uses.
	 */
	public ReachPanel(
			Project project,
			BasinModel3 basinModel,
			List<String> initialSelections,
			boolean hasBeenActivated ) {

		super( project, basinModel, initialSelections );

		PairedDataContainer2 diameterData = ProjectDataRegistry
				.getPairedDataContainer();
		DataSource2 gageData = ProjectDataRegistry.getGageData();
		diameterListener = new DiameterTableListener( this, this,
			diameterData );
		gageListener = new GageChangeListener( this, this, gageData );
		reachUpdateListener = new ReachUpdateListener( this, this,
			this.basinModel.getSedimentModel() );

		// Both builders pick elements by the same selectionMode test, so each selected element
		// gets exactly one selection listener and one name listener.
		this.addSelectionListeners( initialSelections );
		this.addNameListeners( initialSelections );

		this.buildTable( hasBeenActivated );

	}

	/**
	 * INITIAL_SELECTION limits the linear-reservoir elements to the names in initialSelections,
	 * and ALL_ELEMENTS takes every linear-reservoir element of the basin.
	 */
	protected void addSelectionListeners(
			List<String> initialSelections ) {

		List<BasinModel> basins = null;
		if ( this.selectionMode.equals( ReachSelectionMode.INITIAL_SELECTION ) ) {
			basins = this.basinModel.selectElements( initialSelections,
				SedimentMethod.LINEAR_RESERVOIR );
		} else if ( this.selectionMode
				.equals( ReachSelectionMode.ALL_ELEMENTS ) ) {
			basins = this.basinModel.selectElements( SedimentMethod.LINEAR_RESERVOIR );
		}

		// When no element matches, n is 0 and no listener is added.
		int n = basins.size();
		BasinModel model = null;
		ReachParameterList parms = null;
		ReachSelectionListener listener = null;

		for ( int i = 0; i < n; i++ ) {
			model = basins.get( i );
			// The cast relies on the element having been selected by the linear reservoir method,
			// whose deposition parameters this panel treats as a ReachParameterList.
			parms = (ReachParameterList) model.getDepositionContext().getParameters();
			listener = new ReachSelectionListener( this, this, parms );
			this.selectionListeners.add( listener );
		}

	}

	/**
	 * Uses the same element choice as addSelectionListeners, but listens to each element's
	 * diameter table instead of its parameter list.
	 */
	protected void addNameListeners(
			List<String> initialSelections ) {

		List<BasinModel> basins = null;
		if ( this.selectionMode.equals( ReachSelectionMode.INITIAL_SELECTION ) ) {
			basins = this.basinModel.selectElements( initialSelections,
				SedimentMethod.LINEAR_RESERVOIR );
		} else if ( this.selectionMode
				.equals( ReachSelectionMode.ALL_ELEMENTS ) ) {
			basins = this.basinModel.selectElements( SedimentMethod.LINEAR_RESERVOIR );
		}

		int n = basins.size();
		BasinModel model = null;
		DepositionContext context = null;
		ReachNameListener listener = null;

		for ( int i = 0; i < n; i++ ) {
			model = basins.get( i );
			context = model.getDepositionContext();
			listener = new ReachNameListener( this, this,
				context.getDiameterTable() );
			this.reachNameListeners.add( listener );
		}

	}

	/**
	 * Joins the localized linear-reservoir reach title with the basin name in brackets. For a
	 * basin named Upper this gives the title followed by " [Upper] ", including the trailing
	 * space.
	 */
	@Override
	public String getDescription() {

		return Messages.getText( "Global_SedimentLinResReach_Title" )
				.concat( " [" + this.basinModel.name() + "] " );
	}

	/**
	 * Builds one print heading line in which the project, basin and method labels are separated by
	 * three spaces; the method part is always the linear-reservoir reach title.
	 */
	@Override
	protected String getTitle() {

		StringBuilder builder = new StringBuilder();

		builder.append( Messages.getText( "Global_Print_Project" ) + " "
				+ this.project.name() );
		builder.append( "   " + Messages.getText( "Global_Print_Basin" ) + " "
				+ this.basinModel.name() );
		builder.append( "   " + Messages.getText( "Global_Print_Method" ) );
		builder.append( " " + Messages.getText( "Global_SedimentLinResReach_Title" ) );

		return builder.toString();
	}

	/**
	 * Builds "<basin name> <title>.txt" and passes it through FileUtil.sanitizeName, so the export
	 * name follows that utility's rules rather than the raw basin name.
	 */
	@Override
	public String getFileName() {

		StringBuilder builder = new StringBuilder( this.basinModel.name() );
		builder.append( " " );
		builder.append( Messages.getText( "Global_SedimentLinResReach_Title" ) );
		builder.append( ".txt" );
		String name = builder.toString();
		name = FileUtil.sanitizeName( name );

		return name;
	}

	/**
	 * Runs the superclass cleanup first, then detaches every listener this panel created. Each
	 * field is set to null and each list is cleared, so a second call finds nothing left to
	 * detach.
	 */
	@Override
	public void dispose() {

		super.dispose();

		if ( this.diameterListener != null ) {
			this.diameterListener.detach();
			this.diameterListener = null;
		}

		if ( this.gageListener != null ) {
			this.gageListener.detach();
			this.gageListener = null;
		}

		if ( this.reachNameListeners.size() > 0 ) {
			// Detaching from a copy keeps the loop independent of any change a detach makes to the
			// live list.
			List<ReachNameListener> trashCan = new ArrayList<ReachNameListener>(
				this.reachNameListeners );
			for ( ReachNameListener list : trashCan ) {
				list.detach();
				list = null;
			}
			trashCan.clear();
			this.reachNameListeners.clear();
		}

		if ( this.reachUpdateListener != null ) {
			this.reachUpdateListener.detach();
			this.reachUpdateListener = null;
		}

		// Same copy-then-detach pattern as for the name listeners, followed by clearing the live
		// list.
		if ( this.selectionListeners.size() > 0 ) {
			List<ReachSelectionListener> trashCan = new ArrayList<ReachSelectionListener>(
				this.selectionListeners );
			for ( ReachSelectionListener list : trashCan ) {
				list.detach();
				list = null;
			}
			trashCan.clear();
			this.selectionListeners.clear();
		}

	}

	@Override
	public int getElementType() {

		return 8;
	}

	/**
	 * Fixes this panel to the linear reservoir method, which is also the method used to pick
	 * elements for the per-element listeners.
	 */
	@Override
	public SedimentMethod getSedimentMethod() {

		return SedimentMethod.LINEAR_RESERVOIR;
	}

	/**
	 * Constructs the sediment Linear Reservoir Reach table using data given by
	 * {@link #getRowData()}. The table has the following columns:
	 * <ul>
	 * <li>Reach name (leading)</li>
	 * <li>Retention for each grade class (trailing)</li>
	 * <li>Diameter table combo box (trailing)</li>
	 * <li>Erosion limit combo box (trailing)</li>
	 * <li>Deposition limit combo box (trailing)</li>
	 * <li>Temperature method combo box (trailing)</li>
	 * <li>Average temperature (trailing)</li>
	 * <li>Temperature gage combo box (trailing)</li>
	 * <li>Bed width (trailing)</li>
	 * <li>Bed depth (trailing)</li>
	 * <li>Active bed factor (trailing)</li>
	 * </ul>
	 */

	public void buildTable(
			boolean refresh ) {

		// register() comes first. updatesSuspended stays true until the end of the method, so
		// setSelectedElement ignores requests made while the table is half built.
		this.register();
		this.updatesSuspended = true;

		Object[] columnNames = this
				.getColumnNames( this.basinModel.getUnitSystem() );
		// Every row must have sixteen cells in the order given by getColumnNames, because
		// buildTable, getRowData, applyChanges, onRefresh and tableChanged all address columns by
		// fixed index.
		Object[][] rowData = this.getRowData();
		CachedTableModel model = new CachedTableModel(
				rowData, columnNames );
		this.table = new ResultsTable( model );

		this.table.setExportSource( this );
		// Registering this panel lets tableChanged react to edits of the deposition limit (column
		// 9) and the temperature method (column 10).
		model.addTableModelListener( this );

		TableColumnModel columnModel = this.table.getColumnModel();

		// Column 0 holds the reach name. applyChanges and tableChanged use it to find the element,
		// and it is made non-editable below.
		TableColumn column = columnModel.getColumn( 0 );
		AlignedCellRenderer renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.LEADING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		AlignedTextField atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		// Columns 1 to 6 hold the six retention times as free text; applyChanges passes them to
		// setRetentionTime with grade indexes 0 to 5.
		column = columnModel.getColumn( 1 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		column = columnModel.getColumn( 2 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		column = columnModel.getColumn( 3 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		column = columnModel.getColumn( 4 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		column = columnModel.getColumn( 5 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		column = columnModel.getColumn( 6 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		// The diameter table choices start with the localized no-name entry, followed by the
		// pattern names of the registered diameter-percent tables in PairedDataComparator order.
		// applyChanges turns the no-name entry into an empty description.
		String name = Messages.getText( "Global_SedimentLinResReach_TableNoName" );
		Vector<String> tableNames = new Vector<String>();
		List<PairedData> tables = ProjectDataRegistry
				.listElements( PairedDataType.DIAMETER_PERCENT_TABLE );
		Collections.sort( tables, new PairedDataComparator() );
		PairedData table = null;
		DefaultComboBoxModel<String> ssModel = null;
		tableNames.add( name );
		for ( int i = 0; i < tables.size(); i++ ) {
			table = tables.get( i );
			tableNames.add( table.getPatternName() );
		}
		column = columnModel.getColumn( 7 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		ComboBoxEditor<String> combo = new ComboBoxEditor<String>();
		ssModel = new DefaultComboBoxModel<String>( tableNames );
		combo.setModel( ssModel );
		column.setCellEditor( new ComponentCellEditor(combo) );

		// Erosion limit choices. In applyChanges the None text maps to ErosionLimit.NONE and any
		// other text to CHARACTERISTIC_LENGTH. The choices are sorted with the locale collator, so
		// their order follows the translated text.
		Vector<String> options = new Vector<String>();
		name = Messages.getText( "Global_SedimentLinResReach_None" );
		String value = Messages.getText( "Global_SedimentLinResReach_LengthDepth" );
		options.add( name );
		options.add( value );
		Collections.sort( options, DataUtil.getCollator() );

		column = columnModel.getColumn( 8 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		combo = new ComboBoxEditor<String>();
		ssModel = new DefaultComboBoxModel<String>( options );
		combo.setModel( ssModel );
		column.setCellEditor( new ComponentCellEditor(combo) );

		// Deposition limit choices. In applyChanges the None text maps to DepositionLimit.NONE and
		// any other text to FALL_VELOCITY, which turns on the temperature columns.
		options = new Vector<String>();
		name = Messages.getText( "Global_SedimentLinResReach_None" );
		value = Messages.getText( "Global_SedimentLinResReach_EffectiveDepth" );
		options.add( name );
		options.add( value );
		Collections.sort( options, DataUtil.getCollator() );

		column = columnModel.getColumn( 9 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		combo = new ComboBoxEditor<String>();
		ssModel = new DefaultComboBoxModel<String>( options );
		combo.setModel( ssModel );
		column.setCellEditor( new ComponentCellEditor(combo) );

		// Temperature method choices. applyChanges treats any text other than the Average entry as
		// the time-series case.
		options = new Vector<String>();
		name = Messages.getText( "Global_SedimentLinResReach_Average" );
		value = Messages.getText( "Global_SedimentLinResReach_TimeSeries" );
		options.add( name );
		options.add( value );
		Collections.sort( options, DataUtil.getCollator() );

		column = columnModel.getColumn( 10 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		combo = new ComboBoxEditor<String>();
		ssModel = new DefaultComboBoxModel<String>( options );
		combo.setModel( ssModel );
		column.setCellEditor( new ComponentCellEditor(combo) );

		// Column 11 is the average temperature as free text; it is only used when the method is
		// Average.
		column = columnModel.getColumn( 11 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		// Gage choices start with the no-name entry, followed by the temperature gage names sorted
		// by DataEntry.byName; applyChanges stores the no-name entry as an empty gage name.
		name = Messages.getText( "Global_SedimentLinResReach_TableNoName" );
		tableNames = new Vector<String>();
		List<DataEntry> gages = ProjectDataRegistry.getGageData().listElements(
			GageType.TEMPERATURE_GAGE );
		Collections.sort( gages, DataEntry.byName() );
		DataEntry table2 = null;
		ssModel = null;
		tableNames.add( name );
		for ( int i = 0; i < gages.size(); i++ ) {
			table2 = gages.get( i );
			tableNames.add( table2.getName() );
		}
		column = columnModel.getColumn( 12 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		combo = new ComboBoxEditor<String>();
		ssModel = new DefaultComboBoxModel<String>( tableNames );
		combo.setModel( ssModel );
		column.setCellEditor( new ComponentCellEditor(combo) );

		// Columns 13 to 15 hold bed width, bed depth and active bed factor, which applyChanges
		// writes for every row whatever the limit settings are.
		column = columnModel.getColumn( 13 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		column = columnModel.getColumn( 14 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		column = columnModel.getColumn( 15 );
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.TRAILING );
		renderer.setEditableOnly( true );
		column.setCellRenderer( renderer );
		column.setHeaderRenderer( new MultiLineListRenderer() );
		atf = new AlignedTextField();
		column.setCellEditor( new ComponentCellEditor(atf) );

		this.table.setCellSelectionEnabled( true );

		// Column 0 is never editable, and the other columns follow savePermitted. onRefresh then
		// narrows single cells of columns 5, 6 and 10 to 12 row by row, so it must run after these
		// column-wide settings.
		model.setColumnEditable( false, 0 );
		if ( this.basinModel.savePermitted() ) {
			model.setColumnEditable( true, 1 );
			model.setColumnEditable( true, 2 );
			model.setColumnEditable( true, 3 );
			model.setColumnEditable( true, 4 );
			model.setColumnEditable( true, 5 );
			model.setColumnEditable( true, 6 );
			model.setColumnEditable( true, 7 );
			model.setColumnEditable( true, 8 );
			model.setColumnEditable( true, 9 );
			model.setColumnEditable( true, 10 );
			model.setColumnEditable( true, 11 );
			model.setColumnEditable( true, 12 );
			model.setColumnEditable( true, 13 );
			model.setColumnEditable( true, 14 );
			model.setColumnEditable( true, 15 );
		} else {
			model.setColumnEditable( false, 1 );
			model.setColumnEditable( false, 2 );
			model.setColumnEditable( false, 3 );
			model.setColumnEditable( false, 4 );
			model.setColumnEditable( false, 5 );
			model.setColumnEditable( false, 6 );
			model.setColumnEditable( false, 7 );
			model.setColumnEditable( false, 8 );
			model.setColumnEditable( false, 9 );
			model.setColumnEditable( false, 10 );
			model.setColumnEditable( false, 11 );
			model.setColumnEditable( false, 12 );
			model.setColumnEditable( false, 13 );
			model.setColumnEditable( false, 14 );
			model.setColumnEditable( false, 15 );
		}

		// Rows come only from basin elements, so insert, append and delete are turned off. Column
		// reordering is also off because every method here addresses columns by fixed index.
		this.table.setInsertRowEnabled( false );
		this.table.setAppendRowEnabled( false );
		this.table.setDeleteRowEnabled( false );
		this.table.applySortMode( 0 );
		this.table.getTableHeader().setReorderingAllowed( false );
		this.onRefresh();

		// Every column, the name included, gets a 60 minimum, 120 preferred and 180 maximum width.
		// With AUTO_RESIZE_OFF set below, the sixteen columns keep those widths and the pane
		// scrolls horizontally instead of squeezing them.
		TableColumn nameColumn = columnModel.getColumn( 0 );
		nameColumn.setMinWidth( 60 );
		nameColumn.setPreferredWidth( 120 );
		nameColumn.setMaxWidth( 180 );

		for ( int i = 1; i < columnModel.getColumnCount(); i++ ) {
			TableColumn column1 = columnModel.getColumn( i );
			column1.setMinWidth( 60 );
			column1.setPreferredWidth( 120 );
			column1.setMaxWidth( 180 );
		}

		JScrollPane scrollPane = new JScrollPane( this.table );
		scrollPane
				.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		scrollPane
				.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
		this.table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		this.table.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_INTERVAL_SELECTION );

		// Selects the first row when there is one; an empty table keeps no selection.
		if ( this.table.getRowCount() > 0 ) {
			this.table.getSelectionModel().setSelectionInterval( 0, 0 );
		}

		// Layout happens before updates resume, so the whole build, layout included, runs with
		// updatesSuspended raised.
		this.buildLayout( scrollPane, refresh );

		this.updatesSuspended = false;
		this.table.repaint();

	}

	/**
	 * Apply entered or changed values to the Linear Reservoir Reach model.
	 * 
	 * @return true if every value was stored, false otherwise.
	 */

	@Override
	public boolean applyChanges(
			boolean notify ) {

		// Ends any open cell edit first, so text still being typed is in the model before the rows
		// are read.
		this.table.stopEditing( true );
		this.updatesSuspended = true;

		boolean success = true;
		int n = table.getRowCount();

		for ( int i = 0; i < n; i++ ) {
			int nFlags = 0;
			// The reach name in column 0 finds the element. Every cell is cast to String because
			// getRowData and the editors store strings.
			String reachID = (String) this.table.getValueAt( i, 0 );
			DepositionContext context = ( (BasinModel) this.basinModel
					.findElementByName( reachID ) ).getDepositionContext();
			final ReachParameterList model = (ReachParameterList) context
					.getParameters();

			// any non-zero result marks a value that was not stored
			nFlags = 0;
			// Grade indexes 0 to 5 match columns 1 to 6. Results are ORed, so one failing setter
			// marks the whole row: results 0, 0 and 2 give nFlags 2 and success false. Later rows
			// are still applied after a failure.
			nFlags |= model.setRetentionTime( 0,
				(String) this.table.getValueAt( i, 1 ) );

			nFlags |= model.setRetentionTime( 1,
				(String) this.table.getValueAt( i, 2 ) );

			nFlags |= model.setRetentionTime( 2,
				(String) this.table.getValueAt( i, 3 ) );

			nFlags |= model.setRetentionTime( 3,
				(String) this.table.getValueAt( i, 4 ) );

			nFlags |= model.setRetentionTime( 4,
				(String) this.table.getValueAt( i, 5 ) );

			nFlags |= model.setRetentionTime( 5,
				(String) this.table.getValueAt( i, 6 ) );

			// The no-name entry clears the diameter table description; any other text is stored as
			// the description, and getRowData later looks it up in the registry.
			String name = (String) this.table.getValueAt( i, 7 );
			if ( name.compareTo( Messages
					.getText( "Global_SedimentLinResReach_TableNoName" ) ) == 0 ) {
				context.getDiameterTable().setDescription( "" );
			} else {
				context.getDiameterTable().setDescription( name );
			}

			name = (String) this.table.getValueAt( i, 8 );
			if ( name.compareTo( Messages
					.getText( "Global_SedimentLinResReach_None" ) ) == 0 ) {
				context.setErosionLimit( ErosionLimit.NONE );
			} else {
				context.setErosionLimit( ErosionLimit.CHARACTERISTIC_LENGTH );
			}

			// Temperature settings are written only when the deposition limit is not None. With
			// None, the context keeps its earlier time-series flag, average temperature and gage.
			name = (String) this.table.getValueAt( i, 9 );
			if ( name.compareTo( Messages
					.getText( "Global_SedimentLinResReach_None" ) ) == 0 ) {
				context.setDepositionLimit( DepositionLimit.NONE );
			} else {
				context.setDepositionLimit( DepositionLimit.FALL_VELOCITY );

				// When the method is not the Average text, the average temperature is not written,
				// and the gage no-name entry is stored as an empty gage name.
				name = (String) this.table.getValueAt( i, 10 );
				if ( name
						.compareTo( Messages
							.getText( "Global_SedimentLinResReach_Average" ) ) == 0 ) {
					context.setTimeSeries( false );
					nFlags |= context.setAverageTemperature( (String) this.table
						.getValueAt( i, 11 ) );
				} else {
					context.setTimeSeries( true );
					name = (String) this.table.getValueAt( i, 12 );
					if ( name.compareTo( Messages
						.getText( "Global_SedimentLinResReach_TableNoName" ) ) == 0 ) {
						context.setTemperatureGage( "" );
					} else {
						context.setTemperatureGage( name );
					}
				}
			}

			// Bed values are written for every row, whatever the erosion and deposition choices
			// are.
			nFlags |= context.setBedWidth( (String) this.table.getValueAt( i,
				13 ) );

			nFlags |= context.setBedDepth( (String) this.table.getValueAt( i,
				14 ) );

			nFlags |= context.setActiveBedFactor( (String) this.table
				.getValueAt( i, 15 ) );

			if ( nFlags != 0 ) {
				success = false;
			}

		}

		// updatesSuspended is lowered before the optional refreshTable(false), so that call is not
		// made with updates suspended. With notify false, the table keeps the entered text as
		// typed.
		this.updatesSuspended = false;
		if ( notify == true ) {
			this.refreshTable( false );
		}

		return success;
	}

	/**
	 * Returns a 2D array containing the data in the table.
	 * 
	 * @return Object[][] array containing the table data.
	 */

	@Override
	protected Object[][] getRowData() {

		// Elements come from the superclass filter. An empty or null list returns null instead of
		// an empty array.
		List<BasinModel> models = (List) this.getFilteredList();
		if ( models == null || models.size() < 1 ) {
			return null;
		}

		int n = models.size();
		if ( n < 1 ) {
			return null;
		}

		// sort mode 1 keeps the basin model order, sort mode 0 sorts by name
		if ( this.getSortMode() == 1 ) {
			Collections.sort( models, new ComponentOrderComparator(
				this.basinModel ) );
		} else if ( this.getSortMode() == 0 ) {
			Collections.sort( models, new ComponentComparator() );
		}

		// Columns 1 to 15 always get a string, with missing values as empty strings. This gives
		// the casts and compareTo calls in applyChanges, onRefresh and tableChanged a value to
		// work on.
		Object[][] data = new Object[n][16];
		BasinModel reach = null;
		DepositionContext context = null;

		for ( int i = 0; i < n; i++ ) {
			reach = models.get( i );
			data[i][0] = reach.getName();
			context = reach.getDepositionContext();
			final ReachParameterList model = (ReachParameterList) context
					.getParameters();

			// A retention time without a value shows as an empty cell, not as zero; applyChanges
			// passes that empty string back to the setter.
			if ( model.getRetentionTime( 0 ).hasValue() ) {
				data[i][1] = model.getRetentionTime( 0 )
						.toString();
			} else {
				data[i][1] = new String();
			}

			if ( model.getRetentionTime( 1 ).hasValue() ) {
				data[i][2] = model.getRetentionTime( 1 )
						.toString();
			} else {
				data[i][2] = new String();
			}

			if ( model.getRetentionTime( 2 ).hasValue() ) {
				data[i][3] = model.getRetentionTime( 2 )
						.toString();
			} else {
				data[i][3] = new String();
			}

			if ( model.getRetentionTime( 3 ).hasValue() ) {
				data[i][4] = model.getRetentionTime( 3 )
						.toString();
			} else {
				data[i][4] = new String();
			}

			if ( model.getRetentionTime( 4 ).hasValue() ) {
				data[i][5] = model.getRetentionTime( 4 )
						.toString();
			} else {
				data[i][5] = new String();
			}

			if ( model.getRetentionTime( 5 ).hasValue() ) {
				data[i][6] = model.getRetentionTime( 5 )
						.toString();
			} else {
				data[i][6] = new String();
			}

			// A description is shown only when the registry still resolves it as a
			// diameter-percent table. For example, a description T1 with no such table shows the
			// no-name entry, and a later applyChanges then clears the description.
			if ( context.getDiameterTable().getDescription() != null
					&& context.getDiameterTable().getDescription().length() > 0 ) {
				data[i][7] = context.getDiameterTable().getDescription();
			} else {
				data[i][7] = Messages
						.getText( "Global_SedimentLinResReach_TableNoName" );
			}
			PairedData target = ProjectDataRegistry.getTypedElement(
				context.getDiameterTable().getDescription(),
				PairedDataType.DIAMETER_PERCENT_TABLE );
			if ( target == null ) {
				data[i][7] = Messages
						.getText( "Global_SedimentLinResReach_TableNoName" );
			}

			// Only CHARACTERISTIC_LENGTH shows the length-depth text; every other erosion value
			// shows None.
			if ( context.getErosion().getValue()
					.equals( ErosionLimit.CHARACTERISTIC_LENGTH ) ) {
				data[i][8] = Messages
						.getText( "Global_SedimentLinResReach_LengthDepth" );
			} else {
				data[i][8] = Messages
						.getText( "Global_SedimentLinResReach_None" );
			}

			// Only FALL_VELOCITY fills the temperature columns, and the time-series flag then
			// decides whether column 11 or column 12 carries the value while the other stays
			// empty.
			if ( context.getDeposition().getValue()
					.equals( DepositionLimit.FALL_VELOCITY ) ) {
				data[i][9] = Messages
						.getText( "Global_SedimentLinResReach_EffectiveDepth" );
				if ( context.isTimeSeries() ) {
					data[i][10] = Messages
							.getText( "Global_SedimentLinResReach_TimeSeries" );
					data[i][11] = new String();
					if ( context.getTemperatureGage() != null
							&& context.getTemperatureGage().length() > 0 ) {
						data[i][12] = context.getTemperatureGage();
					} else {
						data[i][12] = Messages
								.getText( "Global_SedimentLinResReach_TableNoName" );
					}
					// As with the diameter table, a stored gage name that the gage data does not
					// resolve as a temperature gage is shown as the no-name entry.
					DataEntry test = ProjectDataRegistry.getGageData()
							.getSeries( context.getTemperatureGage(),
								GageType.TEMPERATURE_GAGE );
					if ( test == null ) {
						data[i][12] = Messages
								.getText( "Global_SedimentLinResReach_TableNoName" );
					}
				} else {
					data[i][10] = Messages
							.getText( "Global_SedimentLinResReach_Average" );
					data[i][12] = new String();
					if ( context.getAverageTemperature().hasValue() ) {
						data[i][11] = context.getAverageTemperature()
								.toString();
					} else {
						data[i][11] = new String();
					}
				}
			} else {
				// With no deposition limit, all three temperature columns are blank, and onRefresh
				// locks them.
				data[i][9] = Messages.getText( "Global_SedimentLinResReach_None" );
				data[i][10] = new String();
				data[i][11] = new String();
				data[i][12] = new String();
			}

			if ( context.getBedWidth().hasValue() ) {
				data[i][13] = context.getBedWidth().toString();
			} else {
				data[i][13] = new String();
			}

			if ( context.getBedDepth().hasValue() ) {
				data[i][14] = context.getBedDepth().toString();
			} else {
				data[i][14] = new String();
			}

			if ( context.getActiveBedFactor().hasValue() ) {
				data[i][15] = context.getActiveBedFactor().toString();
			} else {
				data[i][15] = new String();
			}

		}

		return data;

	}

	@Override
	protected void onSortChanged(
			int newSortMode ) {

		// The sort change is handled later on the Swing event thread by a SortModeUpdater that
		// receives this panel and the new mode.
		SwingUtilities.invokeLater( new SortModeUpdater( this, newSortMode ) );
	}

	@Override
	protected void setSelectedElement(
			String elementID ) {

		// Requests are ignored while buildTable or applyChanges has updates suspended; otherwise
		// the row update is queued on the event thread.
		if ( this.updatesSuspended ) {
			return;
		}

		SwingUtilities.invokeLater( new ReachRowUpdater( this, elementID ) );

	}

	/**
	 * Refreshes, later on the event thread, the table row of the named reach; a name with no row
	 * changes nothing.
	 */
	void updateRow(
			String reachName ) {
		SwingUtilities.invokeLater( new ReachRowUpdater( this, reachName ) );
	}

	/**
	 * Returns names of columns for the table.
	 * 
	 * @param unitSystem
	 *            unit system (US Customary or SI) being used.
	 * @return Object[] array containing column names
	 */

	private Object[] getColumnNames(
			int unitSystem ) {

		// The index order here fixes the column positions that the rest of this panel relies on.
		String[] cols = new String[16];
		cols[0] = Messages.getText( "Global_SedimentLinResReach_Reach" );
		cols[1] = Messages.getText( "Global_SedimentLinResReach_ClayRet" );
		cols[2] = Messages.getText( "Global_SedimentLinResReach_SiltRet" );
		cols[3] = Messages.getText( "Global_SedimentLinResReach_SandRet" );
		cols[4] = Messages.getText( "Global_SedimentLinResReach_GravelRet" );
		cols[5] = Messages.getText( "Global_SedimentLinResReach_CobbleRet" );
		cols[6] = Messages.getText( "Global_SedimentLinResReach_BoulderRet" );
		cols[7] = Messages.getText( "Global_SedimentLinResReach_Table" );
		cols[8] = Messages.getText( "Global_SedimentLinResReach_ErosionLimit" );
		cols[9] = Messages
				.getText( "Global_SedimentLinResReach_DepositionLimit" );
		cols[10] = Messages
				.getText( "Global_SedimentLinResReach_TemperatureMethod" );
		// A unit system value of 1 picks the _En labels for average temperature, bed width and bed
		// depth; any other value picks the _SI labels.
		if ( this.basinModel.getUnitSystem() == 1 ) {
			cols[11] = Messages
					.getText( "Global_SedimentLinResReach_AverageTemperature_En" );
			cols[13] = Messages
					.getText( "Global_SedimentLinResReach_BedWidth_En" );
			cols[14] = Messages
					.getText( "Global_SedimentLinResReach_BedDepth_En" );
		} else {
			cols[11] = Messages
					.getText( "Global_SedimentLinResReach_AverageTemperature_SI" );
			cols[13] = Messages
					.getText( "Global_SedimentLinResReach_BedWidth_SI" );
			cols[14] = Messages
					.getText( "Global_SedimentLinResReach_BedDepth_SI" );
		}
		cols[12] = Messages
				.getText( "Global_SedimentLinResReach_TemperatureGage" );
		cols[15] = Messages
				.getText( "Global_SedimentLinResReach_ActiveBedFactor" );
		return cols;
	}

	/**
	 * Rebuilds the choices of the column 7 editor from the registry. The no-name entry is inserted
	 * at index 0 after sorting, so it stays first whatever the collation. Cells already in the
	 * table keep their text.
	 */
	@SuppressWarnings("unchecked")
	protected void refreshDiameterChoices() {

		Vector<String> tableNames = new Vector<String>();
		List<PairedData> tables = ProjectDataRegistry
				.listElements( PairedDataType.DIAMETER_PERCENT_TABLE );
		Collections.sort( tables, new PairedDataComparator() );
		PairedData table = null;
		for ( int i = 0; i < tables.size(); i++ ) {
			table = tables.get( i );
			tableNames.add( table.getPatternName() );
		}
		tableNames.add( 0,
			Messages.getText( "Global_SedimentLinResReach_TableNoName" ) );
		DefaultComboBoxModel<String> reachModel = new DefaultComboBoxModel<String>(
				tableNames );
		// Relies on column 7 still holding the ComponentCellEditor around a ComboBoxEditor set in
		// buildTable.
		ComponentCellEditor cellEditor = (ComponentCellEditor) this.table
				.getColumnModel().getColumn( 7 ).getCellEditor();
		ComboBoxEditor<String> combo = (ComboBoxEditor<String>) cellEditor
				.getEditorComponent();
		combo.setModel( reachModel );
	}

	/**
	 * Renames diameter table entries in column 7 cells only; the basin model changes when
	 * applyChanges runs. Matching uses DataUtil's collator, so a target T1 with replacement T2
	 * rewrites every row that collator finds equal to T1.
	 */
	protected void replaceDiameterTable(
			String target,
			String replacement ) {

		CachedTableModel model = (CachedTableModel) this.table.getModel();
		int nRows = model.getRowCount();
		String diameterTable = null;

		for ( int i = 0; i < nRows; i++ ) {
			diameterTable = (String) model.getValueAt( i, 7 );
			if ( DataUtil.getCollator().equals( diameterTable, target ) ) {
				model.setValueAt( replacement, i, 7 );
			}
		}
	}

	/**
	 * Same as replaceDiameterTable, but for the temperature gage names in column 12.
	 */
	protected void replaceTemperatureGage(
			String target,
			String replacement ) {

		CachedTableModel model = (CachedTableModel) this.table.getModel();
		int nRows = model.getRowCount();
		String temperatureGage = null;

		for ( int i = 0; i < nRows; i++ ) {
			temperatureGage = (String) model.getValueAt( i, 12 );
			if ( DataUtil.getCollator().equals( temperatureGage, target ) ) {
				model.setValueAt( replacement, i, 12 );
			}
		}
	}

	/**
	 * Rebuilds the column 12 gage choices with the no-name entry first, in the same way
	 * refreshDiameterChoices handles column 7.
	 */
	@SuppressWarnings("unchecked")
	protected void refreshTemperatureChoices() {

		Vector<String> tableNames = new Vector<String>();
		List<DataEntry> tables = ProjectDataRegistry.getGageData()
				.listElements( GageType.TEMPERATURE_GAGE );
		Collections.sort( tables, DataEntry.byName() );
		DataEntry table = null;
		for ( int i = 0; i < tables.size(); i++ ) {
			table = tables.get( i );
			tableNames.add( table.getName() );
		}
		tableNames.add( 0,
			Messages.getText( "Global_SedimentLinResReach_TableNoName" ) );
		DefaultComboBoxModel<String> reachModel = new DefaultComboBoxModel<String>(
				tableNames );
		ComponentCellEditor cellEditor = (ComponentCellEditor) this.table
				.getColumnModel().getColumn( 12 ).getCellEditor();
		ComboBoxEditor<String> combo = (ComboBoxEditor<String>) cellEditor
				.getEditorComponent();
		combo.setModel( reachModel );
	}

	/**
	 * Set the editable status of cells based on operating mode. Called as part
	 * of the data refresh logic.
	 */

	@Override
	protected void onRefresh() {

		CachedTableModel model = (CachedTableModel) this.table.getModel();
		int nRows = model.getRowCount();
		GradeScale2 gradeScale = this.basinModel.getSedimentModel()
				.getGradeScale();

		for ( int i = 0; i < nRows; i++ ) {
			// When saving is permitted, a None deposition limit locks the method, average and gage
			// cells. Otherwise the method is open, and exactly one of average (11) or gage (12) is
			// open, chosen by whether column 10 holds the time-series text.
			if ( this.basinModel.savePermitted() ) {
				if ( ( (String) model.getValueAt( i, 9 ) )
						.compareTo( Messages
							.getText( "Global_SedimentLinResReach_None" ) ) == 0 ) {
					model.setCellEditable( false, i, 10 );
					model.setCellEditable( false, i, 11 );
					model.setCellEditable( false, i, 12 );
				} else {
					model.setCellEditable( true, i, 10 );
					if ( ( (String) model.getValueAt( i, 10 ) )
							.compareTo( Messages
								.getText( "Global_SedimentLinResReach_TimeSeries" ) ) == 0 ) {
						model.setCellEditable( true, i, 12 );
						model.setCellEditable( false, i, 11 );
					} else {
						model.setCellEditable( false, i, 12 );
						model.setCellEditable( true, i, 11 );
					}
				}
				// Columns 5 and 6, the fifth and sixth retention times, are open only with the
				// AGU_20 grading scale. Under any other scale they are locked and emptied, so
				// applyChanges passes empty strings for grade indexes 4 and 5.
				if ( gradeScale.getGradingScale().equals( GradeScaleType.AGU_20 ) ) {
					model.setCellEditable( true, i, 5 );
					model.setCellEditable( true, i, 6 );
				} else {
					model.setCellEditable( false, i, 5 );
					model.setValueAt( "", i, 5 );
					model.setCellEditable( false, i, 6 );
					model.setValueAt( "", i, 6 );
				}
			} else {
				/*
				 * saving not permitted: keep the conditional cells non-editable
				 */
				model.setCellEditable( false, i, 5 );
				model.setCellEditable( false, i, 6 );
				model.setCellEditable( false, i, 10 );
				model.setCellEditable( false, i, 11 );
				model.setCellEditable( false, i, 12 );
			}
		}
		this.repaint();

	}

	/**
	 * Reacts to edits of the deposition limit and temperature method columns
	 * by filling in and changing the editable status of the dependent
	 * temperature cells in the same row.
	 */

	@Override
	public void tableChanged(
			TableModelEvent e ) {

		// Only UPDATE events for columns 9 and 10 are handled; edits to other columns, inserts and
		// deletes change nothing here.
		if ( e.getType() == TableModelEvent.UPDATE ) {
			if ( e.getColumn() == 9 ) {
				CachedTableModel model = (CachedTableModel) this.table
						.getModel();
				// Only the first row of the event is handled, which covers a single-cell edit.
				int rowID = e.getFirstRow();
				String method = (String) model.getValueAt( rowID, 9 );
				if ( method.compareTo( Messages
					.getText( "Global_SedimentLinResReach_None" ) ) == 0 ) {
					// Choosing None empties and locks the method, average and gage cells;
					// applyChanges then leaves the stored temperature settings untouched.
					model.setValueAt( "", rowID, 10 );
					model.setCellEditable( false, rowID, 10 );
					model.setValueAt( "", rowID, 11 );
					model.setCellEditable( false, rowID, 11 );
					model.setValueAt( "", rowID, 12 );
					model.setCellEditable( false, rowID, 12 );
				} else {
					// Choosing a limit fills the row from the element's stored values, not from
					// the table. The method becomes Average, column 11 shows the stored average
					// temperature or blank, and the gage cell is emptied and locked.
					String rowKey = (String) model.getValueAt( rowID, 0 );
					BasinModel element = (BasinModel) this.basinModel
							.findElementByName( rowKey );
					DepositionContext context = element.getDepositionContext();
					model.setValueAt( Messages
						.getText( "Global_SedimentLinResReach_Average" ),
						rowID, 10 );
					model.setCellEditable( true, rowID, 10 );

					if ( context.getAverageTemperature().hasValue() ) {
						model.setValueAt( context.getAverageTemperature()
								.toString(), rowID, 11 );
					} else {
						model.setValueAt( "", rowID, 11 );
					}
					model.setCellEditable( true, rowID, 11 );
					model.setValueAt( "", rowID, 12 );
					model.setCellEditable( false, rowID, 12 );
				}
				this.repaint();
			} else if ( e.getColumn() == 10 ) {
				CachedTableModel model = (CachedTableModel) this.table
						.getModel();
				int rowID = e.getFirstRow();
				// An empty method, such as the one the column-9 None branch writes, falls into the
				// do-nothing case.
				String value = (String) model.getValueAt( rowID, 10 );
				if ( value == null || value.length() <= 0 ) {
					// do nothing -- null entry
				} else {
					if ( value.compareTo( Messages
						.getText( "Global_SedimentLinResReach_Average" ) ) == 0 ) {
						// The Average method reloads the stored average temperature into an open
						// column 11 and empties and locks the gage cell.
						String rowKey = (String) model.getValueAt( rowID, 0 );
						BasinModel element = (BasinModel) this.basinModel
								.findElementByName( rowKey );
						DepositionContext context = element.getDepositionContext();
						if ( context.getAverageTemperature().hasValue() ) {
							model.setValueAt( context.getAverageTemperature()
									.toString(), rowID, 11 );
						} else {
							model.setValueAt( "", rowID, 11 );
						}
						model.setCellEditable( true, rowID, 11 );
						model.setValueAt( "", rowID, 12 );
						model.setCellEditable( false, rowID, 12 );
					} else {
						// Any other method text is the time-series case. It shows the stored gage
						// name, or the no-name entry when none is stored, opens column 12, and
						// empties and locks column 11.
						String rowKey = (String) model.getValueAt( rowID, 0 );
						BasinModel element = (BasinModel) this.basinModel
								.findElementByName( rowKey );
						DepositionContext context = element.getDepositionContext();
						// This shows the stored name without the registry lookup that getRowData
						// performs.
						if ( context.getTemperatureGage() != null
								&& context.getTemperatureGage().length() > 0 ) {
							model.setValueAt( context.getTemperatureGage()
									.toString(), rowID, 12 );
						} else {
							model.setValueAt(
								Messages.getText( "Global_SedimentLinResReach_TableNoName" ),
								rowID, 12 );
						}
						model.setCellEditable( true, rowID, 12 );
						model.setValueAt( "", rowID, 11 );
						model.setCellEditable( false, rowID, 11 );
					}

				}
				this.repaint();
			}
		}
	}

}
