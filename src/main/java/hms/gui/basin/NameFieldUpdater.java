/*
 * Writes the given text into the editor's area field via resetText, unless the editor has been
 * disposed.
 */
package hms.gui.basin;

class NameFieldUpdater implements Runnable {
	final BasinEditor owner;
	final String text;

	NameFieldUpdater(BasinEditor owner_, final String text_) {
		this.owner = owner_;
		this.text = text_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}
			
		owner.areaField.resetText(this.text);
	}
}
