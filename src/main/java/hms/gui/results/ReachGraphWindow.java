/*
 * Builds a reach graph window: createContent queues work on the event thread that titles the
 * window with its note, places a reach graph view in the center and a tool bar on the west side,
 * then applies the default size and shows the window.
 */
package hms.gui.results;

import hms.model.project.ComputeBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
*   Window for displaying a reach graph together with a side panel.
*/
public class ReachGraphWindow extends ReachGraphBase
{
  
  
  public ReachGraphWindow(ComputeBase project, String junction, String result, String forecast)
  {
    super(project, junction, result, forecast);
  }
  
  
  @Override
  public void createContent()
  {
    SwingUtilities.invokeLater(() ->
    {
      // set the frame title
      String baseTitle = hms.Messages.get("RchGraph_Title");
      Object[] item = new Object[1];
      item[0] = note;
      setTitle(MessageFormat.format(baseTitle, item));
      Container content = getContentPane();
      content.removeAll();
      // The view takes the project and the title, subtitle and note fields of the base window;
      // note is also used in the frame title above.
      graphPanel = new ReachGraphView(this, project, title, subtitle, note);
      content.setLayout(new BorderLayout());
      content.add(graphPanel, BorderLayout.CENTER);
      
      //  add the side panel
      content.add(createToolBar(), BorderLayout.WEST);
      
      // Sizing is applied before the graph panel is initialized and the window made visible.
      applyDefaultSize();
      graphPanel.initialize();
      setVisible(true);
      getContentPane().setVisible(true);
    });
  }  
  
  
}
