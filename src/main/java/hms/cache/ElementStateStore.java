package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;
import hms.model.data.DataUtil;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Type specific store of element simulation results.
 * 
 */
public abstract class ElementStateStore {

	/** Hard connection back to the compute base data */
	private final ComputeBase owner;

	/**
	 * Kept in compute order, and names are unique under DataUtil's name comparator. This is
	 * guarded by lock.
	 */
	private List<SimulationResult> elements;

	private String name;

	private String description;

	private HecTime executionTime;

	private HecTime startTime;

	private HecTime endTime;

	private int version;

	/** Store is dirty, should be saved to resolve memory copy with disk. */
	private boolean dirty;

	/** Protect store from concurrently access, use store state */
	protected ReentrantLock lock;

	ElementStateStore(ComputeBase owner) {
		this.owner = owner;
		elements = new ArrayList<SimulationResult>();
		lock = new ReentrantLock();
		dirty = false;
		name = "";
		description = "";
		// Never null. setExecutionTime copies into this instance and does not replace it.
		executionTime = new HecTime(10);
	}

	/**
	 * Dirty indicates changes exist which should be written to disk.
	 * 
	 * File state will need to be synchronized with memory state in order to
	 * complete operations.
	 * 
	 * @return true if one or more of elements need to be written to disk.
	 */
	public boolean isDirty() {

		return dirty;
	}

	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Validity check of the store; the base store is always valid.
	 * 
	 * @return True if the store is valid.
	 */
	public boolean isValid() {
		return true;
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	public HecTime getStartTime() {
		return startTime;
	}

	protected void setStartTime(HecTime startTime) {
		this.startTime = startTime;
	}

	public HecTime getEndTime() {
		return endTime;
	}

	/** The start of the time window the result's records span: the store's, for a store of one compute. */
	public HecTime getStartTime(SimulationResult result) {
		return getStartTime();
	}

	public HecTime getEndTime(SimulationResult result) {
		return getEndTime();
	}

	protected void setEndTime(HecTime endTime) {
		this.endTime = endTime;
	}

	public int getVersion() {
		return version;
	}

	protected void setVersion(int version) {
		this.version = version;
	}

	public HecTime getExecutionTime() {
		return executionTime;
	}

	protected void setExecutionTime(HecTime executionTime) {
		// A null argument is ignored, which leaves the previous time in place.
		if (executionTime != null) {
			this.executionTime.set(executionTime);
		}
	}

	/**
	 * Returns a copy, so callers may change it freely. An unknown element gives an undefined time.
	 */
	public HecTime getElementTime(String element) {
		HecTime time;
		lock.lock();
		try {
			SimulationResult results = findElement(element);
			if (results != null) {
				time = new HecTime(results.getTime());
			} else {
				time = new HecTime(10);
			}
		} finally {
			lock.unlock();
		}
		return time;
	}

	/** Replaces the held element results with the given ones, in their order. */
	public void setResults(List<? extends SimulationResult> results) {
		lock.lock();
		try {
			elements.clear();
			elements.addAll(results);
			setDirty(true);
		} finally {
			lock.unlock();
		}
	}

	/** True when the store holds at least one element result. */
	public boolean hasResults() {
		return !getElementsSnapshot().isEmpty();
	}

	/** True when the store holds an available result for the element. */
	public boolean hasElementResults(String element) {
		SimulationResult result = findElement(element);
		return result != null && result.isAvailable();
	}

	/**
	 * NOT API NOT THREAD SAFE - order & index based
	 * 
	 * @return List of elements model,
	 */
	protected List<SimulationResult> getElements() {
		return elements;
	}

	/**
	 * Access snapshot of elements. Changes to the underlying data will not be
	 * reflected in the snapshot.
	 * 
	 * @return List of SimulationResult for list of elements.
	 */
	public List<SimulationResult> getElementsSnapshot() {
		// This copy is made under the lock, so it is consistent with concurrent writers.
		lock.lock();
		try {
			return new ArrayList<SimulationResult>(elements);
		} finally {
			lock.unlock();
		}
	}

	/** The result of the named element whose records take the F part: a store of one compute holds one for each element. */
	public SimulationResult findElement(String element, String fPart) {
		return findElement(element);
	}

	public SimulationResult findElement(String element) {
		lock.lock();
		try {
			List<SimulationResult> elements = getElements();
			for (SimulationResult model : elements) {
				// Matching uses DataUtil's name comparator, not String.equals, and the first match
				// wins.
				if (DataUtil.nameComparator().equals(element, model.getName())) {
					return model;
				}
			}
		} finally {
			lock.unlock();
		}
		return null;
	}

	public SimulationResult removeElement(String element) {
		lock.lock();
		try {
			List<SimulationResult> elements = getElements();
			for (SimulationResult model : elements) {
				if (DataUtil.nameComparator().equals(element, model.getName())) {
					// Returning straight after removal avoids a ConcurrentModificationException
					// from continuing the loop.
					elements.remove(model);
					setDirty(true);
					return model;
				}
			}
		} finally {
			lock.unlock();
		}
		return null;
	}

	/**
	 * Removes every stored result whose name is not in the list. Names the store does not have are
	 * ignored.
	 */
	public void retainElements(List<String> eleToRetain) {
		lock.lock();
		try {
			List<SimulationResult> elements = getElements();
			List<String> removeList = new ArrayList<String>();
			for (SimulationResult model : elements) {
				removeList.add(model.getName());
			}
			// Remove the ones we need to keep
			for (String element : eleToRetain) {
				// Matching uses the same name comparator used elsewhere.
				for (int i = removeList.size() - 1; i >= 0; i--) {
					if (DataUtil.nameComparator().equals(element, removeList.get(i))) {
						removeList.remove(i);
					}
				}
			}
			// Perform the removal
			for (String element : removeList) {
				// Calls back into removeElement while holding the lock. This works because the
				// lock is reentrant.
				removeElement(element);
			}

		} finally {
			lock.unlock();
		}

	}

	/**
	 * Adding a name that is already stored does nothing. Callers must hold the lock.
	 */
	private void addElement(SimulationResult element) {
		List<SimulationResult> elements = getElements();
		for (SimulationResult model : elements) {
			if (DataUtil.nameComparator().equals(model.getName(), element.getName())) {
				return;
			}
		}
		elements.add(element);
	}

	/**
	 * Moves the result so it sits at the same position as in the compute order. newIndex must not
	 * be larger than the list size.
	 */
	private void moveElement(SimulationResult element, int newIndex) {
		List<SimulationResult> elements = getElements();
		int oldIndex = elements.indexOf(element);
		if (oldIndex != newIndex) {
			elements.remove(oldIndex);
			elements.add(newIndex, element);
		}
	}

	private void updateElement(BasinElement2 element, final HecTime time, final int newIndex) {
		SimulationResult results = findElement(element.getName());

		if (results == null) {
			// add empty results
			results = createState(element);
			addElement(results);
		} else {
			// A result of the wrong type is rebuilt, because result subclasses are specific to
			// each element type.
			if (!element.getElementType().equals(results.getElementType())) {
				/*
				 * Name matches but results types do not. Remove & re-create
				 * results
				 */
				removeElement(element.getName());
				results = createState(element);
				addElement(results);
			}
		}
		results.update(element, time);
		moveElement(results, newIndex);
	}

	protected abstract String getFilePrefix();

	protected abstract ComputeType getRunType();

	protected abstract SimulationResult createState(BasinElement2 element);

	abstract public void onRefreshed();

	/**
	 * Refresh state store availability based on the computed elements.
	 * <p>
	 * Each computed element is added if new, re-created if its type changed,
	 * otherwise updated, and moved to its position in the computed list.
	 * <p>
	 * 
	 * @param computedElements
	 *            Elements as computed; entries that are not basin elements are
	 *            skipped
	 * @param computeTime
	 *            Time of the compute
	 */
	public void refresh(List<?> computedElements, HecTime computeTime) {

		lock.lock();
		try {
			// Take the owner's time window
			TimeWindow window = owner.getTimeWindow();
			HecTime start = window.getStartTime();
			HecTime end = window.getEndTime();
			setStartTime(start);
			setEndTime(end);

			// Update each element available
			int newIndex = 0;
			// newIndex advances only for basin elements, so non-element entries leave no gap. For
			// example, [A, x, B] puts A at 0 and B at 1.
			for (int at = 0, count = computedElements.size(); at < count; at++) {
				Object obj = computedElements.get(at);
				try {
					BasinElement2 computedElement = (BasinElement2) obj;
					updateElement(computedElement, computeTime, newIndex);
					newIndex++; // element successfully moved
				} catch (ClassCastException cce) {
					// no action, element not useful
				}
			}
			// Marks the store dirty even when nothing changed, so a refresh always needs a save.
			setDirty(true);

			// Let subclasses know a complete refresh has completed
			// Called under synchronization
			onRefreshed();
		} finally {
			lock.unlock();
		}
	}

	public abstract String getFileName();

	/** Writes the store to its results file. */
	public abstract void writeResults();

	public void save() {
		writeResults();
	}

	/** Writes what changed since the store was last written. */
	public void close() {
		if (isDirty()) {
			save();
		}
	}

	protected String getDirectory() {
		return DataUtil.getResultsDir();
	}

	/**
	 * Utility method to delete the results file, if available.
	 */
	public void deleteFile() {
		lock.lock();
		try {
			String result = getFileName();
			String filename = FileUtil.resolve(getDirectory(), result);
			File file = new File(filename);
			if (file.exists()) {
				file.delete();
			}
		} finally {
			lock.unlock();
		}
	}

	protected void writeElements(Element root) {
		lock.lock();
		try {
			List<SimulationResult> elements = getElements();
			for (SimulationResult element : elements) {
				element.writeXml(root);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replaces the in-memory results with the file contents. A missing or unparsable file leaves
	 * the store as it was, and dirty unchanged.
	 */
	protected void load() {
		lock.lock();
		try {
			String result = getFileName();
			String filename = FileUtil.resolve(getDirectory(), result);
			Document doc = null;

			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			FileReader reader = null;

			try {
				reader = new FileReader(filename);
				doc = builder.build(reader);
			} catch (FileNotFoundException fnfe) {
				// Missing file leaves the store unchanged
				return;
			} catch (JDOMException jde) {
				// Unreadable file leaves the store unchanged
				return;
			} catch (IOException ioe) {
				// Unreadable file leaves the store unchanged
				return;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ioe) {
						// ignored
					}
				}
			}
			// Start fresh
			List<SimulationResult> elements = getElements();
			// Clearing happens only after a successful parse, so a failed read never empties the
			// store.
			elements.clear();

			if (doc != null) {
				Element root = doc.getRootElement();

				String value = root.getChildText("ExecutionTime");
				if (value != null) {
					HecTime time = new HecTime(10);
					time.set(value);
					// The execution time is normalized before it is stored, while start and end
					// times are parsed as they are.
					setExecutionTime(FileUtil.normalizeTime(time));
				}

				value = root.getChildText("StartTime");
				if (value != null) {
					HecTime startTime = new HecTime(value);
					setStartTime(startTime);
				}

				value = root.getChildText("EndTime");
				if (value != null) {
					HecTime endTime = new HecTime(value);
					setEndTime(endTime);
				}
				readElements(root, elements);
			}

			// File state is in-sync with memory state
			setDirty(false);
		} finally {
			lock.unlock();
		}

	}

	protected void readElements(Element node, List<SimulationResult> stateList) {
		List<Element> eleList = node.getChildren("BasinElement");

		for (Element ele : eleList) {

			String name = ele.getAttributeValue("name");
			// The element type comes from its internal name in the file's type attribute.
			SimulationResult results = createElement(ElementType.fromInternalName(ele.getAttributeValue("type")), name);
			results.readXml(ele);
			stateList.add(results);
		}

	}

	protected abstract SimulationResult createElement(ElementType type, String modelName);

	@SuppressWarnings("unused")
	protected SimulationResult createElement(String runName, BasinElement2 element, String jobName) {
		ElementType type = element.getElementType();
		SimulationResult results = null;
		switch (type) {
		case JUNCTION:
			results = new JunctionState(this, element, jobName);
			break;
		case REACH:
			results = new ReachState(this, element, jobName);
			break;
		case RESERVOIR:
			results = new ReservoirResult(this, element, jobName);
			break;
		case SOURCE:
			results = new SourceState(this, element, jobName);
			break;
		case SINK:
			results = new RunResult(this, element, jobName);
			break;
		case SUBBASIN:
			results = new SubbasinElement(this, element, jobName);
			break;
		case DIVERSION:
			results = new DiversionResult(this, element, jobName);
			break;
		default:
			throw new IllegalArgumentException("Invalid component type " + type.toString() + " for Basin Element: " + element.getName());
		}
		return results;
	}

	@SuppressWarnings("unused")
	protected SimulationResult createElement(String runName, ElementType type, String name, String jobName) {
		SimulationResult results = null;
		switch (type) {
		case JUNCTION:
			results = new JunctionState(this, name, jobName);
			break;
		case REACH:
			results = new ReachState(this, name, jobName);
			break;
		case RESERVOIR:
			results = new ReservoirResult(this, name, jobName);
			break;
		case SOURCE:
			results = new SourceState(this, name, jobName);
			break;
		case SINK:
			results = new RunResult(this, name, jobName);
			break;
		case SUBBASIN:
			results = new SubbasinElement(this, name, jobName);
			break;
		case DIVERSION:
			results = new DiversionResult(this, name, jobName);
			break;
		default:
			throw new IllegalArgumentException("Invalid component type " + type.toString() + " for Basin Element: " + name);
		}
		return results;
	}

	/**
	 * Resolve a path to any full DSS representation.
	 * 
	 * Path separators are converted to the platform's separator.
	 * 
	 * @param projectDir
	 * @param path
	 * @return Resolved path, or full DSS path in project directory.
	 */
	protected String resolveDssPath(String projectDir, String path) {
		// A null path gives an empty string. Backslashes take priority: a path with both kinds of
		// separator converts only the backslashes.
		String resolved = path;
		String result = "";
		if (resolved != null) {
			String fileSeparator = System.getProperty("file.separator");
			if (path.contains("\\")) {
				resolved = path.replace("\\", fileSeparator);
			} else if (path.contains("/")) {
				resolved = path.replace("/", fileSeparator);
			}
			// Adds .dss only when ".dss" appears nowhere in the path, in any case.
			if (resolved.toLowerCase().indexOf(".dss") < 0) {
				resolved = FileUtil.withExtension(resolved, "dss");
			}
			result = FileUtil.resolve(projectDir, resolved);
			File file = new File(result);
			// If the joined path does not exist, it falls back to resolving the result itself
			// again under the project directory.
			if (!file.exists()) {
				result = FileUtil.resolve(projectDir, FileUtil.resolve(result));
			}
		}
		return result;
	}

}
