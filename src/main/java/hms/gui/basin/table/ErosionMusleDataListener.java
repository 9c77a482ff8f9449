/*
 * Keeps a row's gradation-curve reference in step with the project's paired data. Removing a
 * diameter-percent table whose pattern name the row holds sets the reference to an empty string.
 * Renaming one whose old path matches switches the row to the new pattern name.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class ErosionMusleDataListener extends PairedDataListener {
  final ErosionMusleParams owner;

  ErosionMusleDataListener(ErosionMusleParams owner, PairedDataContainer2 container) {
    super(container);
    this.owner = owner;
  }

  @Override
  public void onPairedDataRemoved(PairedData removed) {
    // Only DIAMETER_PERCENT_TABLE entries count; other types are ignored even when their name
    // matches.
    if (removed.getType() == PairedDataType.DIAMETER_PERCENT_TABLE && owner.getGradationCurveName().equals(removed.getPatternName())) {
      owner.setGradationCurveName("");
    }
  }

  @Override
  public void onPairedDataRenamed(String oldPath, PairedData values) {
    if (values.getType() == PairedDataType.DIAMETER_PERCENT_TABLE && owner.getGradationCurveName().equals(oldPath)) {
      owner.setGradationCurveName(values.getPatternName());
    }
  }
}
