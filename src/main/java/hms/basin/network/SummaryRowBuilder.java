package hms.basin.network;

/**
 * Fluent holder for one summary row's cell text. Each setter overwrites any earlier value and
 * returns this builder. Fields that are never set stay null when build passes the builder to
 * SummaryRow.
 */
public class SummaryRowBuilder {
  String name;
  String area;
  String elevation;
  String attribute1;
  String sourceName;
  String attribute2;
  String attribute3;
  String attribute4;
  String attribute5;
  String attribute6;
  String units;
  
  public SummaryRowBuilder name(String value) {
    this.name = value;
    return this;
  }
  
  public SummaryRowBuilder area(String value) {
    this.area = value;
    return this;
  }
  
  public SummaryRowBuilder elevation(String value) {
    this.elevation = value;
    return this;
  }
  
  public SummaryRowBuilder attribute1(String value) {
    this.attribute1 = value;
    return this;
  }
  
  public SummaryRowBuilder sourceName(String value) {
    this.sourceName = value;
    return this;
  }
  
  public SummaryRowBuilder attribute2(String value) {
    this.attribute2 = value;
    return this;
  }
  
  public SummaryRowBuilder attribute3(String value) {
    this.attribute3 = value;
    return this;
  }
  
  public SummaryRowBuilder attribute4(String value) {
    this.attribute4 = value;
    return this;
  }
  
  public SummaryRowBuilder attribute5(String value) {
    this.attribute5 = value;
    return this;
  }
  
  public SummaryRowBuilder attribute6(String value) {
    this.attribute6 = value;
    return this;
  }
  
  public SummaryRowBuilder units(String value) {
    this.units = value;
    return this;
  }
  
  public SummaryRow build() {
    
    return new SummaryRow(this);
    
  }
  
}
