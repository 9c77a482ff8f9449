package hms.gui;

import hms.ErrorObserver;

/**
 * Watches the error messages while an optimization runs and puts its progress dialog in the
 * failed state when an error is reported.
 */
class ListenerHolder extends ErrorObserver
{
	private OptimizeProgressDialog dialog;

	/**
	 * @param owner the dialog that opened the watch (the same dialog)
	 * @param dialog the dialog put in the failed state
	 */
	ListenerHolder(OptimizeProgressDialog owner, OptimizeProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void releaseReferences()
	{
		super.releaseReferences();
		dialog = null;
	}

	@Override
	public void observeError(String message)
	{
		try { dialog.showFailure(); } catch (NullPointerException e) { /* released */ }
	}
}
