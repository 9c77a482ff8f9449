package hms.gui.raster;

import hms.Messages;
import hms.map.color.DisplayRange;
import hms.util.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import hms.gui.table.editor.ColorCellEditor;
import hms.gui.table.editor.ColorCellRenderer;

/**
 * Panel with table to display colors, upper values and labels of display
 * range objects.
 *
 */
public class ClassBreakPanel extends JPanel {

	private JTable table;
	private int decimals;
	/**
	 * Indexed by column position (0 color, 1 upper value, 2 label); the table model and the cell
	 * renderer both read this array directly, so its length must match the column count.
	 */
	final boolean[] editableColumns = {false, false, false}; // individually editable columns of the table

	private final int colorColumn = 0;
	private final int upperColumn = 1;
	private final int labelColumn = 2;

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private final Logger logger = Logger.getLogger(getClass().getName());

	ClassBreakPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		JTabbedPane tabPane = new JTabbedPane(JTabbedPane.TOP);
		tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabPane.addTab(Messages.getString("RasterEditor_Tab_Classes_Title"), createScrollPane());
		add(tabPane, BorderLayout.CENTER);
	}

	private JScrollPane createScrollPane() {
		initTable();
		JScrollPane pane = new JScrollPane(table);
		pane.updateUI();
		return pane;
	}

	private void initTable() {
		TableModel model = createTableModel();
		table = new JTable(model);
		// Taller rows leave room for the color swatches.
		table.setRowHeight((int) (table.getRowHeight() * 1.5));

		// Color column
		TableColumn colorColumn = table.getColumnModel().getColumn(0);
		colorColumn.setCellEditor(new ColorCellEditor());
		colorColumn.setCellRenderer(new ColorCellRenderer());

		// Value columns
		TableCellRenderer cellRenderer = createCellRenderer();
		table.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
		table.getColumnModel().getColumn(2).setCellRenderer(cellRenderer);
	}

	private TableModel createTableModel() {
		DefaultTableModel model = new ClassBreakTableModel(this);
		model.addColumn(Messages.getString("RasterEditor_ClassBreak_Column_Color"));
		model.addColumn(Messages.getString("RasterEditor_ClassBreak_Column_UpperValue"));
		model.addColumn(Messages.getString("RasterEditor_ClassBreak_Column_Labels"));
		// Any cell edit or row change fires an unnamed property change, so listeners must treat
		// every event as "table changed" and re-read the ranges.
		model.addTableModelListener(e -> changeSupport.firePropertyChange(null, null, null));
		return model;
	}

	private TableCellRenderer createCellRenderer() {
		return new ClassBreakCellRenderer(this);
	}

	/**
	 * Sets the breaking information that will be displayed in the table.
	 *
	 * @param displayRangeList A list of display range objects. If null, a warning is logged and nothing changes.
	 */
	public void setDisplayRanges(List<DisplayRange> displayRangeList) {
		// Nothing is cleared on null; the table keeps its previous rows.
		if (displayRangeList == null) {
			logger.log(Level.WARNING, "displayRangeList is null");
			return;
		}

		int numberOfRanges = displayRangeList.size();
		List<Color> colors = new ArrayList<>();
		// Sized one larger than the list and filled from index 1 so that row i reads upperValues[i
		// + 1]; for 3 ranges the array has 4 slots and slot 0 holds NaN.
		float[] upperValues = new float[numberOfRanges + 1];
		List<String> labels = new ArrayList<>();

		// Fill colors, upperValues and labels with contents from displayRanges.
		// upperValues[0] is unused and set to Float.NaN.
		upperValues[0] = Float.NaN;
		for (int i = 0; i < numberOfRanges; i++) {
			DisplayRange range = displayRangeList.get(i);
			// Color.decode throws NumberFormatException on a code it cannot parse, which aborts
			// the whole update before any row is written.
			Color color = Color.decode(range.getColorCode());

			colors.add(color);
			upperValues[i + 1] = range.getMax();
			labels.add(range.getLabel());
		}

		// Order matters: setColors resizes the table, and the two following calls loop over the
		// new row count.
		setColors(colors);
		setUpperValues(upperValues);
		setLabels(labels);
	}

	/**
	 * Sets a List of Colors that will be displayed in a separate column.
	 *
	 * @param colors a list of colors
	 */
	public void setColors(List<Color> colors) {
		setRowCount(colors.size());
		for (int i = 0; i < colors.size(); i++) {
			table.setValueAt(colors.get(i), i, colorColumn);
		}
	}

	private void setUpperValues(float[] upperValues) {
		for (int i = 0; i < table.getRowCount(); i++) {
			// Formatting uses the decimals value set beforehand, so setDecimals must be called
			// before the ranges are set for it to take effect.
			String value = NumberUtils.formatFloat(upperValues[i + 1], decimals);
			table.setValueAt(value, i, upperColumn);
		}
	}

	private void setLabels(List<String> labels) {
		for (int i = 0; i < table.getRowCount(); i++) {
			String label = (String) table.getValueAt(i, labelColumn);

			// Check if no other label is set yet. In that case set a default value.
			if (label == null || label.isEmpty() || DisplayRange.isDefaultLabel(label)) {
				label = labels.get(i);
				table.setValueAt(label, i, labelColumn);
			}
		}
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public void setRowCount(int rowCount) {
		((DefaultTableModel) table.getModel()).setRowCount(rowCount);
	}

	/**
	 * Reads the breaking information from the table and compiles it to a list of DisplayRange objects.
	 *
	 * @return a list of DisplayRange objects
	 */
	public List<DisplayRange> getDisplayRanges() {
		List<DisplayRange> displayRanges = new ArrayList<>();

		// Each range's lower bound is the previous row's upper value, so the first range starts at
		// negative infinity; rows 5, 10 become (-inf, 5] and (5, 10].
		float max = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < table.getRowCount(); i++) {
			Object cellColor = table.getValueAt(i, colorColumn);
			Object cellUpperValue = table.getValueAt(i, upperColumn);
			Object cellLabel = table.getValueAt(i, labelColumn);

			if (!(cellColor instanceof Color
					&& cellUpperValue instanceof String
					&& cellLabel instanceof String)) {
				// Rows with an unexpected cell type are skipped and do not advance the lower
				// bound, so the next valid row continues from the last accepted value.
				logger.log(Level.WARNING, "Unknown Cell Type: " + cellColor + ", " + cellUpperValue);
				continue;
			}

			try {
				Color color = (Color) cellColor;
				// An unparseable upper value throws here; that row is dropped and logged, and max
				// keeps its previous value.
				float upperValue = Float.parseFloat(cellUpperValue.toString());
				String label = cellLabel.toString();

				// The color is stored as its signed ARGB integer in decimal form, the form
				// Color.decode reads back in setDisplayRanges.
				DisplayRange range = DisplayRange.create(String.valueOf(color.getRGB()), label, max, upperValue);
				displayRanges.add(range);
				max = upperValue;
			} catch (Exception e) {
				logger.log(Level.WARNING, e.getMessage());
			}
		}

		return displayRanges;
	}

	/**
	 * Sets if a column is editable or not.
	 * Hint: column positions: 0 = color, 1 = upperValues, 2 =labels
	 */
	public void setEditableColumns(boolean colorEditable, boolean upperValueEditable, boolean labelEnabled) {
		editableColumns[colorColumn] = colorEditable;
		editableColumns[upperColumn] = upperValueEditable;
		editableColumns[labelColumn] = labelEnabled;
	}

	/**
	 * Commits any pending cell edit so getDisplayRanges sees the value being typed; without it the
	 * edit would be lost.
	 */
	public void stopEditing() {
		if (table == null) {
			return;
		}

		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor == null) {
			return;
		}

		cellEditor.stopCellEditing();
	}

	public void addChangeListener(PropertyChangeListener propertyChangeListener) {
		changeSupport.addPropertyChangeListener(propertyChangeListener);
	}
}
