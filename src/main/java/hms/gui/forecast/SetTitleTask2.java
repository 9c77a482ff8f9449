package hms.gui.forecast;

/**
 * This class can be used to put a call to setTitle on the AWT event queue, so
 * that it does not execute on the caller's thread.
 */
class SetTitleTask2 implements Runnable {

	final String title;
	final ZoneConfigDialog owner;

	/**
	 * @param owner
	 *            Zone configuration dialog.
	 * @param title
	 *            New window title.
	 */
	SetTitleTask2(ZoneConfigDialog owner, String title) {
		this.owner = owner;
		this.title = title;
	}

	/**
	 * This method sets the dialog title on the GUI event queue.
	 */
	@Override
	public void run() {
		// Runs on the event thread; owner must still be a live dialog at that point.
		owner.setTitle(title);
	}
}
