/*
 * Collects origin, cell size, row and column counts and a name through chained setters, then
 * passes itself to the GridDefinition constructor once build confirms all four coordinate values
 * were set.
 */
package hms.grid;

public class GridSpecBuilder {

  /**
   * NaN marks an unset value, and build throws IllegalArgumentException for any of the four still
   * NaN, so 0.0 is accepted as a real origin.
   */
  double originX = Double.NaN;
  double originY = Double.NaN;
  double dx = Double.NaN;
  double dy = Double.NaN;
  /**
   * Integer.MIN_VALUE marks unset counts, and build does not check them.
   */
  int rows = Integer.MIN_VALUE;
  int columns = Integer.MIN_VALUE;
  String name;

  public GridSpecBuilder setOriginX(double originX) {
    this.originX = originX;
    return this;
  }

  public GridSpecBuilder setOriginY(double originY) {
    this.originY = originY;
    return this;
  }

  public GridSpecBuilder setDx(double dx) {
    this.dx = dx;
    return this;
  }

  public GridSpecBuilder setDy(double dy) {
    this.dy = dy;
    return this;
  }

  public GridSpecBuilder setRows(int rows) {
    this.rows = rows;
    return this;
  }

  public GridSpecBuilder setColumns(int columns) {
    this.columns = columns;
    return this;
  }

  public GridSpecBuilder setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * These aliases write the same dx and dy fields, so the later call wins.
   */
  public GridSpecBuilder setCellWidth(double dx) {
    return setDx(dx);
  }

  public GridSpecBuilder setCellHeight(double dy) {
    return setDy(dy);
  }

  /** The coordinate system (WKT) is kept as the grid's name. */
  public GridSpecBuilder setCrs(String crs) {
    return setName(crs);
  }

  public GridDefinition build() {
    if (Double.isNaN(originX)) throw new IllegalArgumentException("Origin X must be provided");
    if (Double.isNaN(originY)) throw new IllegalArgumentException("Origin Y must be provided");
    if (Double.isNaN(dx)) throw new IllegalArgumentException("Dx must be provided");
    if (Double.isNaN(dy)) throw new IllegalArgumentException("Dy must be provided");
    return new GridDefinition(this);
  }
}
