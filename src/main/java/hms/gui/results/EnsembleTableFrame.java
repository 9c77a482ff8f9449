/*
 * Shows one statistic type for an ensemble analysis point in a standalone, resizable window whose
 * content is an EnsembleStatPanel. The constructor only stores the analysis, the point and the
 * statistic. showWindow later titles the window and builds the panel on the event thread. The
 * window's close button goes through processWindowEvent to closeWindow, which disposes the panel.
 * close instead schedules teardown on the event thread and clears every stored reference.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class EnsembleTableFrame extends javax.swing.JFrame implements hms.gui.GraphOwner, hms.gui.DialogClient {

	/** The EnsembleAnalysis providing the data to be presented.
	 */
	private hms.model.ensemble.EnsembleAnalysis model;
	
	/** The Analysis Point in the EnsembleAnalysis that is to have its data presented.
	 */
	private hms.model.ensemble.AnalysisPoint  summary;
	
	/**
	 * Statistic type handed to the panel when it is built; getDataSet exposes it.
	 */
	private hms.model.data.summary.StatisticType dataSet;
	
	private EnsembleStatPanel panel;
	
	public EnsembleTableFrame(hms.model.ensemble.EnsembleAnalysis model, hms.model.ensemble.AnalysisPoint theNode, hms.model.data.summary.StatisticType dataSet) {
		super();
		this.setIconImage(Icons.getIcon("EX_SummaryTable").getImage());
		this.setResizable(true);
		// Makes window events reach processWindowEvent. With DO_NOTHING_ON_CLOSE the close button
		// does nothing by itself, so closeWindow decides the teardown.
		this.enableEvents(WindowEvent.WINDOW_EVENT_MASK);
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.model = model;
		this.summary = theNode;
		this.dataSet = dataSet;
	}
	
	/**
	 * Overridden so that WINDOW_CLOSING events close the window and inform the dialog manager
	 * that the dialog was closed. <br>
	 * All other events are passed on.
	 */
	@Override
	public void processWindowEvent(WindowEvent event) {
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			this.closeWindow();
		} else {
			super.processWindowEvent(event);
		}
	}

	/** Make sure we run on the EDT thread.
	 */
	@Override
	public void close() {
		SwingUtilities.invokeLater(() -> {
			// The visibility check makes a second call, or a call after closeWindow, do nothing.
			if (isVisible()) {
				setVisible(false);
				this.panel = null;
				this.model = null;
				this.summary = null;
				this.dataSet = null;
				Hms.hmsDialogManager().removeDialog((DialogClient) this);
				this.dispose();
			}
		});
	}
	
	public void closeWindow() {
		if (isVisible()) {
			setVisible(false);
			// Expects showWindow to have built the panel first.
			this.panel.dispose();
			this.panel = null;
			Hms.hmsDialogManager().removeDialog((DialogClient) this);
			this.dispose();
		}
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
			// Clearing first lets a repeated call replace the panel instead of adding a second
			// one.
			c.removeAll();
			this.panel = new EnsembleStatPanel(this, model, summary, dataSet);
			c.add(panel);
			this.setSize(600, 800);
			this.setVisible(true);
			this.getContentPane().setVisible(true);
		});
	}

	@Override
	public String getLabel() {
		return getSubtitle();
	}
}
