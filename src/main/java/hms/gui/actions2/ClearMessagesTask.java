/*
 * Runnable that empties the message document of a ProjectSplitPane; clearMessages queues it on the
 * event thread.
 */
package hms.gui.actions2;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

class ClearMessagesTask implements Runnable {
	// fields
	final ProjectSplitPane owner;

	// construction
	ClearMessagesTask(final ProjectSplitPane owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.messageDocument != null) try {
			this.owner.messageDocument.remove(0, this.owner.messageDocument.getLength());
		} catch (BadLocationException e) {
			// reset the message pane by replacing the document
			this.owner.messageDocument = new DefaultStyledDocument();
			// Installing the new document keeps the pane and the owner's messageDocument field
			// pointing at the same document.
			this.owner.messagePane.setDocument(this.owner.messageDocument);
		}
	}
}
