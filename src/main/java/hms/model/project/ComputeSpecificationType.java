package hms.model.project;

import hms.model.ModelMethod;
import hms.model.MethodCategory;

/**
 * A set of (textual) options for computation types.
 * 
 */
public enum ComputeSpecificationType implements ModelMethod {
  /**
   * No effectual compute type specification.
   */
  NONE;

  /**
   * NONE has no display text. It still reports the compute-spec category.
   */
  @Override
  public String getDisplayName() {
    return "";
  }


  @Override
  public MethodCategory getCategory() {
    return MethodCategory.COMPUTE_SPEC;
  }
}
