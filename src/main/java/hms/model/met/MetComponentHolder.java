/*
 * Caches, for one MetComponentBase model, the MetComponent2 series held by its stations, and
 * rebuilds that list whenever the dirty flag is set or the list is empty. Attaching subbasins or
 * collecting from basin elements sets the flag, so the next getComponents call rebuilds from the
 * stations it is given. The two apply methods move a caller's time forward to this model's
 * modified time or its latest data time.
 */
package hms.model.met;

import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MetComponentHolder
{
  private final MetComponentBase model;
  private final List<MetComponent2> components;
  private boolean dirty;

  MetComponentHolder(MetComponentBase model)
  {
    this.model = model;
    // A Vector, so each add and clear is synchronized; callers only ever get an unmodifiable view
    // of it from getComponents.
    this.components = new Vector<>();
    // Starts true so that the first getComponents call builds the list.
    this.dirty = true;
  }

  MetComponentType2 getDataType() { return model.getMetType(); }
  MetComponentBase getModel()
  {
    return model;
  }
  Set<MetComponentType2> getDataTypes() { return getModel().getMetTypes(); }

  void reset()
  {
    components.clear();
    setDirty(true);
  }

  boolean isDirty() { return dirty; }
  void setDirty(boolean dirty) { this.dirty = dirty; }

  void attach(SubbasinMet subbasin)
  {
    subbasin.getComponent(getModel());
    setDirty(true);
  }

  void attachIfAbsent(SubbasinMet subbasin)
  {
    // Asks for the model's component only when the subbasin holds none of this data type, so an
    // existing one is kept.
    if (subbasin.getComponent(getDataType()) == null) {
      subbasin.getComponent(getModel());
      setDirty(true);
    }
  }

  void collectComponents(List<BasinElement2> elements)
  {
    final MetComponentType2 type = getDataType();
    final MetComponentBase holder = getModel();
    final Map<String, MetComponent> stations = holder.getModel().getStationsByName();

    for (final BasinElement2 element : elements) {
      final MetComponent station = stations.get(element.getName());

      if (station != null) {
        // A station with no series of this type is asked for one through the holder, then it is
        // read back below.
        if (station.getSeriesByType(type) == null) {
          station.getSeriesByData(holder);
          setDirty(true);
        }

        final MetComponent2 component = station.getSeriesByType(type);

        if (component != null) {
          components.add(component);
        }
      }
    }

    // The appended components stay in the list, but this flag makes the next getComponents clear
    // the list and rebuild it.
    setDirty(true);
  }

  List<MetComponent2> getComponents(final List<? extends MetComponent> stations)
  {
    if (isDirty() || components.isEmpty()) {
      components.clear();

      final MetComponentType2 type = getDataType();
      final MetComponentBase holder = getModel();

      for (final MetComponent station : stations) {
        MetComponent2 component = station.getSeriesByType(type);

        if (component == null) {
          component = station.getSeriesByData(holder);
        }

        if (component != null) {
          components.add(component);
        }
      }

      setDirty(false);
    }

    return Collections.unmodifiableList(components);
  }

  HecTime applyStartTime(HecTime time)
  {
    final HecTime holderTime = getModel().getModifiedTime();

    // Keeps the later of the two times by changing the caller's object in place; an undefined
    // model time leaves it unchanged, and an undefined caller time takes the model's time.
    if (holderTime.isDefined()) {
      if (!time.isDefined()) {
        time.set(holderTime);
      }
      else if (time.lessThan(holderTime)) {
        time.set(holderTime);
      }
    }

    return time;
  }

  public HecTime applyEndTime(HecTime time)
  {
    final HecTime holderTime = getModel().latestDataTime();

    if (holderTime.isDefined()) {
      if (!time.isDefined()) {
        time.set(holderTime);
      }
      else if (holderTime.greaterThan(time)) {
        time.set(holderTime);
      }
    }

    return time;
  }

  public boolean isEnabled() { return getModel().hasData(); }
  public boolean isLocked() { return getModel().isMissingData(); }
  public boolean isDisplayed() { return getModel().isStormBased(); }
}
