/*
 * Resets the crest elevation field's text on the event thread, and does nothing once the panel is
 * disposed.
 */
package hms.gui.basin;

class SetCrestTask implements Runnable
{
  final String text;

  final BasinDataPanel panel;
  
  SetCrestTask (BasinDataPanel ref, String text)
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
    
    panel.crestField.resetText (text);
  }
}
