/*
 * Configures the Priestley-Taylor dryness table's columns. The subbasin name gets a renderer set
 * to editableOnly. The dryness coefficient gets a right-aligned text-field editor and a
 * right-aligned renderer. Column widths are fitted after all editors and renderers are set.
 */
package hms.gui.evapotranspiration;

import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Table view for Priestley-Taylor Dryness information
 */
public class PtDrynessTableView extends EtTableView {

	private static final Logger logger = Logger.getLogger(PtDrynessTableView.class.getName());

	PtDrynessTableView(final EvapCalculatorBuilder builder) {
		super(builder);
	}

	@Override
	void configureColumns() {
		//Sub basin name
		List<String> nameColumns = new ArrayList<>(Collections.singletonList(hms.Messages.get("GlobalET_Subbasin")));
		AlignedCellRenderer subbasinRenderer = new AlignedCellRenderer();
		subbasinRenderer.setEditableOnly(true);
		nameColumns.forEach((c) -> {
			try {
				getColumn(c).setCellRenderer(subbasinRenderer);
			} catch (IllegalArgumentException ex) {
				// If the subbasin header is missing, the error is logged and configuration
				// continues with the coefficient column.
				logger.log(Level.SEVERE, ex, ex::getMessage);
			}
		});
		//Parameter - right-aligned
		List<String> parameterColumns = new ArrayList<>(Arrays.asList(
				hms.Messages.get("GlobalET_PT_Dryness_Coefficient")));
		AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
		rightRenderer.setEditableOnly(true);
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		parameterColumns.forEach((c) -> {
			// Unlike the subbasin lookup, this call is not guarded, so a missing coefficient
			// header throws IllegalArgumentException.
			TableColumn column = getColumn(c);
			AlignedTextField editorField = new AlignedTextField();
			editorField.setHorizontalAlignment(SwingConstants.RIGHT);
			column.setCellEditor(new ComponentCellEditor(editorField));
			column.setCellRenderer(rightRenderer);
		});
		TableUtils.fitColumnWidths(this);
	}
}
