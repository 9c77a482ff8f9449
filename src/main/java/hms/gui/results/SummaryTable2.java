/*
 * Configures the results table for the calibration summary. It uses a SummaryTableModel over the
 * given basin and compute, cell selection limited to one interval, and type-to-search. Renderers
 * and editors are attached to columns found by their localized header text: the element column
 * gets a multi-line header and an aligned renderer set to editable-only. Each of the five
 * statistic columns gets a multi-line header, a centered renderer shared among them and its own
 * centered text-field editor. Column widths are fitted once after these are set. refresh()
 * disposes the model, and the panel calls it during teardown.
 */
package hms.gui.results;

import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.basin.BasinModel2;
import hms.model.project.ComputeBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import static hms.Messages.getText;

public class SummaryTable2 extends ResultsTable {
	
	private static final Logger LOG = Logger.getLogger(SummaryTable2.class.getName());
	transient BasinModel2 basin;
	
	/**
	 * Creates a new instance of SummaryTable.
	 */
	public SummaryTable2(final BasinModel2 basin, final ComputeBase project) {
		this.basin = basin;
		this.setModel(new SummaryTableModel(this.basin, project));
		this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		this.setFont(getFont());
		
		this.setCellSelectionEnabled(true);
		this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		this.setTypeToSearch(true);
		
		// Element column
		List<String> firstThree = new ArrayList<>(Collections.singletonList(getText("CalibSum_Elem")));
		
		AlignedCellRenderer elementRenderer = new AlignedCellRenderer();
		elementRenderer.setEditableOnly(true);
		
		firstThree.forEach(column -> {
			try {
				// JTable.getColumn throws IllegalArgumentException when no column has this header;
				// here that is logged and the column skipped, while the statistic loop below has
				// no catch, so the exception leaves the constructor.
				final TableColumn tableColumn = getColumn(column);
				tableColumn.setHeaderRenderer(new MultiLineListRenderer());
				tableColumn.setCellRenderer(elementRenderer);
			} catch (final IllegalArgumentException exception) {
				LOG.log(Level.SEVERE, exception, exception::getMessage);
			}
		});
		
		// Statistic columns
		List<String> lastTwo = new ArrayList<>(Arrays.asList(getText("CalibSum_Rmse"), getText("CalibSum_NashSut"), getText("CalibSum_PBias"), getText("CalibSum_R2"), getText("CalibSum_MKGE")));
		
		AlignedCellRenderer valueRenderer = new AlignedCellRenderer();
		valueRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		
		lastTwo.forEach(col -> {
			TableColumn tableColumn = getColumn(col);
			tableColumn.setHeaderRenderer(new MultiLineListRenderer());
		
			AlignedTextField editorField = new AlignedTextField();
			editorField.setHorizontalAlignment(SwingConstants.CENTER);
			tableColumn.setCellEditor(new ComponentCellEditor(editorField));
			tableColumn.setCellRenderer(valueRenderer);
		});
		
		TableUtils.fitColumnWidths(this);
	}
	
	@Override
	public void refresh() {
		((SummaryTableModel) getModel()).dispose();
	}
	
}
