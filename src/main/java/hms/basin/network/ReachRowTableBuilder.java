/*
 * Collects the six settings ReachRowTable reads: the basin to list reaches from, the dataset to
 * read, the attribute matched against reach names, and three attributes copied into each row. The
 * fields are package-private so the constructor can read them directly. Unset fields stay null,
 * and build performs no checks.
 */
package hms.basin.network;

public class ReachRowTableBuilder {

  String basinId;
  String dataSetName;
  String nameAttribute;
  String firstAttribute;
  String secondAttribute;
  String thirdAttribute;

  public ReachRowTableBuilder basinId(String value) {
    this.basinId = value;
    return this;
  }

  public ReachRowTableBuilder dataSetName(String value) {
    this.dataSetName = value;
    return this;
  }

  public ReachRowTableBuilder nameAttribute(String value) {
    this.nameAttribute = value;
    return this;
  }

  public ReachRowTableBuilder firstAttribute(String value) {
    this.firstAttribute = value;
    return this;
  }

  public ReachRowTableBuilder secondAttribute(String value) {
    this.secondAttribute = value;
    return this;
  }

  public ReachRowTableBuilder thirdAttribute(String value) {
    this.thirdAttribute = value;
    return this;
  }

  public ReachRowTable build() {
    return new ReachRowTable(this);
  }

}
