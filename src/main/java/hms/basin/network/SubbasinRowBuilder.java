package hms.basin.network;

/**
 * Fluent holder for one subbasin row's cell text. Fields that are never set stay null when build
 * passes the builder to SubbasinRow.
 */
public class SubbasinRowBuilder {

  String subbasinName;
  String groupName;
  String groupCode;
  String areaMiles;
  String channelLengthMiles;
  String channelSlope;
  String lagTime;
  String fractionA;
  String fractionB;

  public SubbasinRowBuilder subbasinName(String value) {
    this.subbasinName = value;
    return this;
  }

  public SubbasinRowBuilder groupName(String value) {
    this.groupName = value;
    return this;
  }

  public SubbasinRowBuilder groupCode(String value) {
    this.groupCode = value;
    return this;
  }

  public SubbasinRowBuilder areaMiles(String value) {
    this.areaMiles = value;
    return this;
  }

  public SubbasinRowBuilder channelLengthMiles(String value) {
    this.channelLengthMiles = value;
    return this;
  }

  public SubbasinRowBuilder channelSlope(String value) {
    this.channelSlope = value;
    return this;
  }

  public SubbasinRowBuilder lagTime(String value) {
    this.lagTime = value;
    return this;
  }

  public SubbasinRowBuilder fractionA(String value) {
    this.fractionA = value;
    return this;
  }

  public SubbasinRowBuilder fractionB(String value) {
    this.fractionB = value;
    return this;
  }

  public SubbasinRow build() {

    return new SubbasinRow(this);

  }

}
