package hms.gui.calc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * A double click on a function inserts its expression template at the caret of the expression field.
 */
class FunctionListMouseListener extends MouseAdapter {

	private final CalcInputPanel panel;
	private final JList<String> list;

	FunctionListMouseListener(final CalcInputPanel panel, final JList<String> list) {
		this.panel = panel;
		this.list = list;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		final String selected = list.getSelectedValue();
		if (e.getClickCount() == 2 && selected != null) {
			// The old value is null, so the same entry can be inserted again.
			panel.changeSupport.firePropertyChange("InputArea", null, panel.describeFunction(selected));
		}
	}
}
