package hms.gui.g.meteorology;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.model.met.radiation.longwave.LongwaveGridMethod;
import hms.model.met.radiation.longwave.LongwaveRadiationMethod;
import hms.model.met.radiation.longwave.StefanBoltzmannLongwaveMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Any panel that can be refreshed to display a different data set should
 * extend this class.
 */
public abstract class RefreshablePanel
		implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {
	/**
	 * Listeners receive only the "Refresh" property, with no old or new value.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * Subclasses hand this to nested panels. A refresh from the child is then re-fired to this
	 * panel's own listeners.
	 */
	final PropertyChangeListener refreshListener = e -> fireRefresh();

	/**
	 * Register an object to receive notification about changes to this panel.
	 *
	 * @param listener
	 *            Object to register.
	 */
	public void addRefreshListener(final PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Stop notifying an object about changes to this panel.
	 *
	 * @param listener
	 *            Object to remove.
	 */
	public void removeRefreshListener(final PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Alert registered listeners that the spine of this panel has changed.
	 */
	private void fireRefresh() {
		// Old and new values are both null. PropertyChangeSupport suppresses an event only when
		// the two values are equal and non-null, so this event is always delivered.
		changeSupport.firePropertyChange("Refresh", null, null); //$NON-NLS-1$
	}

	/**
	 * Create the most appropriate user interface to edit a particular
	 * longwave radiation method.
	 *
	 * @param method
	 *            Method to edit.
	 * @return Editor for <tt>method</tt>, or <tt>null</tt> if none fits.
	 */
	public static RefreshablePanel create(final LongwaveRadiationMethod method) {
		// The type decides the editor: grid methods get RadiationMetView and Stefan-Boltzmann
		// methods get LongwaveRadiationPanel.
		if (method instanceof LongwaveGridMethod) {
			final LongwaveGridMethod grid = (LongwaveGridMethod) method;
			return new RadiationMetView(grid);
		} else if (method instanceof StefanBoltzmannLongwaveMethod) {
			final StefanBoltzmannLongwaveMethod stefan = (StefanBoltzmannLongwaveMethod) method;
			return new LongwaveRadiationPanel(stefan);
		}
		// Every other longwave method gives null. Callers must be able to cope with that.
		return null;
	}
}
