/*
 * Shows and edits the Fischer sediment routing settings of basin elements in one table, with one
 * row per element and 22 columns. The constructor creates the gradation, temperature, basin,
 * sediment and reach editors. buildTable then fills a CachedTableModel from getRowData, sets a
 * renderer and an editor on each column, and calls onRefresh to set which cells of each row can be
 * edited. While the user edits, tableChanged keeps the deposition limit, temperature method,
 * average temperature and gage cells consistent with each other. applyChanges writes every row
 * back into the element's DepositionContext and FischerSedimentRouter, finding the element by the
 * name in column 0. The updatesSuspended flag is raised while the table is built and while it is
 * saved, so setSelectedElement posts no status messages during that time.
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
import hms.model.basin.sediment.FischerSedimentRouter;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.GrainType;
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
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Column layout used by every method: 0 element name; 1–12 pairs of dispersion coefficient (odd
 * column) and travel time (even column) for clay, silt, sand, gravel, cobble and boulder; 13
 * gradation table; 14 erosion limit; 15 deposition limit; 16 temperature method; 17 average
 * temperature; 18 temperature gage; 19 bed width; 20 bed depth; 21 active bed factor. getRowData,
 * applyChanges, buildColumnNames, buildTable, onRefresh and tableChanged all address cells by
 * these positions, so moving a column means changing all of them together.
 */
public class FischerReachPanel 
	extends PanelBase 
	implements 
		ReachTableListener, 
		TableModelListener
	{
	/**
	 * Works on the project's paired-data container; it is released and set to null in dispose.
	 */
	private GradationEditor gradationEditor;
	private TemperatureEditor temperatureEditor;
	/**
	 * Holds one ReachEditor for each Fischer subbasin picked by loadReachEditors, each built on
	 * that subbasin's gradation.
	 */
	private List<ReachEditor> reachEditors;
	private BasinEditor basinEditor;
	/**
	 * Holds one SedimentEditor for each Fischer subbasin picked by loadSedimentEditors, each
	 * wrapping that subbasin's FischerSedimentRouter.
	 */
	private List<SedimentEditor> sedimentEditors;

	/**
	 *  Constructor.
	 *
	 *@param  project            current project
	 *@param  basinModel         the basin 
	 *@param  elementSelections  selected elements 
	 *@param  resizeOnDraw       resize flag passed on when the scroll pane is added
	 */
	public FischerReachPanel(
			Project project,
			BasinModel3 basinModel,
			List<String> elementSelections,
			boolean resizeOnDraw)
		{
		super(project, basinModel, elementSelections);
		// Both lists must exist before the load methods run, because those methods append to them.
		reachEditors = new Vector<ReachEditor>();
		sedimentEditors = new Vector<SedimentEditor>();
		
		// These shared registries back the gradation and temperature editors.
		PairedDataContainer2 diameterContainer = ProjectDataRegistry.getPairedDataContainer();
		DataSource2 temperatureContainer = ProjectDataRegistry.getGageData();
		
		gradationEditor = new GradationEditor(this, this, diameterContainer); 
		temperatureEditor = new TemperatureEditor(this, this, temperatureContainer);
		basinEditor = new BasinEditor(this, this, this.basinModel.getSedimentModel());
		
		// Both load methods use the base panel's selection mode, so they pick the same set of
		// Fischer subbasins. The editors are all created before the table is built.
		loadSedimentEditors(elementSelections);
		loadReachEditors(elementSelections);
		buildTable(resizeOnDraw);
		}
	
	/**
	 * Load a sediment editor for each subbasin.
	 */
	protected void loadSedimentEditors(List<String> elementSelections)
	{
		List<BasinModel> subBasins = null;
		// The selection mode picks the source list. INITIAL_SELECTION keeps only the Fischer
		// subbasins named in the selection, while ALL_ELEMENTS takes every Fischer subbasin of the
		// basin.
		if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION))
		{
			subBasins = basin.getBasins(elementSelections, SedimentMethod.FISCHER);
		}
		else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) 
		{
			subBasins = basin.getBasins(SedimentMethod.FISCHER);
		}
		
		int numBasins = subBasins.size();
		for (int i = 0; i < numBasins; i++)
		{
			// The cast relies on getBasins filtering by SedimentMethod.FISCHER, so the router of
			// each returned subbasin is a FischerSedimentRouter.
			FischerSedimentRouter sedimentRouter = (FischerSedimentRouter)subBasins.get(i).getDepositionContext().getRouter();
			SedimentEditor sedEditor = new SedimentEditor(this, this, sedimentRouter);
			sedimentEditors.add(sedEditor);
		}
	}
	
	/**
	 * Load a gradation editor for each basin.
	 */
	protected void loadReachEditors(List<String> selections)
	{
		List<BasinModel> subbasins = null;
		if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION))
		{
			// Only include basins whose element selections are included 
			// in the initial selection list.
			subbasins = basin.getBasins(selections, SedimentMethod.FISCHER);
		}
		else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) 
		{
			subbasins = basin.getBasins(SedimentMethod.FISCHER);
		}
		
		int numberBasins = subbasins.size();
		for (int i = 0; i < numberBasins; i++)
		{
			BasinModel model = subbasins.get(i);
			DepositionContext dep = model.getDepositionContext();
			// The editor wraps the same gradation whose name column 13 shows and applyChanges
			// sets.
			ReachEditor reachEditor = new ReachEditor(this, this, dep.getGradation());
			reachEditors.add(reachEditor);
		}
	}
	
	/**
	 *  Sets title pane label.
	 *
	 *@return    string 
	 */
	@Override
	public String getDescription()
		{
		// The result is the title followed by " [name] ", including the trailing space.
		return Messages.get("Global_SedimentFischersReach_Title").concat(
				" [" + basin.name() + "] ");
		}
	
	
	/**
	 *  Returns header text for print job.
	 *
	 *@return    string for header
	 */
	@Override
	protected String getTitle()
		{
		// Builds the project, basin and method labels, each group separated by three spaces, with
		// the method title at the end.
		String header = Messages.get("Global_Print_Project") + " " + project.name();
		header = header.concat("   " + Messages.get("Global_Print_Basin") + " "
				 + basin.name());
		header = header.concat("   " + Messages.get("Global_Print_Method"));
		header = header.concat(" " + Messages.get("Global_SedimentFischersReach_Title"));
		return header;
		}
	
	
	/**
	 *  Returns text file export name.
	 *
	 *@return    string for export
	 */
	@Override
	public String getFileName()
		{
		StringBuilder name = new StringBuilder( basin.name());
		name.append(" ");
		name.append( Messages.get("Global_SedimentFischersReach_Title"));
		name.append( ".txt");
		// Builds the basin name, a space, the title and ".txt", and passes the result through
		// sanitizeFileName before it is used as an export file name.
		return FileUtil.sanitizeFileName(name.toString());
		}
	
	
	/** 
	 * Perform clean up tasks
	 */
	@Override
	public void dispose()
	{
		// The base cleanup runs first, and then each editor is released. Nulling the single-editor
		// fields and clearing the lists means a second dispose call skips all of them.
		super.dispose();
		if (gradationEditor != null)
		{
			gradationEditor.release();
			gradationEditor = null;
		}
		
		if (temperatureEditor != null)
		{
			temperatureEditor.release();
			temperatureEditor = null;
		}
		
		if (reachEditors.size() > 0)
		{
			// Loops over a copy of the list, so the loop does not depend on reachEditors staying
			// unchanged while each editor is released.
			List<ReachEditor> editors = new ArrayList<ReachEditor>(reachEditors);
			for (ReachEditor editor : editors)
			{
				editor.release();
				editor = null;
			}
			editors.clear();
			reachEditors.clear();
		}
		
		if (basinEditor != null)
		{
			basinEditor.release();
			basinEditor = null;
		}
		
		if (sedimentEditors.size() > 0)
		{
			// Same as the reach editors: loops over a copy, then clears both the copy and the
			// field.
			List<SedimentEditor> editors = new ArrayList<SedimentEditor>(sedimentEditors);
			for (SedimentEditor editor : editors)
			{
				editor.release();
				editor = null;
			}
			editors.clear();
			sedimentEditors.clear();
		}
	}
	
	@Override
	public int getElementType(){ return 8; }
	
	/**
	 * Method: Fischer
	 */
	@Override
	public SedimentMethod getSedimentMethod()
		{
		return SedimentMethod.FISCHER;
		}
	
	
	/**
	 *  Sets up the table.
	 *
	 *@param  resizeOnDraw  resize flag passed on when the scroll pane is added
	 */
	public void buildTable(boolean resizeOnDraw)
		{
		// register() runs first. updatesSuspended stays true until the layout is built, so
		// selection changes made while building post no status messages.
		register();
		updatesSuspended = true;
		Object[] columnNames = buildColumnNames( basin.getUnitSystem());
		// The rows come from the filtered and sorted element list; see getRowData.
		Object[][] rowData = getRowData();
		CachedTableModel cachedModel = new CachedTableModel(rowData, columnNames);
		table = new ResultsTable(cachedModel);
		table.setExportSource(this);
		// The panel listens to its own model, so that edits in columns 15 and 16 can adjust the
		// cells next to them in tableChanged.
		cachedModel.addTableModelListener(this);
		
		TableColumnModel cm = table.getColumnModel();
		
		// Set alignment for name column
		TableColumn column = cm.getColumn(0);
		AlignedCellRenderer cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.LEADING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());
		AlignedTextField textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		// Columns 1–12 hold free text. Parsing is left to the router setters called in
		// applyChanges.
		column = cm.getColumn(1);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(2);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(3);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(4);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(5);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(6);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(7);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(8);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(9);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(10);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(11);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(12);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		// Gradation choices list a placeholder entry first, then the diameter-percent tables
		// sorted by PairedDataComparator. On save the placeholder is stored as an empty gradation
		// name.
		Vector<String> comboEntries = new Vector<String>();
		
		// load list of gradation names
		List<PairedData> gradationList = ProjectDataRegistry.listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
		java.util.Collections.sort(gradationList, new PairedDataComparator());
		comboEntries.add(Messages.get("Global_SedimentFischersReach_TableNoName"));
		for (int i = 0; i < gradationList.size(); i++)
			comboEntries.add(gradationList.get(i).getPatternName());
		
		column = cm.getColumn(13);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		ComboBoxEditor combo = new ComboBoxEditor();
		combo.setModel(new DefaultComboBoxModel<String>(comboEntries));
		column.setCellEditor(new ComponentCellEditor(combo));
		
		// The two-entry lists for columns 14–16 are sorted with the locale collator, so which
		// entry comes first depends on the translated text. Code elsewhere therefore compares cell
		// values by their text, never by their index.
		comboEntries = new Vector<String>();
		
		String stringOne = Messages.get("Global_SedimentFischersReach_None");
		String stringTwo = Messages.get("Global_SedimentFischersReach_LengthDepth");
		
		comboEntries.add(stringOne);
		comboEntries.add(stringTwo);
		
		java.util.Collections.sort(comboEntries, DataUtil.collator());
		
		column = cm.getColumn(14);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());
		
		combo = new ComboBoxEditor();
		combo.setModel(new DefaultComboBoxModel<String>(comboEntries));
		column.setCellEditor(new ComponentCellEditor(combo));
		
		comboEntries = new Vector<String>();
		
		stringOne = Messages.get("Global_SedimentFischersReach_None");
		stringTwo = Messages.get("Global_SedimentFischersReach_EffectiveDepth");
		
		comboEntries.add(stringOne);
		comboEntries.add(stringTwo);
		
		java.util.Collections.sort(comboEntries, DataUtil.collator());
		
		column = cm.getColumn(15);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());
		
		combo = new ComboBoxEditor();
		combo.setModel(new DefaultComboBoxModel<String>(comboEntries));
		column.setCellEditor(new ComponentCellEditor(combo));
		
		
		comboEntries = new Vector<String>();
		
		stringOne = Messages.get("Global_SedimentFischersReach_Average");
		stringTwo = Messages.get("Global_SedimentFischersReach_TimeSeries");
		
		comboEntries.add(stringOne);
		comboEntries.add(stringTwo);
		
		java.util.Collections.sort(comboEntries, DataUtil.collator());
		
		column = cm.getColumn(16);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());
		
		combo = new ComboBoxEditor();
		combo.setModel(new DefaultComboBoxModel<String>(comboEntries));
		column.setCellEditor(new ComponentCellEditor(combo));
		
		// Column 17 takes free text.
		column = cm.getColumn(17);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		// get list of gauge names
		comboEntries = new Vector<String>();
		List<DataEntry> gageList = ProjectDataRegistry.getGageData().listByType(GageType.TEMPERATURE_GAGE);
		java.util.Collections.sort(gageList, DataEntry.byName());
		comboEntries.add(Messages.get("Global_SedimentFischersReach_TableNoName"));
		for (int i = 0; i < gageList.size(); i++)
			comboEntries.add(gageList.get(i).getName());
		
		column = cm.getColumn(18);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());
		
		combo = new ComboBoxEditor();
		combo.setModel(new DefaultComboBoxModel<String>(comboEntries));
		column.setCellEditor(new ComponentCellEditor(combo));
		
		// Columns 19–21 (bed width, bed depth, active bed factor) take free text.
		column = cm.getColumn(19);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(20);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		column = cm.getColumn(21);
		cr = new AlignedCellRenderer();
		cr.setHorizontalAlignment(JTextField.TRAILING);
		cr.setEditableOnly(true);
		
		column.setCellRenderer(cr);
		column.setHeaderRenderer(new MultiLineListRenderer());

		textField = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(textField));
		
		
		table.setCellSelectionEnabled(true);
		
		
		//set column editability based on save permission
		cachedModel.setColumnEditable(false, 0);
		if (basin.savePermitted())
		{
			cachedModel.setColumnEditable(true, 1);
			cachedModel.setColumnEditable(true, 2);
			cachedModel.setColumnEditable(true, 3);
			cachedModel.setColumnEditable(true, 4);
			cachedModel.setColumnEditable(true, 5);
			cachedModel.setColumnEditable(true, 6);
			cachedModel.setColumnEditable(true, 7);
			cachedModel.setColumnEditable(true, 8);
			cachedModel.setColumnEditable(true, 9);
			cachedModel.setColumnEditable(true, 10);
			cachedModel.setColumnEditable(true, 11);
			cachedModel.setColumnEditable(true, 12);
			cachedModel.setColumnEditable(true, 13);
			cachedModel.setColumnEditable(true, 14);
			cachedModel.setColumnEditable(true, 15);
			cachedModel.setColumnEditable(true, 16);
			cachedModel.setColumnEditable(true, 17);
			cachedModel.setColumnEditable(true, 18);
			cachedModel.setColumnEditable(true, 19);
			cachedModel.setColumnEditable(true, 20);
			cachedModel.setColumnEditable(true, 21);
		}
		else
		{
			cachedModel.setColumnEditable(false, 1);
			cachedModel.setColumnEditable(false, 2);
			cachedModel.setColumnEditable(false, 3);
			cachedModel.setColumnEditable(false, 4);
			cachedModel.setColumnEditable(false, 5);
			cachedModel.setColumnEditable(false, 6);
			cachedModel.setColumnEditable(false, 7);
			cachedModel.setColumnEditable(false, 8);
			cachedModel.setColumnEditable(false, 9);
			cachedModel.setColumnEditable(false, 10);
			cachedModel.setColumnEditable(false, 11);
			cachedModel.setColumnEditable(false, 12);
			cachedModel.setColumnEditable(false, 13);
			cachedModel.setColumnEditable(false, 14);
			cachedModel.setColumnEditable(false, 15);
			cachedModel.setColumnEditable(false, 16);
			cachedModel.setColumnEditable(false, 17);
			cachedModel.setColumnEditable(false, 18);
			cachedModel.setColumnEditable(false, 19);
			cachedModel.setColumnEditable(false, 20);
			cachedModel.setColumnEditable(false, 21);
		}
		
		
		
		
		//turn off auto sorting
		table.setSortable(false);
		table.setColumnSelection(false);
		table.setRowSelection(false);
		table.setSortColumn(0);
		table.getTableHeader().setReorderingAllowed(false); //turn off column dragging
		
		// onRefresh runs after the column-level editability is set, so its per-row rules for
		// columns 9–12 and 16–18 take precedence.
		onRefresh();
		
		// set column sizes
		column = cm.getColumn(0);
		column.setMinWidth(60);
		column.setPreferredWidth(120);
		column.setMaxWidth(180);
		
		for (int i = 1; i< cm.getColumnCount(); i++)
		{
			column = cm.getColumn(i);
			column.setMinWidth(60);
			column.setPreferredWidth(120);
			column.setMaxWidth(180);
		}
		
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		
		// Auto-resize is off, so the 22 columns keep their preferred widths and a horizontal
		// scroll bar appears instead of the columns being squeezed.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		
		// Selects the first row only when there is one, since an empty table has no row 0.
		if( table.getRowCount() > 0 )
			table.getSelectionModel().setSelectionInterval( 0, 0 );
		
		buildLayout(scrollPane, resizeOnDraw);
		// Status messages are turned back on only after the layout exists.
		updatesSuspended = false;
		table.repaint();
		
		}
	
	/**
	 *  Saves table values to context.
	 *  
	 *  @param userSave - clears the dirty flag when true.
	 *  
	 *@return true on valid entry, false otherwise
	 */
	@Override
	public boolean applyChanges(boolean userSave)
		{
		table.setEditing(true);
		// Status messages are suspended while the rows are written back.
		updatesSuspended = true;
		boolean valid = true;
		// Each setter returns 0 on success. Any other value marks the whole save invalid, but the
		// loop keeps going, so the other fields of this row and of later rows are still written.
		int error = 0;
		
		for (int row = 0; row < table.getRowCount(); row++)
			{
			// read basin and follow pointer for sediment router info 
			String key = (String)table.getValueAt(row, 0);
			// The element is found by the name in column 0 and, as in getRowData, its router is
			// assumed to be a FischerSedimentRouter.
			DepositionContext deposition = ((BasinModel)basin.getElement(key)).getDepositionContext();
			FischerSedimentRouter router = (FischerSedimentRouter) deposition.getRouter();
			
			error = 0;
			
			String tempGage;
			String eTableName;
			
			// Columns 1–12 alternate between dispersion coefficient and travel time for each grain
			// type, from clay to boulder. The raw cell text is handed to the router to parse.
			String dispCoeff = (String)table.getValueAt(row, 1);
			error = router.setDispersionCoefficient(GrainType.CLAY, dispCoeff);
			if( error != 0 ) valid = false;
			
			tempGage = (String)table.getValueAt(row, 2);
			error = router.setTravelTime(GrainType.CLAY, tempGage);
			if( error != 0 ) valid = false;
			
			dispCoeff = (String)table.getValueAt(row, 3);
			error = router.setDispersionCoefficient(GrainType.SILT, dispCoeff);
			if( error != 0 ) valid = false;
		
			tempGage = (String)table.getValueAt(row, 4);
			error = router.setTravelTime(GrainType.SILT, tempGage);
			if( error != 0 ) valid = false;
			
			dispCoeff = (String)table.getValueAt(row, 5);
			error = router.setDispersionCoefficient(GrainType.SAND, dispCoeff);
			if( error != 0 ) valid = false;
			
			tempGage = (String)table.getValueAt(row, 6);
			error = router.setTravelTime(GrainType.SAND, tempGage);
			if( error != 0 ) valid = false;
			
			dispCoeff = (String)table.getValueAt(row, 7);
			error = router.setDispersionCoefficient(GrainType.GRAVEL, dispCoeff);
			if( error != 0 ) valid = false;
			
			tempGage = (String)table.getValueAt(row, 8);
			error = router.setTravelTime(GrainType.GRAVEL, tempGage);
			if( error != 0 ) valid = false;
			
			dispCoeff = (String)table.getValueAt(row, 9);
			error = router.setDispersionCoefficient(GrainType.COBBLE, dispCoeff);
			if( error != 0 ) valid = false;
			
			tempGage = (String)table.getValueAt(row, 10);
			error = router.setTravelTime(GrainType.COBBLE, tempGage);
			if( error != 0 ) valid = false;
			
			dispCoeff = (String)table.getValueAt(row, 11);
			error = router.setDispersionCoefficient(GrainType.BOULDER, dispCoeff);
			if( error != 0 ) valid = false;
			
			tempGage = (String)table.getValueAt(row, 12);
			error = router.setTravelTime(GrainType.BOULDER, tempGage);
			if( error != 0 ) valid = false;
			
			eTableName = (String)table.getValueAt( row, 13 );
			// The placeholder text becomes an empty gradation name; any other choice is stored as
			// it stands.
			if (eTableName.compareTo(Messages.get("Global_SedimentFischersReach_TableNoName")) == 0)
				deposition.getGradation().setName("");
			else
				deposition.getGradation().setName(eTableName);
				
			
			tempGage = (String)table.getValueAt(row, 14); 
			// Any value other than the None text counts as the characteristic length limit.
			if (tempGage.compareTo(Messages.get("Global_SedimentFischersReach_None")) == 0){
				deposition.setErosionLimit(ErosionLimit.NONE);
				
				}
			else{
				deposition.setErosionLimit(ErosionLimit.CHARACTERISTIC_LENGTH);
				}
				
				
			tempGage = (String)table.getValueAt(row, 15); 
			// When the deposition limit is None, columns 16–18 are not read, so this method leaves
			// the model's temperature settings as they were.
			if (tempGage.compareTo(Messages.get("Global_SedimentFischersReach_None")) == 0)
				deposition.setDepositionLimit(DepositionLimit.NONE);
			else{
				deposition.setDepositionLimit(DepositionLimit.FALL_VELOCITY);
				tempGage = (String)table.getValueAt(row, 16); 
				// With the Average method, the text in column 17 is passed to setEffectiveDepth
				// and the gage is left alone. Any other method text, including an empty cell,
				// selects the time series and stores the gage from column 18.
				if (tempGage.compareTo(Messages.get("Global_SedimentFischersReach_Average")) == 0)
					{
					deposition.setUseTimeSeries( false );
					tempGage = (String)table.getValueAt(row, 17);
					error = deposition.setEffectiveDepth( tempGage );
					if( error != 0 ) valid = false;
					}
				else{
					deposition.setUseTimeSeries( true );
					tempGage = (String)table.getValueAt(row, 18); 
					// The placeholder is stored as an empty gage name.
					if (tempGage.compareTo(Messages.get("Global_SedimentFischersReach_TableNoName")) == 0)
						deposition.setTemperatureGage("");
					else
						deposition.setTemperatureGage(tempGage);
					
					}
				}
			
			// Bed width, bed depth and the active bed factor are written for every row, whatever
			// limits were chosen.
			tempGage = (String)table.getValueAt(row, 19);
			error = deposition.setBedWidth( tempGage );
			if( error != 0 ) valid = false;
			
			tempGage = (String)table.getValueAt(row, 20);
			error = deposition.setBedDepth( tempGage );
			if( error != 0 ) valid = false;
			
			tempGage = (String)table.getValueAt(row, 21);
			error = deposition.setActiveBedFactor( tempGage );
			if( error != 0 ) valid = false;
			
			}
		
		updatesSuspended = false;
		
		if (userSave)
		{
			// On a user save the table is rebuilt from the model, so the cells show what the
			// setters accepted.
			refreshTable( false );
		}
		
		return valid;
		}
	
	@Override
	protected Object[][] getRowData()
	{
		
		// Raw cast: the filtered list is treated as BasinModel rows and is sorted in place below.
		List<BasinModel> cs = (List) getFilteredList();
		
		// Returns null, not an empty array, when no elements are listed.
		if (cs == null || cs.size() < 1)
			return null;
		
		int size = cs.size();
		if (size < 1)
			return null;
		
		//sort based on current order
		if (this.getSortMode() == 1){
			
			Collections.sort(cs, new ComponentOrderComparator(basinModel));
			}
		else if (this.getSortMode() == 0)
			{
			Collections.sort(cs, new ComponentComparator());
			}
		
		// Uses 22 columns, matching buildColumnNames and the column indices used everywhere else.
		Object[][] contents = new Object[size][22];
		
		for (int i = 0; i < size; i++)
		{
			BasinModel current = cs.get(i);
			
			contents[i][0] = current.getName();	
			DepositionContext depostion = current.getDepositionContext();
			FischerSedimentRouter router = (FischerSedimentRouter)depostion.getRouter();
		
			
			// An undefined value becomes an empty string, so columns 1–21 hold a String rather
			// than null. The String casts and compareTo calls in the other methods depend on this.
			if (router.getDispersionCoefficient(GrainType.CLAY).isDefined()) {
				contents[i][1] = router.getDispersionCoefficient(GrainType.CLAY).toString();
			}
			else{
				contents[i][1] = new String();
				}
			
			if (router.getTravelTime(GrainType.CLAY).isDefined()) {
				contents[i][2] = router.getTravelTime(GrainType.CLAY).toString();
			}
			else{
				contents[i][2] = new String();
				}
				
			if (router.getDispersionCoefficient(GrainType.SILT).isDefined()) {
				contents[i][3] = router.getDispersionCoefficient(GrainType.SILT).toString();
			}
			else{
				contents[i][3] = new String();
				}
		
			if (router.getTravelTime(GrainType.SILT).isDefined()) {
				contents[i][4] = router.getTravelTime(GrainType.SILT).toString();
			}
			else{
				contents[i][4] = new String();
				}
			
			if (router.getDispersionCoefficient(GrainType.SAND).isDefined()) {
				contents[i][5] = router.getDispersionCoefficient(GrainType.SAND).toString();
			}
			else{
				contents[i][5] = new String();
				}
			
			if (router.getTravelTime(GrainType.SAND).isDefined()) {
				contents[i][6] = router.getTravelTime(GrainType.SAND).toString();
			}
			else{
				contents[i][6] = new String();
				}
			
			if (router.getDispersionCoefficient(GrainType.GRAVEL).isDefined()) {
				contents[i][7] = router.getDispersionCoefficient(GrainType.GRAVEL).toString();
			}
			else{
				contents[i][7] = new String();
				}
			
			if (router.getTravelTime(GrainType.GRAVEL).isDefined()) {
				contents[i][8] = router.getTravelTime(GrainType.GRAVEL).toString();
			}
			else{
				contents[i][8] = new String();
				}
			
			if (router.getDispersionCoefficient(GrainType.COBBLE).isDefined()) {
				contents[i][9] = router.getDispersionCoefficient(GrainType.COBBLE).toString();
			}
			else{
				contents[i][9] = new String();
				}
			
			if (router.getTravelTime(GrainType.COBBLE).isDefined()) {
				contents[i][10] = router.getTravelTime(GrainType.COBBLE).toString();
			}
			else{
				contents[i][10] = new String();
				}
			
			if (router.getDispersionCoefficient(GrainType.BOULDER).isDefined()) {
				contents[i][11] = router.getDispersionCoefficient(GrainType.BOULDER).toString();
			}
			else{
				contents[i][11] = new String();
				}
			if (router.getTravelTime(GrainType.BOULDER).isDefined()) {
				contents[i][12] = router.getTravelTime(GrainType.BOULDER).toString();
			}
			else{
				contents[i][12] = new String();
				}
			
			
			// The stored name is shown first and then replaced by the placeholder if the registry
			// has no diameter-percent table with that name. Example: a row whose gradation table
			// was deleted shows the placeholder, and the next applyChanges sets that gradation's
			// name to "".
			if (depostion.getGradation().getName() != null && depostion.getGradation().getName().length() > 0)
				contents[i][13] = depostion.getGradation().getName();
			else
				contents[i][13] = Messages.get("Global_SedimentFischersReach_TableNoName");
			
			if (ProjectDataRegistry.getTypedElement(depostion.getGradation().getName(), PairedDataType.DIAMETER_PERCENT_TABLE) == null)
				contents[i][13] = Messages.get("Global_SedimentFischersReach_TableNoName");
			
			// The model's erosion limit is shown as one of the two texts offered by the column 14
			// combo box.
			if (depostion.getErosionLimit().getType().equals(ErosionLimit.CHARACTERISTIC_LENGTH))
				contents[i][14] = Messages.get("Global_SedimentFischersReach_LengthDepth");
			else
				contents[i][14] = Messages.get("Global_SedimentFischersReach_None");
			
			// Columns 16–18 depend on the deposition limit. With fall velocity, column 16 shows
			// the method and either column 18 (time series) or column 17 (average) is filled. Any
			// other limit leaves all three empty, which matches what tableChanged writes for None.
			if (depostion.getDepositionLimit().getType().equals(DepositionLimit.FALL_VELOCITY)){
				contents[i][15] = Messages.get("Global_SedimentFischersReach_EffectiveDepth");
				if( depostion.usesTemperatureSeries() )
					{
					contents[i][16] = Messages.get("Global_SedimentFischersReach_TimeSeries");
					contents[i][17] = new String();
					if (depostion.getTemperatureGage() != null && depostion.getTemperatureGage().length() > 0)
						contents[i][18] = depostion.getTemperatureGage();
					else
						contents[i][18] = Messages.get("Global_SedimentFischersReach_TableNoName");
				
					// As with gradations, a gage name that is not a registered temperature gage is
					// shown as the placeholder.
					if (ProjectDataRegistry.getGageData().getTypedElement(depostion.getTemperatureGage(), GageType.TEMPERATURE_GAGE) == null)
						contents[i][18] = Messages.get("Global_SedimentFischersReach_TableNoName");
					
					}
				else{
					contents[i][16] = Messages.get("Global_SedimentFischersReach_Average");
					contents[i][18] = new String();
					if (depostion.getAverageTemperature().isDefined())
						contents[i][17] = depostion.getAverageTemperature().toString();
					else
						contents[i][17] = new String();
						
					}
				}
			else{
				contents[i][15] = Messages.get("Global_SedimentFischersReach_None");
				contents[i][16] = new String();
				contents[i][17] = new String();
				contents[i][18] = new String();
				}
			// Bed width, depth and active bed factor are shown for every row, whatever the limits
			// are.
			if (depostion.getBedWidth().isDefined())
				contents[i][19] = depostion.getBedWidth().toString();
			else
				contents[i][19] = new String();
			if (depostion.getBedDepth().isDefined())
				contents[i][20] = depostion.getBedDepth().toString();
			else
				contents[i][20] = new String();
			if (depostion.getActiveBedFactor().isDefined())
				contents[i][21] = depostion.getActiveBedFactor().toString();
			else
				contents[i][21] = new String();
			}
		return contents;
	}
	
	
	/**
	 *  Notifies parent of selection index.
	 *
	 *@param  index  selection index
	 */
	@Override
	protected void onSortChanged(int index)
	{
		// Runs later on the event dispatch thread, after the current event has finished.
		SwingUtilities.invokeLater(new SortModeUpdater(this, index));
	}
	
	
	/**
	 *  Notifies parent of status message.
	 *
	 *@param  msg  status message
	 */
	@Override
	protected void setSelectedElement(String msg)
	{
		// Dropped while updatesSuspended is set, which happens during buildTable and applyChanges.
		if (updatesSuspended)
			return;
		SwingUtilities.invokeLater(new MessageRunnable(this, msg));
	}
	
	
	/**
	 *  Build the column names. The labels follow the context's unit system,
	 *  where 1 selects English units and anything else SI units.
	 *
	 *@param  units   the unit system
	 *@return         the column names as list
	 */
	private Object[] buildColumnNames(int units)
	{
		Object[] result = new String[22];
		
		// These labels are the same in both unit systems. Only the dispersion, average temperature
		// and bed width and depth columns have unit-specific labels.
		result[0] = Messages.get("Global_SedimentFischersReach_Reach");
		result[2] = Messages.get("Global_SedimentFischersReach_ClayTrav");
		result[4] = Messages.get("Global_SedimentFischersReach_SiltTrav");
		result[6] = Messages.get("Global_SedimentFischersReach_SandTrav");
		result[8] = Messages.get("Global_SedimentFischersReach_GravelTrav");
		result[10] = Messages.get("Global_SedimentFischersReach_CobbleTrav");
		result[12] = Messages.get("Global_SedimentFischersReach_BoulderTrav");
		result[13] = Messages.get("Global_SedimentFischersReach_Table");
		result[14] = Messages.get("Global_SedimentFischersReach_ErosionLimit");
		result[15] = Messages.get("Global_SedimentFischersReach_DepositionLimit");
		result[16] = Messages.get("Global_SedimentFischersReach_TemperatureMethod");
		
		
		// The labels are chosen from the basin's unit system as read here.
		if (basin.getUnitSystem() == 1)
		{
			result[1] = Messages.get("Global_SedimentFischersReach_ClayDisp_En");
			result[3] = Messages.get("Global_SedimentFischersReach_SiltDisp_En");
			result[5] = Messages.get("Global_SedimentFischersReach_SandDisp_En");
			result[7] = Messages.get("Global_SedimentFischersReach_GravelDisp_En");
			result[9] = Messages.get("Global_SedimentFischersReach_CobbleDisp_En");
			result[11] = Messages.get("Global_SedimentFischersReach_BoulderDisp_En");
			result[17] = Messages.get("Global_SedimentFischersReach_AverageTemperature_En");
			result[19] = Messages.get("Global_SedimentFischersReach_BedWidth_En");
			result[20] = Messages.get("Global_SedimentFischersReach_BedDepth_En");
			
		}
		else
		{
			result[1] = Messages.get("Global_SedimentFischersReach_ClayDisp_SI");
			result[3] = Messages.get("Global_SedimentFischersReach_SiltDisp_SI");
			result[5] = Messages.get("Global_SedimentFischersReach_SandDisp_SI");
			result[7] = Messages.get("Global_SedimentFischersReach_GravelDisp_SI");
			result[9] = Messages.get("Global_SedimentFischersReach_CobbleDisp_SI");
			result[11] = Messages.get("Global_SedimentFischersReach_BoulderDisp_SI");
			result[17] = Messages.get("Global_SedimentFischersReach_AverageTemperature_SI");
			result[19] = Messages.get("Global_SedimentFischersReach_BedWidth_SI");
			result[20] = Messages.get("Global_SedimentFischersReach_BedDepth_SI");
			
		}
		
		result[18] = Messages.get("Global_SedimentFischersReach_TemperatureGage");
		// The active bed factor has one label for both unit systems.
		result[21] = Messages.get("Global_SedimentFischersReach_ActiveBedFactor");
		
		return result;
	}
	
	/**
	 update the choices displayed in all diameter choice boxes
	 */
	protected void refreshDiameterChoices()
	{
		
		// Rebuilds the column 13 list the same way buildTable does.
		Vector<String> comboEntries = new Vector<String>();
		
		List<PairedData> gradationList = ProjectDataRegistry.listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
		java.util.Collections.sort(gradationList, new PairedDataComparator());
		
		for (int i = 0; i < gradationList.size(); i++)
			comboEntries.add(gradationList.get(i).getPatternName());
		
		// The placeholder is inserted at index 0 after sorting, so it always stays first.
		comboEntries.add(0,Messages.get("Global_SedimentFischersReach_TableNoName"));
		
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>( comboEntries );
		
		TableColumn column = table.getColumnModel().getColumn( 13 );
		// Relies on buildTable having put a ComponentCellEditor wrapping a ComboBoxEditor on
		// column 13; any other editor would fail these casts.
		ComponentCellEditor cellEditor = (ComponentCellEditor)column.getCellEditor();
		ComboBoxEditor editor = (ComboBoxEditor)cellEditor.getEditorComponent();
		// Only the offered choices change. Cells keep their text, even if that text is no longer
		// in the list.
		editor.setModel( model );
	}
	
	
	/**
	 * update gradation folder for all entries
	 * @param oldName - old gradation folder name
	 * @param newName - new gradation folder name
	 */
	protected void replaceDiameterChoice(String oldName, String newName)
	{
		CachedTableModel model = (CachedTableModel) table.getModel();
		
		
		// Only the table cells change. The gradation names in the model are updated when
		// applyChanges next runs.
		for (int row = 0; row < model.getRowCount(); row++)
		{
			String currentName = (String)model.getValueAt(row, 13);
			// Names are matched with the locale collator rather than String.equals, so any name
			// the collator treats as equal to oldName is replaced too.
			if (DataUtil.collator().equals(currentName, oldName))
			{
				model.setValueAt( newName , row, 13);
			}
		}
		
	}
	
	
	/**
	 * update temperature gage for all entries
	 * @param oldName - old gage name
	 * @param newName - new gage name
	 */
	protected void replaceTemperatureChoice(String oldName, String newName)
	{
		CachedTableModel model = (CachedTableModel) table.getModel();
		
		
		// Works like replaceDiameterChoice, but on the temperature gage column. The model's gage
		// names are only changed by applyChanges.
		for (int row = 0; row < model.getRowCount(); row++)
		{
			String currentName = (String)model.getValueAt(row, 18);
			if (DataUtil.collator().equals(currentName, oldName))
			{
				model.setValueAt( newName , row, 18);
			}
		}
		
	}
	
	
	/**
	 * Updates the choices displayed in all temperature choice boxes
	 */
	protected void refreshTemperatureChoices()
	{
		Vector<String> comboEntries = new Vector<String>();
		List<DataEntry> gageList = ProjectDataRegistry.getGageData().listByType(GageType.TEMPERATURE_GAGE);
		java.util.Collections.sort(gageList, DataEntry.byName());
		for (int i = 0; i < gageList.size(); i++)
			comboEntries.add(gageList.get(i).getName());
		
		// The placeholder goes in at index 0 after sorting, the same as for gradations.
		comboEntries.add(0,Messages.get("Global_SedimentFischersReach_TableNoName"));
		
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>( comboEntries );
		
		// Relies on the same ComponentCellEditor and ComboBoxEditor pair that buildTable put on
		// column 18.
		TableColumn column = table.getColumnModel().getColumn( 18 );
		ComponentCellEditor cellEditor = (ComponentCellEditor)column.getCellEditor();
		ComboBoxEditor editor = (ComboBoxEditor)cellEditor.getEditorComponent();
		editor.setModel( model );
	}
	
	
	
	@Override
	protected void onRefresh()
	{
		
		CachedTableModel cachedModel = (CachedTableModel) table.getModel();
		
		int numRouters = cachedModel.getRowCount();
		// The grade scale decides whether the cobble and boulder columns (9–12) are used.
		GradeScale2 scale = basinModel.getSedimentModel().getGradeScale();
		
		for (int i = 0; i < numRouters; i++)
		{
			//adjust editability per row
			if( basin.savePermitted() )
			{
				// These per-row rules for columns 16–18 match tableChanged. None locks all three.
				// Otherwise column 16 is editable, and the method unlocks column 18 for a time
				// series or column 17 for an average.
				if (((String)cachedModel.getValueAt(i, 15)).compareTo(Messages.get("Global_SedimentFischersReach_None")) == 0)
					
				{
					
					cachedModel.setCellEditable(false, i, 16);
					cachedModel.setCellEditable(false, i, 17);
					cachedModel.setCellEditable(false, i, 18);
					
					}
				else{
					
					cachedModel.setCellEditable(true, i, 16);
					if (((String)cachedModel.getValueAt(i, 16)).compareTo(Messages.get("Global_SedimentFischersReach_TimeSeries")) == 0)
						{
						cachedModel.setCellEditable(true, i, 18);
						cachedModel.setCellEditable(false, i, 17);
						
						}
					else{
						
						cachedModel.setCellEditable(false, i, 18);
						cachedModel.setCellEditable(true, i, 17);
						
						}
					}
				// Example: with a grade scale other than AGU_20, each row's cobble and boulder
				// cells are blanked and locked. A later applyChanges then passes those empty
				// strings to the router's cobble and boulder setters.
				if( scale.getType().equals( GradeScaleType.AGU_20 ) )
				{	
					cachedModel.setCellEditable( true, i, 9 );
					cachedModel.setCellEditable( true, i, 10 );
					cachedModel.setCellEditable( true, i, 11 );
					cachedModel.setCellEditable( true, i, 12 );
				}
				else
				{	
					cachedModel.setCellEditable( false, i, 9 );
					cachedModel.setValueAt( "", i, 9 );
					cachedModel.setCellEditable( false, i, 10 );
					cachedModel.setValueAt( "", i, 10 );
					cachedModel.setCellEditable( false, i, 11 );
					cachedModel.setValueAt( "", i, 11 );
					cachedModel.setCellEditable( false, i, 12 );
					cachedModel.setValueAt( "", i, 12 );
				}
				
				
					
			}
			else{
				// Without save permission, only the columns that the rules above may unlock are
				// locked here. The other columns were already locked column-wide in buildTable.
				cachedModel.setCellEditable(false, i, 9 );
				cachedModel.setCellEditable(false, i, 10);
				cachedModel.setCellEditable(false, i, 11);
				cachedModel.setCellEditable(false, i, 12);
				cachedModel.setCellEditable(false, i, 16 );
				cachedModel.setCellEditable(false, i, 17 );
				cachedModel.setCellEditable(false, i, 18 );
				}
			}
		
		repaint();
	}
	
	
	@Override
	public void tableChanged(TableModelEvent e)
	{
		// ignore header, insert, and delete events
		if (e.getType() != TableModelEvent.UPDATE)
			return;
		if (e.getColumn() == 15)
		{
			CachedTableModel cachedModel = (CachedTableModel) table.getModel();
			// Only the first row of the event is used, which fits a single-cell edit.
			int row = e.getFirstRow();
			String gate = (String)cachedModel.getValueAt(row, 15);
			
			/*
			 *if deposition limit set to none clear and disable the temperature options
			 */
			if (gate.compareTo(Messages.get("Global_SedimentFischersReach_None")) == 0)
			{
				// Choosing None blanks and locks columns 16–18, leaving the same empty cells
				// getRowData produces for that limit.
				cachedModel.setValueAt("", row, 16);
				cachedModel.setCellEditable(false, row, 16);
				cachedModel.setValueAt("", row, 17);
				cachedModel.setCellEditable(false, row, 17);
				cachedModel.setValueAt("", row, 18);
				cachedModel.setCellEditable(false, row, 18);
				
				}
			/*
			 *else deposition limit is some other value 
			 */
			else
			{
				
				// Switching away from None resets the method to Average and reloads the stored
				// average temperature from the model, replacing whatever column 17 held.
				String key = (String)cachedModel.getValueAt(row, 0);
				DepositionContext depostion = ((BasinModel)basin.getElement(key)).getDepositionContext();
				String temp;
				
				cachedModel.setValueAt(Messages.get("Global_SedimentFischersReach_Average"), row, 16);
				cachedModel.setCellEditable(true, row, 16);
				
				
				if (depostion.getAverageTemperature().isDefined()) {
					temp = depostion.getAverageTemperature().toString();
				}
				else{
					temp = "";
					}
				
				cachedModel.setValueAt(temp, row, 17);
				cachedModel.setCellEditable(true, row, 17);
				
				//clear and disable temperature gage field
				cachedModel.setValueAt("", row, 18);
				cachedModel.setCellEditable(false, row, 18);
				
				
				}
			repaint();
			}
		else if (e.getColumn() == 16)
			{
			CachedTableModel cachedModel = (CachedTableModel) table.getModel();
			int row = e.getFirstRow();
			
			String gate = (String)cachedModel.getValueAt(row, 16);
			// Empty method text, as written when the deposition limit becomes None, changes
			// nothing here.
			if (gate != null && gate.length() > 0)
				{
				String key;
				DepositionContext depostion;
				String temp;
				
				/*if user selects average temp method*/
				if (gate.compareTo(Messages.get("Global_SedimentFischersReach_Average")) == 0)
					{
					key = (String)cachedModel.getValueAt(row, 0);
					depostion = ((BasinModel)basin.getElement(key)).getDepositionContext();
					//set average temperature field
					if (depostion.getAverageTemperature().isDefined()) {
						temp = depostion.getAverageTemperature().toString();
					}
					else {
						temp = "";
						}
					
					cachedModel.setValueAt(temp, row, 17);
					cachedModel.setCellEditable(true, row, 17);
					
					//clear and disable temperature gage field
					cachedModel.setValueAt("", row, 18);
					cachedModel.setCellEditable(false, row, 18);
					
					}
				else{
					/*
					 *set temperature gage field from the current gage
					 */
					key = (String)cachedModel.getValueAt(row, 0);
					depostion = ((BasinModel)basin.getElement(key)).getDepositionContext();
					
					// The gage cell is filled from the model's stored gage, or the placeholder
					// when it is empty. Unlike getRowData, this does not check that the gage is
					// registered.
					if (depostion.getTemperatureGage() != null && depostion.getTemperatureGage().length() > 0)
						cachedModel.setValueAt(depostion.getTemperatureGage().toString(), row, 18);
					else
						cachedModel.setValueAt(Messages.get("Global_SedimentFischersReach_TableNoName"), row, 18);
					
						
					
					//enable temperature gage field, clear and disable average temperature field
					cachedModel.setCellEditable(true, row, 18);
					
					// Only one of columns 17 and 18 stays editable, so the row matches what
					// onRefresh would set up.
					cachedModel.setValueAt("", row, 17);
					cachedModel.setCellEditable(false, row, 17);
					}
				}
							
			repaint();
			}
	}
	}
