package hms.basin.network;

/**
 * One subbasin of the S-graph table. The builder's cells hold, in order, the longest flowpath
 * length (miles) and slope (feet per mile), the centroidal flowpath length (miles), the lag factor
 * and the two lag exponents; they are read here under the S-graph parameter names (stream length
 * and slope, centroid length).
 */
public class SubbasinRow {

  private final String name;
  private final String centroidLength;
  private final String streamSlope;
  private final String streamLength;
  private final String roughnessCoefficient;
  private final String mExponent;
  private final String pExponent;

  SubbasinRow(SubbasinRowBuilder builder) {
    this.name = builder.subbasinName;
    this.centroidLength = builder.centroidLength;
    this.streamSlope = builder.streamSlope;
    this.streamLength = builder.streamLength;
    this.roughnessCoefficient = builder.roughnessCoefficient;
    this.mExponent = builder.mExponent;
    this.pExponent = builder.pExponent;
  }

  public static SubbasinRowBuilder builder() {
    return new SubbasinRowBuilder();
  }

  public String getName() {
    return name;
  }

  public String getStreamLength() {
    return streamLength;
  }

  public String getStreamSlope() {
    return streamSlope;
  }

  public String getCentroidLength() {
    return centroidLength;
  }

  public String getRoughnessCoefficient() {
    return roughnessCoefficient;
  }

  public String getMExponent() {
    return mExponent;
  }

  public String getPExponent() {
    return pExponent;
  }
}
