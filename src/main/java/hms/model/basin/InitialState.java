package hms.model.basin;

import app.grid.GridCell;

public class InitialState {
  private double value;
  private int cellIndex;
  private int layerIndex;

  public InitialState(GridCell gc) {
    cellIndex = gc.getIndexI();
    layerIndex = gc.getIndexJ();
    value = gc.getArea();
  }

  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  public int getCellIndex() {
    return cellIndex;
  }

  public void setCellIndex(int cellIndex) {
    this.cellIndex = cellIndex;
  }

  public int getLayerIndex() {
    return layerIndex;
  }

  public void setLayerIndex(int layerIndex) {
    this.layerIndex = layerIndex;
  }
}
