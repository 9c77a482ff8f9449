package hms.gui;

import hms.gui.dsspath.ComboBox;

import java.awt.Frame;
import java.util.Map;

/**
 * The paired data table chooser (PairedDataDialog2) under the name its callers use.
 */
public class PairedDataChooserDialog extends PairedDataDialog2 {

  public PairedDataChooserDialog(Frame owner, int type, ComboBox<String> combo,
      Map<String,String> data, Object tableType) {
    super(owner, type, combo, data, tableType);
  }
}
