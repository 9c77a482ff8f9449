package hms.gui.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.Messages;
import hms.cache.ConvergenceResult;
import hms.cache.MarkovItem;
import hms.cache.MarkovSubItem;
import hms.gui.GraphOwner;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.optimization.TrialProject;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The optimized parameters of a trial: for each variable its element, parameter, units, initial
 * value and optimized value, read from the trial's stored convergence results, with the time of
 * the execution they come from.
 */
public class ResultsModel extends JPanel implements Printable {

	private GraphOwner owner;
	private TrialProject trial;
	private ResultsRefreshListener listener;
	private final JLabel executionLabel;
	private final DefaultTableModel tableModel;

	public ResultsModel(GraphOwner owner, TrialProject trial) {
		super(new BorderLayout());
		this.owner = owner;
		this.trial = trial;

		executionLabel = new JLabel();
		executionLabel.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
		add(executionLabel, BorderLayout.NORTH);

		tableModel = new DefaultTableModel(new Object[] {
				Messages.getText("OptParmSum_Element"),
				Messages.getText("OptParmSum_Parameter"),
				Messages.getText("OptParmSum_Units"),
				Messages.getText("OptParmSum_InitialValue"),
				Messages.getText("OptParmSum_OptimizedValue")}, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		ResultsTable table = new ResultsTable(tableModel);
		add(new JScrollPane(table), BorderLayout.CENTER);

		listener = new ResultsRefreshListener(this, trial, this);
		refreshResults();
		if (trial.isUpToDate()) {
			markResultsCurrent();
		} else {
			markResultsExpired();
		}
	}

	/** Reloads the rows from the trial's stored results. */
	void refreshResults() {
		final TrialProject current = trial;
		if (current == null) {
			return;
		}
		ConvergenceResult results = DataStore.getOptimizationResults().getResult(current.getName(), false);
		tableModel.setRowCount(0);
		if (results == null) {
			return;
		}
		List<MarkovItem> variables = results.getVariables();
		for (MarkovItem item : variables) {
			// The stored initial value is kept as the item's minimum and the final one as its maximum;
			// a Markov chain sampling's sub items have neither, so their values stay blank.
			boolean sampled = item instanceof MarkovSubItem;
			tableModel.addRow(new Object[] {item.getLabel(), item.getDataSpecName(), item.getUnits(),
					sampled ? "" : format(item.getMinimum()), sampled ? "" : format(item.getMaximum())});
		}
	}

	private static String format(HecDouble value) {
		return (value == null || !value.isDefined()) ? "" : value.toString();
	}

	/** Called when the trial changes: the rows and the execution time are read again. */
	void refreshGraph() {
		SwingUtilities.invokeLater(() -> {
			refreshResults();
			markResultsCurrent();
		});
	}

	/** Shows the time of the execution the rows come from. */
	void markResultsCurrent() {
		final TrialProject current = trial;
		if (current == null) {
			return;
		}
		HecTime time = current.getExecutionTime();
		String text = (time == null || !time.isDefined()) ? ""
				: Messages.getText("OptParamGraph_ExecutionTime") + ": " + DataUtil.formatDateTime(time, true);
		executionLabel.setText(text);
	}

	/** The trial changed after the execution the rows come from. */
	void markResultsExpired() {
		executionLabel.setText(Messages.getText("OptParamGraph_ExecutionTime") + ": "
				+ Messages.getText("OptParamGraph_ExecutionExpired"));
	}

	/** The trial's results were deleted: the window is closed. */
	void handleUndefinedEndTime() {
		final GraphOwner current = owner;
		release();
		if (current != null) {
			current.close();
		}
	}

	/** Stops listening to the trial; the panel shows nothing new afterwards. */
	public void release() {
		if (listener != null) {
			listener.finish();
			listener.detach();
			listener = null;
		}
		trial = null;
		owner = null;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / Math.max(1, getWidth()),
				pf.getImageableHeight() / Math.max(1, getHeight())));
		g2.scale(scale, scale);
		printAll(g2);
		return PAGE_EXISTS;
	}
}
