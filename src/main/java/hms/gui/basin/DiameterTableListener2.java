/*
 * Asks the target TextHost to refresh its diameter table whenever a paired data item of type
 * DIAMETER_PERCENT_TABLE is added, removed or renamed in the container; events for other types are
 * ignored.
 */
package hms.gui.basin;

class DiameterTableListener2 extends hms.model.data.PairedDataListener {

  protected TextHost target;
  final TextHost owner;

  public DiameterTableListener2(TextHost owner, TextHost target, hms.model.data.PairedDataContainer2 container) {
    super(container);
    this.owner = owner;
    this.target = target;
  }

  /**
   * Clears the target after the superclass refresh, so any later event hits a null target and is
   * dropped by the caught NullPointerException.
   */
  @Override
  public void refresh() {
    super.refresh();
    this.target = null;
  }

  @Override
  public void onPairedDataAdded(hms.model.data.PairedData data) {
    try {
      // A null data item or type also throws here and is dropped by the same catch.
      if (data.getType().equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
        this.target.refreshDiameterTable();
      }
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onPairedDataRemoved(hms.model.data.PairedData data) {
    try {
      if (data.getType().equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
        this.target.refreshDiameterTable();
      }
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onPairedDataRenamed(String oldName, hms.model.data.PairedData data) {
    try {
      if (data.getType().equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
        this.target.refreshDiameterTable();
      }
    }
    catch (NullPointerException npe) {
    }
  }

}
