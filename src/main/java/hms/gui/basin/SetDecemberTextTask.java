/*
 * Puts the given text into the panel's decField on the event dispatch thread, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class SetDecemberTextTask implements Runnable {

	final BasinPanel panel;
	final String text;
	
	SetDecemberTextTask(BasinPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}
	
	@Override
	public void run() {
		if (panel.disposed) return;
		
		panel.decField.updateText(text);
	}

}
