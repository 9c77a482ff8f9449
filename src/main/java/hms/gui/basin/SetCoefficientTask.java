/*
 * Resets the coefficient field's text on the event thread, and does nothing once the panel has
 * been disposed.
 */
package hms.gui.basin;

class SetCoefficientTask implements Runnable
{
  final String text;
  
  final BasinDataPanel panel;
  
  SetCoefficientTask (BasinDataPanel ref, String text)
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
    
    panel.coefficientField.resetText (text);
  }
}
