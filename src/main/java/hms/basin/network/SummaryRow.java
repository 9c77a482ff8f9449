package hms.basin.network;

/**
 * One reach of the normal-depth summary table, its cells in the order the builder received them:
 * name, length, slope, Manning's n, shape, diameter, width, side slope, left and right overbank
 * Manning's n, and the eight-point cross section.
 */
public class SummaryRow {

  private final String name;
  private final String length;
  private final String slope;
  private final String manningsN;
  private final String shape;
  private final String diameter;
  private final String width;
  private final String sideSlope;
  private final String leftManningsN;
  private final String rightManningsN;
  private final String crossSection;

  SummaryRow(SummaryRowBuilder builder) {
    this.name = builder.name;
    this.length = builder.length;
    this.slope = builder.slope;
    this.manningsN = builder.manningsN;
    this.shape = builder.shape;
    this.diameter = builder.diameter;
    this.width = builder.width;
    this.sideSlope = builder.sideSlope;
    this.leftManningsN = builder.leftManningsN;
    this.rightManningsN = builder.rightManningsN;
    this.crossSection = builder.crossSection;
  }

  public static SummaryRowBuilder builder() {
    return new SummaryRowBuilder();
  }

  public String getName() {
    return name;
  }

  public String getLength() {
    return length;
  }

  public String getSlope() {
    return slope;
  }

  public String getManningsN() {
    return manningsN;
  }

  public String getShape() {
    return shape;
  }

  public String getDiameter() {
    return diameter;
  }

  public String getWidth() {
    return width;
  }

  public String getSideSlope() {
    return sideSlope;
  }

  public String getLeftManningsN() {
    return leftManningsN;
  }

  public String getRightManningsN() {
    return rightManningsN;
  }

  public String getCrossSection() {
    return crossSection;
  }
}
