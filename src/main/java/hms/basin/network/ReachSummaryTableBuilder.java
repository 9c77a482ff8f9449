/*
 * Holds the settings ReachSummaryTable copies in its constructor: which basin and dataset to read,
 * which attribute identifies reaches, which attributes fill the hydraulic columns, and whether to
 * write eight-point tables together with the sixteen attributes those tables are built from. Each
 * setter returns the builder so calls can be chained. Every field is package-private so the
 * constructor can read it directly.
 */
package hms.basin.network;

/**
 * Collects the settings for ReachSummaryTable. String fields start null, writeEightPointTables
 * starts false, and build performs no checks.
 */
public class ReachSummaryTableBuilder {

  /**
   * Identifies the basin whose reach order, basin file and reach statistics drive the rows.
   */
  String basinId;
  /**
   * Source handed to DatasetReader; its features supply the attribute values, and its projection
   * picks the table length unit.
   */
  String dataSetName;
  /**
   * Copied unchanged into every summary row's shape cell.
   */
  String shape;
  /**
   * Attribute whose value is compared with each reach name; features that lack it are never
   * matched.
   */
  String nameAttribute;
  /**
   * This and the next five names pick the attributes copied into the row as text; a name with no
   * attribute on the feature yields an empty cell.
   */
  String manningsNAttribute;
  String diameterAttribute;
  String widthAttribute;
  String sideSlopeAttribute;
  String leftManningsNAttribute;
  String rightManningsNAttribute;
  /**
   * Defaults to false, in which case the station and elevation names are never read and every
   * cross section cell stays empty.
   */
  boolean writeEightPointTables;
  /**
   * Station and elevation names come in pairs numbered 1 to 8. When writeEightPointTables is true,
   * each name must refer to an attribute whose value is a Double, because the table code casts
   * each value directly.
   */
  String station1Attribute;
  String elevation1Attribute;
  String station2Attribute;
  String elevation2Attribute;
  String station3Attribute;
  String elevation3Attribute;
  String station4Attribute;
  String elevation4Attribute;
  String station5Attribute;
  String elevation5Attribute;
  String station6Attribute;
  String elevation6Attribute;
  String station7Attribute;
  String elevation7Attribute;
  String station8Attribute;
  String elevation8Attribute;

  public ReachSummaryTableBuilder basinId(String value) {
    this.basinId = value;
    return this;
  }

  public ReachSummaryTableBuilder dataSetName(String value) {
    this.dataSetName = value;
    return this;
  }
 
  public ReachSummaryTableBuilder shape(String value) {
    this.shape = value;
    return this;
  }

  public ReachSummaryTableBuilder nameAttribute(String value) {
    this.nameAttribute = value;
    return this;
  }

  public ReachSummaryTableBuilder manningsNAttribute(String value) {
    this.manningsNAttribute = value;
    return this;
  }

  public ReachSummaryTableBuilder diameterAttribute(String value) {
    this.diameterAttribute = value;
    return this;
  }

  public ReachSummaryTableBuilder widthAttribute(String value) {
    this.widthAttribute = value;
    return this;
  }

  public ReachSummaryTableBuilder sideSlopeAttribute(String value) {
    this.sideSlopeAttribute = value;
    return this;
  }

  public ReachSummaryTableBuilder leftManningsNAttribute(String value) {
    this.leftManningsNAttribute = value;
    return this;
  }

  public ReachSummaryTableBuilder rightManningsNAttribute(String value) {
    this.rightManningsNAttribute = value;
    return this;
  }

  public ReachSummaryTableBuilder writeEightPointTables(boolean value) {
    this.writeEightPointTables = value;
    return this;
  }

  public ReachSummaryTableBuilder station1Attribute(String value) {
    this.station1Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder elevation1Attribute(String value) {
    this.elevation1Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder station2Attribute(String value) {
    this.station2Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder elevation2Attribute(String value) {
    this.elevation2Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder station3Attribute(String value) {
    this.station3Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder elevation3Attribute(String value) {
    this.elevation3Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder station4Attribute(String value) {
    this.station4Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder elevation4Attribute(String value) {
    this.elevation4Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder station5Attribute(String value) {
    this.station5Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder elevation5Attribute(String value) {
    this.elevation5Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder station6Attribute(String value) {
    this.station6Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder elevation6Attribute(String value) {
    this.elevation6Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder station7Attribute(String value) {
    this.station7Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder elevation7Attribute(String value) {
    this.elevation7Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder station8Attribute(String value) {
    this.station8Attribute = value;
    return this;
  }

  public ReachSummaryTableBuilder elevation8Attribute(String value) {
    this.elevation8Attribute = value;
    return this;
  }

  /**
   * Each call creates a new table from the current settings, so one builder can produce several
   * tables.
   */
  public ReachSummaryTable build() {
    return new ReachSummaryTable(this);
  }

}
