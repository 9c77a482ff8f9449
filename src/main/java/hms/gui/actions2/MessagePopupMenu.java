/*
 * Context menu for the message pane with one item that calls clearMessages, which queues the
 * clearing on the event thread.
 */
package hms.gui.actions2;

import hms.Messages;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MessagePopupMenu extends JPopupMenu {
	// fields
	final ProjectSplitPane owner;

	// construction
	public MessagePopupMenu(final ProjectSplitPane owner) {
		super();
		this.owner = owner;

		JMenuItem clear = new JMenuItem(Messages.getText("VM_ClearMessage_L"));
		clear.addActionListener(event -> owner.clearMessages());
		add(clear);
	}
}
