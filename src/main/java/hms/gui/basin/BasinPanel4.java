package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.ProgramSettings;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.gridded.ComputeOptions;
import hms.model.met.gridded.IdwNode;
import hms.model.met.gridded.InverseDistanceMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel with input parameters for Inverse Distance Method.
 */
public class BasinPanel4 extends BasePanel {
	// Data members
	/** Current MetModel to configure. */
	protected MetModel model;

	/** Precipitation method of the model. */
	protected ComputeOptions precipOptions;

	/** Inverse Distance model, edited by this panel. */
	protected InverseDistanceMethod inverseMethod;

	/**
	 * Table of the nodes of the inverse distance model.
	 */
	protected ResultsTable table;

	/**
	 * Display table of inverse distance model subbasins.
	 */
	protected JScrollPane scrollPane;

	/**
	 * 0 = deg, min, sec.
	 * 1 = deg only.
	 */
	int mode;

	// Members
	/**
	 * Detect model node changes.
	 */
	private BasinNodeListener nodeListener;

	/**
	 * Listen for program setting changes.
	 */
	private BasinSelectionListener selectionListener;

	// Constructors
	/**
	 * Creates the panel for the inverse distance method of a variable.
	 *
	 * @param model  met model to edit
	 * @param variableName  String
	 */
	public BasinPanel4(MetModel model, String variableName) {
		this.model = model;
		// Both casts assume ComputeOptions and InverseDistanceMethod. Any other type throws a
		// ClassCastException.
		precipOptions = (ComputeOptions) this.model.getPrecipMethod();
		inverseMethod =
			(InverseDistanceMethod) this.model.getStation(variableName).getPrecipitation();

		// Detect model changes
		nodeListener = new BasinNodeListener(this, this, inverseMethod);

		// Add all components to the panel
		buildUi();
	}

	/** {@inheritDoc} */
	@Override
	public boolean needsSave(NodeType nodeType) {
		if (nodeType.equals(NodeType.MET)) {
			// Only the table's cached edits count. A change in any cell marks a MET node unsaved.
			if (((CachedTableModel) table.getModel()).isModified()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	} // needsSave()

	// Implementation methods
	/**
	 * Sets the lat-long display mode.
	 *
	 * @param mode  int
	 */
	protected void setMode(int mode) {
		this.mode = mode;
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// Release model node listener
		if (nodeListener != null) {
			nodeListener.detach();
			nodeListener = null;
		}

		// Release selection listener
		if (selectionListener != null) {
			selectionListener.detach();
			selectionListener = null;
		}

		// With these nulled, reload or apply after dispose throws a NullPointerException.
		model = null;
		precipOptions = null;
		inverseMethod = null;

		disposed = true;
	} // dispose()

	/**
	 * Builds the panel components.
	 */
	public void buildUi() {
		// Bold variant of the default font
		Font defaultFont = getFont();
		Font panelFont =
			new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());

		// Header row
		JLabel subbasinLabel =
			new JLabel(Messages.getText("Met_Subbasin_Name_L"));
		subbasinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		subbasinLabel.setToolTipText(Messages.getText("Met_Subbasin_Name_TT"));
		subbasinLabel.setFont(panelFont);
		JLabel subbasinValue = new JLabel(inverseMethod.getSubbasinName());
		subbasinValue.setHorizontalAlignment(SwingConstants.LEADING);
		subbasinValue.setFont(panelFont);

		JPanel header = new JPanel();
		header.setLayout(new FlowLayout(FlowLayout.LEADING));
		header.add(subbasinLabel);
		header.add(subbasinValue);

		// Get the lat-long display mode
		ProgramSettings programSettings = ProjectDataRegistry.getSettings();
		// mode must be read before the table is built, because the row data, column names,
		// renderers, widths and edit permissions all switch on it. A mode other than 0 or 1 leaves
		// the row data and column names null.
		mode = programSettings.getLatitudeLongitudeDisplay();

		// Detect changes in program settings
		selectionListener = new BasinSelectionListener(this, programSettings, this);

		// Create table model
		CachedTableModel tableModel = new CachedTableModel(buildRowData(), buildColumnNames());

		// Create the parameters table
		table = new ResultsTable(tableModel);
		// Renderers, widths and permissions index columns by the count chosen for this mode. They
		// must run after the table model is set.
		installRenderers(table);
		configureColumns(table);
		applyEditPermissions(table);

		// Scrollable
		scrollPane = new JScrollPane(table);
		scrollPane.setMinimumSize(new Dimension(160, 80));
		scrollPane.setPreferredSize(new Dimension(320, 120));
		// Horizontal scrolling is off because the columns are resized to fill the viewport.
		scrollPane.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	} // buildUi()

	/**
	 * Builds one row per node in getNodes order. Mode 0 gives name, degrees, minutes and seconds
	 * as text; mode 1 gives name and decimal degrees. An unset or null coordinate gives "" cells
	 * and never null, which apply relies on when it calls length().
	 */
	final Object[][] buildRowData() {
		List nodeList = inverseMethod.getNodes();

		Object[][] rowData = null;

		if (mode == 0) {
			rowData = new Object[nodeList.size()][4];
			for (int j = 0; j < nodeList.size(); j++) {
				IdwNode node = (IdwNode) nodeList.get(j);
				rowData[j][0] = node.getNodeName();
				// apply writes back through the same getLatitude coordinate.
				CoordinateValue latitude = node.getLatitude();
				if ((latitude != null) && latitude.isSet()) {
					// A null or empty part text becomes "", so every cell holds a String.
					if ((latitude.getDegreesText() != null) &&
						latitude.getDegreesText().length() > 0) {
						rowData[j][1] = latitude.getDegreesText();
					} else {
						rowData[j][1] = "";
					}
					if ((latitude.getMinutesText() != null) &&
						latitude.getMinutesText().length() > 0) {
						rowData[j][2] = latitude.getMinutesText();
					} else {
						rowData[j][2] = "";
					}
					if ((latitude.getSecondsText() != null) &&
						latitude.getSecondsText().length() > 0) {
						rowData[j][3] = latitude.getSecondsText();
					} else {
						rowData[j][3] = "";
					}
				} else {
					rowData[j][1] = "";
					rowData[j][2] = "";
					rowData[j][3] = "";
				}
			}
		} else if (mode == 1) {
			rowData = new Object[nodeList.size()][2];
			for (int j = 0; j < nodeList.size(); j++) {
				IdwNode node = (IdwNode) nodeList.get(j);
				rowData[j][0] = node.getNodeName();
				CoordinateValue latitude = node.getLatitude();
				if ((latitude != null) && latitude.isSet()) {
					double latitudeValue = latitude.getDegrees();
					ParameterValue latitudeFormatted = new ParameterValue();
					// Same decimal formatting as the Hargreaves panel, so both show equal text for
					// equal values.
					latitudeFormatted.setValue(latitudeValue, 5);
					rowData[j][1] = latitudeFormatted.toString();
				} else {
					rowData[j][1] = "";
				}
			}
		}
		return rowData;
	}

	/**
	 * The column count must match the row width from buildRowData: 4 in mode 0, 2 in mode 1.
	 */
	final String[] buildColumnNames() {
		String[] columnNames = null;
		if (mode == 0) {
			columnNames = new String[4];
			columnNames[0] = Messages.getText("Inverse_Node_Name_L");
			columnNames[1] = Messages.getText("Inverse_Node_Deg_L");
			columnNames[2] = Messages.getText("Inverse_Node_Min_L");
			columnNames[3] = Messages.getText("Inverse_Node_Sec_L");
		} else if (mode == 1) {
			columnNames = new String[2];
			columnNames[0] = Messages.getText("Inverse_Node_Name_L");
			columnNames[1] = Messages.getText("Inverse_Node_Deg_L");
		}
		return columnNames;
	}

	/**
	 * Makes the coordinate columns editable when the model may be saved.
	 *
	 * @param table  table to configure
	 */
	protected void applyEditPermissions(ResultsTable table) {
		// The name column is never editable because apply finds each node by that text. Coordinate
		// columns are editable only when the model may be saved. Insert, delete and append stay
		// off either way, so there is always one row per node.
		if (mode == 0) {
			if (model.savePermitted()) {
				// Enable cell selection
				table.setCellSelectionEnabled(true);

				CachedTableModel cachedModel = (CachedTableModel) table.getModel();
				cachedModel.setColumnEditable(false, 0);
				cachedModel.setColumnEditable(true, 1);
				cachedModel.setColumnEditable(true, 2);
				cachedModel.setColumnEditable(true, 3);
				table.setInsertEnabled(false);
				table.setDeleteEnabled(false);
				table.setAppendEnabled(false);
			} else {
				// Enable cell selection
				table.setCellSelectionEnabled(true);

				CachedTableModel cachedModel = (CachedTableModel) table.getModel();
				cachedModel.setColumnEditable(false, 0);
				cachedModel.setColumnEditable(false, 1);
				cachedModel.setColumnEditable(false, 2);
				cachedModel.setColumnEditable(false, 3);
				table.setInsertEnabled(false);
				table.setDeleteEnabled(false);
				table.setAppendEnabled(false);
			}
		} else if (mode == 1) {
			if (model.savePermitted()) {
				// Enable cell selection
				table.setCellSelectionEnabled(true);

				CachedTableModel cachedModel = (CachedTableModel) table.getModel();
				cachedModel.setColumnEditable(false, 0);
				cachedModel.setColumnEditable(true, 1);
				table.setInsertEnabled(false);
				table.setDeleteEnabled(false);
				table.setAppendEnabled(false);
			} else {
				// Enable cell selection
				table.setCellSelectionEnabled(true);

				CachedTableModel cachedModel = (CachedTableModel) table.getModel();
				cachedModel.setColumnEditable(false, 0);
				cachedModel.setColumnEditable(false, 1);
				table.setInsertEnabled(false);
				table.setDeleteEnabled(false);
				table.setAppendEnabled(false);
			}
		}
	} // applyEditPermissions()

	/**
	 * Sets the column widths.
	 *
	 * @param table  table to configure
	 */
	protected void configureColumns(ResultsTable table) {
		if (mode == 0) {
			// Don't automatically resize columns
			table.setResizeMode(JTable.AUTO_RESIZE_OFF);

			// Get the model that tells us about the columns of data
			TableColumnModel columnModel = table.getColumnModel();

			TableColumn column = columnModel.getColumn(0);
			// Every column gets 40 minimum, 80 preferred and 300 maximum. In mode 0 that is 4 × 80
			// = 320 preferred, the scroll pane's preferred width. In mode 1 it is 2 × 80 = 160,
			// its minimum width.
			column.setMinWidth(40);
			column.setPreferredWidth(80);
			column.setMaxWidth(300);

			// Degrees field
			column = columnModel.getColumn(1);
			column.setMinWidth(40);
			column.setPreferredWidth(80);
			column.setMaxWidth(300);

			// Minutes field
			column = columnModel.getColumn(2);
			column.setMinWidth(40);
			column.setPreferredWidth(80);
			column.setMaxWidth(300);

			// Seconds field
			column = columnModel.getColumn(3);
			column.setMinWidth(40);
			column.setPreferredWidth(80);
			column.setMaxWidth(300);

			// Set the autosize mode AFTER the columns are size appropriately
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		} else if (mode == 1) {
			// Don't automatically resize columns
			table.setResizeMode(JTable.AUTO_RESIZE_OFF);

			// Get the model that tells us about the columns of data
			TableColumnModel columnModel = table.getColumnModel();

			TableColumn column = columnModel.getColumn(0);
			column.setMinWidth(40);
			column.setPreferredWidth(80);
			column.setMaxWidth(300);

			// Degrees field
			column = columnModel.getColumn(1);
			column.setMinWidth(40);
			column.setPreferredWidth(80);
			column.setMaxWidth(300);

			// Set the autosize mode AFTER the columns are size appropriately
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
	} // configureColumns()

	/**
	 * Installs the renderers and editors of the columns.
	 *
	 * @param table  table to configure
	 */
	protected void installRenderers(ResultsTable table) {
		// The name column is leading-aligned and emphasized, and the coordinate columns are
		// trailing-aligned. Each column gets its own renderer, header renderer and editor
		// instance.
		if (mode == 0) {
			// Get the model that tells us about the columns of data
			TableColumnModel columnModel = table.getColumnModel();

			TableColumn column = columnModel.getColumn(0);
			AlignedCellRenderer renderer = new AlignedCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.LEADING);
			renderer.setEditableOnly(true);
			column.setCellRenderer(renderer);
			column.setHeaderRenderer(new HeaderRenderer());
			AlignedTextField textField = new AlignedTextField();
			column.setCellEditor(new ComponentCellEditor(textField));

			// Degrees
			column = columnModel.getColumn(1);
			AlignedCellRenderer renderer2 = new AlignedCellRenderer();
			renderer2.setHorizontalAlignment(SwingConstants.TRAILING);
			column.setCellRenderer(renderer2);
			column.setHeaderRenderer(new HeaderRenderer());
			AlignedTextField alignedTextField2 = new AlignedTextField();
			column.setCellEditor(new ComponentCellEditor(alignedTextField2));

			// Minutes
			column = columnModel.getColumn(2);
			AlignedCellRenderer renderer3 = new AlignedCellRenderer();
			renderer3.setHorizontalAlignment(SwingConstants.TRAILING);
			column.setCellRenderer(renderer3);
			column.setHeaderRenderer(new HeaderRenderer());
			AlignedTextField alignedTextField3 = new AlignedTextField();
			column.setCellEditor(new ComponentCellEditor(alignedTextField3));

			// Seconds
			column = columnModel.getColumn(3);
			AlignedCellRenderer renderer4 = new AlignedCellRenderer();
			renderer4.setHorizontalAlignment(SwingConstants.TRAILING);
			column.setCellRenderer(renderer4);
			column.setHeaderRenderer(new HeaderRenderer());
			AlignedTextField alignedTextField4 = new AlignedTextField();
			column.setCellEditor(new ComponentCellEditor(alignedTextField4));
		} else if (mode == 1) {
			// Get the model that tells us about the columns of data
			TableColumnModel columnModel = table.getColumnModel();

			TableColumn column = columnModel.getColumn(0);
			AlignedCellRenderer renderer = new AlignedCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.LEADING);
			renderer.setEditableOnly(true);
			column.setCellRenderer(renderer);
			column.setHeaderRenderer(new HeaderRenderer());
			AlignedTextField textField = new AlignedTextField();
			column.setCellEditor(new ComponentCellEditor(textField));

			// Degrees
			column = columnModel.getColumn(1);
			AlignedCellRenderer renderer2 = new AlignedCellRenderer();
			renderer2.setHorizontalAlignment(SwingConstants.TRAILING);
			column.setCellRenderer(renderer2);
			column.setHeaderRenderer(new HeaderRenderer());
			AlignedTextField alignedTextField2 = new AlignedTextField();
			column.setCellEditor(new ComponentCellEditor(alignedTextField2));
		}
	} // installRenderers()

	/** {@inheritDoc} */
	@Override
	public boolean apply() {
		// Release table model node listener
		if (nodeListener != null) {
			// The listener stays detached while nodes are written below and is recreated before
			// returning.
			nodeListener.detach();
			nodeListener = null;
		}

		// Commit pending changes
		table.stopEditing(true);

		// The model is read after the active edit is committed, so a cell still being typed is
		// included.
		CachedTableModel tableModel = (CachedTableModel) table.getModel();

		// For each row, set the coordinate values for that node
		final int rows = tableModel.getRowCount();
		boolean parsed = true;

		if (mode == 0) {
			for (int j = 0; j < rows; j++) {
				// Rows are matched to nodes by name. A row whose name finds no node is skipped.
				String nodeName = (String) tableModel.getValueAt(j, 0);
				// Find this IdwNode in the model and set its latitude
				IdwNode node = inverseMethod.findNode(nodeName);
				if (node != null) {
					// Same scheme as the Hargreaves panel: Integer.MIN_VALUE marks a blank part.
					// All blank resets the coordinate; otherwise blanks count as 0, so "12", "",
					// "" becomes 12, 0, 0.
					int latitudeDegreesValue = Integer.MIN_VALUE;
					int latitudeMinutesValue = Integer.MIN_VALUE;
					int latitudeSecondsValue = Integer.MIN_VALUE;
					CoordinateValue latitude = node.getLatitude();

					// buildRowData never stores null, so length() can be called on untouched
					// cells.
					String latitudeDegrees = (String) tableModel.getValueAt(j, 1);
					String latitudeMinutes = (String) tableModel.getValueAt(j, 2);
					String latitudeSeconds = (String) tableModel.getValueAt(j, 3);
					// A non-integer part skips only this node, and apply then returns false. The
					// setDms return code is not used.
					try {
						if (latitudeDegrees.length() > 0) {
							latitudeDegreesValue = Integer.parseInt(latitudeDegrees);
						}
						if (latitudeMinutes.length() > 0) {
							latitudeMinutesValue = Integer.parseInt(latitudeMinutes);
						}
						if (latitudeSeconds.length() > 0) {
							latitudeSecondsValue = Integer.parseInt(latitudeSeconds);
						}
						if (latitudeDegreesValue == Integer.MIN_VALUE &&
							latitudeMinutesValue == Integer.MIN_VALUE &&
							latitudeSecondsValue == Integer.MIN_VALUE) {
							latitude.reset();
						} else {
							if (latitudeDegreesValue == Integer.MIN_VALUE) {
								latitudeDegreesValue = 0;
							}
							if (latitudeMinutesValue == Integer.MIN_VALUE) {
								latitudeMinutesValue = 0;
							}
							if (latitudeSecondsValue == Integer.MIN_VALUE) {
								latitudeSecondsValue = 0;
							}
							latitude.setDms(latitudeDegreesValue, latitudeMinutesValue,
								latitudeSecondsValue);
						}
					} catch (NumberFormatException nfe) {
						parsed = false;
					}
				}
			}
		} else if (mode == 1) {
			double latitudeDegreesValue = -3.4028234663852886E38;

			for (int j = 0; j < rows; j++) {
				String nodeName = (String) tableModel.getValueAt(j, 0);
				// Find this IdwNode in the model and set its latitude
				IdwNode node = inverseMethod.findNode(nodeName);
				if (node != null) {
					CoordinateValue latitude = node.getLatitude();

					String latitudeDegrees = (String) tableModel.getValueAt(j, 1);
					// Blank or unparseable text resets the node's coordinate. The decimal
					// separator comes from the program settings.
					if (latitudeDegrees.length() > 0) {
						ParameterValue latitudeValue = new ParameterValue();
						latitudeValue.parse(latitudeDegrees,
							ProjectDataRegistry.getSettings().getDecimalSeparator());
						if (latitudeValue.hasValue()) {
							latitude.setDegrees(latitudeValue.value());
						} else {
							latitude.reset();
						}
					} else {
						latitude.reset();
					}
				}
			}
		}

		// Restart model listener
		nodeListener = new BasinNodeListener(this, this, inverseMethod);

		// False when a degree, minute or second part did not parse.
		return parsed;
	} // apply()

	/**
	 * Rebuild the table.
	 */
	protected void scheduleRebuild() {
		// Queued so the rebuild runs on the event thread.
		SwingUtilities.invokeLater(new BasinTableRebuilder(this));
	}

	/** {@inheritDoc} */
	@Override
	public void reload() {
		// The node list is copied into a Vector now, so later changes to the method's list do not
		// alter the rows handed to the updater.
		Vector rows = new Vector(inverseMethod.getNodes());
		SwingUtilities.invokeLater(new BasinRowsUpdater(this, rows));
	} // reload()
}
