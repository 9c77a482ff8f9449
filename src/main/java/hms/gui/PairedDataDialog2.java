package hms.gui;

import hms.gui.dsspath.ComboBox;

import java.awt.Frame;
import java.util.Map;

/**
 * Chooser for a paired data table: lists the tables of one type (name and
 * description) and puts the chosen name in the combo box it was opened from.
 */
public class PairedDataDialog2 extends ChooserDialog {

  /** Type of the tables listed. */
  protected final Object tableType;

  public PairedDataDialog2(Frame owner, int type, ComboBox<String> combo,
      Map<String,String> data, Object tableType) {
    super(owner, type, combo, data);
    this.tableType = tableType;
  }
}
