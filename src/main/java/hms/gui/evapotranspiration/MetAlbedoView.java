/*
 * Row object for the reference albedo table, wrapping one MetAlbedoRecord. It keeps the name and
 * the albedo as text, and its setters fire property changes. A cell counts as changed when its
 * text differs from the record's current albedo string. dispose, also reached through commit,
 * writes the text back with setReferenceAlbedo. A MetAlbedoViewListener built in the constructor
 * carries record changes into the view.
 */
package hms.gui.evapotranspiration;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.met.evap.MetAlbedoListener;
import hms.model.met.evap.MetAlbedoRecord;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Used in PM Reference Albedo table.
 * Wraps a met record.
 */
public class MetAlbedoView implements Disposable2, ElementView {
	private final MetAlbedoRecord record;
	private final PropertyChangeSupport changeSupport;
	private String name;
	private String referenceAlbedo;
	private final MetAlbedoListener listener;

	public MetAlbedoView(final MetAlbedoRecord record) {
		this.record = record;
		changeSupport = new PropertyChangeSupport(this);
		name = record.getName();
		// The albedo is held as the toString text of the record's copy; isReferenceAlbedoChanged
		// converts the same way before comparing.
		referenceAlbedo = record.copyReferenceAlbedo().toString();
		listener = new MetAlbedoViewListener(this, record);
	}

	//ElementView

	@Override
	public String getName() {
		return name;
	}

	@Override
	public BasinInfo getId() {
		// The id is looked up from the current name, so it follows any rename received through
		// setName.
		return BasinLookup.of(name);
	}

	public void setName(final String name) {
		final String oldName = this.name;
		this.name = name;
		changeSupport.firePropertyChange("name", oldName, name);
	}

	public String getReferenceAlbedo() {
		return referenceAlbedo;
	}

	public void setReferenceAlbedo(final String referenceAlbedo) {
		final String oldReferenceAlbedo = this.referenceAlbedo;
		this.referenceAlbedo = referenceAlbedo;
		changeSupport.firePropertyChange("referenceAlbedo", oldReferenceAlbedo, referenceAlbedo);
	}

	public boolean isReferenceAlbedoChanged() {
		// The comparison is by text, so "0.2" and "0.20" count as different.
		return !referenceAlbedo.equals(record.copyReferenceAlbedo().toString());
	}

	// JavaBeans

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	//Disposable2

	/**
	 * The table's Apply commits each row: the writing this row's dispose does.
	 */
	@Override
	public void commit() {
		dispose();
	}

	@Override
	public void dispose() {
		// The buffered text is passed to the record as-is; any parsing is left to
		// setReferenceAlbedo.
		record.setReferenceAlbedo(referenceAlbedo);
	}

	@Override
	public void refresh() {
		listener.refresh();
	}
}
