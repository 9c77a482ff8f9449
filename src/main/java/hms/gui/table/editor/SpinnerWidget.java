/*
 * A JSpinner with no behaviour of its own, whose constructors defer to JSpinner.
 */
package hms.gui.table.editor;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class SpinnerWidget extends JSpinner {
  public SpinnerWidget(){
  }
  public SpinnerWidget(SpinnerModel sm){
    super(sm);
  }
}
