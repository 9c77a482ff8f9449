/*
 * Editor panel that shows a met model's name above a table of subbasin gage assignments, whose
 * rows a MetGageListener adds and removes as the met model reports records. The name column has a
 * text field editor and the gage column a GageComboBox built for the met method's data type.
 * needsSave asks the table model whether it was modified, apply pushes every row back through
 * applyAllRows, and dispose detaches the listener and releases the rows.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.choice.GageComboBox;
import hms.gui.dsspath.TableLayout;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.ModelMethod;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentType2;
import hms.model.met.MetDataSource;
import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * gage and tableModel are package-visible so MetGageListener can pick each subbasin's component
 * and add or remove rows.
 */
public class MetGagePanel3 extends BasePanel implements Editor {
	
	final transient MetModel controller;
	final MetComponentType2 gage;
	
	private final GageType gageType;
	
	JPanel panel;
	private JLabel nameLabel;
	private transient MetEventHandler listener;
	GageAssignmentTableModel tableModel;
	ResultsTable table;
	
	
	public MetGagePanel3(MetModel _controller, ModelMethod _method)
	{
		this.controller = _controller;
		
		final MetComponentBase method = _controller.getMethodFor(_method);
		// Only a method implementing MetDataSource works here, because its data type decides which
		// gages the gage column offers; any other method fails construction with
		// IllegalStateException.
		if (method instanceof MetDataSource == false) {
			throw new IllegalStateException("controller must implement GagedMetController");
		} else {
			this.gageType = ((MetDataSource) method).getData();
		}
		
		// The method's met type selects which component of each subbasin record becomes a row.
		gage = method.getMetType();
		
		createListener();
		buildUi();
	}
	
	private void createListener() {
		listener = new MetGageListener(this, controller);
	}
	
	@Override
	public boolean needsSave(NodeType type) {
		if (type.equals(NodeType.MET)) {
			// Only a MET save depends on this panel; the check reads the table's model as a
			// CachedTableModel.
			return ((CachedTableModel) this.table.getModel()).isModified();
		}
		return false;
	}
	@Override
	public void reload()
	{
	}

	@Override
	public void dispose()
	{
		// The listener may be null, so detach goes through Optional; the rows are released before
		// the disposed flag is set.
		Optional.ofNullable(listener).ifPresent(MetEventHandler::detach);
		this.tableModel.releaseRows();
		disposed = true;
	}

	/**
	 * Create and lay out the panel GUI.
	 */
	public void buildUi() {
		Font boldLabelFont = getFont();
		boldLabelFont = new Font(boldLabelFont.getName(), Font.BOLD, boldLabelFont.getSize());
		
		JLabel nameLabel2 = new JLabel(Messages.getText("Met_Name_L"));
		nameLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameLabel2.setToolTipText(Messages.getText("Met_Name_TT"));
		nameLabel2.setFont(boldLabelFont);
		
		this.nameLabel = new JLabel(controller.name());
		this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		this.nameLabel.setFont(boldLabelFont);
		
		panel = new JPanel();
		panel.setLayout(createLayout());
		panel.add(nameLabel2);
		panel.add(this.nameLabel);
		
		// The model is built before the table because createTable configures columns 0 and 1 of
		// the table built on it.
		tableModel = createTableModel();
		table = createTable(tableModel);
		
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setMinimumSize(new Dimension(80, 80));
		scrollPane.setPreferredSize(new Dimension(160, 120));
		// With no horizontal scroll bar and AUTO_RESIZE_ALL_COLUMNS, the columns are fitted to the
		// viewport width.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		this.setLayout(new BorderLayout());
		
		this.add(panel, BorderLayout.NORTH);
		
		this.add(scrollPane, BorderLayout.CENTER);
	}
	
	private TableLayout createLayout() {
		// Two-column form with the label column at weight 0 and the value column filling at weight
		// 1; buildUi adds only the name label and the met model name to it.
		TableLayout tableLayout = new TableLayout(2, 2);
		tableLayout.setRowWeight(0, 0.75);
		tableLayout.setRowWeight(1, 0.5);
		
		tableLayout.setColumnAlignment(0, TableLayout.ALIGN_LEFT);
		tableLayout.setColumnAlignment(1, TableLayout.ALIGN_FILL);
		
		tableLayout.setRowAlignment(0, TableLayout.ALIGN_CENTER);
		tableLayout.setRowAlignment(1, TableLayout.ALIGN_CENTER);
		
		tableLayout.setMargins(12, 4, 4, 4);
		tableLayout.setHorizontalGap(2);
		tableLayout.setVerticalGap(4);
		
		tableLayout.setCellAlignment(0, 0, TableLayout.CELL_DEFAULT);
		tableLayout.setCellAlignment(1, 0, TableLayout.CELL_DEFAULT);
		
		tableLayout.setCellFill(0, 0, TableLayout.CELL_DEFAULT);
		
		tableLayout.setColumnWeight(0, 0.0);
		tableLayout.setColumnWeight(1, 1.0);
		
		return tableLayout;
	}
	
	GageAssignmentTableModel createTableModel() {
		// Calling this again first empties the existing model before a new one is built for the
		// same controller and met type.
		Optional.ofNullable(tableModel).ifPresent(GageAssignmentTableModel::removeAllRows);
		tableModel = new GageAssignmentTableModel(controller, gage);
		return tableModel;
	}
	
	ResultsTable createTable(GageAssignmentTableModel tableModel) {
		ResultsTable table = new ResultsTable(tableModel);
		table.applySortMode(0);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		configureColumns(table);
		
		return table;
	}
	
	void configureColumns(ResultsTable gageTable)
	{
		// Column 0 holds the subbasin name, leading-aligned and edited in an AlignedTextField.
		TableColumn nameCol = gageTable.getColumnModel().getColumn(0);
		AlignedCellRenderer nameRenderer = new AlignedCellRenderer();
		nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
		nameRenderer.setEditableOnly(true);
		nameCol.setCellRenderer(nameRenderer);
		nameCol.setHeaderRenderer(new HeaderRenderer());
		
		AlignedTextField nameField = new AlignedTextField();
		nameCol.setCellEditor(new ComponentCellEditor(nameField));
		
		TableColumn gageCol = gageTable.getColumnModel().getColumn(1);
		AlignedCellRenderer gageRenderer = new AlignedCellRenderer();
		gageRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
		gageCol.setCellRenderer(gageRenderer);
		gageCol.setHeaderRenderer(new HeaderRenderer());
		
		// The gage column's editor is a GageComboBox for the method's data type, so edited
		// assignments are picked from that type's gages.
		gageCol.setCellEditor(new ComponentCellEditor(new GageComboBox(gageType)));
	}
	
	@Override
	public boolean apply(){
		// Table editing is stopped and the selection cleared before the rows are applied.
		table.stopEditing(true);
		
		table.getSelectionModel().clearSelection();
		
		tableModel.applyAllRows();
		
		// Returns true on every call.
		return true;
	}
	
	@Override
	public void setText(String c) {
		// Updates the met model name shown above the table.
		nameLabel.setText(c);
	}
}
