/*
 * Shows a reach's result data as a table in a TimeSeriesFrame. buildContent queues its work on the
 * Swing event thread: it titles the frame from RchTS_Title and the table id, replaces the content
 * with a new ResultTablePanel built from the label, key name and table id, fixes the frame's size
 * and shows it.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/** This subclass of TimeSeriesFrame displays a grid of result data for a reach element. */
public class ReachTimeSeriesFrame2 extends TimeSeriesFrame {

	public ReachTimeSeriesFrame2(ComputeBase project, String variant, String point, String scenario) {
		super(project, variant, point, scenario);
	}

	@Override
	public void buildContent() {
		SwingUtilities.invokeLater(() -> {
			String fmt = Messages.getText("RchTS_Title");
			fmt = MessageFormat.format(fmt, new Object[] { tableId });
			setTitle(fmt);
			Container c = getContentPane();
			c.removeAll();
			content = new ResultTablePanel(this, project, label, keyName, tableId);
			c.add(content);
			setFixedSize();
			setVisible(true);
			getContentPane().setVisible(true);
		});
	}
}
