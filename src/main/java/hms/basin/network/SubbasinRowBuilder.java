/*
 * Collects the nine text cells of one subbasin row and passes itself to the SubbasinRow
 * constructor, which reads the package-private fields. SubbasinTable fills it with formatted
 * stream lengths, slope and roughness value, empty group cells and fixed exponent strings. Unset
 * fields stay null, and build performs no checks.
 */
package hms.basin.network;

public class SubbasinRowBuilder {

  String subbasinName;
  String groupName;
  String groupCode;
  String streamLength;
  String streamSlope;
  String centroidLength;
  String roughnessCoefficient;
  String mExponent;
  String pExponent;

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

  public SubbasinRowBuilder streamLength(String value) {
    this.streamLength = value;
    return this;
  }

  public SubbasinRowBuilder streamSlope(String value) {
    this.streamSlope = value;
    return this;
  }

  public SubbasinRowBuilder centroidLength(String value) {
    this.centroidLength = value;
    return this;
  }

  public SubbasinRowBuilder roughnessCoefficient(String value) {
    this.roughnessCoefficient = value;
    return this;
  }

  public SubbasinRowBuilder mExponent(String value) {
    this.mExponent = value;
    return this;
  }

  public SubbasinRowBuilder pExponent(String value) {
    this.pExponent = value;
    return this;
  }

  public SubbasinRow build() {

    return new SubbasinRow(this);

  }

}
