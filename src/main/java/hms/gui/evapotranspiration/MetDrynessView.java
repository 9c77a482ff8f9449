package hms.gui.evapotranspiration;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.met.evap.EtGageObserver;
import hms.model.met.evap.MetDrynessRecord;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Model object used in PT Dryness table.
 * Wraps a met record.
 */
public class MetDrynessView implements Disposable2, ElementView {
	private final MetDrynessRecord record;
	private final PropertyChangeSupport changeSupport;
	private String name;
	/**
	 * The field is package-private because DrynessGageObserver writes it directly, and that write
	 * does not fire a property change.
	 */
	String drynessCoefficient;
	private final EtGageObserver listener;

	public MetDrynessView(final MetDrynessRecord record) {
		this.record = record;
		changeSupport = new PropertyChangeSupport(this);
		name = record.getName();
		// This snapshot is the baseline that isDrynessCoefficientChanged compares against.
		drynessCoefficient = record.getDrynessCoefficient().toString();
		listener = new DrynessGageObserver(this, record);
	}

	// ElementView

	@Override
	public String getName() {
		return name;
	}

	@Override
	public BasinInfo getId() {
		return BasinLookup.of(name);
	}

	public void setName(final String name) {
		final String oldName = this.name;
		this.name = name;
		changeSupport.firePropertyChange("name", oldName, name);
	}


	// Model

	public String getDrynessCoefficient() {
		return drynessCoefficient;
	}

	public void setDrynessCoefficient(final String drynessCoefficient) {
		final String oldDrynessCoefficient = this.drynessCoefficient;
		this.drynessCoefficient = drynessCoefficient;
		changeSupport.firePropertyChange("drynessCoefficient", oldDrynessCoefficient, drynessCoefficient);
	}

	/**
	 * Compares against the record's current coefficient, so an update arriving through the
	 * observer also clears the flag.
	 */
	public boolean isDrynessCoefficientChanged() {
		return !drynessCoefficient.equals(record.getDrynessCoefficient().toString());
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


	// Disposable2

	/**
	 * The table's Apply commits each row: the writing this row's dispose does.
	 */
	@Override
	public void commit() {
		dispose();
	}

	@Override
	public void dispose() {
		// A nonzero result from validateCoefficient causes the edit to be replaced with an empty
		// string; a valid edit is written to the record.
		if (record.validateCoefficient(drynessCoefficient) != 0) {
			setDrynessCoefficient("");
		} else {
			record.setDrynessText(drynessCoefficient);
		}
	}

	@Override
	public void refresh() {
		listener.refresh();
	}

}
