/*
 * Row model for one met component's gage assignment: it holds the component name, kept current by
 * a GageNameObserver, and the edited gage name, kept current by a GageDataListener, and reports
 * changes to both as "name" and "gageName" property events. A blank gage name is stored
 * internally, while callers of getGageName see NONE_LABEL. Edits stay in this object until dispose
 * writes them to the component's label; refresh detaches both listeners.
 */
package hms.gui.basin;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageChangeEvent;
import hms.model.met.MetComponent2;
import hms.model.met.MetLabeled;
import hms.model.met.MetListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GageNameModel implements Disposable2, ElementView {

	final MetLabeled labeled;
	private String name;
	String gageName;
	
	private final MetListener nameListener;
	private final GageChangeEvent gageListener;
	final PropertyChangeSupport changeSupport;
	
	GageNameModel(MetComponent2 c) {
		this.labeled = (MetLabeled)c;
		this.name = c.getName();
		this.gageName = labeled.getLabel();
		nameListener = new GageNameObserver(this, c);
		gageListener = new GageDataListener(this, ProjectDataRegistry.getGageData());
		changeSupport = new PropertyChangeSupport(this);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public BasinInfo getId() {
		return BasinLookup.of(name);
	}

	public void setName(String newName) {
		final String oldName = this.name;
		this.name = newName;

		changeSupport.firePropertyChange("name", oldName, newName);
	}

	public String getGageName() {
		return (gageName != null && !gageName.isBlank()) ? gageName : ComboBox.NONE_LABEL;
	}

	public void setGageName(String newGage) {
		final String oldGage = this.gageName;
		// NONE_LABEL is stored as an empty string, but listeners receive newGage as passed;
		// PropertyChangeSupport fires only when old and new differ, so a stored "" set to
		// NONE_LABEL still fires.
		this.gageName = newGage.equals(ComboBox.NONE_LABEL) ? "" : newGage;

		changeSupport.firePropertyChange("gageName", oldGage, newGage);
	}

	public boolean hasGageNameChange() {
		String label = labeled.getLabel();
		// Both sides are normalized to NONE_LABEL when null or blank, so a null label with an
		// empty edited name counts as no change.
		String origGage = (label != null && !label.isBlank()) ? label : ComboBox.NONE_LABEL;
		return !getGageName().equals(origGage);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Writes the edited gage name back to the model.
	 */
	@Override
	public void dispose() {
		labeled.setLabel(gageName);
	}
	
	/**
	 * Detaches the listeners.
	 */
	@Override
	public void refresh() {
		nameListener.detach();
		gageListener.detach();
	}
}
