/*
 * Lists the kinds of adjustment. Each constant carries an internal name, which toString returns,
 * and a message key that Messages resolves to a display name. fromString and fromDisplayName map
 * text back to a constant without regard to case.
 */
package hms.model.blend;

import hms.Messages;

public enum AdjustmentType
{
  FACTOR("Factor", "AdjustmentType_Factor"), 
  INCREMENT("Increment", "AdjustmentType_Increment"), 
  NONE("No Adjustment", "AdjustmentType_None"), 
  VALUE("Value", "AdjustmentType_Value");

  private String _internalName;

  private String _displayStringKey;

  private AdjustmentType(String internalName, String displayStringKey)
  {
    this._internalName = internalName;
    this._displayStringKey = displayStringKey;
  }

  public String getDisplayName() {
    return Messages.getText(this._displayStringKey);
  }

  public static AdjustmentType fromDisplayName(String name)
  {
    AdjustmentType[] tt = values();
    for (int t = 0; t < tt.length; t++)
    {
      if (tt[t].getDisplayName().equalsIgnoreCase(name)) {
        return tt[t];
      }
    }
    // Unmatched input, including null, gives VALUE rather than null, so callers never receive
    // null.
    return VALUE;
  }

  @Override
  public String toString()
  {
    return this._internalName;
  }

  public static AdjustmentType fromString(String s) {
    AdjustmentType[] tt = values();
    for (int t = 0; t < tt.length; t++) {
      if (tt[t].toString().equalsIgnoreCase(s)) {
        return tt[t];
      }
    }
    return VALUE;
  }
}
