/*
 * Edits a diversion whose diverter is a constant diverter: one flow value plus an optional percent
 * pattern chosen by name. The constructor casts the diverter, attaches three listeners and then
 * builds the controls, which are loaded from the diverter. Listener callbacks and reload only post
 * Runnables (the updater classes) to the Swing event thread. Those Runnables read the
 * package-visible controls, and most of them skip their work once disposed is set. apply writes
 * the field and combo back to the diverter, and dispose releases the listeners and sets disposed.
 */
package hms.gui.basin;

import hms.Hms;
import hms.gui.PairedDataChooser;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Constant flow and pattern panel for a Diversion.
 */
public class DcoPanel extends BasinEditorPanel implements ActionListener
{
    /**
     * Cast from the element's diverter in the constructor, so the panel needs a ConstantDiverter;
     * dispose sets it to null.
     */
    private hms.model.basin.diverter.ConstantDiverter constantDiverter;

    /**
     * These controls are package-visible so the updater Runnables in this package can change them
     * on the event thread.
     */
    protected JLabel nameLabel;
    protected ValueField valueField;
    /**
     * Item 0 is the None label, inserted after sorting; later items are percent pattern names
     * sorted with DataUtil's comparator.
     */
    protected ComboBox<String> patternCombo;
    protected JButton chooseButton;

    private BasinListener2 basinListener;
    private DcoModelListener modelListener;
    private DcoPatternListener patternListener;

    /**
     * Create a constant flow panel for a Diversion.
     *
     * @param diver Diversion
     * @param basin BasinModel2
     */
    public DcoPanel(hms.model.basin.Diversion diver, hms.model.basin.BasinModel2 basin)
    {
        super(diver, basin);
        // The cast throws ClassCastException if the element holds another kind of diverter.
        constantDiverter = (hms.model.basin.diverter.ConstantDiverter)element.getDiverter();

        // Each listener is given this panel twice plus the object it watches; dispose releases all
        // three.
        this.patternListener = new DcoPatternListener(this, this, DataStore.getPairedDataContainer());
        this.basinListener = new BasinListener2(this, this, element);
        this.modelListener = new DcoModelListener(this, this, constantDiverter);

        // Controls are built after constantDiverter is set because initComponents reads its flow
        // value and pattern name.
        initComponents();
    }

    /**
     * Does the EditorPanel hold modified values for a specified NodeType?
     *
     * @param nt NodeType
     * @return true if the type is BASIN and a field was modified
     */
    @Override
    public boolean needsSave(hms.NodeType nt)
    {
        // Only BASIN nodes can need saving; for any other type the answer is false even if the
        // fields were changed.
        if (nt.equals(hms.NodeType.BASIN))
        {
          if (valueField.isModified() || patternCombo.isModified())
            return true;
          else
            return false;
        }
        else
          return false;
    }

    /**
     * Release resources associated with this EditorPanel.
     */
    @Override
    public void dispose()
    {
        super.dispose();

        // Each listener is released once and its field nulled, so a second dispose call skips it.
        if (basinListener != null)
        {
            basinListener.detach();
            basinListener = null;
        }
        if (modelListener != null)
        {
            modelListener.detach();
            modelListener = null;
        }
        if (patternListener != null)
        {
            // For the pattern listener, refresh() is the release step: it clears the listener's
            // panel reference, so later pattern events fall into its null-pointer catch and do
            // nothing.
            patternListener.refresh();
            patternListener = null;
        }

        constantDiverter = null;
        // Queued ConstantFlowTextUpdater, LabelTextUpdater, PatternListRefresher and
        // PatternSelectUpdater runs check this flag and return without touching the controls.
        disposed = true;
    }

    /**
     * Initialize the panel layout.
     */
    @Override
    public void initComponents()
    {
        super.initComponents();

        Font plainFont = getFont();
        // Bold copy of the panel font, with the same name and size, shared by the name title and
        // the name value.
        Font boldFont = new Font(plainFont.getName(), Font.BOLD, plainFont.getSize());

        JLabel nameTitleLabel = new JLabel(hms.Messages.getString("Element_Name_L"));
        nameTitleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTitleLabel.setToolTipText(hms.Messages.getString("Element_Name_TT"));
        nameTitleLabel.setFont(boldFont);

        nameLabel = new JLabel(this.element.getName());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);

        // Invisible placeholder buttons give the name and flow rows three components each,
        // matching the 4-by-3 table the components are added to in row order.
        JButton nameEditButton = new JButton();
        nameEditButton.setVisible(false);

        String flowTitle = hms.Messages.getString("DCO_ConstantFlow_L");
        // The units are appended in parentheses, so a title "Flow" with units "X" reads "Flow
        // (X)".
        flowTitle = flowTitle.concat(" (" + constantDiverter.getFlowValue().getUnits() + ")");
        FormLabel flowLabel = new FormLabel(flowTitle, true);
        flowLabel.setToolTipText(hms.Messages.getString("DCO_ConstantFlow_TT"));

        // An unspecified flow shows as empty text rather than the value's toString.
        if (constantDiverter.getFlowValue().isSpecified())
          valueField = new ValueField(constantDiverter.getFlowValue().toString(), hms.model.data.DataFormats.DateTextFilter.create());
        else
          valueField = new ValueField("", hms.model.data.DataFormats.DateTextFilter.create());

        JButton flowEditButton = new JButton();
        flowEditButton.setVisible(false);

        FormLabel patternLabel = new FormLabel(hms.Messages.getString("DCO_Pattern_L"), false);
        patternLabel.setToolTipText(hms.Messages.getString("DCO_Pattern_TT"));
        patternCombo = new ComboBox<String>(hms.model.data.DataFormats.DateFormat.create());

        chooseButton = new JButton(hms.IconStore.getIcon("DIALOG_PairedDataChooser"));
        // The chooser button takes the combo's maximum, minimum and preferred heights as both
        // width and height, so it is square and as tall as the combo; a preferred height of 24
        // gives a preferred size of 24 by 24.
        int max = (int)(patternCombo.getMaximumSize()).getHeight();
        int min = (int)(patternCombo.getMinimumSize()).getHeight();
        int pre = (int)(patternCombo.getPreferredSize()).getHeight();
        chooseButton.setMaximumSize(new Dimension(max, max));
        chooseButton.setMinimumSize(new Dimension(min, min));
        chooseButton.setPreferredSize(new Dimension(pre, pre));
        int dim = (int)(patternCombo.getSize()).getHeight();
        chooseButton.setSize(dim, dim);
        chooseButton.setToolTipText(hms.Messages.getString("DCO_Pattern_Chooser_TT"));
        // actionPerformed matches this command string.
        chooseButton.setActionCommand("select_pattern");
        chooseButton.addActionListener(this);

        // The list is filled first because loadPattern selects by name among the model's items and
        // falls back to None when the combo reports no selection.
        refreshPatternList();
        loadPattern(true);

        // Four rows (header, name, flow, pattern) by three columns (label, control, button),
        // filled by the add calls below in that order.
        TableLayout jpanelLayout = new TableLayout(4, 3);
        jpanelLayout.setColumnFraction(0, 0.75);
        jpanelLayout.setColumnFraction(1, 0.5);
        jpanelLayout.setColumnFraction(2, 1.0);
        jpanelLayout.setColumnAlignment(0, TableLayout.RIGHT);
        jpanelLayout.setColumnAlignment(1, TableLayout.FILL);
        jpanelLayout.setColumnAlignment(2, TableLayout.LEFT);
        jpanelLayout.setRowAlignment(0, TableLayout.CENTER);
        jpanelLayout.setRowAlignment(1, TableLayout.CENTER);
        jpanelLayout.setRowAlignment(2, TableLayout.CENTER);
        jpanelLayout.setRowAlignment(3, TableLayout.CENTER);
        jpanelLayout.setMargins(12, 4, 4, 4);
        jpanelLayout.setHorizontalGap(2);
        jpanelLayout.setVerticalGap(4);
        jpanelLayout.setCellAlignment(0, 0, TableLayout.TRAILING);
        jpanelLayout.setCellAlignment(1, 0, TableLayout.TRAILING);
        jpanelLayout.setCellAlignment(2, 0, TableLayout.TRAILING);
        jpanelLayout.setCellAlignment(3, 0, TableLayout.TRAILING);
        jpanelLayout.setCellFill(0, 0, TableLayout.TRAILING);
        // Only the control column has weight, so extra width goes to the field and the combo.
        jpanelLayout.setColumnWeight(0, 0.0);
        jpanelLayout.setColumnWeight(1, 1.0);
        jpanelLayout.setColumnWeight(2, 0.0);

        setLayout(jpanelLayout);

        add(headerLabel);
        add(headerValue);
        add(this.headerButton);

        add(nameTitleLabel);
        add(nameLabel);
        add(nameEditButton);

        add(flowLabel);
        add(valueField);
        add(flowEditButton);

        add(patternLabel);
        add(patternCombo);
        add(chooseButton);

        updateEnabled(true);
    }

    /**
     * Update component Enabled states depending on whether saving is permitted.
     *
     * @param immediate Flag indicating whether update should occur immediately
     */
    public void updateEnabled(boolean immediate)
    {
        // Read on the calling thread even when the update is deferred; the queued runnable uses
        // this captured value.
        boolean switcher = basinModel.savePermitted();

        if (immediate)
        {
            if (switcher)
            {
                valueField.setEnabled(true);

                int comboSize = patternCombo.getModel().getSize();
                // A size below 2 means the model holds only the None entry; with zero percent
                // patterns the size is 1, and the combo and chooser stay disabled.
                if (comboSize < 2)
                {
                    patternCombo.setEnabled(false);
                    chooseButton.setEnabled(false);
                }
                else
                {
                    patternCombo.setEnabled(true);
                    chooseButton.setEnabled(true);
                }
            }
            else
            {
                valueField.setEnabled(false);
                patternCombo.setEnabled(false);
                chooseButton.setEnabled(false);
            }
        }
        else
        {
            // Deferred path: EnabledStateUpdater applies the same rule on the event thread.
            SwingUtilities.invokeLater(new EnabledStateUpdater(this, switcher));
        }
    }

    /**
     * Fill the pattern combo box with all pattern names.
     */
    private void refreshPatternList()
    {
        if (patternCombo != null)
        {
          List<PairedData> patterns = DataStore.getPairedDataContainer().listElements(PairedDataType.PERCENT_PATTERN);
          Vector<String> names = new Vector<String>(patterns.size());
          for (int idx = 0; idx < patterns.size(); idx++)
            names.add(patterns.get(idx).getPatternName());
          // Sorting happens before None is inserted at index 0, so None stays first whatever the
          // comparator would do with it.
          Collections.sort(names, DataUtil.getComparator());
          names.add(0, hms.Messages.getString("DCO_Pattern_None"));

          patternCombo.setModel(new DefaultComboBoxModel<String>(names));
          // The enabled state is reapplied because it depends on the new model size.
          updateEnabled(true);
        }
    }

    /**
     * Selects the diverter's pattern name in the combo and records it as the combo's original
     * value. With immediate false, the name is read now and PatternSelectUpdater does the same on
     * the event thread. A null or empty name, or one the combo does not select, ends on the None
     * entry.
     */
    private void loadPattern(boolean immediate)
    {
        if (immediate)
        {
          String patternName = constantDiverter.getPatternName();
          if (patternName != null && patternName.length() > 0)
          {
            patternCombo.setSelectedItem(patternName);
            patternCombo.setOriginalValue(patternName);
            // A null selection after trying the name, such as a stored name that matches no listed
            // pattern, resets both the selection and the original value to None.
            if (patternCombo.getSelectedItem() == null)
            {
              patternCombo.setSelectedItem(hms.Messages.getString("DCO_Pattern_None"));
              patternCombo.setOriginalValue(hms.Messages.getString("DCO_Pattern_None"));
            }
          }
          else
          {
            patternCombo.setSelectedItem(hms.Messages.getString("DCO_Pattern_None"));
            patternCombo.setOriginalValue(hms.Messages.getString("DCO_Pattern_None"));
          }
        }
        else
        {
            String patternName = constantDiverter.getPatternName();
            SwingUtilities.invokeLater(new PatternSelectUpdater(this, patternName));
        }
    }

    /**
     * Called by DcoPatternListener when a percent pattern is added, removed or renamed; the
     * rebuild runs later on the event thread.
     */
    final void refreshPatternsLater()
    {
      SwingUtilities.invokeLater(new PatternListRefresher(this));
    }

    /**
     * The flow text is read from the diverter on the calling thread, and only the text field
     * update is deferred; an unspecified flow becomes "".
     */
    final void refreshConstantFlowLater()
    {
      String flowText = "";
      if (constantDiverter.getFlowValue().isSpecified())
        flowText = constantDiverter.getFlowValue().toString();
      SwingUtilities.invokeLater(new ConstantFlowTextUpdater(this, flowText));
    }

    /**
     * Respond to a name change in the Element.
     *
     * @param name Name
     */
    @Override
    public void setNameLabel(String name)
    {
      // The label text is set later on the event thread by LabelTextUpdater.
      SwingUtilities.invokeLater(new LabelTextUpdater(this, name));
    }

    /**
     * Refresh content of the EditorPanel controls.
     */
    @Override
    public void reload()
    {
        // Both refreshes are deferred, so the controls still show the old values when reload
        // returns.
        refreshConstantFlowLater();
        loadPattern(false);
    }

    /**
     * Apply changes to the Element.
     *
     * @return Success
     */
    @Override
    public boolean apply()
    {
        // The writes below happen with no model listener attached; a new listener is attached
        // after them.
        if (modelListener != null)
        {
            modelListener.detach();
            modelListener = null;
        }

        boolean success = true;
        // Any result other than 0 from setFlowText2 makes apply return false, but the pattern name
        // is still written.
        int result = constantDiverter.setFlowText2(valueField.getText());
        String selectedName = (String)patternCombo.getSelectedItem();
        // The None label maps to an empty pattern name, the same empty name that loadPattern turns
        // back into None.
        if (selectedName.compareTo(hms.Messages.getString("DCO_Pattern_None")) == 0)
        {
          constantDiverter.setPatternName("");
        }
        else
        {
          constantDiverter.setPatternName(selectedName);
        }

        // Reattached whatever setFlowText2 returned.
        modelListener = new DcoModelListener(this, this, constantDiverter);

        if (result != 0)
          success = false;

        return success;
    }

    /**
     * Respond to action notification.
     * <br> - "select_pattern" - optional pattern chooser.
     *
     * @param ae ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getActionCommand().compareTo("select_pattern") == 0)
        {
          // Maps each pattern name to its label, ordered by DataUtil's comparator; combo index 0
          // is skipped because it is the None entry, not a pattern.
          TreeMap<String, String> patternLabels = new TreeMap<String, String>(DataUtil.getComparator());
          for (int index = 1; index < patternCombo.getModel().getSize(); index++)
          {
            // Each combo name is looked up in DataStore as a PERCENT_PATTERN.
            PairedData pattern = DataStore.getAElement(patternCombo.getModel().getElementAt(index), PairedDataType.PERCENT_PATTERN);
            patternLabels.put(pattern.getPatternName(), pattern.getLabel());
          }

          PairedDataChooser chooser = null;

          // Find the window that owns the chooser dialog.
          Component ancestor = this.getParent().getParent().getParent().getParent();
          // If the fourth parent is an ExplorerPanel, the frame from Hms.hmsFrame() owns the
          // dialog; if it is some other JPanel, the component three parents above it is used as
          // the owner.
          if (ancestor instanceof hms.gui.explorer.ExplorerPanel)
          {
            chooser = new PairedDataChooser(Hms.hmsFrame(), hms.gui.ChooserDialog.CHOOSER_MODE, patternCombo, patternLabels, PairedDataType.PERCENT_PATTERN);
          }
          else if (ancestor instanceof JPanel)
          {
            // The cast throws ClassCastException if that component is not a Frame.
            Frame frame = (Frame)ancestor.getParent().getParent().getParent();
            chooser = new PairedDataChooser(frame, hms.gui.ChooserDialog.CHOOSER_MODE, patternCombo, patternLabels, PairedDataType.PERCENT_PATTERN);
          }

          // For any other kind of ancestor the chooser stays null and no dialog opens.
          if (chooser != null)
            chooser.show();
        }
    }
}
