package hms.model.met.radiation.longwave;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Tells a LongwaveGage when its gage data entry changes.
 *
 */
class GageObserver extends DataEntryListener {
	private LongwaveGage owner;

	public GageObserver(final LongwaveGage method, final DataEntry entry) {
		super(entry);
		this.owner = method;
	}

	/** stop observing and drop the owner */
	@Override
	public void release() {
		super.release();
		this.owner = null;
	}

	/**
	 * Renames, file path changes and resets all reach the owner as the same generic update.
	 */
	@Override
	public void onNameChanged(final String gageName) {
		this.owner.notifyUpdated();
	}

	@Override
	public void onFilePathChanged(final String filePath) {
		this.owner.notifyUpdated();
	}

	@Override
	public void onReset() {
		this.owner.notifyUpdated();
	}
}
