/*
 * Keeps a SubbasinRow's gradation curve name in step with the project's paired data container,
 * reacting only to diameter-percent tables.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class DiameterTableListener2 extends PairedDataListener
{
  final SubbasinRow owner;

  DiameterTableListener2(SubbasinRow owner, PairedDataContainer2 ctr)
  {
    super(ctr);
    this.owner = owner;
  }

  @Override
  public void onPairedDataRemoved(PairedData pd)
  {
    // If the row refers to a table that has been removed, its name is cleared to empty, and
    // dispose later writes that empty name back to the model's gradation curve.
    if((pd.getType() == PairedDataType.DIAMETER_PERCENT_TABLE) && owner.getGradationCurveName().equals(pd.getPatternName()))
      owner.setGradationCurveName("");
  }

  @Override
  public void onPairedDataRenamed(String oldName, PairedData pd)
  {
    if((pd.getType() == PairedDataType.DIAMETER_PERCENT_TABLE) && owner.getGradationCurveName().equals(oldName))
      owner.setGradationCurveName(pd.getPatternName());
  }
}
