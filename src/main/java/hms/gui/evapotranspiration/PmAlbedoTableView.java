/*
 * Configures the two columns of the Penman-Monteith reference albedo table. The subbasin column
 * gets a renderer set to editableOnly. The albedo column gets a right-aligned text-field editor
 * and a right-aligned renderer. Column widths are fitted last.
 */
package hms.gui.evapotranspiration;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Table view for Penman Monteith Reference Albedo information
 */
public class PmAlbedoTableView extends EtTableView {
	private static final Logger logger = Logger.getLogger(PmAlbedoTableView.class.getName());

	public PmAlbedoTableView(EvapCalculatorBuilder builder) {
		super(builder);
	}

	@Override
	void configureColumns() {
		//Subbasin name
		List<String> subbasinColumns = new ArrayList<>(Collections.singletonList(Messages.get("GlobalET_Subbasin")));
		AlignedCellRenderer subbasinRenderer = new AlignedCellRenderer();
		subbasinRenderer.setEditableOnly(true);
		subbasinColumns.forEach(c -> {
			try {
				getColumn(c).setCellRenderer(subbasinRenderer);
			} catch (IllegalArgumentException ex) {
				// If the subbasin header is missing, the error is logged and the remaining columns
				// are still configured.
				logger.log(Level.SEVERE, ex, ex::getMessage);
			}
		});
		//Parameter - right-aligned
		List<String> parameterColumns = new ArrayList<>(List.of(Messages.get("GlobalET_PM_Reference_Albedo")));
		AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
		rightRenderer.setEditableOnly(true);
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		parameterColumns.forEach(c -> {
			// This lookup is outside any try, so a missing albedo header throws
			// IllegalArgumentException out of configureColumns.
			TableColumn column = getColumn(c);
			AlignedTextField editorField = new AlignedTextField();
			editorField.setHorizontalAlignment(SwingConstants.RIGHT);
			column.setCellEditor(new ComponentCellEditor(editorField));
			column.setCellRenderer(rightRenderer);
		});
		TableUtils.fitColumnWidths(this);
	}
}
