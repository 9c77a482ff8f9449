/*
 * Shows a reach's summary in an internal frame: buildContent defers its work to the Swing event
 * thread, titles the frame with the table id, replaces the content pane's children with a new
 * ReachSummaryPanel, sizes the frame to its parent and shows it.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/** This specialized code displays summary info for a reach feature. */
public class ReachSummaryDialog extends SummaryInternalFrame {

	public ReachSummaryDialog(ComputeBase project, String variant, String point, String scenario) {
		super(project, variant, point, scenario);
	}

	@Override
	public void buildContent() {
		SwingUtilities.invokeLater(() -> {
			String text = Messages.getText("RchSum_Title");
			text = MessageFormat.format(text, new Object[] { tableId });
			setTitle(text);
			Container c = getContentPane();
			c.removeAll();
			content = new ReachSummaryPanel(this, project, label, keyName, tableId);
			c.add(content);
			sizeToParent();
			this.setVisible(true);
			getContentPane().setVisible(true);
		});
	}
}
