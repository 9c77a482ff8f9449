package hms.gui.forecast;

/**
 * Queued toggle update that calls setSelected only when the state differs, avoiding redundant
 * change events.
 */
class SetSelectedTask implements Runnable {

	final boolean selected;
	final ZoneConfigPanel owner;

	/**
	 * @param owner
	 *            Zone configuration panel.
	 * @param selected
	 *            New selection state.
	 */
	SetSelectedTask(ZoneConfigPanel owner, boolean selected) {
		this.owner = owner;
		this.selected = selected;
	}

	@Override
	public void run() {
		if (owner.computeOptionBox.isSelected() != selected)
			owner.computeOptionBox.setSelected(selected);
	}
}
