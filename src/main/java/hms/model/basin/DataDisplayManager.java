/*
 * Keeps the graphed series of one computation point, each an element name paired with a series
 * type, and reports every addition or removal first to the owner, then to the registered
 * listeners. Renames and element removals are built from the remove and add methods, so they raise
 * the same events. The list can be written out as a text graph definition and rebuilt from parsed
 * lines.
 */
package hms.model.basin;

import hms.gui.results.DataDisplayInfo;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

public class DataDisplayManager {

	private ComputationPoint owner;
	private List<DataDisplayInfo> displayInfos;
	private List<DataDisplayListener> listeners;

	public DataDisplayManager(ComputationPoint owner) {
		this.owner = owner;
		this.displayInfos = new ArrayList<>();
		this.listeners = new ArrayList<>();
	}

	/**
	 * Works on a copy because each listener's detach calls removeListener, which changes the list;
	 * the lock on listeners is reentrant, so that nested call does not block. The final clear
	 * drops anything still left.
	 */
	public void detachListeners() {
		if (listeners != null && listeners.size() > 0) {
			synchronized (listeners) {
				for (DataDisplayListener listener : new ArrayList<>(listeners)) {
					listener.detach();
				}
				listeners.clear();
			}
		}
	}

	private List<DataDisplayListener> getListeners() {
		return listeners;
	}

	/**
	 * Callbacks run on this snapshot, so a listener may add or remove listeners while it is being
	 * notified without disturbing the loop.
	 */
	private List<DataDisplayListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<>(getListeners());
		}
	}

	public void addListener(DataDisplayListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(DataDisplayListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private ComputationPoint getOwner() {
		return owner;
	}

	public List<DataDisplayInfo> getDisplayInfos() {
		return displayInfos;
	}

	public void addDisplayInfoByTypeName(String elementName, String dataTypeName) {
		SeriesKind seriesKind = SeriesKind.fromDisplayString(dataTypeName);
		SeriesType seriesType = SeriesType.create(seriesKind);
		DataDisplayInfo result = new DataDisplayInfo(ComputeType.RUN, "", "", "", elementName, seriesType);
		getDisplayInfos().add(result);
		fireAdded(result);
	}

	public void addDisplayInfo(String elementName, SeriesType seriesType) {
		DataDisplayInfo result = new DataDisplayInfo(ComputeType.RUN, "", "", "", elementName, seriesType);
		getDisplayInfos().add(result);
		fireAdded(result);
	}

	/**
	 * Removes every entry, duplicates included, whose element name and bare type name match under
	 * the shared collator, firing one removal event each; walking a copy keeps the live removals
	 * from shifting the indices.
	 */
	public void removeDisplayInfos(String elementName, String dataTypeName) {
		Collator collator = DataUtil.getCollator();
		List<DataDisplayInfo> copy = new ArrayList<>(getDisplayInfos());
		for (int i = 0; i < copy.size(); i++) {
			DataDisplayInfo info = copy.get(i);
			if (collator.equals(info.getSourceKey(), elementName) && collator.equals(info.getBareName(), dataTypeName)) {
				getDisplayInfos().remove(info);
				fireRemoved(info);
			}
		}
	}

	/**
	 * Each matching entry is removed and re-added under the new name, so it moves to the end of
	 * the list and listeners see a removal followed by an addition.
	 */
	public void renameElement(String oldElementName, String newElementName) {
		Collator collator = DataUtil.getCollator();
		List<DataDisplayInfo> copy = new ArrayList<>(getDisplayInfos());
		for (int i = 0; i < copy.size(); i++) {
			DataDisplayInfo info = copy.get(i);
			if (collator.equals(info.getSourceKey(), oldElementName)) {
				SeriesType type = info.getDataType();
				removeDisplayInfos(oldElementName, type.getText());
				addDisplayInfo(newElementName, type);
			}
		}
	}

	/**
	 * If an element has two entries with the same bare name, the first pass removes both and the
	 * later pass finds nothing, so no event is repeated.
	 */
	public void removeElement(BasinElement2 element) {
		String elementName = element.getName();
		Collator collator = DataUtil.getCollator();
		List<DataDisplayInfo> copy = new ArrayList<>(getDisplayInfos());
		for (int i = 0; i < copy.size(); i++) {
			DataDisplayInfo info = copy.get(i);
			if (collator.equals(info.getSourceKey(), elementName)) {
				removeDisplayInfos(elementName, info.getBareName());
			}
		}
	}

	/**
	 * Write graph definition
	 */
	public void writeGraphDefinition(PrintWriter writer) {
		writer.println();
		// output the results graph definition
		writer.println("     Graph Definition: ");

		for (DataDisplayInfo info : getDisplayInfos()) {
			writer.println("     Time Series: ");
			writer.println("     Element Name: " + info.getSourceKey());
			writer.println("     Data Type Name: " + info.getBareName());
			writer.println("     End Time Series: ");
		}
		writer.println("     End Graph Definition: ");
	}
	/**
	 * Reads the graph definition from the lines not yet used,
	 * marking each line it reads as used.
	 */
	public void readGraphDefinition(List<ParsedLine> lines) {
		String elementName = "";
		String dataUnitName = "";
		// Only the first EndGraphDefinition ends the scan; lines after it, and lines with keys not
		// listed here, stay unused. Without that key the whole list is read.
		for (ParsedLine line : lines) {
			if (line.used) {
				continue;
			}
			if (line.key.equalsIgnoreCase("GraphDefinition")) {
				line.used = true;
				continue;
			}
			// Clearing both names here means a block missing ElementName or DataTypeName adds an
			// entry with an empty string there.
			if (line.key.equalsIgnoreCase("TimeSeries")) {
				elementName = "";
				dataUnitName = "";
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("ElementName")) {
				elementName = line.value;
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("DataTypeName")) {
				dataUnitName = line.value;
				line.used = true;
				continue;
			}
			// The names are not cleared after adding, so a second EndTimeSeries with no new
			// TimeSeries repeats the last pair.
			if (line.key.equalsIgnoreCase("EndTimeSeries")) {
				addDisplayInfoByTypeName(elementName, dataUnitName);
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("EndGraphDefinition")) {
				line.used = true;
				break;
			}
		}
	}

	private void notifyOwnerChanged() {
		getOwner().fireGraphChanged(this);
	}

	private void fireAdded(DataDisplayInfo info) {
		notifyOwnerChanged();
		for (DataDisplayListener listener : copyListeners()) {
			listener.onAdded(info);
		}
	}

	private void fireRemoved(DataDisplayInfo info) {
		notifyOwnerChanged();
		for (DataDisplayListener listener : copyListeners()) {
			listener.onRemoved(info);
		}
	}
}
