/*
 * Collects the eleven text cells of one reach summary row and passes itself to the SummaryRow
 * constructor, which reads the package-private fields. ReachSummaryTable fills every cell, using
 * preformatted numbers and empty strings for absent attributes. Unset fields stay null.
 */
package hms.basin.network;

public class SummaryRowBuilder {
  String name;
  /**
   * Holds text that is already formatted, such as "3280.84" for length or "NaN" when the
   * statistics lack the reach.
   */
  String length;
  String slope;
  String manningsN;
  String shape;
  String diameter;
  String width;
  String sideSlope;
  String leftManningsN;
  String rightManningsN;
  /**
   * Holds the name of the eight-point table, or an empty string when no table was written.
   */
  String crossSection;
  
  public SummaryRowBuilder name(String value) {
    this.name = value;
    return this;
  }
  
  public SummaryRowBuilder length(String value) {
    this.length = value;
    return this;
  }
  
  public SummaryRowBuilder slope(String value) {
    this.slope = value;
    return this;
  }
  
  public SummaryRowBuilder manningsN(String value) {
    this.manningsN = value;
    return this;
  }
  
  public SummaryRowBuilder shape(String value) {
    this.shape = value;
    return this;
  }
  
  public SummaryRowBuilder diameter(String value) {
    this.diameter = value;
    return this;
  }
  
  public SummaryRowBuilder width(String value) {
    this.width = value;
    return this;
  }
  
  public SummaryRowBuilder sideSlope(String value) {
    this.sideSlope = value;
    return this;
  }
  
  public SummaryRowBuilder leftManningsN(String value) {
    this.leftManningsN = value;
    return this;
  }
  
  public SummaryRowBuilder rightManningsN(String value) {
    this.rightManningsN = value;
    return this;
  }
  
  public SummaryRowBuilder crossSection(String value) {
    this.crossSection = value;
    return this;
  }
  
  public SummaryRow build() {
    
    return new SummaryRow(this);
    
  }
  
}
