/*
 * Fills an optimization results frame on the event thread: it titles the frame with the model name
 * from the frame's release frame and places three result views in tabs. Each view is built from
 * the same owner and release frame with mode 0, 1 or 2 and kept in a field of the frame, then the
 * frame is sized from its parent's width and shown.
 */
package hms.gui.results;

import hms.gui.GraphOwner;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

class OptResultGraphBuilder
      implements Runnable
{
  final GraphOwner owner;
  final OptResultGraphFrame frame;
  
  OptResultGraphBuilder(OptResultGraphFrame frame, GraphOwner geHandler)
  {
    super();
    this.frame = frame;
    this.owner = geHandler;
  }  
  
  
  @Override
  public void run()
  {
    
    // set the frame title
    String baseTitle = hms.Messages.get("OptResultGraph_Title");
    Object[] item = new Object[1];
    item[0] = frame.releaseFrame.getModelName();
    frame.setTitle(MessageFormat.format(baseTitle, item));
    Container content = frame.getContentPane();
    content.removeAll();
    
    //  add the three views: time series, comparison and residuals
    JTabbedPane panel = new JTabbedPane(SwingConstants.TOP);
    // The mode argument selects the view: 0 is stored as tablePanel under the time-series tab, 1
    // as graphPanel under the compare tab, 2 as chartPanel under the residuals tab.
    frame.tablePanel = new OptResultGraphView(owner, frame.releaseFrame, 0);
    panel.add(hms.Messages.get("OptResultGraph_Tab_TimeSeries"), frame.tablePanel);
    frame.graphPanel = new OptResultGraphView(owner, frame.releaseFrame, 1);
    panel.add(hms.Messages.get("OptResultGraph_Tab_Compare"), frame.graphPanel);
    frame.chartPanel = new OptResultGraphView(owner, frame.releaseFrame, 2);
    panel.add(hms.Messages.get("OptResultGraph_Tab_Residuals"), frame.chartPanel);
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    content.add(panel);
    
    // Same sizing as the objective function builder: a parent 800 wide gives 520 × 433, and with
    // no parent the default 600 × 499 is used.
    int w = 600;
    try {
      w = (int)(0.65 * frame.getParent().getWidth());
    } catch (NullPointerException exp) { }
    int h = (int)(0.8333 * w);
    
    frame.setSize(w, h);
    frame.setVisible(true);
    frame.getContentPane().setVisible(true);
  }  
  
}
