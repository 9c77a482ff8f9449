/*
 * Shows a window listing the project's ensemble analysis names in sorted order, with buttons to
 * create, copy, rename, delete, edit and view the message log of the one selected entry. Each
 * constructor places the window, attaches a project observer and a listener on the project's
 * ensemble manager, then builds the list and buttons. Selection changes decide which buttons are
 * enabled. Copy, rename, edit and message log look the selected name up in the manager and hand
 * the analysis to another dialog, while delete submits a removal task by name. Manager add, remove
 * and rename events are replayed into the list model on the Swing event thread, and
 * releaseListeners detaches both listeners.
 */
package hms.gui.base;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.util.EventBus;
import hms.task.AnalysisRemoveTask;
import hms.gui.CopyComponentDialog;
import hms.gui.EnsembleAnalysisWizard;
import hms.gui.ItemPropertiesDialog;
import hms.gui.actions2.MainFrame;
import hms.model.ComputeLink;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.data.DataUtil;
import hms.model.data.DataStore;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleComparator;
import hms.model.ensemble.EnsembleListener2;
import hms.model.ensemble.EnsembleManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registers itself on entryList in buildLayout, so every selection change reaches valueChanged.
 */
public class EnsembleAnalysisDialog extends ManagedWindow implements ListSelectionListener {

  /**
   * Package-visible so EnsembleProjectListener can log through it.
   */
  static final Logger LOG = Logger.getLogger(EnsembleAnalysisDialog.class.getName());

  private Project project;
  /**
   * Its model is a DefaultListModel of names, kept in collator order by addEntry after the initial
   * sort in createListModel.
   */
  private JList<String> entryList;
  private JButton copyButton;
  private JButton renameButton;
  private JButton deleteButton;
  private JButton editButton;
  private JButton messageLogButton;
  /**
   * Kept only so releaseListeners can detach it.
   */
  private ProjectObserver projectListener;
  private EnsembleListener2 managerListener;

  /**
   * The window's position comes from the parent's location plus an offset, not from the screen.
   */
  public EnsembleAnalysisDialog(Frame frame, Project project) {
    super(frame);
    this.project = project;
    setTitle(Messages.getText("EnsembleAnalysisMD_Title"));

    // Initialize location.
    setLocationRelativeTo(getParent());
    Point p = getParent().getLocation();
    // This setLocation replaces the centered position from setLocationRelativeTo; a parent at
    // (100, 50) puts the dialog at (410, 200).
    setLocation(new Point(p.x + 310, p.y + 150));

    initProjectListener();
    initManagerListener();
    buildLayout();
  }

  /**
   * Same setup as the Frame constructor, with a Dialog as the owner.
   */
  public EnsembleAnalysisDialog(Dialog dialog, Project project) {
    super(dialog);
    this.project = project;
    setTitle(Messages.getText("EnsembleAnalysisMD_Title"));

    // Initialize location.
    setLocationRelativeTo(getParent());
    Point p = getParent().getLocation();
    setLocation(new Point(p.x + 310, p.y + 150));

    initProjectListener();
    initManagerListener();
    buildLayout();
  }

  /**
   * With no owner, the window is placed near the main frame if one exists, or at the screen center
   * otherwise.
   */
  public EnsembleAnalysisDialog(Project project) {
    this.project = project;
    setTitle(Messages.getText("EnsembleAnalysisMD_Title"));

    // Initialize location.
    MainFrame hmsFrame = Hms.hmsFrame();
    if (hmsFrame == null) {
      this.setLocationRelativeTo(null);
      Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
      // Subtracts half of the current size from the screen center; a center of (960, 540) and a
      // size of 400x300 give (760, 390).
      this.setLocation(new Point(p.x - this.getSize().width / 2, p.y - this.getSize().height / 2));
    } else {
      this.setLocationRelativeTo(hmsFrame);
      Point p = Hms.hmsFrame().getLocation();
      // Uses a smaller horizontal offset than the owner constructors: a frame at (100, 50) gives
      // (275, 200).
      this.setLocation(new Point(p.x + 175, p.y + 150));
    }

    initProjectListener();
    initManagerListener();
    buildLayout();
  }

  /**
   * Creates & attaches the observer that listens for project load events.
   */
  private void initProjectListener() {
    // EnsembleProjectListener closes this window when its manager reports a project closing, and
    // logs a NullPointerException from closeWindow at SEVERE.
    projectListener = new EnsembleProjectListener(this, Hms.hmsEngine());
  }

  /**
   * Creates & attaches the listener on the EnsembleAnalysisManager.
   */
  private void initManagerListener() {
    // The binding forwards manager add, remove and rename events to addEntry and removeEntry.
    managerListener = new EnsembleManagerBinding(this, project.getEnsembleAnalysisManager());
  }

  /**
   * Creates the JList 'entryList' after sorting all the Ensemble Analyses names, initializes all the buttons and
   * sub-layouts.
   */
  private void buildLayout() {
    DefaultListModel<String> listModel = createListModel();
    entryList = new JList<>(listModel);
    // Single selection lets getSelectedValue name exactly one analysis for every button action.
    entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    entryList.setVisibleRowCount(12);
    entryList.addListSelectionListener(this);

    // Add the list (with a scroll bar).
    JScrollPane entrySP = new JScrollPane(entryList);
    entrySP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    entrySP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    JPanel buttonPanel = new JPanel();

    // Initialize the buttons.
    JButton newButton = new JButton(Messages.getText("EnsembleAnalysisMD_New"));
    newButton.setToolTipText(Messages.getText("EnsembleAnalysisMD_New_TT"));
    newButton.addActionListener(e -> onNew());
    // This check runs once, so New stays disabled for the window's lifetime if project files
    // cannot be saved; valueChanged never touches it.
    if (!ErrorProcessor.canProjectFilesBeSaved()) {
      newButton.setEnabled(false);
    }
    
    copyButton = new JButton(Messages.getText("EnsembleAnalysisMD_Copy"));
    copyButton.setToolTipText(Messages.getText("EnsembleAnalysisMD_Copy_TT"));
    // The buttons that need a selection start disabled, and valueChanged enables them.
    copyButton.setEnabled(false);
    copyButton.addActionListener(e -> onCopy());

    renameButton = new JButton(Messages.getText("EnsembleAnalysisMD_Rename"));
    renameButton.setToolTipText(Messages.getText("EnsembleAnalysisMD_Rename_TT"));
    renameButton.setEnabled(false);
    renameButton.addActionListener(e -> onRename());

    deleteButton = new JButton(Messages.getText("EnsembleAnalysisMD_Delete"));
    deleteButton.setToolTipText(Messages.getText("EnsembleAnalysisMD_Delete_TT"));
    deleteButton.setEnabled(false);
    deleteButton.addActionListener(e -> onDelete());

    editButton = new JButton(Messages.getText("EnsembleAnalysisMD_Edit"));
    editButton.setToolTipText(Messages.getText("EnsembleAnalysisMD_Edit_TT"));
    editButton.setEnabled(false);
    editButton.addActionListener(e -> onEdit());

    messageLogButton = new JButton(Messages.getText("EnsembleAnalysisMD_MessageLog"));
    messageLogButton.setToolTipText(Messages.getText("EnsembleAnalysisMD_MessageLog_TT"));
    messageLogButton.setEnabled(false);
    messageLogButton.addActionListener(e -> onMessageLog());

    // Create inner layout.
    buttonPanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.HORIZONTAL;

    c.ipadx = 8;
    // The left strut spans the button rows in column 0, and ipadx widens it by 8 pixels.
    c.gridheight = 7;
    buttonPanel.add(Box.createHorizontalStrut(8), c);

    c.gridheight = 1;
    c.gridx = 1;
    // Buttons sit in column 1 on even rows 0 to 10, with 4-pixel vertical struts on the odd rows
    // between them.
    buttonPanel.add(newButton, c);
    c.gridy = 1;
    buttonPanel.add(Box.createVerticalStrut(4), c);
    c.gridy = 2;
    buttonPanel.add(copyButton, c);
    c.gridy = 3;
    buttonPanel.add(Box.createVerticalStrut(4), c);
    c.gridy = 4;
    buttonPanel.add(renameButton, c);
    c.gridy = 5;
    buttonPanel.add(Box.createVerticalStrut(4), c);
    c.gridy = 6;
    buttonPanel.add(deleteButton, c);
    c.gridy = 7;
    buttonPanel.add(Box.createVerticalStrut(4), c);
    c.gridy = 8;
    buttonPanel.add(editButton, c);
    c.gridy = 9;
    buttonPanel.add(Box.createVerticalStrut(4), c);
    c.gridy = 10;
    buttonPanel.add(messageLogButton, c);

    // The right strut in column 2 mirrors the left one, so the buttons have margins on both sides.
    c.gridheight = 7;
    c.gridx = 2;
    c.gridy = 0;
    buttonPanel.add(Box.createHorizontalStrut(8), c);

    // Main panel
    JPanel entryPanel = new JPanel();
    entryPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(10, 10, 10, 10),
        BorderFactory.createTitledBorder(Messages.getText("EnsembleAnalysisMD_Current"))));
    entryPanel.setLayout(new GridBagLayout());
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.gridheight = 2;
    c.weightx = 2;
    c.weighty = 2;
    c.insets = new Insets(4, 4, 4, 0);
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.BOTH;
    // With weight 2 and BOTH fill, the list absorbs all resizing.
    entryPanel.add(entrySP, c);

    c = new GridBagConstraints();
    c.gridx = 2;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.insets = new Insets(4, 0, 0, 0);
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.NONE;
    // Weight 0 and NONE fill keep the button panel at its natural size, pinned to the top beside
    // the list.
    entryPanel.add(buttonPanel, c);

    // Assemble entire dialog.
    getContentPane().add(entryPanel);
  }

  /**
   * Launches the Ensemble Analysis Wizard to create a new Ensemble Analysis.
   */
  private void onNew() {
    new EnsembleAnalysisWizard(this, project).showWizard();
  }

  /**
   * Launches copy dialog
   */
  private void onCopy() {
    // The dialog manager is set inactive before the selection is looked up.
    Hms.hmsDialogManager().setActive(false);
    String name = entryList.getSelectedValue();
    EnsembleAnalysis selected = null;
    List<EnsembleAnalysis> analyses = project.getEnsembleAnalysisManager().getEnsembles();
    for (EnsembleAnalysis eA : analyses) {
      // Names are matched with the collator, the same comparison addEntry and removeEntry use, and
      // the first match wins.
      if (DataUtil.collator().equals(eA.getName(), name)) {
        selected = eA;
        break;
      }
    }
    // If no analysis matches the selected name, the method ends without opening a dialog.
    if (null != selected) {
      CopyComponentDialog dialog = new CopyComponentDialog(this, selected);
      dialog.buildUi();
    }
  }

  /**
   * Opens the editor for the selected Ensemble Analysis, centered on this dialog.
   */
  private void onEdit() {
    String name = entryList.getSelectedValue();

    EnsembleAnalysis selected = null;
    List<EnsembleAnalysis> analyses = project.getEnsembleAnalysisManager().getEnsembles();
    for (EnsembleAnalysis eA : analyses) {
      if (DataUtil.collator().equals(eA.getName(), name)) {
        selected = eA;
        break;
      }
    }

    if (null != selected) {
      Point p = this.getLocation();
      Dimension dim = this.getSize();
      // Passes this window's center; a location of (200, 100) and a size of 400x300 give (400,
      // 250).
      Point point = new Point(p.x + dim.width / 2, p.y + dim.height / 2);
      Hms.hmsDialogManager().showEnsembleEditor(selected, point);
    }
  }

  /**
   * Launches a dialog where a user can rename the selected Ensemble Analysis
   */
  private void onRename() {
    String name = entryList.getSelectedValue();
    EnsembleAnalysis selected = null;
    List<EnsembleAnalysis> analyses = project.getEnsembleAnalysisManager().getEnsembles();
    for (EnsembleAnalysis eA : analyses) {
      if (DataUtil.collator().equals(eA.getName(), name)) {
        selected = eA;
        break;
      }
    }

    if (null != selected) {
      // This method does not change the list itself; renamed names reach it only through the
      // manager's onEnsembleRenamed event.
      new ItemPropertiesDialog(this, selected).scheduleInit();
    }
  }

  /**
   * Deletes the selected Ensemble Analysis. When deletions are set to be confirmed, this will ask the user to confirm
   * the deletion first.
   */
  private void onDelete() {
    final String name = entryList.getSelectedValue();

    // With confirmation turned off, the removal task is submitted at once.
    if (DataStore.getSettings().isConfirmDelete()) {
      final int actionSelection = JOptionPane.showConfirmDialog(this,
                                                                MessageFormat.format(Messages.getText("PE2_DeleteMessage_Ensemble"), name),
                                                                project.name(),
                                                                JOptionPane.OK_CANCEL_OPTION,
                                                                JOptionPane.QUESTION_MESSAGE);
      // An OK_CANCEL box returns OK_OPTION, which has the same value as YES_OPTION, so OK
      // confirms; Cancel or closing the box removes nothing.
      if (actionSelection == JOptionPane.YES_OPTION) {
        // The list entry is not removed here; it goes when the manager reports onEnsembleRemoving.
        EventBus.submitSerial(new AnalysisRemoveTask(name));
      }
    } else {
      EventBus.submitSerial(new AnalysisRemoveTask(name));
    }
  }

  /**
   * Shows the message log of the selected Ensemble Analysis.
   */
  private void onMessageLog() {
    final String name = entryList.getSelectedValue();
    // Unlike the loops in the other actions, this uses findEnsemble, and it checks
    // hasLastExecution again because the state can change after the button was enabled.
    final EnsembleAnalysis ensemble = project.getEnsembleAnalysisManager().findEnsemble(name);
    if (ensemble != null && ensemble.hasLastExecution()) {
      List<String> lines = ensemble.readLogLines();
      ForecastDialog md = new ForecastDialog(this, 6, ensemble.getName(), lines);
      md.showAsync();
    }
  }

  /**
   * Removes the specified Ensemble Analysis from the JList.
   *
   * @param name Name of Ensemble Analysis to remove
   */
  private void removeEntry(final String name) {
    // Model changes are queued on the Swing event thread, so listener calls from other threads
    // never touch the list directly, and queued calls run in the order they were submitted.
    SwingUtilities.invokeLater(() -> {
      DefaultListModel<String> listModel = (DefaultListModel) entryList.getModel();
      int size = listModel.getSize();
      for (int i = 0; i < size; i++) {
        String entry = listModel.getElementAt(i);
        if (DataUtil.collator().equals(entry, name)) {
          // Clearing the selection first makes valueChanged run with no selection, which disables
          // every button before the name disappears.
          entryList.clearSelection();
          listModel.remove(i);
          break;
        }
      }
    });
  }

  /**
   * Adds the given Ensemble Analysis to the JList.
   *
   * @param name Name of Ensemble Analysis to add
   */
  final void addEntry(final String name) {
    SwingUtilities.invokeLater(() -> {
      DefaultListModel<String> listModel = (DefaultListModel) entryList.getModel();
      int size = listModel.getSize();
      // Inserts the name so that the collator order stays intact, whether the list is empty, has
      // one entry or has more.
      switch (size) {
        case 0:
          listModel.addElement(name);
          break;
        case 1:
          String entry = listModel.get(0);
          // With ["B"], adding "C" goes to index 1 and adding "A" to index 0; a name equal to the
          // entry also goes to index 0.
          if (DataUtil.collator().compare(entry, name) < 0) {
            listModel.add(1, name);
          } else {
            listModel.add(0, name);
          }
          break;
        default:
          String entryO = null;
          boolean added = false;
          // The name is inserted before the first entry greater than it; with ["A", "C", "E"],
          // adding "D" lands at index 2, giving ["A", "C", "D", "E"].
          for (int i = 0; i < size; i++) {
            entryO = listModel.get(i);
            if (DataUtil.collator().compare(entryO, name) > 0) {
              listModel.add(i, name);
              added = true;
              break;
            }
          }

          // A name that no entry exceeds is appended at the end.
          if (!added) {
            listModel.addElement(name);
          }
      }
    });
  }

  /**
   * Returns the DefaultListModel to populate the EnsembleAnalysisDialog's JList
   *
   * @return The JList model containing the Ensemble Analysis names
   */
  private DefaultListModel<String> createListModel() {
    DefaultListModel<String> model = new DefaultListModel<>();
    // The returned list is sorted in place with EnsembleComparator before its names are copied
    // into the model.
    List<EnsembleAnalysis> startList = project.getEnsembleAnalysisManager().getEnsembles();

    // sort by name
    startList.sort(new EnsembleComparator());

    for (EnsembleAnalysis analysis : startList) {
      model.addElement(analysis.getName());
    }

    return model;
  }

  /**
   * releases listeners related to this instance
   */
  @Override
  public void releaseListeners() {
    project = null;
    // Optional skips a listener that was never created; the project reference is cleared first.
    Optional.ofNullable(projectListener).ifPresent(ProjectObserver::detach);
    Optional.ofNullable(managerListener).ifPresent(ComputeLink::detach);
  }

  /**
   * releases dialogs created from this instance
   */
  @Override
  public void releaseDialogs() {
    // Tells the dialog manager that this window has closed.
    Hms.hmsDialogManager().ensembleManagerClosed();
  }

  /**
   * Sets all user-clickable buttons to false until an Ensemble Analysis is clicked.
   *
   * @param event the <code>ListSelectionEvent</code>
   */
  @Override
  public void valueChanged(ListSelectionEvent event) {
    // Events fired while the selection is still adjusting are ignored, so the buttons are updated
    // once per final selection.
    if (!event.getValueIsAdjusting()) {
      // Every selection-dependent button is reset first, so a cleared selection leaves them all
      // disabled.
      copyButton.setEnabled(false);
      renameButton.setEnabled(false);
      deleteButton.setEnabled(false);
      editButton.setEnabled(false);
      messageLogButton.setEnabled(false);

      JList eL = asForecastList(event.getSource());
      int idx = eL.getSelectedIndex();
      if (idx >= 0) {

        // Copy, rename, delete and edit need saveable project files; the message log button is
        // decided separately.
        if (ErrorProcessor.canProjectFilesBeSaved()) {
          copyButton.setEnabled(true);
          renameButton.setEnabled(true);
          deleteButton.setEnabled(true);
          editButton.setEnabled(true);
        }

        String selectedComponentName = entryList.getSelectedValue();

        // The message log button is enabled only if the name resolves to an analysis that has a
        // last execution.
        EnsembleAnalysis selectedEA = project.getEnsembleAnalysisManager().findEnsemble(selectedComponentName);

        if (null != selectedEA && selectedEA.hasLastExecution()) {
          messageLogButton.setEnabled(true);
        }
      }
    }
  }

  /**
   * Mirrors the additions, removals and renames of the manager's ensemble analyses in the list.
   */
  private static class EnsembleManagerBinding extends EnsembleListener2 {
    /**
     * Receives every forwarded event; the binding holds no other state.
     */
    private final EnsembleAnalysisDialog dialog;

    EnsembleManagerBinding(EnsembleAnalysisDialog dialog, EnsembleManager manager) {
      super(manager);
      this.dialog = dialog;
    }

    @Override
    public void onEnsembleAdded(EnsembleAnalysis ensemble) {
      dialog.addEntry(ensemble.getName());
    }

    @Override
    public void onEnsembleRemoving(EnsembleAnalysis ensemble) {
      dialog.removeEntry(ensemble.getName());
    }

    @Override
    public void onEnsembleRenamed(EnsembleAnalysis ensemble, String oldName) {
      // A rename becomes a removal plus an addition, both queued in that order, so the old name is
      // gone before the new one is placed in sorted position.
      dialog.removeEntry(oldName);
      dialog.addEntry(ensemble.getName());
    }
  }
}
