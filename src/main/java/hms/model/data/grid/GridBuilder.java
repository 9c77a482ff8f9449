package hms.model.data.grid;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gridmapping.GridMapping;

import javax.measure.Unit;

import org.locationtech.jts.geom.Coordinate;

/**
 * Builder for instantiating the immutable {@link GridDescriptor} class. Each {@code with}
 * method sets a field and returns this builder.
 */
class GridBuilder {
  
  /** Name of this grid. */
  String name;
  
  /** Data type defining this grid. */
  DataType type;
  
  /** Data source window of this grid. */
  DataSourceFactory window;
  
  /** Pathname of the source data. */
  String description = "";
  
  /** Unit of data. */
  Unit<?> unit;
  
  /** Coordinate system used by the grid. */
  GridMapping projection;
  
  /** Storm center point of the grid. */
  Coordinate location = new Coordinate();
  
  /**
   * Sets the value for the {@link GridDescriptor#name} field and returns this.
   *
   * @param name  value for {@link GridDescriptor#name}
   * @return this
   */
  GridBuilder withName(String name) {
    this.name = name;
    return this;
  }
  
  /**
   * Sets the value for the {@link GridDescriptor#gridType} field and returns this.
   *
   * @param type  value for {@link GridDescriptor#gridType}
   * @return this
   */
  GridBuilder withType(DataType type) {
    this.type = type;
    return this;
  }
  
  /**
   * Sets the value for the {@link GridDescriptor#dataSource} field and returns this.
   *
   * @param window  value for {@link GridDescriptor#dataSource}
   * @return this
   */
  GridBuilder withWindow(DataSourceFactory window) {
    this.window = window;
    return this;
  }
  
  /**
   * Sets the value for the {@link GridDescriptor#pathname} field and returns this.
   *
   * @param description  value for {@link GridDescriptor#pathname}
   * @return this
   */
  GridBuilder withDescription(String description) {
    this.description = description;
    return this;
  }
  
  /**
   * Sets the value for the {@link GridDescriptor#units} field and returns this.
   *
   * @param unit  value for {@link GridDescriptor#units}
   * @return this
   */
  GridBuilder withUnit(Unit<?> unit) {
    this.unit = unit;
    return this;
  }
  
  /**
   * Sets the value for the {@link GridDescriptor#properties} field and returns this.
   *
   * @param projection  value for {@link GridDescriptor#properties}
   * @return this
   */
  GridBuilder withProjection(GridMapping projection) {
    this.projection = projection;
    return this;
  }
  
  /**
   * Sets the value for the {@link GridDescriptor#stormCenter} field and returns this.
   *
   * @param location  value for {@link GridDescriptor#stormCenter}
   * @return this
   */
  GridBuilder withLocation(Coordinate location) {
    this.location = location;
    return this;
  }
  
  /**
   * Ignores this builder's own fields and returns a fresh builder holding every field of the given
   * descriptor.
   */
  GridBuilder copyFrom(GridDescriptor grid) {
    return new GridBuilder()
        .withName(grid.name)
        .withType(grid.gridType)
        .withWindow(grid.dataSource)
        .withDescription(grid.pathname)
        .withUnit(grid.units)
        .withProjection(grid.properties)
        .withLocation(grid.stormCenter);
  }
  
  /**
   * Missing defaults are written back into this builder, not just into the result, so later builds
   * reuse them without loading them again.
   */
  GridDescriptor build() {
    if (window == null) {
      window = DataSourceFactory.create();
    }
    
    // Must run after the window default, because the projection is loaded from the window and
    // would otherwise be loaded from null.
    if (projection == null) {
      projection = GridMapping.load(window);
    }
    
    return new GridDescriptor(this);
  }
  
  /**
   * Goes through build(), so copying also fills the source builder's missing window and projection
   * before the copy is made.
   */
  static GridBuilder copyOf(GridBuilder builder) {
    GridDescriptor grid = builder.build();
    return GridDescriptor.builder().copyFrom(grid);
  }
}
