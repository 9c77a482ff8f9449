package hms.gui.calc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * A double click on a statistic inserts it, in brackets, at the caret of the expression field.
 */
class StatsListMouseListener extends MouseAdapter {

	private final CalcVariablePanel panel;
	private final JList<String> list;

	StatsListMouseListener(final CalcVariablePanel panel, final JList<String> list) {
		this.panel = panel;
		this.list = list;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		final String selected = list.getSelectedValue();
		if (e.getClickCount() == 2 && selected != null) {
			// The old value is null, so the same entry can be inserted again.
			panel.changeSupport.firePropertyChange("InputArea", null, panel.formatVariable(selected));
		}
	}
}
