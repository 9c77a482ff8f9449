/*
 * Runnable that appends one message to a ProjectSplitPane's message document in the style for its
 * level, trims old text, may beep, then scrolls the view to the bottom.
 */
package hms.gui.actions2;

import hms.ErrorLevel;
import hms.model.ProgramSettings;
import hms.model.data.ProjectDataRegistry;

import javax.swing.text.BadLocationException;

class LogMessageTask implements Runnable {
	// fields
	private ErrorLevel level;
	private String message;
	final ProjectSplitPane owner;

	// construction
	LogMessageTask(final ProjectSplitPane owner, final ErrorLevel level,
			final String message) {
		this.owner = owner;
		this.level = level;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			// trim out the view in the text pane
			if (this.owner.messageDocument.getLength() > 20000) {
				String trim = this.owner.messageDocument.getText(0, 2000);
				int index = 0;

				// With a newline every 50 characters (at 49, 99, ...) index goes 49, 50, 99, 100,
				// ..., 250, so the first five lines are removed; with no newline it grows by one
				// per pass.
				for (int i = 0; i < 10; i++)
					index = Math.max(index + 1, trim.indexOf("\n", index));

				this.owner.messageDocument.remove(0, index);
			}

			ProgramSettings settings = ProjectDataRegistry.getSettings();

			// if an error
			if (this.level.equals(ErrorLevel.ERROR)) {
				this.owner.messageDocument.insertString(
						this.owner.messageDocument.getLength(), this.message + "\n",
						this.owner.errorStyle);

				// beep up
				try {
					// A null settings object only skips the beep, since the message has already
					// been inserted.
					if (settings.isUseSoundForError()) this.owner.beep4();
				} catch (NullPointerException e) {
				}
			} else if (this.level.equals(ErrorLevel.WARNING)) {
				this.owner.messageDocument.insertString(
						this.owner.messageDocument.getLength(), this.message + "\n",
						this.owner.warningStyle);

				// beep up
				try {
					if (settings.isUseSoundForWarning()) this.owner.beep4();
				} catch (NullPointerException e) {
				}
			} else if (this.level.equals(ErrorLevel.NOTE)) {
				this.owner.messageDocument.insertString(
						this.owner.messageDocument.getLength(), this.message + "\n",
						this.owner.normalStyle);
			}

			// Reached for every level, including levels that inserted nothing.
			this.owner.scrollToBottom();
		} catch (BadLocationException exception) {
			// do nothing
		} catch (NullPointerException npe) {
			// ignore
		}
	}
}
