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
  public void initContent()
  {
    // Building runs on the event dispatch thread, and refreshGraph comes after initLayout so the
    // graph draws into the final layout.
    SwingUtilities.invokeLater(() ->
    {
      // set the frame title
      String baseTitle = hms.Messages.get("RchGraph_Title");
      Object[] item = new Object[1];
      item[0] = description;
      setTitle(MessageFormat.format(baseTitle, item));
      Container content = getContentPane();
      content.removeAll();
      panel = new ReachGraphView(this, project, junctionName, resultName, description);
      content.setLayout(new BorderLayout());
      content.add(panel, BorderLayout.CENTER);
      
      //  add the side panel
      content.add(createWestPanel(), BorderLayout.WEST);
      
      initLayout();
      ((ResultGraphView)panel).refreshGraph();
      setVisible(true);
      getContentPane().setVisible(true);
    });
  }  
  
  
}
