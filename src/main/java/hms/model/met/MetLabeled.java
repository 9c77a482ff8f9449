package hms.model.met;

import hms.model.data.gage.GageType;

/**
 * Labels a met object and returns the data tied to that label.
 */
public interface MetLabeled
{
  void setLabel(final String label);
  String getLabel();

  GageType getLabeledData();

  /** Same as getLabeledData: the kind of gage the element reads. */
  default GageType getData() {
    return getLabeledData();
  }
}
