/*
 * A frame that lists the project's data sources in a table, with a filter panel above and Apply
 * and Close buttons below. Only one is shown at a time: building a second one brings the visible
 * one to front and returns early. Closing goes either through the window-closing event,
 * WindowCloseListener and CloseWorker, or through ProjectCloseListener when the project closes,
 * and both end in closeWindow. Location and size are stored on moves and resizes, and stored
 * values, when present, decide where and how large it opens.
 */
package hms.gui.datasource;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.WindowStateStorable;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.data.ProjectDataRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Dialog that Allows user to change data source
 */
public class DataSourceDialog extends JFrame implements WindowStateStorable, TableUtils {

  private static final String TITLE = Messages.getText("DataSourceViewTitle");
  public static final String MISSING_TITLE = Messages.getText("DataSourceMissingTitle");
  private transient Project project;
  private DataSourceTable table;
  private transient ProjectObserver projectManagerListener;

  /**
   * Shows a panel with model elements and their data sources
   */
  public DataSourceDialog(Project p) {
    // Returning here leaves project, table and listeners unset and the frame is never packed or
    // shown; closeAll relies on the null table to skip such instances.
    if (focusExistingWindow()) {
      return;
    }

    project = p;

    // Closes this dialog through closeWindow when the project is closing; closeWindow detaches it
    // again.
    projectManagerListener = new ProjectCloseListener(this, Hms.hmsEngine());

    table = new DataSourceTable(project);
    DataSourceFilterPanel filter = new DataSourceFilterPanel(table);
    // filter panel
    JPanel panel = new JPanel();
    panel.add(filter);
    // combined panel
    JPanel fullPanel = new JPanel(new BorderLayout());
    fullPanel.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
    fullPanel.add(panel, BorderLayout.WEST);

    // apply button
    JButton apply = new JButton(Messages.getText("Global_Apply"));
    apply.setToolTipText(Messages.getText("Global_Apply_TT"));
    apply.setEnabled(true);
    apply.addActionListener(e -> {
      saveAll();
      // Invalidating and repainting lets the path column redraw its colours now that the saved
      // paths match their sources.
      invalidate();
      repaint();
    });

    // close button
    JButton close = new JButton(Messages.getText("Global_Close"));
    close.setToolTipText(Messages.getText("Global_Close_TT"));
    close.setEnabled(true);
    close.addActionListener(e -> {
      // Sends the same closing event as the title bar, so WindowCloseListener starts the close
      // sequence before the frame is disposed.
      dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
      SwingUtilities.invokeLater(this::dispose);
    });

    // button panel
    JPanel buttons = new JPanel();
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
    buttons.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    buttons.add(Box.createHorizontalGlue());
    buttons.add(apply);
    buttons.add(Box.createRigidArea(new Dimension(10, 0)));
    buttons.add(close);
    JPanel buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.add(buttons, BorderLayout.EAST);

    // scroll panel
    JScrollPane scrollPanel = new JScrollPane(table);
    scrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Replaces the scroll pane's column header viewport with one of twice the preferred height.
    JViewport header = new ColumnHeaderViewport(this);
    scrollPanel.setColumnHeader(header);

    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
    contentPanel.add(scrollPanel);
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    Container contentPane = getContentPane();
    contentPane.add(fullPanel, BorderLayout.PAGE_START);
    contentPane.add(contentPanel, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.PAGE_END);

    addComponentListener(new ResizeListener(this));
    Hms.hmsDialogManager().register(this);
    addWindowListener(new WindowCloseListener(this));

    // recall previous geometry (if any)
    Point location = loadLocation();

    // if no geom was saved, place it offset from the main frame
    if (location != null) {
      setLocation(location);
    } else {
      // Example: with the main frame at (100, 50) and no stored location, the dialog opens at
      // (325, 200).
      Frame parent = Hms.hmsFrame();
      location = parent.getLocation();
      location.translate(225, 150);
      setLocation(location);
    }

    // similar as above for size
    Dimension dim = loadSize();
    // Without a stored size, pack falls back to the components' own preferred sizes.
    if (dim != null) {
      setPreferredSize(dim);
    }
    setTitle(TITLE);
    setIconImage(IconStore.getIcon("PROG_16").getImage());
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    pack();
    setVisible(true);
  }

  public void applyChange(DataSourceFilter filter) {
    table.addFilter(filter);
  }

  /**
   * Shared end of both close paths: stops listening for project closing, refreshes the table,
   * unregisters from the dialog manager, then hides and disposes the frame on the event thread.
   */
  final void closeWindow() {
    if (projectManagerListener != null) {
      projectManagerListener.detach();
    }
    table.refresh();
    Hms.hmsDialogManager().unregister(this);
    SwingUtilities.invokeLater(() -> {
      setVisible(false);
      dispose();
    });
  }

  @Override
  public Component getComponent() {
    return this;
  }

  /**
   * Applies the edited paths, saves the project and updates the element lookup.
   */
  public void saveAll() {
    // Paths go into their sources through the table before the project and element lookup are
    // saved, so those saves see the new paths.
    table.saveEntries();
    project.saveAll();
    ProjectDataRegistry.getElementLookup().saveAll();
  }

  private boolean focusExistingWindow() {
    // Matches any visible frame whose title contains this dialog's title text, not only
    // DataSourceDialog instances; this frame is not yet visible here, so it never matches itself.
    for (Frame frame : Frame.getFrames()) {
      String title = frame.getTitle();
      if (frame.isVisible() && title.contains(TITLE)) {
        frame.toFront();
        frame.repaint();
        return true;
      }
    }
    return false;
  }

  public static void closeAll() {
    for (Frame frame : Frame.getFrames()) {
      // Instances whose constructor returned early through focusExistingWindow have a null table
      // and are skipped.
      if (frame instanceof DataSourceDialog && ((DataSourceDialog) frame).table != null) {
        ((DataSourceDialog) frame).closeWindow();
      }
    }
  }
}
