package hms.gui.base;

import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;

/** Observer of the forecast manager that keeps the window's list up to date. */
class ForecastManagerListener extends ForecastObserver {
	final ForecastManagerWindow outer;
	protected ForecastManagerWindow view;


	/**
	 * Sole constructor.
	 * @param listWindow Window which contains the list that is associated with this listener.
	 */
	public ForecastManagerListener(ForecastManagerWindow outer, ForecastManagerWindow listWindow, ForecastManager manager) {
		// The superclass constructor registers this observer with the manager, and release undoes
		// that.
		super(manager);
		this.outer = outer;
		view = listWindow;
	}


	@Override
	public void detach() {
		super.detach();
		// After release every callback finds view null. The caught NullPointerException then makes
		// the callback do nothing.
		view = null;
	}


	@Override
	public void onAlternativeAdded(Forecast model) {
		try {
			view.addForecastEntry(model.getRunName());
		}
		catch (NullPointerException e) {
		}
	}


	@Override
	public void onAlternativeRemoved(Forecast model) {
		try {
			view.removeForecastEntry(model.getRunName());
		}
		catch (NullPointerException e) {
		}
	}


	/**
	 * {@inheritDoc}
	 * <p/>
	 * @param model {@inheritDoc}
	 * @param oldName {@inheritDoc}
	 */
	@Override
	public void onRenamed(Forecast model, String oldName) {
		// Both list updates share one try block, so if the first throws, the second is skipped.
		try {
			view.removeForecastEntry(oldName);
			view.addForecastEntry(model.getRunName());
		}
		catch (NullPointerException e) {
		}
	}
}
