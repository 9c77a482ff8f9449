/*
 * Edits a source whose flow method is a constant flow method: one flow value plus an optional
 * percent pattern picked by name. The constructor casts the flow method from the basin model,
 * attaches model, basin and pattern listeners, then builds and loads the controls. Deferred
 * updates go through Sfc updater Runnables on the Swing event thread. apply writes the text field
 * and combo selection back to the flow method, and dispose releases the listeners and sets
 * disposed.
 */
package hms.gui.basin;

import hms.Hms;
import hms.gui.PairedDataChooser;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.flowmethod.ConstantFlowMethod;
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
 * Constant Flow Method panel.
 */
public class SfcPanel extends SfcEditorPanel implements ActionListener
{
    /**
     * Taken from basinModel.getFlowMethod() by a cast, so the panel needs a ConstantFlowMethod;
     * dispose clears it.
     */
    private ConstantFlowMethod flowMethod;

    /**
     * Package-visible so SfcEnabledStateUpdater, SfcPatternListRefresher and
     * SfcPatternSelectUpdater can reach these controls.
     */
    protected JLabel nameLabel;
    protected ValueField valueField;
    /**
     * Index 0 holds the SFC_Pattern_None label; the rest are sorted percent pattern names.
     */
    protected ComboBox<String> patternCombo;
    protected JButton chooseButton;

    private SfcBasinListener basinListener;
    private SfcModelListener modelListener;
    private SfcPatternListener dataListener;

    /**
     * Create a ConstantFlow panel for a SFC.
     *
     * @param enode SourceBasin
     * @param basin BasinModel2
     */
    public SfcPanel(hms.model.basin.SourceBasin enode, hms.model.basin.BasinModel2 basin)
    {
        super(enode, basin);
        // A flow method of another class makes this cast throw ClassCastException.
        flowMethod = (ConstantFlowMethod)basinModel.getFlowMethod();

        this.modelListener = new SfcModelListener(this, this, flowMethod);
        this.basinListener = new SfcBasinListener(this, this, basinModel);
        this.dataListener = new SfcPatternListener(this, this, DataStore.getPairedDataContainer());

        // Runs after flowMethod is set, because initComponents reads its flow parameter and
        // pattern name.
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
        // Modified fields count only for the BASIN node type; every other type returns false.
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

        // Each listener is released with its own method (dispose, release or refresh) and its
        // field nulled, so a repeat dispose skips it.
        if (basinListener != null)
        {
            basinListener.dispose();
            basinListener = null;
        }
        if (modelListener != null)
        {
            modelListener.release();
            modelListener = null;
        }
        if (dataListener != null)
        {
            dataListener.refresh();
            dataListener = null;
        }

        flowMethod = null;
        // SfcPatternListRefresher and SfcPatternSelectUpdater check this flag and return without
        // touching the controls.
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
        Font boldFont = new Font(plainFont.getName(), Font.BOLD, plainFont.getSize());

        JLabel nameTitleLabel = new JLabel(hms.Messages.getString("Element_Name_L"));
        nameTitleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTitleLabel.setToolTipText(hms.Messages.getString("Element_Name_TT"));
        nameTitleLabel.setFont(boldFont);

        nameLabel = new JLabel(this.basinModel.getName());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);

        // Hidden buttons fill the third cell of rows that have no real button, so every row keeps
        // three components for the 4-by-3 table.
        JButton nameEditButton = new JButton();
        nameEditButton.setVisible(false);

        String flowTitle = hms.Messages.getString("SFC_ConstantFlow_L");
        // The flow parameter's units go in parentheses after the title text.
        flowTitle = flowTitle.concat(" (" + flowMethod.getFlowParam().getUnits() + ")");
        FormLabel flowLabel = new FormLabel(flowTitle, true);
        flowLabel.setToolTipText(hms.Messages.getString("SFC_ConstantFlow_TT"));

        // An unspecified flow parameter shows as an empty field.
        if (flowMethod.getFlowParam().isSpecified())
          valueField = new ValueField(flowMethod.getFlowParam().toString(), hms.model.data.DataFormats.DateTextFilter.create());
        else
          valueField = new ValueField("", hms.model.data.DataFormats.DateTextFilter.create());

        JButton flowEditButton = new JButton();
        flowEditButton.setVisible(false);

        FormLabel patternLabel = new FormLabel(hms.Messages.getString("SFC_Pattern_L"), false);
        patternLabel.setToolTipText(hms.Messages.getString("SFC_Pattern_TT"));
        patternCombo = new ComboBox<String>(hms.model.data.DataFormats.DateFormat.create());

        chooseButton = new JButton(hms.IconStore.getIcon("DIALOG_PairedDataChooser"));
        // The combo's heights become both sides of the chooser button's sizes, making it a square
        // as tall as the combo; a preferred height of 22 gives 22 by 22.
        int max = (int)(patternCombo.getMaximumSize()).getHeight();
        int min = (int)(patternCombo.getMinimumSize()).getHeight();
        int pre = (int)(patternCombo.getPreferredSize()).getHeight();
        chooseButton.setMaximumSize(new Dimension(max, max));
        chooseButton.setMinimumSize(new Dimension(min, min));
        chooseButton.setPreferredSize(new Dimension(pre, pre));
        int dim = (int)(patternCombo.getSize()).getHeight();
        chooseButton.setSize(dim, dim);
        chooseButton.setToolTipText(hms.Messages.getString("SFC_Pattern_Chooser_TT"));
        chooseButton.setActionCommand("select_pattern");
        chooseButton.addActionListener(this);

        // The list is filled first so that loadPattern can select the stored name among existing
        // items.
        refreshPatternList();
        loadPattern(true);

        // Rows are caption, name, flow and pattern; columns are label, control and button, filled
        // by the add calls in that order.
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
        // Column 1 alone has weight, so spare width goes to the field and the combo.
        jpanelLayout.setColumnWeight(0, 0.0);
        jpanelLayout.setColumnWeight(1, 1.0);
        jpanelLayout.setColumnWeight(2, 0.0);

        setLayout(jpanelLayout);

        // Header row: the caption, an empty label in the control column and the hidden button.
        add(nameCaption);
        add(new JLabel());
        add(this.hiddenButton);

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
        // Taken from basin on the calling thread; when the update is deferred,
        // SfcEnabledStateUpdater uses this captured value.
        boolean switcher = basin.savePermitted();

        if (immediate)
        {
            if (switcher)
            {
                valueField.setEnabled(true);

                int comboSize = patternCombo.getModel().getSize();
                // Fewer than 2 items means only None is listed; with no percent patterns the size
                // is 1, and the combo and chooser are disabled.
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
            SwingUtilities.invokeLater(new SfcEnabledStateUpdater(this, switcher));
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
          // Sorted before None is put at index 0, so None stays first.
          Collections.sort(names, DataUtil.getComparator());
          names.add(0, hms.Messages.getString("SFC_Pattern_None"));

          patternCombo.setModel(new DefaultComboBoxModel<String>(names));
          // Reapplied because the enabled rule depends on the model size.
          updateEnabled(true);
        }
    }

    /**
     * Shows the flow method's pattern name in the combo and stores it as the original value. With
     * immediate false, the name is read now and SfcPatternSelectUpdater applies it on the event
     * thread. Null, empty or unselectable names end on None.
     */
    private void loadPattern(boolean immediate)
    {
        if (immediate)
        {
          String patternName = flowMethod.getPatternName();
          if (patternName != null && patternName.length() > 0)
          {
            patternCombo.setSelectedItem(patternName);
            patternCombo.setOriginalValue(patternName);
            // If the combo reports no selection after trying the name, for example for a pattern
            // that no longer exists, the selection and the original value both fall back to None.
            if (patternCombo.getSelectedItem() == null)
            {
              patternCombo.setSelectedItem(hms.Messages.getString("SFC_Pattern_None"));
              patternCombo.setOriginalValue(hms.Messages.getString("SFC_Pattern_None"));
            }
          }
          else
          {
            patternCombo.setSelectedItem(hms.Messages.getString("SFC_Pattern_None"));
            patternCombo.setOriginalValue(hms.Messages.getString("SFC_Pattern_None"));
          }
        }
        else
        {
            String patternName = flowMethod.getPatternName();
            SwingUtilities.invokeLater(new SfcPatternSelectUpdater(this, patternName));
        }
    }

    /**
     * Posts SfcPatternListRefresher, which rebuilds the list on the event thread and keeps the
     * selection where it can.
     */
    final void refreshPatternsLater()
    {
      SwingUtilities.invokeLater(new SfcPatternListRefresher(this));
    }

    /**
     * The flow text is built here, "" when unspecified, and handed to an SfcLabelUpdater on the
     * event thread.
     */
    final void refreshConstantFlowLater()
    {
      String flowText = "";
      if (flowMethod.getFlowParam().isSpecified())
        flowText = flowMethod.getFlowParam().toString();
      SwingUtilities.invokeLater(new SfcLabelUpdater(this, flowText));
    }

    /**
     * Respond to a name change in the Element.
     *
     * @param name Name
     */
    @Override
    public void applyValue(String name)
    {
      // The name is passed to the event thread inside an SfcConstantFlowTextUpdater.
      SwingUtilities.invokeLater(new SfcConstantFlowTextUpdater(this, name));
    }

    /**
     * Refresh content of the EditorPanel controls.
     */
    @Override
    public void reload()
    {
        // Both steps are deferred, so the controls change after reload returns.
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
        // The model listener is released before flowMethod is written and a new one is made
        // afterwards, so no model listener is attached during these writes.
        if (modelListener != null)
        {
            modelListener.release();
            modelListener = null;
        }

        boolean success = true;
        // A nonzero result from setFlowParam makes apply return false; the pattern name is still
        // written.
        int result = flowMethod.setFlowParam(valueField.getText());
        String selectedName = (String)patternCombo.getSelectedItem();
        // Choosing None stores an empty pattern name, which loadPattern maps back to None.
        if (selectedName.compareTo(hms.Messages.getString("SFC_Pattern_None")) == 0)
        {
          flowMethod.setPatternName("");
        }
        else
        {
          flowMethod.setPatternName(selectedName);
        }

        // Reattached whatever setFlowParam returned.
        modelListener = new SfcModelListener(this, this, flowMethod);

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
          // Maps each pattern name to its label, sorted by DataUtil's comparator; the loop starts
          // at index 1 to skip the None entry.
          TreeMap<String, String> patternLabels = new TreeMap<String, String>(DataUtil.getComparator());
          for (int index = 1; index < patternCombo.getModel().getSize(); index++)
          {
            PairedData pattern = DataStore.getAElement(patternCombo.getModel().getElementAt(index), PairedDataType.PERCENT_PATTERN);
            patternLabels.put(pattern.getPatternName(), pattern.getLabel());
          }

          PairedDataChooser chooser = null;

          // Find the window that owns the chooser dialog.
          Component ancestor = this.getParent().getParent().getParent().getParent();
          // The dialog owner is the application frame when an ExplorerPanel sits four parents up;
          // when another JPanel is there, the component three parents above it is cast to Frame.
          if (ancestor instanceof hms.gui.explorer.ExplorerPanel)
          {
            chooser = new PairedDataChooser(Hms.hmsFrame(), hms.gui.ChooserDialog.CHOOSER_MODE, patternCombo, patternLabels, PairedDataType.PERCENT_PATTERN);
          }
          else if (ancestor instanceof JPanel)
          {
            // Throws ClassCastException if that component is not a Frame.
            Frame frame = (Frame)ancestor.getParent().getParent().getParent();
            chooser = new PairedDataChooser(frame, hms.gui.ChooserDialog.CHOOSER_MODE, patternCombo, patternLabels, PairedDataType.PERCENT_PATTERN);
          }

          // No dialog opens when the ancestor is neither kind.
          if (chooser != null)
            chooser.show();
        }
    }
}
