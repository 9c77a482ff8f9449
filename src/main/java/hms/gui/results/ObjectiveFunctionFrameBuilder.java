/*
 * Fills an objective function frame on the event thread: it formats the title with the model name,
 * replaces the content with a new graph stored in the frame's field, and sizes the frame relative
 * to its parent.
 */
package hms.gui.results;

import hms.gui.GraphOwner;

import java.awt.Container;
import java.text.MessageFormat;

class ObjectiveFunctionFrameBuilder
      implements Runnable
{
  final GraphOwner owner;
  final ObjectiveFunctionFrame frame;
  
  ObjectiveFunctionFrameBuilder(ObjectiveFunctionFrame frame, GraphOwner handler)
  {
    super();
    this.frame = frame;
    this.owner = handler;
  }  
  
  
  @Override
  public void run()
  {
    // set the frame title
    String baseTitle = hms.Messages.get("OptObjFunGraph_Title");
    Object[] item = new Object[1];
    item[0] = frame.model.getModelName();
    frame.setTitle(MessageFormat.format(baseTitle, item));
    Container content = frame.getContentPane();
    content.removeAll();
    // The graph is stored in the frame before being shown, because the frame's teardown and
    // printing read this field.
    frame.graph = new ObjectiveFunctionGraph(owner, frame.model);
    content.add(frame.graph);
    int w = 600;
    // With no parent, getParent() is null and the exception leaves the default width; for example
    // w = 600 gives h = (int)(0.8333 × 600) = 499, and a parent 1000 wide gives 650 × 541.
    try {
      w = (int)(0.65 * frame.getParent().getWidth());
    } catch (NullPointerException exp) { }
    int h = (int)(0.8333 * w);
    
    frame.setSize(w, h);
    frame.setVisible(true);
    frame.getContentPane().setVisible(true);
  }  
  
}
