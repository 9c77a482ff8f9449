/*
 * Combo box that opens its own popup whenever it gains focus, so the choices appear without a
 * click. Every constructor registers the box as its own focus listener.
 */
package hms.gui.table.editor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 Combo box that shows its popup when it gains focus.
*/
public class ComboBoxEditor<E> extends JComboBox<E> implements FocusListener {
  public ComboBoxEditor(){
    super();
    addFocusListener(this);
  }

  public ComboBoxEditor(ComboBoxModel<E> model){
    super(model);
    addFocusListener(this);
  }

  public ComboBoxEditor(Vector<E> items){
    super(items);
    addFocusListener(this);
  }

  public void focusGained(FocusEvent e){
    showPopup();
  }

  public void focusLost(FocusEvent e){
  }

}
