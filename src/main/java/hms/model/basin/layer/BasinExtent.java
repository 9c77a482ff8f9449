/*
 * Keeps a basin's spatial settings: its coordinate system as well-known text, the name of its
 * terrain, a catchment threshold, a list of named break points and free-form extra properties.
 * These are read from and written to the text block that runs from "Basin Spatial Properties:" to
 * "End:". Setters that change the coordinate system, the terrain or the break points fire events
 * to the registered BasinStoreListener objects and mark the extent dirty. writeTo and readFrom
 * both clear the dirty flag. Two locks are used: lock guards the terrain and coordinate system
 * fields, and the synchronized break-point list is locked by hand while it is iterated.
 */
package hms.model.basin.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.ValueFilter;
import hms.geo.BasinFileLocator;
import hms.geo.TaskListenerBase;
import hms.Strings;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Envelope;

@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = ValueFilter.class)
public class BasinExtent {
	private static Logger LOG = Logger.getLogger(BasinExtent.class.getName());
	/**
	 * Prototype threshold that each new extent converts into its basin's unit system; its
	 * arguments are passed to ParameterValue unexplained.
	 */
	private static final ModelParameter DEFAULT_THRESHOLD = new ModelParameter(SpatialType.THRESHOLD,
			new ParameterValue(0.001, 1000.0, 0, UnitDimension.AREA_LARGE, "KM2", "MI2"));
	/**
	 * Static list of every setting prototype; the static block below fills it with the one
	 * threshold.
	 */
	private static List<Parameter<?>> ALL_SETTINGS = new ArrayList<>();

	static {
		ALL_SETTINGS.add(DEFAULT_THRESHOLD);
	}

	private BasinModel2 basin;
	private String coordinateSystem;
	/**
	 * Package-private so OwnerListener can read it directly, outside lock.
	 */
	String terrain;
	private ModelParameter threshold;

	/**
	 * A synchronized wrapper makes single add and remove calls atomic, but every loop over it must
	 * still hold the list's own monitor, as the synchronized blocks below do.
	 */
	private final List<BasinInfo> breakPoints;
	/**
	 * Used only by uniqueBreakPointName.
	 */
	private ReentrantLock breakPointLock;
	private Map<String, Object> properties;
	private boolean dirty;
	/**
	 * Guards terrain and coordinateSystem in their getters and setters.
	 */
	private ReentrantLock lock;
	private List<BasinStoreListener> listeners;
	/**
	 * Watches the task manager for terrain renames; released in dispose.
	 */
	private TaskListenerBase listener;

	public BasinExtent(BasinModel2 basinInfo) {
		basin = basinInfo;
		coordinateSystem = null;
		terrain = "";
		// Converts the default threshold into the owning basin's unit system, so each extent holds
		// its own copy.
		threshold = new ModelParameter(DEFAULT_THRESHOLD, basinInfo.getUnitSystem());
		breakPoints = Collections.synchronizedList(new ArrayList<>());
		breakPointLock = new ReentrantLock();
		properties = new HashMap<>();
		lock = new ReentrantLock();
		listeners = new ArrayList<>();
		dirty = false;
		initListener();
	}

	/**
	 * Copies another extent for a new owner, converting the threshold into the new owner's unit
	 * system; listeners are not copied and dirty starts false.
	 */
	public BasinExtent(BasinModel2 owner, BasinExtent basinInfo) {
		basin = owner;
		coordinateSystem = null;

		if (basinInfo.hasCoordinateSystem()) {
			coordinateSystem = basinInfo.getCoordinateSystem();
		}

		terrain = basinInfo.getTerrain();
		// The threshold is copied into a new object, while break points are
		// deep-copied and the property map is copied entry by entry.
		threshold = new ModelParameter(basinInfo.threshold, owner.getUnitSystem());
		breakPoints = Collections.synchronizedList(new ArrayList<>());
		breakPoints.addAll(basinInfo.copyBreakPoints());
		breakPointLock = new ReentrantLock();
		properties = new HashMap<>();
		properties.putAll(basinInfo.properties);
		lock = new ReentrantLock();
		listeners = new ArrayList<>();
		dirty = false;
		initListener();
	}

	/**
	 * Both constructors call this last, so the OwnerListener sees a fully built extent.
	 */
	private void initListener() {
		listener = new OwnerListener(this, ProjectDataRegistry.getTaskManager());
	}

	public void setDirty(boolean value) {
		dirty = value;
	}

	public void setThresholdIndex(int index) {
		threshold.setDecimals(index);
	}

	/**
	 * Detaches every listener, releases the task listener, and drops the basin, the coordinate
	 * system and the break points; the extent is not meant to be used afterwards.
	 */
	public void dispose() {
		if (listeners != null && listeners.size() > 0) {
			synchronized (listeners) {
				// detach calls removeListener, which edits listeners; looping over a copy avoids a
				// ConcurrentModificationException, and taking the same monitor again on this
				// thread does not block.
				List<BasinStoreListener> copy = new ArrayList<>(listeners);
				for (BasinStoreListener l : copy) {
					l.detach();
				}
				listeners.clear();
				copy = null;
			}
		}
		if (listener != null) {
			listener.release();
		}
		basin = null;
		coordinateSystem = null;
		breakPoints.clear();

	}

	public void addListener(BasinStoreListener listenerItem) {
		synchronized (listeners) {
			listeners.add(listenerItem);
		}
	}

	public void removeListener(BasinStoreListener listenerItem) {
		synchronized (listeners) {
			listeners.remove(listenerItem);
		}
	}

	/**
	 * Writes one line per set field with a five-space indent, then each break point's summary,
	 * then every extra property through its toString, and clears dirty so the saved state counts
	 * as unchanged.
	 */
	public void writeTo(PrintWriter pw) {
		pw.println("Basin Spatial Properties:");
		if (hasCoordinateSystem()) {
			pw.println("     Coordinate System: " + coordinateSystem);
		}
		if (terrain != null && terrain.length() > 0) {
			pw.println("     Terrain: " + terrain);
		}
		threshold.writeSummary(pw);
		for (BasinInfo breakPoint : breakPoints) {
			breakPoint.writeSummary(pw);
		}
		if (properties.size() > 0) {
			for (String key : properties.keySet()) {
				pw.println("     " + key + ": " + properties.get(key).toString());
			}
		}
		pw.println("End:");
		setDirty(false);
	}

	/**
	 * Consumes lines until the first unused "End" key, skipping lines already marked used, and
	 * marks each line it handles. "BreakPoint" names a block, the keys BasinInfo accepts are
	 * gathered, and "EndBreakPoint" builds the break point from them. Any other key becomes an
	 * extra property.
	 */
	public void readFrom(List<ParsedLine> controlLines, String lineTerminator, String path) {
		ParameterValue paramValue = new ParameterValue();

		String breakPointName = "";
		List<ParsedLine> breakPointList = new ArrayList<>();

		int count = controlLines.size();
		for (int i = 0; i < count; i++) {
			ParsedLine line = controlLines.get(i);

			if (line.used)
				continue;

			if (line.key.compareToIgnoreCase("BasinSpatialProperties") == 0) {
				line.used = true;
			} else if (line.key.compareToIgnoreCase("End") == 0) {
				line.used = true;
				break;
			} else if (line.key.compareToIgnoreCase("coordinatesystem") == 0) {
				// Passing the text through a GDAL SpatialReference stores the WKT in the form GDAL
				// exports, not as written in the file; delete frees the native object.
				var srs = new SpatialReference();
				srs.ImportFromWkt(line.value);
				String tmp = srs.ExportToWkt();
				srs.delete();
				setCoordinateSystem(tmp);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("Terrain")) {
				// Set directly, so no terrain listener is told.
				terrain = line.value;
				// The basin's map store loads the terrain's record, as setTerrain has it do.
				basin.getMapProperties().setTerrain(terrain);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("Threshold")) {
				paramValue.parse(line.value, 2);
				threshold.apply(paramValue);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("BreakPoint")) {
				breakPointName = line.value;
				line.used = true;
			} else if (BasinInfo.isBreakPointKey(line)) {
				breakPointList.add(line);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("EndBreakPoint")) {
				// A break point is built only when its "EndBreakPoint" line is reached; gathered
				// lines without one are dropped when the loop ends.
				addBreakPointFromList(breakPointName, breakPointList);
				breakPointName = "";
				breakPointList.clear();
				line.used = true;
			} else {
				storeProperty(line);
				line.used = true;
			}
		}

		// The setters called above set dirty through their fire methods; clearing it here makes a
		// freshly read extent count as unchanged.
		setDirty(false);
	}

	// Stores the value as an integer, double, boolean or plain string, whichever parses first.
	private void storeProperty(ParsedLine line) {
		int i;
		double d;

		// Worked cases: "12" is stored as Integer 12; "3e2" fails Integer.parseInt and becomes
		// Double 300.0; "TRUE" becomes Boolean.TRUE; "abc" stays a string.
		try {
			i = Integer.parseInt(line.value);
			properties.put(line.key, i);
		} catch (NumberFormatException ex) {
			LOG.log(Level.FINEST, ex.getMessage(), ex);
			try {
				d = Double.parseDouble(line.value);
				properties.put(line.key, d);
			} catch (NumberFormatException e2) {
				LOG.log(Level.FINEST, e2.getMessage(), e2);
				if (line.value.equalsIgnoreCase("true")) {
					properties.put(line.key, Boolean.TRUE);
				} else if (line.value.equalsIgnoreCase("false")) {
					properties.put(line.key, Boolean.FALSE);
				} else {
					properties.put(line.key, line.value);
				}
			}
		}
	}

	@JsonIgnore
	public boolean hasTerrain() {
		lock.lock();

		try {
			if (terrain != null && terrain.length() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Setting the value it already holds returns early with no event; otherwise listeners hear
	 * beforeTerrainChange, the map store loads the terrain, then afterTerrainChange, all under
	 * lock.
	 */
	public void setTerrain(String newValue) {
		boolean changed = false;
		lock.lock();

		try {
			if (terrain != null && terrain.equals(newValue)) {
				return;
			}

			terrain = newValue;
			fireBeforeTerrainChange();
			basin.getMapProperties().setTerrain(terrain);
			fireAfterTerrainChange();
			changed = true;
		} finally {
			// The lock is released before onTerrainChanged is fired, so those listeners can call
			// the locked getters and setters of this extent.
			lock.unlock();

			if (changed) {
				fireTerrainChanged(terrain);
			}

		}
	}

	public String getTerrain() {
		lock.lock();

		try {
			return terrain;
		} finally {
			lock.unlock();
		}
	}

	public String getTerrainName() { return getTerrain(); }

	/**
	 * Changes the name only: no listeners, no map store update and no dirty flag; OwnerListener
	 * uses it to follow a terrain rename.
	 */
	final void setTerrainSilently(String newValue) {
		lock.lock();

		try {
			terrain = newValue;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replaces any value under the name and marks the extent dirty; fires no event.
	 */
	public void setProperty(String name, Object value) {
		if (properties.containsKey(name)) {
			properties.remove(name);
		}

		properties.put(name, value);
		setDirty(true);
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	@JsonIgnore
	public boolean hasCoordinateSystem() {
		lock.lock();

		try {
			return coordinateSystem != null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * An equal system, as judged by Strings.sameSystem, is ignored. A non-null system also creates
	 * the basin's data source with that system when its file does not yet exist.
	 */
	public void setCoordinateSystem(String newValue) {
		boolean changed = false;
		boolean hasUnknownUnit = false;

		lock.lock();

		try {
			if (Strings.sameSystem(coordinateSystem, newValue)) {
				return;
			}

			if (newValue == null) {
				coordinateSystem = null;
			} else {
				coordinateSystem = newValue;
				var file = BasinFileLocator.getDataSourceFile(basin);
				if (!file.exists()) {
					var src = BasinFileLocator.createDataSource(basin, coordinateSystem);
					// Only the file matters here; the object createDataSource returns is deleted
					// right away.
					src.delete();
				}
				if (!Strings.hasKnownUnits(coordinateSystem)) {
					hasUnknownUnit = true;
				}
			}
			changed = true;
		} finally {
			// The change event and the unknown-units warning are sent after the lock is released;
			// the warning goes to the display list.
			lock.unlock();
			if (changed) {
				fireCoordinateSystemChanged(coordinateSystem);
			}
			if (hasUnknownUnit) {
				ErrorProcessor.notifyError(46501, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}

	}

	public String getCoordinateSystem() {
		lock.lock();

		try {
			return coordinateSystem;
		} finally {
			lock.unlock();
		}
	}

	public String getCrs() { return getCoordinateSystem(); }

	/**
	 * Returns the length unit Strings.lengthUnitOf derives from the current coordinate system.
	 */
	public Unit<Length> getUnit() {
		return Strings.lengthUnitOf(getCoordinateSystem());
	}

	public Envelope getFullEnvelope() {
		return BasinFileLocator.getBasinEnvelope(basin);
	}

	public Envelope getPartialEnvelope() {
		return BasinFileLocator.getSubbasinEnvelope(basin);
	}

	/**
	 * Each copy comes from BasinInfo's copy constructor, so callers can change the copies without
	 * touching the stored list.
	 */
	public List<BasinInfo> copyBreakPoints() {
		List<BasinInfo> copies = new ArrayList<>();

		synchronized (breakPoints) {
			for (BasinInfo point : breakPoints) {
				copies.add(new BasinInfo(point));
			}
		}

		return copies;
	}

	@JsonIgnore
	public int getBreakPointCount() {
		return breakPoints.size();
	}

	/**
	 * Names are matched with the shared collator; returns a copy of the first match, or null when
	 * none matches.
	 */
	public BasinInfo findBreakPoint(String name) {
		BasinInfo result = null;

		synchronized (breakPoints) {
			for (BasinInfo point : breakPoints) {
				if (DataUtil.getCollator().equals(point.getName(), name)) {
					result = new BasinInfo(point);
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns false and changes nothing when the collator finds the name already in use; otherwise
	 * adds the point, fires an added event and returns true.
	 */
	public boolean addBreakPoint(String name, String description, double x, double y) {
		boolean addedFirstBreakPoint = false;

		try {
			BasinInfo removeBreakPoint = null;
			synchronized (breakPoints) {
				for (BasinInfo bp : breakPoints) {
					if (DataUtil.getCollator().equals(bp.getName(), name)) {
						removeBreakPoint = bp;
						break;
					}
				}
			}

			if (removeBreakPoint == null) {
				BasinInfo point = new BasinInfo(name, x, y);
				point.setDescription(description);
				breakPoints.add(point);
				// Adding the very first point turns on the stream layers; the flag is set before
				// the event is fired, so the finally block adds them even if a listener throws.
				addedFirstBreakPoint = breakPoints.size() == 1;
				fireBreakPointAdded(point);
			} else {
				return false;
			}

		} finally {
			if (addedFirstBreakPoint) {
				basin.getMapLayers().addStreamLayers();
			}
		}
		return true;
	}

	/**
	 * Used only while reading; it does not check for a duplicate name.
	 */
	private void addBreakPointFromList(String name, List<ParsedLine> controlLines) {
		boolean addedFirstBreakPoint = false;

		try {
			BasinInfo point = new BasinInfo(name);
			point.readEntries(controlLines);
			breakPoints.add(point);
			addedFirstBreakPoint = breakPoints.size() == 1;
			fireBreakPointAdded(point);
		} finally {
			if (addedFirstBreakPoint) {
				basin.getMapLayers().addStreamLayers();
			}
		}
	}

	/**
	 * Removing the last point turns off the stream layers in the finally block; returns false when
	 * no point has the name.
	 */
	public boolean removeBreakPoint(String name) {
		boolean removedLastBreakPoint = false;

		try {
			BasinInfo removeBreakPoint = null;
			synchronized (breakPoints) {
				for (BasinInfo bp : breakPoints) {
					if (DataUtil.getCollator().equals(bp.getName(), name)) {
						removeBreakPoint = bp;
						break;
					}
				}
			}
			if (removeBreakPoint != null) {
				breakPoints.remove(removeBreakPoint);
				removedLastBreakPoint = (breakPoints.size() == 0);
				fireBreakPointRemoved(removeBreakPoint);
				return true;
			} else {
				return false;
			}
		} finally {
			if (removedLastBreakPoint) {
				basin.getMapLayers().removeStreamLayers();
			}
		}
	}

	/**
	 * Fires an updated event only when setCoordinates reports that the point moved; the return
	 * value is that same result.
	 */
	public boolean setBreakPointRange(String name, double x, double y) {
		BasinInfo target = null;
		synchronized (breakPoints) {
			for (BasinInfo point : breakPoints) {
				if (DataUtil.getCollator().equals(point.getName(), name)) {
					target = point;
					break;
				}
			}
		}
		if (target != null) {
			boolean updated = target.setCoordinates(x, y);
			if (updated) {
				fireBreakPointUpdated(target);
			}
			return updated;
		} else {
			return false;
		}
	}

	/**
	 * Changes the description in place; unlike setBreakPointRange, no listener is told and dirty
	 * is not set.
	 */
	public boolean setBreakPointDescription(String name, String description) {
		BasinInfo target = null;
		synchronized (breakPoints) {
			for (BasinInfo point : breakPoints) {
				if (DataUtil.getCollator().equals(point.getName(), name)) {
					target = point;
					break;
				}
			}
		}
		if (target != null) {
			target.setDescription(description);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the name the point ends up with: newName on success, oldName when newName is taken
	 * (after reporting an error that names it) or when no point has oldName.
	 */
	public String renameBreakPoint(String oldName, String newName) {
		if (!isNameAvailable(newName)) {
			ErrorProcessor.notifyError(46500, new Object[] { newName }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return oldName;
		}

		BasinInfo findBreakPoint = null;
		synchronized (breakPoints) {
			for (BasinInfo bp : breakPoints) {
				if (DataUtil.getCollator().equals(bp.getName(), oldName)) {
					findBreakPoint = bp;
					break;
				}
			}
		}

		if (findBreakPoint != null) {
			// The point is replaced by a new BasinInfo carrying only the name, position and
			// description, and it is appended, so it moves to the end of the list.
			breakPoints.remove(findBreakPoint);
			BasinInfo tmpBreakPoint = new BasinInfo(newName, findBreakPoint.getX(), findBreakPoint.getY());
			tmpBreakPoint.setDescription(findBreakPoint.getDescription());
			breakPoints.add(tmpBreakPoint);
			fireBreakPointRenamed(oldName, newName);
			return newName;
		}

		return oldName;
	}

	/**
	 * Worked case for suggestion "Outlet": "Outlet" if free, else "Outlet - Copy", then "Outlet -
	 * Copy (2)", "(3)" and so on. With no suggestion the tries are "Break Point 1", "Break Point
	 * 2" and on.
	 */
	public String uniqueBreakPointName(String suggestedName) {
		breakPointLock.lock();

		try {
			String tmp;

			if (suggestedName != null && suggestedName.length() > 0) {
				if (isNameAvailable(suggestedName)) {
					return suggestedName;
				}

				tmp = suggestedName + " - Copy";
				if (isNameAvailable(tmp)) {
					return tmp;
				}

				for (int i = 2; i < 99999; i++) {
					tmp = suggestedName + " - Copy (" + Integer.toString(i) + ")";
					if (isNameAvailable(tmp)) {
						return tmp;
					}
				}
			} else {
				for (int i = 1; i < 99999; i++) {
					tmp = "Break Point " + Integer.toString(i);
					if (isNameAvailable(tmp)) {
						return tmp;
					}
				}
			}

			// Reached only when every candidate up to 99998 is taken.
			return "";
		} finally {
			breakPointLock.unlock();
		}
	}

	/**
	 * Names are gathered under the list's monitor and compared after it is released.
	 */
	public boolean isNameAvailable(String name) {
		Set<String> result;

		synchronized (breakPoints) {
			// Names are compared with the collator, as lookups elsewhere are.
			result = breakPoints.stream().map(BasinInfo::getName).collect(Collectors.toSet());
		}

		return result.stream().noneMatch(n -> DataUtil.getCollator().equals(n, name));
	}

	/**
	 * Sends copies of all break points to the map store; the empty Optional is passed as is.
	 */
	public void fireBreakPointsChanged() {
		basin.getMapProperties().writeBreakpoints(copyBreakPoints(), Optional.empty());
	}

	/**
	 * The terrain record of the extent was applied again (its layer kinds were enabled): listeners
	 * hear of the terrain as after a change of terrain.
	 */
	public void fireChanged() {
		fireTerrainChanged(terrain);
	}

	/**
	 * Each fire method below copies the listener list under its monitor and calls the listeners
	 * outside it, so a listener may add or remove listeners during the callback.
	 */
	public void fireBeforeTerrainChange() {
		List<BasinStoreListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (BasinStoreListener listenerItem : copy) {
			listenerItem.beforeTerrainChange();
		}
	}

	public void fireAfterTerrainChange() {
		List<BasinStoreListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (BasinStoreListener listenerItem : copy) {
			listenerItem.afterTerrainChange();
		}
	}

	/**
	 * Every event except the before and after terrain calls marks the extent dirty before the
	 * listeners run.
	 */
	private void fireBreakPointAdded(BasinInfo point) {
		setDirty(true);
		List<BasinStoreListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (BasinStoreListener listenerItem : copy) {
			listenerItem.onBreakPointAdded(point);
		}
	}

	private void fireBreakPointRemoved(BasinInfo point) {
		setDirty(true);
		List<BasinStoreListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (BasinStoreListener listenerItem : copy) {
			listenerItem.onBreakPointRemoved(point);
		}
	}

	private void fireBreakPointUpdated(BasinInfo point) {
		setDirty(true);
		List<BasinStoreListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (BasinStoreListener listenerItem : copy) {
			listenerItem.onBreakPointUpdated(point);
		}
	}

	private void fireBreakPointRenamed(String oldName, String newName) {
		setDirty(true);
		List<BasinStoreListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (BasinStoreListener listenerItem : copy) {
			listenerItem.onBreakPointRenamed(oldName, newName);
		}
	}

	private void fireCoordinateSystemChanged(String system) {
		setDirty(true);
		List<BasinStoreListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (BasinStoreListener listenerItem : copy) {
			listenerItem.onCoordinateSystemChanged(system);
		}
	}

	private void fireTerrainChanged(String terrain) {
		setDirty(true);
		List<BasinStoreListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (BasinStoreListener listenerItem : copy) {
			listenerItem.onTerrainChanged(terrain);
		}
	}

	// The spatial reference the map and the geopackage store use is the coordinate system.

	@JsonIgnore
	public String getSpatialReference() {
		return getCoordinateSystem();
	}

	public void setSpatialReference(String newValue) {
		setCoordinateSystem(newValue);
	}

	public boolean hasSpatialReference() {
		return hasCoordinateSystem();
	}

	@JsonIgnore
	public String getCrsName() {
		return getCoordinateSystem();
	}

	@JsonIgnore
	public boolean isDefined() {
		return hasCoordinateSystem();
	}

	// The forms the map, the coordinate system dialog and the importers call.

	/** Sets the coordinate system from its well-known text; see setCoordinateSystem. */
	public void setWkt(String wkt) {
		setCoordinateSystem(wkt);
	}

	@JsonIgnore
	public String getProjection() {
		return getCoordinateSystem();
	}

	/** True when no coordinate system is set. */
	@JsonIgnore
	public boolean isEmpty() {
		return !hasCoordinateSystem();
	}

	/**
	 * True when the coordinate system is geographic (degrees of longitude and latitude) rather
	 * than projected: its well-known text starts with a geographic or geodetic system.
	 */
	@JsonIgnore
	public boolean isGeographic() {
		String crs = getCoordinateSystem();
		if (crs == null) {
			return false;
		}
		// Trimming and upper-casing with the root locale lets leading spaces and lower-case
		// keywords still match; "GEOGCS[\"WGS 84\",...]" gives true and "PROJCS[...]" gives false.
		String text = crs.trim().toUpperCase(java.util.Locale.ROOT);
		return text.startsWith("GEOGCS") || text.startsWith("GEOGCRS") || text.startsWith("GEODCRS");
	}
}
