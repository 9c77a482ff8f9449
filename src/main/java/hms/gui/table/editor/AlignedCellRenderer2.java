/*
 * Renders cells as text for the editor value wrappers and for plain String, Integer, Double and
 * Boolean, and leaves invalid or undefined values blank. The background follows the selection or
 * table colour. With editableOnly set and a FlaggedTableModel behind the table, cells that the
 * model reports as not editable take the header colour instead.
 */
package hms.gui.table.editor;

import java.awt.Color;
import java.awt.Component;

import hms.ParameterValue;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
Cell renderer that can shade non-editable cells with the header color.
*/
public class AlignedCellRenderer2 extends DefaultTableCellRenderer {
  private Color headerColor;
  private boolean editableOnly;

  public AlignedCellRenderer2(){
    //get handle to table header color
    try{
      // If the look and feel has no header colour, getColor returns null and getRGB throws
      // NullPointerException, which falls back to light gray.
      setHeaderColor(UIManager.getColor("TableHeader.background"));
    }catch(NullPointerException npe){
      setHeaderColor(Color.lightGray);
    }
    editableOnly = false;
  }

  public void setEditableOnly(boolean b){
    editableOnly = b;
  }

  public boolean getEditableOnly(){
    return editableOnly;
  }

  public void setHeaderColor(Color c){
    // The one-argument Color constructor ignores alpha, so the stored colour is always opaque.
    headerColor = new Color(c.getRGB());
  }

  public Color getHeaderColor(){
    return headerColor;
  }

  @Override
  public Component getTableCellRendererComponent(
      JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column ){
    //call default to get appropriate TCR component
    Component c = super.getTableCellRendererComponent( table, value,
        isSelected, hasFocus, row, column );
    // A value of any unlisted type keeps the default renderer's text: its toString, or empty for
    // null.
    if (value instanceof String){
      setText((String)value);
    } else if (value instanceof BooleanValue){
      setText(((BooleanValue)value).toString());
    } else if (value instanceof IntRangeValue){
      IntRangeValue iv = (IntRangeValue)value;
      if ( iv.isValid() ){
        setText(iv.toString());
      } else {
        setText("");
      }
    } else if (value instanceof ChoiceValue){
      String name = ((ChoiceValue)value).getName();
      if ((name == null) || (name.length() <= 0)) {
        setText("");
      } else {
        setText(name);
      }
    } else if (value instanceof DoubleValue){
      DoubleValue dv = (DoubleValue)value;
      if ( dv.isValid() ){
        setText(dv.toString());
      } else {
        setText("");
      }
    } else if (value instanceof IntValue){
      IntValue iv = (IntValue)value;
      if ( iv.isValid() ){
        setText(iv.toString());
      } else {
        setText("");
      }
    } else if (value instanceof Integer){
      setText(value.toString());
    } else if (value instanceof Double){
      setText(value.toString());
    } else if (value instanceof Boolean){
      setText(value.toString());
    } else if (value instanceof ParameterValue){
      ParameterValue pv = (ParameterValue)value;
      if ( pv.isDefined() ){
        setText(pv.toString());
      } else {
        setText("");
      }
    }

    if (getEditableOnly()){
      // If the model is not a FlaggedTableModel, the cast fails and the background stays as the
      // default renderer set it.
      try{
        // View indices are converted to model indices so that the editable test still holds when
        // rows are sorted or columns are moved.
        FlaggedTableModel sorted = (FlaggedTableModel)table.getModel();
        if(sorted.isCellEditable(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column))){
          if( isSelected ){
            c.setBackground(UIManager.getColor("Table.selectionBackground"));
          } else {
            c.setBackground(UIManager.getColor("Table.background"));
          }
        } else {
          c.setBackground(getHeaderColor());
        }
      }catch (ClassCastException ex){
      }
    } else {
      if( isSelected ){
        c.setBackground(UIManager.getColor("Table.selectionBackground"));
      } else {
        c.setBackground(UIManager.getColor("Table.background"));
      }
    }

    // The foreground is reset for every cell, replacing the selection foreground that the default
    // renderer applied.
    c.setForeground( UIManager.getColor("Table.foreground"));
    return c;
  }

}
