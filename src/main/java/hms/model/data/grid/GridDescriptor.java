/*
 * Holds a grid's name, type, data source, pathname, units, mapping and storm center, copied once
 * from a GridBuilder into final fields and exposed through TimeStamp-style getters. Units are
 * resolved on each call: stored units when the source type uses them, otherwise whatever the
 * shared grid reader cache reports. isDifferent compares a descriptor with a builder across all
 * seven field pairs.
 */
package hms.model.data.grid;

import java.util.Objects;

import javax.measure.Unit;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gridmapping.GridMapping;

import mil.army.usace.hec.vortex.util.UnitUtil;

import org.locationtech.jts.geom.Coordinate;

import tech.units.indriya.AbstractUnit;

/**
 * Immutable descriptor of a grid in HEC-HMS.
 */
final class GridDescriptor implements TimeStamp {

  final String name;
  final DataType gridType;
  final DataSourceFactory dataSource;
  final String pathname;
  final Unit<?> units;
  final GridMapping properties;
  final Coordinate stormCenter;

  /**
   * Builder fields are read once here, so reassigning them on the builder later does not reach
   * this descriptor.
   */
  GridDescriptor(GridBuilder newBuilder) {
    name = newBuilder.name;
    gridType = newBuilder.type;
    dataSource = newBuilder.window;
    pathname = newBuilder.description;
    units = newBuilder.unit;
    properties = newBuilder.projection;
    stormCenter = newBuilder.location;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public DataType getType() {
    return gridType;
  }

  @Override
  public DataSourceFactory getWindow() {
    return dataSource;
  }

  String getPathname() {
    return pathname;
  }

  @Override
  public Unit<?> getUnit() {
    // The source type uses stored units -- return whatever units we have.
    if (dataSource.getType().usesStoredUnits()) {
      return units;
    } else {
      // Otherwise ask the reader for the units.
      String readerUnits = GridReaderCache.INSTANCE.getDataUnits(getWindow());
      // The cache returns an empty string when there is no reader or no units; in that case the
      // stored units are used, or the dimensionless AbstractUnit.ONE if those are null.
      if (!readerUnits.isEmpty()) {
        return UnitUtil.parse(readerUnits);
      } else {
        return (units != null) ? units : AbstractUnit.ONE;
      }
    }
  }

  GridMapping getProperties() {
    return properties;
  }

  @Override
  public Coordinate getLocation() {
    return stormCenter;
  }

  static GridBuilder builder() {
    return new GridBuilder();
  }

  static boolean isDifferent(GridDescriptor o1, GridBuilder o2) {
    // A null on either side counts as different, so a missing descriptor always reads as changed.
    if (o1 == null || o2 == null) {
      return true;
    }
    return !Objects.equals(o1.name, o2.name)
        || !Objects.equals(o1.gridType, o2.type)
        || !Objects.equals(o1.dataSource, o2.window)
        || !Objects.equals(o1.pathname, o2.description)
        || !Objects.equals(o1.units, o2.unit)
        || !Objects.equals(o1.properties, o2.projection)
        || !Objects.equals(o1.stormCenter, o2.location);
  }

}
