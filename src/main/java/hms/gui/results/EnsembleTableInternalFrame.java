/*
 * Shows one statistic type for an ensemble analysis point inside a closable, maximizable internal
 * frame holding an EnsembleStatPanel. The constructor stores the inputs and registers the main
 * frame and an InternalFrameCloseListener2 as listeners. Because the default close action is
 * disabled, that listener turns the frame's close request into closeWindow. showWindow builds the
 * panel on the event thread and sizes the frame relative to its parent, and printContent prints
 * that same panel.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.util.PrintManager;

import java.awt.Container;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class EnsembleTableInternalFrame extends javax.swing.JInternalFrame implements hms.gui.GraphOwner, hms.gui.Refreshable, hms.gui.DialogClient {

	private static final Logger LOGGER = Logger
			.getLogger(EnsembleTableInternalFrame.class.getName());
	
	/** The EnsembleAnalysis providing the data to be presented.
	 */
	private hms.model.ensemble.EnsembleAnalysis model;
	
	/** The Analysis Point in the EnsembleAnalysis that is to have its data presented.
	 */
	private hms.model.ensemble.AnalysisPoint   summary;
	
	private hms.model.data.summary.StatisticType dataSet;
	
	private EnsembleStatPanel panel;
	
	public EnsembleTableInternalFrame(hms.model.ensemble.EnsembleAnalysis model, hms.model.ensemble.AnalysisPoint theNode, hms.model.data.summary.StatisticType dataSet) {
		super();
		this.setFrameIcon(Icons.getIcon("EX_SummaryTable"));
		this.setClosable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		this.setResizable(true);
		this.addInternalFrameListener(Hms.hmsFrame());
		// Needed because DO_NOTHING_ON_CLOSE below leaves closing entirely to this listener's call
		// to closeWindow.
		this.addInternalFrameListener(new InternalFrameCloseListener2(this));
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.model = model;
		this.summary = theNode;
		this.dataSet = dataSet;
	}

	@Override
	public void close() {
		SwingUtilities.invokeLater(() -> {
			// Queued on the event thread, so the fields stay readable until it runs; the
			// visibility check makes repeated calls do nothing.
			if (isVisible()) {
				setVisible(false);
				this.panel = null;
				this.model = null;
				this.summary = null;
				this.dataSet = null;
				Hms.hmsDialogManager().removeDialog(this);
				this.dispose();
			}
		});
	}
	
	public void closeWindow() {
		if (isVisible()) {
			setVisible(false);
			this.panel.dispose();
			this.panel = null;
			Hms.hmsDialogManager().removeDialog(this);
			this.dispose();
		}
	}
	
	@Override
	public void printContent() {
		// hands the current panel to PrintManager
		PrintManager.print(panel, true);
	}
	
	@Override 
	public hms.model.project.ComputeType getProject() {
		return model.getType(); 
	}

	@Override
	public String getProjectKey() {
		return model.getName();
	}
	
	@Override
	public String getSubtitle() {
		return "";
	}

	@Override
	public String getKeyName() {
		return summary.getName();
	}

	@Override
	public String getTableId() {
		return summary.getName();
	}

		public hms.model.data.summary.StatisticType getDataSet() {
		return dataSet;
	}	
	
	public void showWindow() {
		SwingUtilities.invokeLater(() -> {
			String title = MessageFormat.format(Messages.getText("EnsembleTable_Title"), model.getName());
			setTitle( title );
			Container c = getContentPane();
			c.removeAll();
			this.panel = new EnsembleStatPanel(this, model, summary, dataSet);
			c.add(panel);
			// Size follows the parent: a 1000 by 800 parent gives 650 by 680. When getParent() is
			// null the exception is logged and the 600 by 600 defaults stay, each dimension
			// falling back on its own.
			int width = 600;
			try {
				width = (int) (0.65 * this.getParent().getWidth());
			} catch (NullPointerException e) {
				LOGGER.log(Level.WARNING, e, e::getMessage);
			}
			int height = 600;
			try {
				height = (int) (0.85 * this.getParent().getHeight());
			} catch (NullPointerException e) {
				LOGGER.log(Level.WARNING, e, e::getMessage);
			}
			this.setSize(width, height);
			this.setVisible(true);
			this.getContentPane().setVisible(true);
		});
	}

	@Override
	public String getLabel() {
		return getSubtitle();
	}
}
