/*
 * Collects the mask, flow directions, column count and cell size for FlowAccumulation. Sizes are
 * stored as absolute values, so negative cell sizes still give positive step lengths.
 */
package hms.hydro.raster.flow;

public class FlowAccumulationBuilder {
  byte[] mask;
  byte[] flowDirection;
  int nx;
  double dx;
  double dy;

  public FlowAccumulationBuilder setMask(byte[] mask) {
    this.mask = mask;
    return this;
  }

  public FlowAccumulationBuilder setFlowDirection(byte[] flowDirection) {
    this.flowDirection = flowDirection;
    return this;
  }

  public FlowAccumulationBuilder setNx(int nx) {
    this.nx = nx;
    return this;
  }

  public FlowAccumulationBuilder setDx(double dx) {
    this.dx = Math.abs(dx);
    return this;
  }

  public FlowAccumulationBuilder setDy(double dy) {
    this.dy = Math.abs(dy);
    return this;
  }

  /**
   * Width and height set dx and dy, and columns sets nx.
   */
  public FlowAccumulationBuilder setCellWidth(double dx) {
    return setDx(dx);
  }

  public FlowAccumulationBuilder setCellHeight(double dy) {
    return setDy(dy);
  }

  public FlowAccumulationBuilder setColumns(int nx) {
    return setNx(nx);
  }

  /**
   * Requires mask and directions of equal length, a positive nx and non-zero sizes. An unset array
   * makes the length check throw NullPointerException. nx need not divide the length, since rows
   * come from integer division.
   */
  public FlowAccumulation build() {
    if (mask.length != flowDirection.length) throw new IllegalStateException("Mask size and Flow Direction length must be the same size");
    if (nx <= 0) throw new IllegalStateException("nx must be greater than zero");
    if (dx == 0D) throw new IllegalStateException("dx must be non-zero");
    if (dy == 0D) throw new IllegalStateException("dy must be non-zero");
    return new FlowAccumulation(this);
  }
}
