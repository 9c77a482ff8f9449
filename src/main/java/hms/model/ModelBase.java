/*
 * Base for named model items that keep a description, a last-modified time and a list of
 * ComputeLink observers. Setters act only when the value differs under the shared collator, then
 * stamp the time and notify observers. Observer access locks the list itself, and every
 * notification loops over a snapshot, so a callback that detaches or registers a link does not
 * disturb the loop.
 */
package hms.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecTime;

import hms.ErrorProcessor;
import hms.model.data.DataUtil;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ModelBase {
	
	private static final Logger logger = Logger.getLogger(ModelBase.class.getName());

	protected String name;
	protected String description;
	private HecTime lastModified;
	
	private boolean notificationsEnabled;
	
	protected String savedVersion = "";
	protected String savedSeparator = "";
	protected boolean savePermitted = true;
	
	protected final List<ComputeLink> observers;

    public ModelBase(String name) {
		this.name = name;
		this.description = "";
		savedSeparator = System.getProperty("file.separator");
		// Initialize to current date/time
		this.lastModified = new HecTime(10);
		this.lastModified.setCurrent();
		this.notificationsEnabled = true;
		this.observers = new ArrayList<>();
	}

	/**
	 * Copies name, description and time, but starts with no observers and notifications on; links
	 * of the source item stay with it.
	 */
	public ModelBase(ModelBase item) {
		this.name = item.name;
		this.description = item.description;
		this.lastModified = new HecTime(item.lastModified);
		this.notificationsEnabled = true;
		this.observers = new ArrayList<>();
	}
	
	public void releaseReferences() {
		if (observers != null) {
			if (observers.size() > 0) {
				// Iterates a copy because detach calls unregisterObserver, which removes from this
				// same list; looping over observers directly would fail mid-loop.
				for (ComputeLink c : getObserversCopy()) {
					c.detach();
				}
				observers.clear();
			}
		}
	}

	protected List<ComputeLink> getObserversCopy() {
		synchronized (observers) {
			return new ArrayList<>(observers);
		}
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	/**
	 * Sets whether the model may be saved to file; a message is
	 * issued when saving is not permitted
	 * 
	 * @param permit true to allow saving
	 */
	public void setSavePermitted(boolean permit) {
		savePermitted = permit;
		if (!savePermitted) {
			ErrorProcessor.issueProjectSaveMessage();
		}
	}

	public boolean savePermitted() {
		return this.savePermitted;
	}

	public void setName(String name) {
		// A null on either side always counts as a change, so setting null twice still notifies;
		// names equal under the collator leave the item untouched and send nothing.
		if (this.name == null || name == null
				|| !DataUtil.getCollator().equals(this.name, name)) {
			this.name = name;
			notifyNameChange();
		}
	}

	public void setDescription(String description) {
		if (this.description == null || description == null
				|| !DataUtil.getCollator().equals(this.description, description)) {
			this.description = description;
			notifyDescriptionChange();
		}
	}

	public void setUnitSystem(String name) {
		// Matching is by substring after lowercasing: "English" maps to 1, "SI" or "Metric" to 2,
		// and anything else makes no call.
		String mode = name.toLowerCase();
		if (mode.indexOf("english") > -1) {
			setUnitSystem(1);
		} else if (mode.indexOf("si") > -1
				|| mode.indexOf("metric") > -1) {
			setUnitSystem(2);
		}
	}
	
	/**
	 * Empty in this class, so the string form above has no effect unless this is overridden.
	 */
	public void setUnitSystem(int mode){
		
	}

	public void setDefaultDssFileName(String name) {
		// By default, nothing is done
	}

	public void setSavedModelVersion(String version) {
		this.savedVersion = version;
	}

	public void setSavedFilepathSeparator(String separator) {
		this.savedSeparator = separator;
	}

	public void loadModelModified(HecTime last) {
		this.lastModified.set(last);
	}

	public void modelModified() {

		// With notifications off the stored time is not updated either, so edits made then leave
		// getLastModifiedTime as it was.
		if (!this.notificationsEnabled) {
			return;
		}
		
		this.lastModified.setCurrent();
		
		Iterator<ComputeLink> listener = getObserversCopy().iterator();
		// All observers share one copy of the new time rather than the stored object.
		final HecTime date = new HecTime(this.lastModified);
		while (listener.hasNext()) {
			ComputeLink c = listener.next();
			c.onModified(date);
		}
	}
	
	public void componentDataModified() {
		if (!this.notificationsEnabled) {
			return;
		}
		
		Iterator<ComputeLink> listener = getObserversCopy().iterator();
		// Observers get the current time, but this item's own lastModified is not changed;
		// dependentDataModified works the same way.
		final HecTime date = new HecTime(10);
		date.setCurrent();
		while (listener.hasNext()) {
			ComputeLink c = listener.next();
			c.onComponentModified(date);
		}
	}
	
	public void dependentDataModified() {
		if (!this.notificationsEnabled) {
			return;
		}
		
		Iterator<ComputeLink> listener = getObserversCopy().iterator();
		final HecTime date = new HecTime(10);
		date.setCurrent();
		while (listener.hasNext()) {
			ComputeLink c = listener.next();
			c.onDependentModified(date);
		}
	}

	public void setAcceptModelModified(boolean value) {
		this.notificationsEnabled = value;
	}

	public HecTime getLastModifiedTime() {
		return new HecTime(this.lastModified);
	}
	
	public abstract HecTime getLastComponentModifiedTime();
	public abstract HecTime getLastDependentModifiedTime();

	@JsonIgnore
	public HecTime getMinimumLastModifiedTime(){
		// The result is the latest defined of the item's own, dependent and component times: each
		// defined one replaces ntme when ntme is undefined or earlier. E.g. own undefined,
		// dependent 10:00, component 11:00 gives 11:00.
		HecTime ntme = getLastModifiedTime();
		
		HecTime ltme = getLastDependentModifiedTime();
		
		if (ltme.isDefined()) {
			if (!ntme.isDefined()) {
				ntme.set(ltme);
			} else {
				if (ltme.greaterThan(ntme)) {
					ntme.set(ltme);
				}
			}
		}
		
		ltme = getLastComponentModifiedTime();
		
		if (ltme.isDefined()) {
			if (!ntme.isDefined()) {
				ntme.set(ltme);
			} else {
				if (ltme.greaterThan(ntme)) {
					ntme.set(ltme);
				}
			}
		}
		
		return ntme;
	}

	@JsonGetter("name")
	public String name() {
		return this.name;
	}

	public String description() {
		return this.description;
	}
	
	public int numberComputeItems() {
		// By default, no items exist in this model
		return 0;
	}
	
	public String savedModelVersion() {
		return this.savedVersion;
	}
	
	public String savedFilepathSeparator() {
		return this.savedSeparator;
	}

	public int saveValues(PrintWriter pw) {
		// Nothing is written for an undefined time; a defined one is converted to UTC before its
		// date and time lines are printed.
		if (getLastModifiedTime().isDefined()) {
			HecTime tw = FileUtil.toUtcTime(getLastModifiedTime());
			pw.println("     Last Modified Date: " + tw.date());
			pw.println("     Last Modified Time: " + tw.time());
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		try {
			// Equal means the same runtime class and collator-equal names; a null name on either
			// side is never equal, not even to itself.
			ModelBase o2 = (ModelBase) o;
			if (this.name == null || o2.name() == null
					|| !DataUtil.getCollator().equals(this.name, o2.name())
					|| !this.getClass().equals(o2.getClass())) {
				return false;
			} else {
				return true;
			}
		} catch (ClassCastException cce) {
			// A non-ModelBase argument lands here and falls back to Object identity, which is
			// false for it.
			logger.log(Level.WARNING, cce, cce::getMessage);
			return super.equals(o);
		}
	}
	
	public void registerObserver(ComputeLink c) {
		synchronized (observers) {
			// Duplicates are kept, so a link registered twice is notified twice; remove takes out
			// one entry per call.
			observers.add(c);
		}
	}

	public void unregisterObserver(ComputeLink c) {
		synchronized (observers) {
			observers.remove(c);
		}
	}

	public void beginElementCompute(String calledBy) {}

	public void endElementCompute(String calledBy) {}
	
	// =========================================================================
	//  Notifiers
	// =========================================================================
	
	protected void notifyNameChange() {

		// Stamps the time and sends onModified before onNameChanged; with notifications off only
		// the modified step is skipped and the name is still sent.
		modelModified();

		List<ComputeLink> iter;
		synchronized (observers) {
			iter = new ArrayList<>(observers);
		}
		for (ComputeLink c : iter) {
			c.onNameChanged(this.name);
		}
	}

	protected void notifyDescriptionChange() {

		modelModified();

		List<ComputeLink> iter;
		synchronized (observers) {
			iter = new ArrayList<>(observers);
		}
		for (ComputeLink c : iter) {
			c.onDescriptionChanged(this.description);
		}
	}
}
