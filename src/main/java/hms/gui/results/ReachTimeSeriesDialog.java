package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/** This subclass of TimeSeriesInternalFrame displays result data for a reach element in a grid in an internal frame on the desktop. */
public class ReachTimeSeriesDialog extends TimeSeriesInternalFrame {

	public ReachTimeSeriesDialog(ComputeBase project, String variant, String point, String scenario) {
		super(project, variant, point, scenario);
	}

	/**
	 * Runs later on the event dispatch thread. Old content is removed so repeated calls show a
	 * single table, and the internal frame is sized to its parent.
	 */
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
			sizeToParent();
			this.setVisible(true);
			getContentPane().setVisible(true);
		});
	}
}
