package hms.model.met.temperature;

import hms.model.met.MetComponent2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Abstract base class for methods owned by a met component, keeping a list of
 * attached entries.
 */
public abstract class TemperatureComponent {

	/**
	 * Parent component.
	 */
	private MetComponent2 owner;

	/**
	 * The collection of entries attached to this component.
	 */
	private List<ListEntry> entries;

	/**
	 * A lock for subclasses; the entry list itself is guarded by synchronizing on the list.
	 */
	protected ReentrantLock lock = new ReentrantLock();

	/**
	 * Create method.
	 *
	 * @param owner
	 *            the owning MetComponent
	 */
	public TemperatureComponent(MetComponent2 owner) {
		super();
		this.owner = owner;
		this.entries = new ArrayList<ListEntry>();
	}

	/**
	 * Create method.
	 */
	public TemperatureComponent() {
		super();
		// Built this way the owner stays null, so getOwner returns null.
		this.entries = new ArrayList<ListEntry>();
	}

	/**
	 * Release entries.
	 */
	public void clearEntries() {
		// Entries are detached from a copy because detach calls removeEntry, which changes this
		// list.
		if (this.entries != null && this.entries.size() > 0) {

			synchronized (this.entries) {

                for (ListEntry entry : new ArrayList<>(this.entries)) {
					entry.detach();
                }

				this.entries.clear();
			}
		}
	}

	public void removeEntry(ListEntry entry) {
		synchronized (this.entries) {
			this.entries.remove(entry);
		}
	}

	public abstract LapseRateMode getTemperatureMethod();

	public abstract int getCount();

	public abstract void update();

	public abstract void setBandIndex(int bandIndex);

	public abstract double getValue();

	public abstract void readProperties(List<ParsedLine> props);

	public abstract void printParameters(PrintWriter pw);

	/**
	 * Return the entry collection.
	 */
	protected List<ListEntry> getEntries() {
		return entries;
	}

	/* Get the Parent */
	protected MetComponent2 getOwner() {
		return this.owner;
	}
}
