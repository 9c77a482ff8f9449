package hms.gui.results;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ReachTableListener;
import hms.gui.table.editor.ResultsTable;
import hms.model.DisplayListener;
import hms.model.ProjectObserver;
import hms.model.ensemble.AnalysisPoint;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.summary.StatisticDescriptor;
import hms.model.data.summary.StatisticType;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel displays a summary statistic at an analysis point for an ensemble analysis. The panel has
 * the following view: <p>
 *
 * <table border="0" cellpadding="1" cellspacing="1" align="center">
 *   <tr valign="middle">
 *     <td width="100%" align="left"> Project  </td>
 *     <td align="left" nowrap><bold>Fire 2010</bold></td>
 *   </tr>
 *   <tr valign="middle">
 *     <td width="100%" align="left"> Ensemble Analysis  </td>
 *     <td align="left" nowrap><bold>PF</bold></td>
 *   </tr>
 *   <tr valign="middle">
 *   <tr valign="middle">
 *     <td width="100%" align="left"> Analysis Point </td>
 *     <td align="left" nowrap><bold>N1</bold></td>
 *   </tr>
 *   <tr valign="middle">
 *     <td width="100%" align="left"> Summary Statistic </td>
 *     <td align="left" nowrap><bold>Peak Flow</bold></td>
 *   </tr>
 * </table>
 * &nbsp;
 * <table>
 *   <tr><td>
 *   <table border="0" cellpadding="0" cellspacing="0" align="left" bgcolor="#FAF0BE">
 *     <tr><td width="100%" align="left">Start Date: <b>01 Sep 2010 00:00</b></td></tr>
 *     <tr><td width="100%" align="left">End   Date: <b>01 Oct 2010 12:00</b></td></tr>
 *     <tr><td width="100%" align="left">Execution Time: <b>01 Oct 2010 08:42</b></td></tr>
 *   </table>
 *   </td></tr>
 * </table>
 *
 * <table cellpadding="4" align="left">
 *   <tr><td><b>Member No.</b></td> <td><b>Peak Flow (cfs)</b></td></tr>
 *   <tr><td align="center">1</td><td align="right">2004.18</td></tr>
 *   <tr><td align="center">2</td><td align="right">1860.70</td></tr>
 *   <tr><td align="center">3</td><td align="right">1692.45</td></tr>
 *   <tr><td align="center">4</td><td align="right">1686.01</td></tr>
 *   <tr><td align="center">5</td><td align="right">1643.67</td></tr>
 * </table>
 * <table><t/><t/><t/><t/></table>
 */
public class EnsembleStatPanel extends JPanel
  implements Disposable, ReachTableListener, Printable {

  /**
   * Shared by the listener classes in this package, which log the NullPointerException they catch
   * when the panel has already been released.
   */
  static final Logger LOG = Logger.getLogger(EnsembleStatPanel.class.getName());
  private GraphOwner window;
  private EnsembleAnalysis analysis;
  private final AnalysisPoint element;
  private final StatisticType stat;
  private ResultsTable table;
  /**
   * Filled by paintTableHeader with the right edge of each printed column; paintTableRows reads
   * it, so the header must be painted before the rows.
   */
  private int[] columnEdges;       // Keep track of the column right edges for printing

  // Project/Analysis/Model listeners
  private EnsembleListener analysisListener;
  private DisplayListener tableListener;
  private ProjectObserver projectListener;


  /**
   * Create the panel.
   *
   * @param window The graph window that owns this panel.
   * @param analysis The EnsembleAnalysis
   * @param element The analysis point for which the result is displayed
   * @param stat The summary statistic
   */
  public EnsembleStatPanel(GraphOwner window, EnsembleAnalysis analysis,
                           AnalysisPoint element, StatisticType stat) {
    // The listeners are created before the layout is built, so a notification can reach the panel
    // while the table is still unset.
    this.window = window;
    this.analysis = analysis;
    this.element = element;
    this.stat = stat;
    createAnalysisListener();
    createProjectListener();
    createTableListener();
    buildLayout();
  }


  /**
   * Registers with the analysis so that time window, data, run and variable changes refresh this
   * panel.
   */
  private void createAnalysisListener() {
    analysisListener = new EnsembleAnalysisListener(this, analysis);
  }


  /**
   * Listens to the engine's project manager; loading a project closes the window.
   */
  private void createProjectListener() {
    projectListener = new ProjectListener(this, Hms.hmsEngine());
  }


  /**
   * Listens to the display settings; an index change rebuilds the rows and the execution time.
   */
  private void createTableListener() {
    tableListener = new TableListener(this, ProjectDataRegistry.getSettings());
  }


  /**
   * Refreshes only the execution-time label, posted to the event thread so model callbacks can
   * call it from any thread.
   */
  final void refreshLater() {
    SwingUtilities.invokeLater(this::updateLastExecute);
  }


  // Update the label showing the last execution time.
  private void updateLastExecute() {
    // The text is computed first and the label is updated in a second posted task on the event
    // thread.
    String s = executionTimeText();
    SwingUtilities.invokeLater(() -> {
      JLabel time = findLabel(EnsembleStatPanel.this, "last_execute");
      time.setText(s);
    });
  }


  // Search given panel for label with given name.
  private JLabel findLabel(JPanel panel, String name) {
    // Walks the tree depth first and returns the first component whose name matches exactly, or
    // null if none does.
    JLabel label = null;
    int limit = panel.getComponentCount();
    for (int i = 0; i < limit; i++) {
      // Every direct child is cast to JComponent before it is tested.
      JComponent comp = (JComponent) panel.getComponent(i);
      if (comp instanceof JPanel) {
        // A match found in a nested panel is returned at once, ahead of later siblings.
        JLabel lab = findLabel((JPanel) comp, name);
        if (lab != null) {
          return lab;
        }
      } else if (comp.getName() != null && comp.getName().compareTo(name) == 0) {
        label = (JLabel) comp;
        break;
      }
    }
    return label;
  }


  // Close the panel's parent window.
  final void closeWindow() {
    // The window is copied first because release() sets the field to null.
    GraphOwner w = window;
    dispose();  // Make sure all the panel's listeners are removed before trying to dispose of panel
    try {
      w.close();
    } catch (NullPointerException e) {
      LOG.log(Level.WARNING, e, e::getMessage);
    }
  }


  // Refresh all the data on the panel
  final void refreshAll() {
    // Rows are rebuilt before the execution time, and each step posts its own work to the event
    // thread.
    SwingUtilities.invokeLater(() -> {
      updateTableRows();
      updateLastExecute();
    });

  }


  // Update the table rows when added, removed or the run changes.
  private void updateTableRows() {
    // The row count is adjusted to the current member count and every row is then rewritten.
    SwingUtilities.invokeLater(() -> {
      int oldRows = table.getRowCount();
      int newRows = analysis.getMembers().size();
      if (newRows < oldRows) {
        table.removeRows(oldRows - newRows);
      } else if (newRows > oldRows) {
        table.addRows(newRows - oldRows);
      }

      FlaggedTableModel model = (FlaggedTableModel) table.getModel();
      // The values array is indexed by row, so it must hold at least one entry per member.
      String[] values = ProjectDataRegistry.getEnsembleCatalog()
          .getElementSummary(analysis.getName(), element.getName()).getStatistic(stat).getValues();
      // One ParameterValue is reused for every row; each value is appended with 2 as its second
      // argument before it is formatted.
      ParameterValue pv = new ParameterValue();
      for (int row = 0; row < newRows; row++) {
        // Member numbers start at 1, so row 0 shows "1".
        model.setValueAt(Integer.toString(row + 1), row, 0);
        pv.append(values[row], 2);
        model.setValueAt(pv.toString(), row, 1);
      }
    });
  }


  // Show/hide a row when run indices are displayed
  final void refreshOnRowCountChange() {
    // Does the same work as refreshAll: rows first, then the execution time.
    SwingUtilities.invokeLater(() -> {
      updateTableRows();
      updateLastExecute();
    });

  }


  // Build the various UI components and lay out the window.
  public void buildLayout() {

    // Both subpanels are built before this panel's layout is set; createTablePanel assigns the
    // table field.
    JPanel mainPanel = createInfoPanel();

    JPanel tablePanel = createTablePanel();

    // One column: the info panel on top stretches only across, and the table below takes all spare
    // height and width.
    setLayout(new GridBagLayout());

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTH;
    add(mainPanel, constraints);

    GridBagConstraints c2 = new GridBagConstraints();
    c2.gridx = 0;
    c2.gridy = 1;
    c2.weightx = 1.0;
    // Only the table row has vertical weight, so the info panel keeps its preferred height.
    c2.weighty = 1.0;
    c2.anchor = GridBagConstraints.NORTH;
    c2.fill = GridBagConstraints.BOTH;
    add(tablePanel, c2);
  }


  // Top part of panel - contains general information
  private JPanel createInfoPanel() {

    // Caption labels are right-aligned and value labels left-aligned, so each pair reads across.
    JLabel titleLabel = new JLabel(Messages.getString("EnsembleStatTbl_Project"), SwingConstants.TRAILING);
    JLabel projectLabel = new JLabel(ProjectDataRegistry.getProject().name(), SwingConstants.LEADING);
    JLabel analysisLabel = new JLabel(Messages.getString("EnsembleStatTbl_Analysis"), SwingConstants.TRAILING);
    JLabel analysisName = new JLabel(analysis.getName(), SwingConstants.LEADING);

    JLabel elementLabel = new JLabel(Messages.getString("EnsembleStatTbl_Element"));
    JLabel elementName = new JLabel(element.getName());
    JLabel statLabel = new JLabel(Messages.getString("EnsembleStatTbl_Stat"));
    JLabel statName = new JLabel(stat.getDisplayName());

    JPanel p1 = new JPanel();
    GridBagLayout gbLayout1 = new GridBagLayout();
    GridBagConstraints gbc1 = new GridBagConstraints();
    p1.setLayout(gbLayout1);

    // Project Info
    p1.add(Box.createVerticalStrut(8), gbc1);
    p1.add(titleLabel, gbc1);
    p1.add(projectLabel, gbc1);
    p1.add(Box.createHorizontalStrut(24), gbc1);
    p1.add(analysisLabel, gbc1);
    p1.add(analysisName, gbc1);
    p1.add(Box.createVerticalStrut(4), gbc1);

    // Element info
    JPanel p2 = new JPanel();
    GridBagLayout gbLayout2 = new GridBagLayout();
    GridBagConstraints gbc2 = new GridBagConstraints();
    p2.setLayout(gbLayout2);
    p2.add(Box.createVerticalStrut(8), gbc2);
    p2.add(elementLabel, gbc2);
    p2.add(elementName, gbc2);
    p2.add(Box.createHorizontalStrut(24), gbc2);
    p2.add(statLabel, gbc2);
    p2.add(statName, gbc2);
    p2.add(Box.createVerticalStrut(4), gbc2);

    // Stacks the project row, the element row, a spacer and the time window block, one per grid
    // row.
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    panel.add(p1, constraints);
    constraints.gridy = 1;
    panel.add(p2, constraints);

    // Time window info
    JPanel subPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    // The label names set below are how findLabel finds a label after layout; "last_execute" is
    // the one updated when a refresh happens.
    final JLabel sl = new JLabel(Messages.getString("EnsembleStatTbl_Start"));
    sl.setHorizontalTextPosition(SwingConstants.LEFT);
    subPanel.add(sl, c);
    c.gridx = 1;
    TimeWindow tw = analysis.getTimeWindow();
    final JLabel sTime = new JLabel(DataUtil.formatTime(tw.getStart(), false));
    sTime.setHorizontalTextPosition(SwingConstants.LEFT);
    sTime.setName("start_time");
    subPanel.add(sTime, c);
    c.gridx = 0;
    c.gridy = 1;
    final JLabel el = new JLabel(Messages.getString("EnsembleStatTbl_End"));
    el.setHorizontalTextPosition(SwingConstants.LEFT);
    subPanel.add(el, c);
    c.gridx = 1;
    final JLabel eTime = new JLabel(DataUtil.formatTime(tw.getEnd(), false));
    eTime.setHorizontalTextPosition(SwingConstants.LEFT);
    eTime.setName("end_time");
    subPanel.add(eTime, c);
    c.gridx = 0;
    c.gridy = 2;
    subPanel.add(new JLabel(Messages.getString("EnsembleStatTbl_Time")), c);
    c.gridx = 1;
    // Shows either the last execution time or the expired message, as decided by
    // executionTimeText.
    String execText = executionTimeText();
    JLabel executeTime = new JLabel(execText);
    executeTime.setName("last_execute");
    subPanel.add(executeTime, c);

    // Add the time window info to the main panel, below a spacer.
    constraints.gridy = 2;
    panel.add(Box.createVerticalStrut(12), constraints);
    constraints.gridy = 3;
    panel.add(subPanel, constraints);
    return panel;
  }


  // Create the table of values for the statistic, one value for each ensemble member.
  private JPanel createTablePanel() {
    // The 8 pixel empty border matches the offset added for bordered panels in paintComponents.
    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout());
    tablePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

    // One row per ensemble member; the statistic supplies the column title, units and values.
    int numMembers = analysis.getMembers().size();
    Object[][] rowData = new Object[numMembers][2];
    StatisticDescriptor statInfo = ProjectDataRegistry.getEnsembleCatalog()
        .getElementSummary(analysis.getName(), element.getName()).getStatistic(stat);
    String[] columns = new String[2];
    columns[0] = Messages.getString("EnsembleStatTbl_MemberNumber");
    StringBuilder sb = new StringBuilder();
    sb.append(stat.getDisplayName());
    // Units are added in parentheses only when they are present and not empty, for example "Peak
    // Flow (cfs)".
    String units = statInfo.getUnits();
    if (units != null && units.length() != 0) {
      sb.append(" (").append(units).append(")");
    }
    columns[1] = sb.toString();

    String[] values = statInfo.getValues();
    ParameterValue pv = new ParameterValue();
    // Values are read by member index, so values.length must be at least numMembers.
    for (int ii = 0; ii < numMembers; ii++) {
      rowData[ii][0] = Integer.toString(ii + 1);
      pv.append(values[ii], 2);
      rowData[ii][1] = pv.toString();
    }
    // Both columns are read-only, since the table only shows results.
    FlaggedTableModel tableModel = new FlaggedTableModel(rowData, columns);
    tableModel.setColumnEditable(false, 0);
    tableModel.setColumnEditable(false, 1);

    table = new ResultsTable(tableModel);
    table.addTableListener(this);
    TableColumnModel tcm = table.getColumnModel();
    TableColumn tc = tcm.getColumn(0);
    // Each column gets its own centered renderer and a header renderer that can show several
    // lines.
    AlignedCellRenderer2 cellRenderer = new AlignedCellRenderer2();
    cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    tc.setCellRenderer(cellRenderer);
    tc.setHeaderRenderer(new MultiLineListRenderer());
    tc.setMinWidth(50);
    tc.setPreferredWidth(200);
    tc.setMaxWidth(600);

    tc = tcm.getColumn(1);
    cellRenderer = new AlignedCellRenderer2();
    cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    tc.setCellRenderer(cellRenderer);
    tc.setHeaderRenderer(new MultiLineListRenderer());
    tc.setMinWidth(50);
    tc.setPreferredWidth(400);
    tc.setMaxWidth(600);

    // Only the last column absorbs width changes, within its 50 to 600 pixel limits.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    table.setFont(getFont());
    table.getTableHeader().setReorderingAllowed(false);
    // Editing, sorting, column reordering and multiple selection are all off, so row i always
    // shows member i + 1.
    table.setEditable(false);
    table.setSortable(false);
    table.setMultiSelect(false);

    JScrollPane scroller = new JScrollPane(table);
    scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    tablePanel.add(scroller, BorderLayout.CENTER);

    return tablePanel;
  }


  // Return the end time of the previous computation
  private String executionTimeText() {
    // Shows the expired message unless the analysis has run and the run store still holds its
    // results.
    String executeTime = Messages.getString("EnsembleStatTbl_ExecutionExpired");
    if (analysis.isExecuted() && ProjectDataRegistry.getEnsembleCatalog().hasResults(analysis.getName())) {
      executeTime = DataUtil.formatTime(analysis.getLastExecuteTime(), true);
    }
    return executeTime;
  }



  @Override
  public void dispose() {
    // Each listener is detached only if it was created; after this, analysis and window are null
    // and later callbacks can throw NullPointerException.
    Optional.ofNullable(analysisListener).ifPresent(EnsembleListener::detach);
    Optional.ofNullable(projectListener).ifPresent(ProjectObserver::detach);
    Optional.ofNullable(tableListener).ifPresent(DisplayListener::detach);
    analysis = null;
    window = null;
  }


  /**
   * The key joins the analysis, element and statistic names with spaces before FileUtil.toKey
   * converts it.
   */
  @Override
  public String getFileName() {
    return FileUtil.toFileName(analysis.getName()
                                       + " " + element.getName()
                                       + " " + stat.getDisplayName());
  }


  @Override
  public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
    // The panel always prints on a single page; pageIndex 0 draws it and any later index ends the
    // job.
    if (pageIndex > 0) {
      // There is only one "page" for this printing support - returning 0 for the
      // first page and 1 for any other page.
      return NO_SUCH_PAGE;
    }

    Graphics2D g2d = (Graphics2D) g;
    Color color = g2d.getColor();
    Font font = g2d.getFont();
    Font tableFont = table.getFont();

    // Each axis is shrunk only if the panel is larger than the printable area, and never enlarged.
    // A 1000 pixel wide panel on a 500 point area gives scaleX 0.5.
    double scaleX = 1.0;
    double pWidth = getWidth();
    double ibWidth = pf.getImageableWidth();
    if (pWidth > ibWidth) {
      scaleX = ibWidth / pWidth;
    }

    double scaleY = 1.0;
    double pHeight = getHeight();
    double ibHeight = pf.getImageableHeight();
    if (pHeight > ibHeight) {
      scaleY = ibHeight / pHeight;
    }

    // Translate 0,0 to start of imageable area.
    g2d.translate(pf.getImageableX(), pf.getImageableY());

    // The two axes are scaled separately, so the aspect ratio can change.
    g2d.scale(scaleX, scaleY);
    g2d.setColor(Color.black);
    // All printed text, apart from the table rows, uses a 10 point sans serif font.
    g2d.setFont(new Font("SansSerif", Font.PLAIN, 10));

    // The walk starts at the root pane, so it also covers components of the enclosing window.
    paintComponents(getRootPane().getComponents(), g, pf);

    // The caller's color and font are restored afterwards; the translation and scale are not
    // undone here.
    g2d.setColor(color);
    g2d.setFont(font);

    table.setFont(tableFont);        // Reset for screen viewing

    return PAGE_EXISTS;
  }


  // Traverse the component tree and paint the components to the Graphics object.
  private void paintComponents(Component[] comps, Graphics g, PageFormat pf) {
    // Containers are followed down, labels, selected radio buttons and the table are drawn as text
    // and lines, and any other component is skipped.
    if (comps == null) {
      return;
    }

    for (Component comp : comps) {
      if (comp instanceof JRootPane) {
        paintComponents(((JRootPane) comp).getComponents(), g, pf);
      } else if (comp instanceof JLayeredPane) {
        paintComponents(((JLayeredPane) comp).getComponents(), g, pf);
      } else if (comp instanceof JScrollPane) {
        // For a scroll pane only the viewport contents are walked, so headers and scroll bars are
        // never painted directly.
        paintComponents(((JScrollPane) comp).getViewport().getComponents(), g, pf);

      } else if (comp instanceof JPanel) {
        JPanel panel = (JPanel) comp;

        // The imageable X is converted from points to inches and reduced by 1. An X of 72 gives 0.
        int panelX = (int) (pf.getImageableX() / 72 - 1);
        int panelY = panel.getY();
        Border border = panel.getBorder();
        if (border != null) {
          border.paintBorder(panel, g, panelX,  panelY,
            (int) pf.getImageableWidth(), panel.getHeight());
          // 8 matches the empty border width set on these panels.
          panelX +=  8;                   // Move the box to account for border width/gap
          panelY += 8;
        }
        // The offset is undone after the children are drawn, so sibling panels share the same
        // origin.
        g.translate(panelX, panelY);
        paintComponents(panel.getComponents(), g, pf);
        g.translate(-panelX, -panelY);

      } else if (comp instanceof JLabel) {
        JLabel label = (JLabel) comp;
        String text = label.getText();
        int labelX = label.getX();

        // Only text whose colon is the second last character gets no indent. "Start:" has its
        // colon last, so it is still moved 8 pixels right.
        if (text.indexOf(':') != (text.length() - 2)) {
          // Add space for labels that don't end in colon
          labelX += 8;
        }
        // The label's top Y is passed as the text baseline.
        g.drawString(text, labelX, label.getY());
      } else if (comp instanceof JRadioButton) {
        JRadioButton button = (JRadioButton) comp;
        if (button.isSelected()) {
          String text = button.getText();
          int x = (int) button.getBounds().getX();

          x +=  4;
          // Only the selected radio button's text is printed, moved 4 pixels right and a quarter
          // of its height down.
          g.drawString(text, x, (int) button.getBounds().getY() + button.getHeight() / 4);

        }
      } else if (comp instanceof JTable) {
        paintTableHeader(g, pf);
        paintTableRows(g, pf);
      }
    }
  }


  // Paint the table header, including a border.
  private void paintTableHeader(Graphics g, PageFormat pf) {
    Graphics2D g2d = (Graphics2D) g;
    // Each column is widened by an equal share of the space left over, after a 4 pixel gap per
    // column. With 500 points of width, a table 300 wide and 2 columns, each column gains (500 - 8
    // - 300) / 2 = 96.
    double ibWidth = pf.getImageableWidth();
    int numColumns = table.getColumnCount();
    columnEdges = new int[numColumns];
    int columnGap = 4;
    int extra = ((int) ibWidth - columnGap * numColumns - table.getWidth()) / numColumns;

    int x = table.getX();
    int columnRight = x;
    int columnLeft;
    for (int ii = 0; ii < numColumns; ii++) {
      columnLeft = columnRight;
      int columnWidth = table.getColumnModel().getColumn(ii).getWidth();
      columnWidth += extra;
      columnRight = columnLeft + columnWidth;
      columnEdges[ii] = columnRight;
      columnRight = columnRight + columnGap;
    }

    // Determine the rectangle height to be the same as the table header
    int y = table.getY();
    JTableHeader tableHeader = table.getTableHeader();
    int headerHeight = tableHeader.getHeight();
    int rectHeight = headerHeight + 4;           // Add 4 to account for border gap
    // The number of header text lines is estimated from the header height and the row height,
    // rounded.
    int numLabelLines = (int) (headerHeight / table.getRowHeight() + 0.5);
    // Moves down to the viewport's Y so the header lines up with the rows drawn later from the
    // same offset.
    g2d.translate(0, table.getParent().getY());
    g2d.drawRect(x, y, (int) ibWidth, rectHeight);

    int labelX = x + columnGap;
    int labelY = y + headerHeight / numLabelLines;
    Vector<String> headers = new Vector<>();
    TableColumnModel tcm = table.getColumnModel();

    for (int ii = 0; ii < tcm.getColumnCount(); ii++) {
      TableColumn tc = tcm.getColumn(ii);
      String c = tc.getHeaderValue().toString();
      // A header can span several lines; each line is drawn one row height below the last.
      BufferedReader reader = new BufferedReader(new StringReader(c));
      headers.clear();
      try {
        String s;
        while ((s = reader.readLine()) != null) {
          headers.addElement(s);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      int top = labelY;
      for (String s : headers) {
        g2d.drawString(s, labelX, top);
        top += table.getRowHeight();
      }
      // The next column's text starts one gap to the right of this column's stored right edge.
      labelX = columnEdges[ii] + columnGap;
    }

    // Draw vertical lines between columns
    for (int ii = 0; ii < numColumns - 1; ii++) {
      g2d.drawLine(columnEdges[ii], y, columnEdges[ii], y + rectHeight);
    }

    g2d.translate(0, -table.getY());
  }


  // Paint the table rows including lines between column/rows.
  private void paintTableRows(Graphics g, PageFormat pf) {
    Graphics2D g2d = (Graphics2D) g;
    // Rows start at the viewport's Y and are each two pixels taller than a table row, leaving room
    // for the lines.
    int y = table.getParent().getY();
    int rowHeight = table.getRowHeight() + 2;     // pad to account for line widths
    int columnRight = (int) pf.getImageableWidth();

    // Get a font for the table of right size
    Font font = g.getFont();
    int size = font.getSize();
    // Row text is drawn 2 points smaller than the current font, which is 10 points while printing.
    g.setFont(new Font(font.getName(), font.getStyle(), size - 2));

    // Draw vertical lines between columns and text as well as horizontal between rows
    FlaggedTableModel tmodel = (FlaggedTableModel) table.getModel();
    int numRows = table.getRowCount();
    int numcols = table.getColumnCount();
    for (int row = 0; row < numRows; row++) {
      int left = 0;
      for (int col = 0; col < numcols; col++) {

        // Draw vertical line under start of each column
        g2d.drawLine(left, y, left, y + rowHeight);

        // Draw labels
        Object value = tmodel.getValueAt(row, col);
        int xlabel = left + 4;        // 4 pixel gap between line and label start

        // Text sits 4 pixels above each row's bottom line.
        int yLabel = y + rowHeight - 4;
        g2d.drawString(value.toString(), xlabel, yLabel);

        // Save the left edge of the next column
        left = columnEdges[col];
      }
      // Draw vertical line under right edge of table
      g2d.drawLine(columnRight, y, columnRight, y + rowHeight);

      // Draw horizontal line under each row
      y = y + rowHeight;
      g2d.drawLine(0, y, columnRight, y);
    }
  }


}
