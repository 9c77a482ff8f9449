package hms.basin.network;

/**
 * One reach of the kinematic-wave profile report: length in feet, slope, and the attribute text
 * read for the reach from the columns chosen in the wizard (Manning's n, diameter, width, side
 * slope), with the channel shape chosen there.
 */
public class ProfileResult {

  private final String name;
  private final String length;
  private final String slope;
  private final String manningsN;
  private final String shape;
  private final String diameter;
  private final String width;
  private final String sideSlope;

  ProfileResult(ReachRowBuilder builder) {
    this.name = builder.reachName;
    this.length = builder.lengthFeet;
    this.slope = builder.slope;
    this.manningsN = builder.manningsN;
    this.shape = builder.shape;
    this.diameter = builder.diameter;
    this.width = builder.width;
    this.sideSlope = builder.sideSlope;
  }

  public static ReachRowBuilder builder() {
    return new ReachRowBuilder();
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

  public String getDiameter() {
    return diameter;
  }

  public String getWidth() {
    return width;
  }

  public String getSideSlope() {
    return sideSlope;
  }

  public String getShape() {
    return shape;
  }
}
