/*
 * Sets the renderers and editors for the annual ET table and attaches the listener that tracks
 * percent patterns. The subbasin column gets only a renderer. The rate column, whose header
 * depends on the unit system, gets a right-aligned text-field editor. The percent pattern column
 * gets a combo-box editor loaded with the current pattern choices; AnnualEtDataListener replaces
 * that editor whenever patterns change. Column widths are fitted after all columns are configured.
 */
package hms.gui.evapotranspiration;

import hms.gui.TableUtils;
import hms.gui.basin.AnnualEtPanel;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Table view for the Variation options on the Annual ET tab
 */
public class AnnualEtTableView extends EtTableView {

	/**
	 * Package-visible because AnnualEtDataListener logs its errors through this logger.
	 */
	static final Logger logger = Logger.getLogger(AnnualEtTableView.class.getName());

	public AnnualEtTableView(EvapCalculatorBuilder builder) {
		super(builder);
	}

	@Override
	void configureColumns() {
		// The listener is not stored; it is given this view and the project's paired-data
		// container.
		new AnnualEtDataListener(this, ProjectDataRegistry.getPairedDataContainer());
		//Subbasin name
		List<String> subbasinColumns = new ArrayList<>(Collections.singletonList(hms.Messages.get("GlobalET_Subbasin")));
		AlignedCellRenderer subbasinRenderer = new AlignedCellRenderer();
		subbasinRenderer.setEditableOnly(true);
		subbasinColumns.forEach((c) -> {
			try {
				getColumn(c).setCellRenderer(subbasinRenderer);
			} catch (IllegalArgumentException ex) {
				// If the subbasin header is missing, the error is logged and configuration goes
				// on.
				logger.log(Level.SEVERE, ex, ex::getMessage);
			}
		});
		//Parameter - right-aligned
		String patternString = hms.Messages.get("GlobalET_Annual_Percent_Pattern");
		List<String> rateColumns;
		// Unit system 1 selects the English rate header
		if (meteorology.getUnitSystem() == 1) {
			rateColumns = new ArrayList<>(Arrays.asList(
					hms.Messages.get("GlobalET_Annual_Rate_EN"),
					patternString));
		} else {
			rateColumns = new ArrayList<>(Arrays.asList(
				hms.Messages.get("GlobalET_Annual_Rate_SI"),
				patternString));
		}
		AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
		rightRenderer.setEditableOnly(true);
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rateColumns.forEach((c) -> {
			// The pattern header is skipped here because it gets a combo editor below. getColumn
			// is outside any try here, so a missing rate header throws.
			if (!patternString.equals(c)) {
				TableColumn column = getColumn(c);
				AlignedTextField editorField = new AlignedTextField();
				editorField.setHorizontalAlignment(SwingConstants.RIGHT);
				column.setCellEditor(new ComponentCellEditor(editorField));
				column.setCellRenderer(rightRenderer);
			}
		});
		//Percent pattern field
		TableColumn column = getColumn(patternString);
		// The editor starts with the pattern choices current at configuration time.
		ComboBoxEditor patternEditor = new ComboBoxEditor<>(AnnualEtPanel.patternChoices());
		column.setCellEditor(new ComponentCellEditor(patternEditor));
		// The pattern column shares the right-aligned renderer with the rate column.
		column.setCellRenderer(rightRenderer);
		TableUtils.fitColumnWidths(this);
	}
}
