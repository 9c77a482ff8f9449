/*
 * Shows a reach graph in a result frame: initContents queues work on the event thread that titles
 * the frame with its description, creates a reach graph view from the project and names held by
 * the base frame, and shows it centered.
 */
package hms.gui.results;

import hms.model.project.ComputeBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
*  Internal frame for displaying a reach graph.
*/

public class ReachGraphPopup extends BaseResultFrame
{
  
  
  public ReachGraphPopup(ComputeBase project, String junction, String result, String forecast)
  {
    super(project, junction, result, forecast);
  }
  
  
  @Override
  public void initContents()
  {
    // All construction runs later on the event thread, so the frame's fields need to be set before
    // this is called.
    SwingUtilities.invokeLater(() ->
    {
      // set the frame title
      String baseTitle = hms.Messages.get("RchGraph_Title");
      Object[] item = new Object[1];
      item[0] = description;
      setTitle(MessageFormat.format(baseTitle, item));
      Container content = getContentPane();
      content.removeAll();
      panel = new ReachGraphView(this, project, name, shortName, description);
      content.setLayout(new BorderLayout());
      content.add(panel, BorderLayout.CENTER);
      // The frame is sized before the panel is initialized and the frame made visible.
      sizeToParent();
      panel.initialize();
      setVisible(true);
      getContentPane().setVisible(true);
    });
  }
    
  
    
}
