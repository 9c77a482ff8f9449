/*
 * Collects the six settings SubbasinTable reads: the basin, the polygon dataset, the
 * comma-delimited table path, the two join columns, and the attribute whose values are averaged by
 * area. Unset fields stay null, and build performs no checks.
 */
package hms.basin.network;

public class SubbasinTableBuilder {
  String basinId;
  String dataSetName;
  String subbasinDataSet;
  String subbasinKey;
  String subbasinSource;
  String areaAttribute;
  
  
  public SubbasinTableBuilder basinId(String value) {
    this.basinId = value;
    return this;
  }
  
  public SubbasinTableBuilder dataSetName(String value) {
    this.dataSetName = value;
    return this;
  }

  public SubbasinTableBuilder subbasinDataSet(String value) {
    this.subbasinDataSet = value;
    return this;
  }
  
  public SubbasinTableBuilder subbasinKey(String value) {
    this.subbasinKey = value;
    return this;
  }
  
  public SubbasinTableBuilder subbasinSource(String value) {
    this.subbasinSource = value;
    return this;
  }

  public SubbasinTableBuilder areaAttribute(String value) {
    this.areaAttribute = value;
    return this;
  }

  public SubbasinTable build() {
    return new SubbasinTable(this);
  }
  
}
