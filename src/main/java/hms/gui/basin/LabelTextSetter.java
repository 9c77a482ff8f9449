/*
 * On run, sets the name label of an AnnualEtPanel to the given text, unless that panel is
 * disposed.
 */
package hms.gui.basin;

class LabelTextSetter implements Runnable {

	final String text;
	final AnnualEtPanel owner;

	LabelTextSetter(AnnualEtPanel owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}

		owner.nameLabel.setText(text);
	}
}
