package hms.gui.table.editor;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JTextField;

/**
 Text field that clears its text on the first reset after a prepare and
 only accepts single line pastes.
 */
public class AlignedTextField extends JTextField implements Preparable {
  /**
   * Starts true, so the first reset after construction clears the field just as after prepare.
   */
  private boolean clearPending;

  {
    clearPending = true;
  }

  public void prepare(){
    clearPending = true;
  }

  /**
   * Clears only on the first reset after a prepare. Later resets keep any typed text.
   */
  public void reset(){
    if (clearPending){
      this.setText("");
    }
    clearPending = false;
  }

  /**
   Override paste to only allow pasting single line strings
   */
  public void paste(){
    Clipboard c = this.getToolkit().getSystemClipboard();
    Transferable contents = c.getContents(this);
    boolean hasMultipleLines = false;
    try{
      String contents_s = (String)contents.getTransferData(DataFlavor.stringFlavor);
      String ls = System.getProperty("line.separator");
      if (ls != null && ls.length() > 0){
        if (contents_s.indexOf(ls) > 0){
          hasMultipleLines = true;
        }
      }
      // Also checks the fixed separators, so text copied with another platform's line breaks is
      // still refused.
      if(!hasMultipleLines){
        if (contents_s.indexOf("\r\n") > 0){
          hasMultipleLines = true;
        }
      }
      if(!hasMultipleLines){
        if (contents_s.indexOf("\n") > 0){
          hasMultipleLines = true;
        }
      }
      if(!hasMultipleLines){
        if (contents_s.indexOf("\r") > 0){
          hasMultipleLines = true;
        }
      }
      // Multi-line text is dropped without notice. Non-string contents and read errors also leave
      // the field unchanged.
      if (!hasMultipleLines){
        super.paste();
      }
    }catch(UnsupportedFlavorException ex){
    }catch(IOException ioe){
    }
  }
}
