/*
 * Internal frame that shows a SummaryTable for one optimization trial. reloadContent queues a
 * SummaryTableInitializer that builds the table, and close queues a SummaryTableCloser. Because
 * the default close operation does nothing, the close box reaches closeFrame only through
 * SummaryTableFrameListener.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class SummaryTableFrame extends JInternalFrame implements GraphOwner, Refreshable, HelpAware {
   /**
    * Read when the content is built and for the model name, project key and compute type;
    * SummaryTableCloser sets it to null.
    */
   protected TrialProject model;
   protected SummaryTable summaryPanel;

   public SummaryTableFrame(TrialProject model) {
      this.setFrameIcon(IconStore.getIcon("EX_SummaryTable"));
      this.setClosable(true);
      this.setMaximizable(true);
      this.setIconifiable(true);
      this.setResizable(true);
      this.addInternalFrameListener(Hms.hmsFrame());
      this.addInternalFrameListener(new SummaryTableFrameListener(this));
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      this.model = model;
   }

   @Override
   public void close() {
      SwingUtilities.invokeLater(new SummaryTableCloser(this, this));
   }

   public void closeFrame() {
      // Guarded by visibility, so a second call after the frame is hidden does nothing; the
      // panel's refresh runs before the panel is dropped.
      if (this.isVisible()) {
         this.setVisible(false);
         this.summaryPanel.refresh();
         this.summaryPanel = null;
         Hms.hmsDialogManager().unregister(this);
         this.dispose();
      }
   }

   @Override
   public void printContent() {
      PrintManager.print(this.summaryPanel, true);
   }

   @Override
   public String getTableId() {
      return "";
   }

   @Override
   public String getKeyName() {
      return "";
   }

   @Override
   public String getLabel() {
      return "";
   }

   public String getModelName() {
      return this.model.getModelName();
   }

   @Override
   public String getProjectKey() {
      return this.model.getName();
   }

   @Override
   public ComputeType getProject() {
      return this.model.getComputeType();
   }

   public void reloadContent() {
      // Runs on the event thread; passing this frame as the owner makes it the new SummaryTable's
      // GraphOwner.
      SwingUtilities.invokeLater(new SummaryTableInitializer(this, this));
   }
}
