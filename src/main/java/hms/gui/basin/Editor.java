package hms.gui.basin;

/**
 * Receives text updates, such as a new name.
 */
public interface Editor {
  
  /**
   * Set the text.
   * The meaning of the text is defined
   * by the implementing class.
   * @param text Text
   */
  void setText (String text);
  
}
