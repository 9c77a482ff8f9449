/*
 * Resets the weir length field's text on the event thread, and does nothing once the panel is
 * disposed.
 */
package hms.gui.basin;

class SetLengthTask implements Runnable
{
  final String text;
  
  final BasinDataPanel panel;
  
  SetLengthTask (BasinDataPanel ref, String text)
  {
    this.panel = ref;
    this.text = text;
  }
  
  /**
   * @see Runnable#run
   */
  @Override
  public void run()
  {
    if (panel.disposed)
    {
      return;
    }
    
    panel.lengthField.resetText (text);
  }
}
