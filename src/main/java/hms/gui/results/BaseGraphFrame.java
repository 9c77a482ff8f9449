/*
 * Dialog that shows one optimization trial's graph. createContent, queued on the Swing event
 * thread, titles the window with the trial name and asks the subclass for a BaseObjFunGraphPanel.
 * It puts that panel in the centre with a vertical pointer/zoom toolbar on the west, sizes the
 * window to 600 by 500 and shows it. The toolbar buttons switch the shared graphPanel between its
 * pointer and zoom modes. The close box is routed by processWindowEvent to closeDialog, which
 * hides the window, releases the panel's listeners, unregisters from the dialog manager and
 * disposes; close does the same later on the event thread and also drops the model.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.HelpAware;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class BaseGraphFrame extends GraphDialog {
   /**
    * Trial whose name titles the window and supplies the project key and compute type; close sets
    * it to null.
    */
   protected transient TrialProject model;

   protected BaseGraphFrame(TrialProject model) {
      this.setIconImage(IconStore.getIcon("EX_Graph").getImage());
      this.setResizable(true);
      // Enabling window events lets processWindowEvent receive WINDOW_CLOSING even when no
      // listener is added; with DO_NOTHING_ON_CLOSE, the close box then only reaches closeDialog,
      // which releases the panel before disposing.
      this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      this.model = model;
   }

   @Override
   public void processWindowEvent(WindowEvent event) {
      // Closing is intercepted and not passed to super, so the default window handling never runs
      // for it; every other event goes through unchanged.
      if (event.getID() == WindowEvent.WINDOW_CLOSING) {
         this.closeDialog();
      } else {
         super.processWindowEvent(event);
      }

   }

   @Override
   public void close() {
      // Deferred close that releases and drops the graph panel, as closeDialog does, and drops
      // the model.
      SwingUtilities.invokeLater(() -> {
         if (this.isVisible()) {
            this.setVisible(false);
            ((BaseObjFunGraphPanel)this.graphPanel).release();
            this.graphPanel = null;
            this.model = null;
            Hms.hmsDialogManager().unregister((HelpAware)this);
            this.dispose();
         }

      });
   }

   @Override
   public void closeDialog() {
      // The visibility check makes a repeat call do nothing, because the first call hides the
      // window; without it release would be called on a graphPanel already set to null.
      if (this.isVisible()) {
         this.setVisible(false);
         ((BaseObjFunGraphPanel)this.graphPanel).release();
         this.graphPanel = null;
         Hms.hmsDialogManager().unregister((HelpAware)this);
         this.dispose();
      }

   }

   @Override
   public void print() {
      // Prints the graph panel only, not the dialog with its toolbar.
      PrintManager.print(this.graphPanel, true);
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

   @Override
   public String getProjectKey() {
      return this.model.getName();
   }

   @Override
   public ComputeType getProject() {
      return this.model.getComputeType();
   }

   protected abstract BaseObjFunGraphPanel createGraphPanel();

   @Override
   public void createContent() {
      // Runs later on the event thread; removeAll first means a repeated call replaces the old
      // panel and toolbar instead of stacking them.
      SwingUtilities.invokeLater(() -> {
         String pattern = Messages.getString("OptParamGraph_Title");
         Object[] arguments = new Object[1];
         arguments[0] = this.model.getName();
         this.setTitle(MessageFormat.format(pattern, arguments));
         Container contentPane = this.getContentPane();
         contentPane.removeAll();
         contentPane.setLayout(new BorderLayout());
         // The subclass supplies the graph panel.
         this.graphPanel = this.createGraphPanel();
         contentPane.add(this.graphPanel, "Center");
         // The vertical pointer/zoom toolbar goes on the west side.
         contentPane.add(this.createToolBar(), "West");
         this.setSize(600, 500);
         // The panel is initialized only after it sits in the content pane and the window has its
         // size.
         this.graphPanel.initialize();
         this.setVisible(true);
         this.getContentPane().setVisible(true);
      });
   }

   @Override
   protected JToolBar createToolBar() {
      JToolBar toolBar = new JToolBar();
      // A fixed, vertical toolbar holding two 26-by-26 toggle buttons; equal minimum, maximum and
      // preferred sizes keep the toolbar's layout from stretching them.
      toolBar.setFloatable(false);
      toolBar.setOrientation(SwingConstants.VERTICAL);
      JToggleButton pointerButton = new JToggleButton();
      pointerButton.setIcon(IconStore.getIcon("TOOLBAR_Pointer_Default"));
      pointerButton.setRolloverIcon(IconStore.getIcon("TOOLBAR_Pointer_MouseOver"));
      pointerButton.setPressedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
      pointerButton.setSelectedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
      pointerButton.setBorderPainted(false);
      pointerButton.setFocusPainted(false);
      pointerButton.setContentAreaFilled(false);
      pointerButton.setMinimumSize(new Dimension(26, 26));
      pointerButton.setMaximumSize(new Dimension(26, 26));
      pointerButton.setPreferredSize(new Dimension(26, 26));
      pointerButton.setToolTipText(Messages.getString("ElemGraph_Arrow_TT"));
      // The lambda reads graphPanel when clicked, so it acts on whichever panel createContent last
      // installed.
      pointerButton.addActionListener((event) -> {
         this.graphPanel.usePointerAdapter();
      });
      JToggleButton zoomButton = new JToggleButton();
      zoomButton.setIcon(IconStore.getIcon("TOOLBAR_Zoom_Default"));
      zoomButton.setRolloverIcon(IconStore.getIcon("TOOLBAR_Zoom_MouseOver"));
      zoomButton.setPressedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
      zoomButton.setSelectedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
      zoomButton.setBorderPainted(false);
      zoomButton.setFocusPainted(false);
      zoomButton.setContentAreaFilled(false);
      zoomButton.setMinimumSize(new Dimension(26, 26));
      zoomButton.setMaximumSize(new Dimension(26, 26));
      zoomButton.setPreferredSize(new Dimension(26, 26));
      zoomButton.setToolTipText(Messages.getString("ElemGraph_Zoom_TT"));
      zoomButton.addActionListener((event) -> {
         this.graphPanel.useZoomAdapter();
      });
      // The ButtonGroup keeps at most one of the two buttons selected. setSelected changes only
      // the button state and fires no action event, so usePointerAdapter is not called here.
      ButtonGroup group = new ButtonGroup();
      group.add(pointerButton);
      group.add(zoomButton);
      pointerButton.setSelected(true);
      toolBar.add(pointerButton);
      toolBar.add(zoomButton);
      return toolBar;
   }

   @Override
   public String getModelName() {
      // The model name shown for this frame is the trial name, the same value as the project key.
      return getProjectKey();
   }

   /** Builds the content and sets up the graph and menus. */
   public void buildContent() {
      initialize();
   }
}
