package hms.gui.results;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.ViewportToolbar;

import java.awt.Component;

 /**
 * Plot panel without the default map tools.
 */
public class PlotPanel extends G2dPanel
{
 public PlotPanel(){}

  /**
   * Left empty so that no default map tools are created.
   *
   * @param mapToolbar_in not used by this method
   */
  public void createDefaultMapTools( ViewportToolbar mapToolbar_in ){}

  /**
   * A ViewportToolbar passed here is dropped and null is returned, so callers must not assume a
   * non-null result.
   */
  @Override
  public Component add( Component component_in )
  {
    // Do not allow a ViewportToolbar to be added
    Component componentAdded = null;
    if( !(component_in instanceof ViewportToolbar) )
    {
      componentAdded = super.add( component_in );
    }
    return componentAdded;
  }

  /**
   * Before the legend panel exists the call is ignored rather than forwarded.
   */
  @Override
  public void setLegendVisible(boolean visible_in)
  {
    // Only forward once the legend panel exists
    if( getLegendPanel() != null )
    {
      super.setLegendVisible(visible_in);
    }
  }

}
