/*
 * Shows one frequency analysis as a curve in a frame of its own. The caller constructs the frame
 * and then calls buildUi, which on the Swing event thread sets the title from the analysis name,
 * adds the FrequencyCurvePanel and a vertical pointer/zoom toolbar, and shows the frame at 600 by
 * 500. Closing, from the title bar or through GraphOwner, goes through close, which is also queued
 * on the event thread and so runs after an earlier queued build. The analysis supplies the compute
 * type and key that the owner interfaces report.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Frame display's a hydrologic element's frequency curve based on an ensemble's summary statistics.
 */
public class FrequencyResultWindow extends JFrame implements GraphOwner, HelpAware, Serializable {

  /**
   * Marked transient, so it is left out when the frame is serialized.
   */
  private final transient FrequencyAnalysis analysis;
  private FrequencyCurvePanel graphPanel;


  /**
   * Create the frame.
   *
   * @param a The analysis to graph.
   */
  public FrequencyResultWindow(FrequencyAnalysis a) {
    // Set frame icon.
    setIconImage(IconStore.getIcon("EX_Graph").getImage());
    setResizable(true);
    // Window events must be enabled for processWindowEvent to receive them; with
    // DO_NOTHING_ON_CLOSE, the title bar's close button leaves the frame alone until close does
    // its cleanup.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    analysis = a;
  }


  @Override
  public void processWindowEvent(WindowEvent e) {
    // A closing request is not passed to the superclass, so only close handles it; every other
    // window event takes the normal path.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      close();
    } else {
      super.processWindowEvent(e);
    }
  }


  /**
   * Close the frame and release resources.
   */
  @Override
  public void close() {

    SwingUtilities.invokeLater(() -> {
      // The visibility check makes a second queued close do nothing, so the cleanup and dispose
      // run once for each time the frame is shown.
      if (isVisible()) {
        setVisible(false);
        graphPanel.refresh();
        Hms.hmsDialogManager().removeDialog((HelpAware) this);
        dispose();
      }
    });
  }


  @Override
  public ComputeType getProject() {
    return analysis.getType();
  }


  @Override
  public String getProjectKey() {
    return analysis.getName();
  }


  // Implementation of the HelpAware interface

  @Override
  public String getLabel() {
    return "";
  }


  @Override
  public String getKeyName() {
    return "";
  }


  @Override
  public String getTableId() {
    return "";
  }


  //  Code to run on the Swing Event thread.
  public void buildUi() {
    SwingUtilities.invokeLater(() -> {
      String title = Messages.getString("FrequencyCurve_Title");
      setTitle(MessageFormat.format(title, analysis.getName()));

      Container contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());
      // graphPanel is assigned only here, on the event thread; close and the toolbar buttons both
      // use it, so buildUi must run before either of them.
      graphPanel = new FrequencyCurvePanel(this, analysis);
      contentPane.add(graphPanel, BorderLayout.CENTER);
      contentPane.add(createToolBar(), BorderLayout.WEST);

      setSize(600, 500);
      setVisible(true);
    });
  }


  // Vertical toolbar with the pointer and zoom toggle buttons.
  private JToolBar createToolBar() {
    JToolBar toolBar = new JToolBar();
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

    pointerButton.addActionListener(event -> graphPanel.enablePointer());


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

    zoomButton.addActionListener(event -> graphPanel.enableZoom());

    //Make it act like radio buttons
    ButtonGroup group = new ButtonGroup();
    group.add(pointerButton);
    group.add(zoomButton);
    // In the group, selecting one button clears the other; setSelected only marks the pointer
    // button and fires no action event, so enablePointer is not called here.
    pointerButton.setSelected(true);

    toolBar.add(pointerButton);
    toolBar.add(zoomButton);
    return toolBar;
  }

  public String getAnalysisName() {
    // The same analysis name that buildUi puts in the title.
    return getProjectKey();
  }
}
