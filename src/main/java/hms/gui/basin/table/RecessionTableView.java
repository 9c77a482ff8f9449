/*
 * Sets up the recession table's column renderers and editors whenever its structure changes.
 * Columns are looked up by header text, so the labels here must match those
 * RecessionTableModel.reload produces for the same unit system. The name column gets its own
 * renderer, the value columns get right-aligned text editors, and the two type columns then get
 * combo box editors offering the same type constants RecessionModel stores, so a choice there
 * switches which dependent columns are editable.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Recession tab
 */
public class RecessionTableView extends BaseTablePanel {

	private static final Logger logger = Logger.getLogger(RecessionTableView.class.getName());
	public static final String INITIAL_COLUMN = Messages.getText("Global_Recession_Initial");
	public static final String THRESHOLD_COLUMN = Messages.getText("Global_Recession_Threshold");

	public RecessionTableView(MethodBuilder builder) {
		super(builder);
	}

	@Override
	void onStructureChanged() {
		List<String> listAlign = new ArrayList<String>(
				Collections.singletonList(Messages.getText("Global_Recession_Subbasin")));

		//renderer for the name column
		AlignedCellRenderer renderer = new AlignedCellRenderer();
		renderer.setEditableOnly(true);
		listAlign.forEach(s -> {
			try {
				// A missing name column is logged and skipped instead of stopping the setup.
				getColumn(s).setCellRenderer(renderer);
			} catch (IllegalArgumentException e) {
				logger.log(Level.SEVERE, e, e::getMessage);
			}
		});

		//set editor and renderer for columns
		final List<String> rightAlignedColumns;
		// 1 selects the English unit labels
		if (basin.getUnitSystem()
				== 1) {
			rightAlignedColumns = new ArrayList<String>(Arrays.asList(
					INITIAL_COLUMN,
					Messages.getText(
							"Global_Recession_InitialFlowPerArea_EN"),
					Messages.getText("Global_Recession_InitialFlow_EN"),
					Messages.getText("Global_Recession_RecessionConstant"),
					THRESHOLD_COLUMN,
					Messages.getText("Global_Recession_ThresholdFlow_EN"),
					Messages.getText(
							"Global_Recession_ThresholdRatioToPeak")));
		} else {
			rightAlignedColumns = new ArrayList<String>(Arrays.asList(
					INITIAL_COLUMN,
					Messages.getText(
							"Global_Recession_InitialFlowPerArea_SI"),
					Messages.getText("Global_Recession_InitialFlow_SI"),
					Messages.getText("Global_Recession_RecessionConstant"),
					THRESHOLD_COLUMN,
					Messages.getText("Global_Recession_ThresholdFlow_SI"),
					Messages.getText(
							"Global_Recession_ThresholdRatioToPeak")));
		}
		AlignedCellRenderer rendererRight = new AlignedCellRenderer();
		rendererRight.setEditableOnly(true);
		rendererRight.setHorizontalAlignment(SwingConstants.RIGHT);

		// Each column gets its own text field and editor but shares rendererRight; getColumn is
		// not wrapped here as it is for the name column.
		rightAlignedColumns.forEach(s -> {
			TableColumn column = getColumn(s);
			AlignedTextField textField = new AlignedTextField();
			textField.setHorizontalAlignment(SwingConstants.RIGHT);
			column.setCellEditor(new ComponentCellEditor(textField));
			column.setCellRenderer(rendererRight);
		});

		//Resize the column according to contents
		TableUtils.fitColumnWidths(this);

		//Set up combo boxes
		ComboBox<String> comboBoxType = new ComboBox<>();
		comboBoxType.setModel(new DefaultComboBoxModel<>(
				new String[] { RecessionModel.FLOW_TYPE,
						RecessionModel.PER_AREA_TYPE }));
		// This replaces the text editor set in the loop above, since INITIAL_COLUMN is also in
		// rightAlignedColumns; setting it before the loop would lose the combo box.
		getColumn(INITIAL_COLUMN).setCellEditor(new ComponentCellEditor(
				comboBoxType));

		ComboBox<String> thresholdCbo = new ComboBox<>();
		thresholdCbo.setModel(new DefaultComboBoxModel<>(
				new String[] { RecessionModel.FLOW_THRESHOLD_TYPE,
						RecessionModel.RATIO_THRESHOLD_TYPE }));
		// Same replacement for the threshold column, which is also in rightAlignedColumns.
		getColumn(THRESHOLD_COLUMN).setCellEditor(new ComponentCellEditor(
				thresholdCbo));
	}
}
