package hms.model.project;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Describes compute-specification parameters. Each one reports ComputeSpecificationType.NONE as
 * its unit.
 */
public enum ComputeSpecParameter implements Descriptor {
  /**
   * The sample date.
   */
  SAMPLE_DATE("Sample Date", "ComputeSpecParameter_SampleDate", 1);

  /**
   * The "internal" name of the parameter. Identifies the parameter in situations where a string is
   * required.
   */
  private final String internalName;

  /**
   * String key to the parameter name.
   */
  private final String displayStringKey;

  /**
   * The internal name without blanks.
   */
  private final String noBlanksName;

  /**
   * Explicit least-to-greatest ordering.
   */
  private final int orderIndex;


  /**
   * Constructs a parameter.
   */
  ComputeSpecParameter(final String displayName, final String labelKey, final int ordinal) {
    this.internalName = displayName;
    this.displayStringKey = labelKey;
    this.noBlanksName = FileUtil.removeSpaces(this.internalName);
    // The index is set explicitly and is independent of the enum ordinal: SAMPLE_DATE has ordinal
    // 0 but index 1.
    orderIndex = ordinal;
  }


  @Override
  public String getKey() {
    return internalName;
  }


  /**
   * The explicit ordering index.
   */
  @Override
  public int getIndex() {
    return orderIndex;
  }


  @Override
  public String getLabel(final boolean asterisked) {
    // The asterisked flag is ignored, and the label always comes from the message key.
    return Messages.getText(displayStringKey);
  }


  @Override
  public ModelMethod getUnit() {
    return ComputeSpecificationType.NONE;
  }
}
