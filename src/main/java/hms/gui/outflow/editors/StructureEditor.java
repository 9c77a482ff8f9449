package hms.gui.outflow.editors;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.ModifiableEditor;
import hms.model.basin.hydraulics.ChannelElement;
import hms.model.basin.hydraulics.Conduit;
import hms.model.basin.hydraulics.OblaviaConduit;
import hms.model.basin.hydraulics.GeneralOutlet;
import hms.model.basin.hydraulics.Orifice;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class StructureEditor
	implements ComponentProvider, ModifiableEditor, Disposable, Disposable2 {
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	protected void fireRefresh() {
		listeners.firePropertyChange("Refresh", null, null);
	}

	public void addRefreshListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Chooses an editor by conduit kind; oblavia is tested first, so a oblavia that is also one of
	 * the later types gets the oblavia editor. Other kinds return null.
	 */
	public static StructureEditor createEditor(Conduit k) {
		if (k instanceof OblaviaConduit) {
			return new OblaviaPanel((OblaviaConduit) k);
		} else if (k instanceof Orifice) {
			return new OutletRatingEditor((Orifice) k);
		} else if (k instanceof GeneralOutlet) {
			return new DischargeLimitsEditor((GeneralOutlet) k);
		} else if (k instanceof ChannelElement) {
			return new GateOutletPanel((ChannelElement) k);
		}
		return null;
	}
}
