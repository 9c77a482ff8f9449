/*
 * Internal frame that hosts a result graph panel for a compute run and identifies itself by the
 * name, short name and description it is given. Tool switching, reinitialising, printing and
 * copying all delegate to the panel. close queues a ResultsWindowCloser on the event thread, while
 * closeFrame hides the frame, refreshes and drops the panel, unregisters and disposes. Of the
 * clipboard actions only copy is supported; cut and paste do nothing.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.ClipboardSupport;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class BaseResultFrame extends JInternalFrame implements ClipboardSupport, GraphOwner, Refreshable, HelpAware {
   protected ComputeBase project;
   GraphPanelBase panel;
   protected String name;
   protected String shortName;
   protected String description;

   public BaseResultFrame(ComputeBase project, String name, String shortName, String description) {
      this.setFrameIcon(IconStore.getIcon("EX_Graph"));
      this.setClosable(true);
      this.setMaximizable(true);
      this.setIconifiable(true);
      this.setResizable(true);
      this.addInternalFrameListener(Hms.hmsFrame());
      // With DO_NOTHING_ON_CLOSE the close box does nothing by itself; the frame events go to the
      // main frame and to the ReachGraphFrameCloser added here.
      this.addInternalFrameListener(new ReachGraphFrameCloser(this));
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      this.project = project;
      this.name = name;
      this.shortName = shortName;
      this.description = description;
   }

   public abstract void initContents();

   protected void sizeToParent() {
      // Width is 65% of the parent's width and height 0.8333 of that width, both truncated: a
      // parent 1000 wide gives 650 by 541. With no parent the default 600 gives 600 by 499.
      int width = 600;

      try {
         width = (int)(0.65 * (double)this.getParent().getWidth());
      } catch (NullPointerException e) {
         // no parent yet: keep the default width
      }

      this.setSize(width, (int)(0.8333 * (double)width));
   }

   public void zoomTool() {
      this.panel.useZoomAdapter();
   }

   public void arrowTool() {
      this.panel.usePointerAdapter();
   }

   public void refreshGraph() {
      this.panel.initGraph();
   }

   @Override
   public String getTableId() {
      return this.description;
   }

   @Override
   public String getKeyName() {
      return this.shortName;
   }

   @Override
   public String getLabel() {
      return this.name;
   }

   @Override
   public String getProjectKey() {
      return this.project.getName();
   }

   @Override
   public ComputeType getProject() {
      return this.project.getComputeType();
   }

   @Override
   public void cut(Clipboard clipboard) {
   }

   @Override
   public boolean canCut() {
      return false;
   }

   @Override
   public boolean canPaste(Transferable transferable) {
      return false;
   }

   @Override
   public void paste(Transferable transferable) {
   }

   @Override
   public boolean canCopy() {
      return true;
   }

   /**
    * Copy requires the panel to be an ElementGraph2.
    */
   @Override
   public void copy(Clipboard clipboard) {
      ((ElementGraph2)this.panel).copyToClipboard(clipboard);
   }

   @Override
   public void printContent() {
      PrintManager.print(this.panel, true);
   }

   @Override
   public void close() {
      SwingUtilities.invokeLater(new ResultsWindowCloser(this, this));
   }

   public void closeFrame() {
      // The visibility check makes a second call do nothing, since the first hides the frame
      // before clearing the panel.
      if (this.isVisible()) {
         this.setVisible(false);
         // ElementGraph2.refresh hides the graph and detaches its listeners.
         this.panel.refresh();
         this.panel = null;
         Hms.hmsDialogManager().unregister(this);
         this.dispose();
      }
   }

   /** Builds the content and shows the frame (queued on the event thread by initContents). */
   public void display() {
      initContents();
   }

   /** Prints the result graph. */
   public void printResults() {
      printContent();
   }
}
