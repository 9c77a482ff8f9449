package hms.basin.network;

/**
 * One reach of the kinematic-wave profile report: length in feet, slope, and the attribute text
 * read for the reach (upstream and downstream elevation, sinuosity, relief, units).
 */
public class ProfileResult {

  private final String name;
  private final String length;
  private final String slope;
  private final String upstreamElevation;
  private final String units;
  private final String downstreamElevation;
  private final String sinuosity;
  private final String relief;

  ProfileResult(ReachRowBuilder builder) {
    this.name = builder.reachName;
    this.length = builder.lengthFeet;
    this.slope = builder.slope;
    this.upstreamElevation = builder.upstreamName;
    this.units = builder.basinName;
    this.downstreamElevation = builder.downstreamName;
    this.sinuosity = builder.inletName;
    this.relief = builder.outletName;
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

  public String getUpstreamElevation() {
    return upstreamElevation;
  }

  public String getDownstreamElevation() {
    return downstreamElevation;
  }

  public String getSinuosity() {
    return sinuosity;
  }

  public String getRelief() {
    return relief;
  }

  public String getUnits() {
    return units;
  }
}
