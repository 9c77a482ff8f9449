package hms.basin.network;

/**
 * One reach of an attribute table: the reach identifier and the text of three chosen attribute
 * columns, in the order the builder received them.
 */
public class ReachRow {

  private final String name;
  private final String firstValue;
  private final String secondValue;
  private final String thirdValue;

  ReachRow(ReachRowBuilder2 builder) {
    this.name = builder.reachId;
    this.firstValue = builder.firstValue;
    this.secondValue = builder.secondValue;
    this.thirdValue = builder.thirdValue;
  }

  public static ReachRowBuilder2 builder() {
    return new ReachRowBuilder2();
  }

  public String getName() {
    return name;
  }

  public String getFirstValue() {
    return firstValue;
  }

  public String getSecondValue() {
    return secondValue;
  }

  public String getThirdValue() {
    return thirdValue;
  }
}
