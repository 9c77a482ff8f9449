/*
 * Presents and edits the sediment settings held in a basin region's deposition context: initial
 * gradation curve, erosion and deposition limits, temperature method with an average value or a
 * gage, bed width, bed depth and active factor. The constructor takes the context from
 * basinRegion, attaches four watchers and then builds the widgets. Model values reach the widgets
 * through the update and refresh methods. Each of them either works directly on the event thread
 * or reads the model now and hands the value to a task run later through invokeLater. apply()
 * writes widget values back into the same context. needsSave() reports whether any editable widget
 * differs from its recorded original value.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataChooserDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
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
 * Listens to its own deposition-limit and temperature-method combo boxes and to the two chooser
 * buttons, and tells them apart by action command string. The first 15 components, five rows of
 * three, are fixed; updateLayout rebuilds every row after them.
 */
public class BasinParametersPanel extends BasinRegionPanelBase implements ActionListener
{
  /**
   * Deposition context read by every update and refresh method and written by apply. dispose sets
   * it to null, so those methods are only usable before disposal.
   */
  private DepositionContext basin3;
  private JLabel			infoLabel;
  /**
   * Created in buildLabels. The isModified state of these combo boxes and value fields is all that
   * needsSave looks at.
   */
  ComboBox<String>			erosionLimitBox;
  ComboBox<String>			depositionLimitBox;
  /**
   * The temperature labels and widgets are kept as fields because updateLayout removes them and
   * adds them back each time the variable rows are rebuilt.
   */
  FormLabel					temperatureMethodLabel;
  ComboBox<String>			temperatureMethodBox;
  FormLabel					temperatureAverageLabel;
  ValueField				temperatureAverageField;
  FormLabel					temperatureGageLabel;
  ComboBox<String>			temperatureGageBox;
  JButton					temperatureGageButton;
  FormLabel					bedWidthLabel;
  ValueField				bedWidthField;
  FormLabel					bedDepthLabel;
  ValueField				bedDepthField;
  FormLabel					activeFactorLabel;
  ValueField				activeFactorField;
  ComboBox<String>			gradeCurveBox;
  JButton					gradeCurveButton;
  
    /**
     * The first two watchers observe basin3 and its gradation curve, and apply replaces them. The
     * last two observe the project-wide gage data and the paired data container, and stay until
     * dispose.
     */
    private ParamsSedimentListener basinWatcher;
    private SedimentWatcher sedimentWatcher;
    private ParamsTableWatcher tableWatcher;
    private InitGradeWatcher initGradeWatcher;
    
    
    /**
     * Creates the panel for the given basin.
     */
    public BasinParametersPanel(BasinModel basin, BasinModel2 model)
    {
        super(basin, model);

        // basin3 must be set before the watchers and buildLabels, because both read it.
        basin3 = basinRegion.getDepositionContext();

        basinWatcher = new ParamsSedimentListener(this, this, basin3);
        initGradeWatcher = new InitGradeWatcher(this, this, basin3.getGradationCurve());
        sedimentWatcher = new SedimentWatcher(this, this, ProjectDataRegistry.getGageData());
        tableWatcher = new ParamsTableWatcher(this, this, ProjectDataRegistry.getPairedDataContainer());

        buildLabels();
    }

    
    @Override
    public boolean needsSave(NodeType nodeType)
    {
        // Only the BASIN node type can report unsaved changes; any other type returns false even
        // when widgets were edited.
        if (nodeType.equals(NodeType.BASIN))
        {
          // All nine editable widgets are checked. The chooser buttons are not checked, because
          // they change only combo box selections, which are covered here.
          if (activeFactorField.isModified() || temperatureAverageField.isModified() || bedDepthField.isModified() ||
              bedWidthField.isModified() || depositionLimitBox.isModified() || erosionLimitBox.isModified() ||
              gradeCurveBox.isModified() || temperatureGageBox.isModified() || temperatureMethodBox.isModified())
          {
            return true;
          }
          else
          {
            return false;
          }
        }
        else
        {
          return false;
        }
      }
  
    /**
    * Informs actor that the detail view of the object is no longer needed; watchers can be removed
    */
   @Override
   public void dispose()
   {
    super.dispose();

    // Each watcher is stopped and then set to null, so a second dispose call skips the ones
    // already released.
    if (basinWatcher != null)
    {
      basinWatcher.stopWatching();
      basinWatcher = null;
    }
    if (initGradeWatcher != null)
    {
      initGradeWatcher.stopWatching();
      initGradeWatcher = null;
    }
    if (sedimentWatcher != null)
    {
      sedimentWatcher.stopWatching();
      sedimentWatcher = null;
    }
    if (tableWatcher != null)
    {
      tableWatcher.stopWatching();
      tableWatcher = null;
    }

    basin3 = null;

    // updateLayout checks this flag, so a layout task queued before disposal does nothing when it
    // finally runs.
    disposed = true;
   }
   
   /**
	 * Construct and layout the panel's UI.
	 */
	@Override
	public void buildLabels()
	{
		super.buildLabels();

		final String		DEFAULT_TEXT_STRING = "";
		Font				boldFont;
		Font				baseFont;
		String				font;
		int					fontSize;
		JLabel				elementNameLabel;

		// Base the bold font on the panel's font
		baseFont = getFont();
		// The bold font reuses the panel font's name and size and changes only its style.
		font = baseFont.getName();
		fontSize = baseFont.getSize();
		boldFont = new Font(font, Font.BOLD, fontSize);

		// Create labels
		elementNameLabel = new JLabel(Messages.getString("Element_Name_L"));
		elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		elementNameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
		elementNameLabel.setFont(boldFont);
		// Shows the region name as it is when the panel is built; nothing here updates it later.
		infoLabel = new JLabel(basinRegion.getName());
		infoLabel.setHorizontalAlignment(SwingConstants.LEADING);
		infoLabel.setFont(boldFont);

		FormLabel initGradeLabel = new FormLabel(Messages.getString("HUE_InitGradeCurve_L"), true);
		initGradeLabel.setToolTipText(Messages.getString("HUE_InitGradeCurve_TT"));
		gradeCurveBox = new ComboBox<String>(DataFormats.TEXT.getFormat());
		gradeCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		int compSize;
		// The chooser button takes the combo box height for its maximum, minimum and preferred
		// sizes, so it stays square and the same height as the box beside it in the row.
		compSize = (int) gradeCurveBox.getMaximumSize().getHeight();
		gradeCurveButton.setMaximumSize(new Dimension(compSize, compSize));
		compSize = (int) gradeCurveBox.getMinimumSize().getHeight();
		gradeCurveButton.setMinimumSize(new Dimension(compSize, compSize));
		compSize = (int) gradeCurveBox.getPreferredSize().getHeight();
		gradeCurveButton.setPreferredSize(new Dimension(compSize, compSize));
		compSize = (int) gradeCurveBox.getSize().getHeight();
		gradeCurveButton.setSize(compSize, compSize);
		gradeCurveButton.setToolTipText(Messages.getString("HUE_InitGradeCurve_Button_TT"));
		// Choices are filled before updateGradeCurve so the saved curve name can be found among
		// them. When nothing ends up selected, updateGradeCurve falls back to the None entry.
		fillGradeCurveChoices();
		updateGradeCurve(true);
		// This command string, and the ones set below, are matched in actionPerformed.
		gradeCurveButton.setActionCommand("init_grade_curve_browse");
		gradeCurveButton.addActionListener(this);
		FormLabel erosionLimitLabel = new FormLabel(Messages.getString("HUE_ErosionLimit_L"), false);
		erosionLimitLabel.setToolTipText(Messages.getString("HUE_ErosionLimit_TT"));
		erosionLimitBox = new ComboBox<String>(DataFormats.TEXT.getFormat());
		{
			Vector<String> items = new Vector<String>();
			items.add(Messages.getString("HUE_ErosionLimit_LDRatio"));
			// Sorting happens before None is inserted at index 0, so None stays first whatever the
			// localized texts are. The chooser code in actionPerformed relies on that when it
			// starts its loops at index 1.
			Collections.sort(items, DataUtil.nameComparator());
			items.add(0, Messages.getString("HUE_ErosionLimit_None"));
			erosionLimitBox.setModel(new DefaultComboBoxModel<String>(items));
		}
		// Selects the model's erosion limit and records it as the original value. This box gets no
		// listener, because its value does not change the layout.
		updateErosionLimit(true);
		FormLabel depositionLimitLabel = new FormLabel(Messages.getString("HUE_DepositionLimit_L"), false);
		depositionLimitLabel.setToolTipText(Messages.getString("HUE_DepositionLimit_TT"));
		depositionLimitBox = new ComboBox<String>(DataFormats.TEXT.getFormat());
		{
			Vector<String> items = new Vector<String>();
			items.add(Messages.getString("HUE_DepositionLimit_EffDepth"));
			Collections.sort(items, DataUtil.nameComparator());
			items.add(0, Messages.getString("HUE_DepositionLimit_None"));
			depositionLimitBox.setModel(new DefaultComboBoxModel<String>(items));
		}
		updateDepositionLimit(true);
		// The listener is attached only after the initial selection is made, so that selection
		// cannot trigger updateLayout while the temperature and bed widgets are still null.
		depositionLimitBox.setActionCommand("deposition_limit");
		depositionLimitBox.addActionListener(this);
		temperatureMethodLabel = new FormLabel(Messages.getString("HUE_TempMethod_L"), false);
		temperatureMethodLabel.setToolTipText(Messages.getString("HUE_TempMethod_TT"));
		temperatureMethodBox = new ComboBox<String>(DataFormats.TEXT.getFormat());
		{
			Vector<String> items = new Vector<String>();
			items.add(Messages.getString("HUE_TempMethod_Average"));
			items.add(Messages.getString("HUE_TempMethod_Gage"));
			// The two method entries are sorted with no None entry, so their order follows the
			// localized texts. updateLayout and apply compare the texts, not the positions.
			Collections.sort(items, DataUtil.nameComparator());
			temperatureMethodBox.setModel(new DefaultComboBoxModel<String>(items));
		}
		// Sets the method from isTemperatureFromGage before the listener is attached, for the same
		// reason as the deposition box.
		updateTemperatureMethod(true);
		temperatureMethodBox.setActionCommand("temperature_method");
		temperatureMethodBox.addActionListener(this);
		temperatureGageLabel = new FormLabel(Messages.getString("HUE_TempGage_L"), false);
		temperatureGageLabel.setToolTipText(Messages.getString("HUE_TempGage_TT"));
		temperatureGageBox = new ComboBox<String>(DataFormats.TEXT.getFormat());
		// Filled before updateTemperatureGage so the saved gage name can be matched against the
		// list.
		fillTemperatureGageChoices();
		updateTemperatureGage(true);
		temperatureGageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
		compSize = (int) temperatureGageBox.getMaximumSize().getHeight();
		temperatureGageButton.setMaximumSize(new Dimension(compSize, compSize));
		compSize = (int) temperatureGageBox.getMinimumSize().getHeight();
		temperatureGageButton.setMinimumSize(new Dimension(compSize, compSize));
		compSize = (int) temperatureGageBox.getPreferredSize().getHeight();
		temperatureGageButton.setPreferredSize(new Dimension(compSize, compSize));
		compSize = (int) temperatureGageBox.getSize().getHeight();
		temperatureGageButton.setSize(compSize, compSize);
		temperatureGageButton.setToolTipText(Messages.getString("HUE_TempGage_Chooser_TT"));
		temperatureGageButton.setActionCommand("temperature_gage");
		temperatureGageButton.addActionListener(this);
		String labelName = Messages.getString("HUE_TempAvg_L");
		// Units are appended in parentheses; for example, a label "T" with units "u" becomes "T
		// (u)".
		labelName += " (" + basin3.getTemperatureAverage().getUnits() + ")";
		temperatureAverageLabel = new FormLabel(labelName, true);
		temperatureAverageLabel.setToolTipText(Messages.getString("HUE_TempAvg_TT"));
		// A context value with no value shows an empty field rather than a default number.
		if (basin3.getTemperatureAverage().hasValue())
		{
			temperatureAverageField = new ValueField(basin3.getTemperatureAverage().toString(), DataFormats.NUMERIC.getFormat());
		}
		else
		{
			temperatureAverageField = new ValueField(DEFAULT_TEXT_STRING, DataFormats.NUMERIC.getFormat());
		}

		labelName = Messages.getString("HUE_BedWidth_L");
		labelName += " (" + basin3.getBedWidth().getUnits() + ")";
		bedWidthLabel = new FormLabel(labelName, true);
		bedWidthLabel.setToolTipText(Messages.getString("HUE_BedWidth_TT"));
		if (basin3.getBedWidth().hasValue())
		{
			bedWidthField = new ValueField(basin3.getBedWidth().toString(), DataFormats.NUMERIC.getFormat());
		}
		else
		{
			bedWidthField = new ValueField(DEFAULT_TEXT_STRING, DataFormats.NUMERIC.getFormat());
		}

		labelName = Messages.getString("HUE_BedDepth_L");
		labelName += " (" + basin3.getBedDepth().getUnits() + ")";
		bedDepthLabel = new FormLabel(labelName, true);
		bedDepthLabel.setToolTipText(Messages.getString("HUE_BedDepth_TT"));
		if (basin3.getBedDepth().hasValue())
		{
			bedDepthField = new ValueField(basin3.getBedDepth().toString(), DataFormats.NUMERIC.getFormat());
		}
		else
		{
			bedDepthField = new ValueField(DEFAULT_TEXT_STRING, DataFormats.NUMERIC.getFormat());
		}

		activeFactorLabel = new FormLabel(Messages.getString("HUE_ActiveFactor_L"), true);
		activeFactorLabel.setToolTipText(Messages.getString("HUE_ActiveFactor_TT"));
		if (basin3.getActiveFactor().hasValue())
		{
			activeFactorField = new ValueField(basin3.getActiveFactor().toString(), DataFormats.NUMERIC.getFormat());
		}
		else
		{
			activeFactorField = new ValueField(DEFAULT_TEXT_STRING, DataFormats.NUMERIC.getFormat());
		}

		// Ten rows by three columns: five fixed rows plus at most five variable ones, namely the
		// temperature method row, the average-or-gage row, bed width, bed depth and active factor.
		// Column 0 holds labels, column 1 holds inputs and gets all extra width through weight
		// 1.0, and column 2 holds a chooser button or an invisible filler.
		TableLayout manager = new TableLayout(10, 3);
		manager.setColumnFraction(0, 0.75);
		manager.setColumnFraction(1, 0.5);
		manager.setColumnFraction(2, 1.0);
		manager.setColumnAlignment(0, TableLayout.ALIGN_LEFT);
		manager.setColumnAlignment(1, TableLayout.ALIGN_FILL);
		manager.setColumnAlignment(2, TableLayout.ALIGN_CENTER);
		manager.setRowSizing(0, TableLayout.PREFERRED);
		manager.setRowSizing(1, TableLayout.PREFERRED);
		manager.setRowSizing(2, TableLayout.PREFERRED);
		manager.setRowSizing(3, TableLayout.PREFERRED);
		manager.setRowSizing(4, TableLayout.PREFERRED);
		manager.setRowSizing(5, TableLayout.PREFERRED);
		manager.setRowSizing(6, TableLayout.PREFERRED);
		manager.setRowSizing(7, TableLayout.PREFERRED);
		manager.setRowSizing(8, TableLayout.PREFERRED);
		manager.setRowSizing(9, TableLayout.PREFERRED);
		manager.setMargins(12, 4, 4, 4);
		manager.setHorizontalGap(2);
		manager.setVerticalGap(4);
		manager.setCellAnchor(0, 0, TableLayout.WEST);
		manager.setCellAnchor(1, 0, TableLayout.WEST);
		manager.setCellAnchor(2, 0, TableLayout.WEST);
		manager.setCellAnchor(3, 0, TableLayout.WEST);
		manager.setCellAnchor(4, 0, TableLayout.WEST);
		manager.setCellAnchor(5, 0, TableLayout.WEST);
		manager.setCellAnchor(6, 0, TableLayout.WEST);
		manager.setCellAnchor(7, 0, TableLayout.WEST);
		manager.setCellAnchor(8, 0, TableLayout.WEST);
		manager.setCellAnchor(9, 0, TableLayout.WEST);
		manager.setCellFill(0, 0, TableLayout.WEST);
		manager.setColumnWeight(0, 0.0);
		manager.setColumnWeight(1, 1.0);
		manager.setColumnWeight(2, 0.0);
		setLayout(manager);

		// Components are added row by row, three per row. The hidden filler buttons fill column 2
		// wherever there is no chooser, which keeps every row at exactly three components and the
		// fixed part at 15.
		add(titleLabel);
		add(nameLabel);
		JButton filler = new JButton();
		filler.setVisible(false);
		add(filler);
		add(elementNameLabel);
		add(infoLabel);
		filler = new JButton();
		filler.setVisible(false);
		add(filler);
		add(initGradeLabel);
		add(gradeCurveBox);
		add(gradeCurveButton);
		add(erosionLimitLabel);
		add(erosionLimitBox);
		filler = new JButton();
		filler.setVisible(false);
		add(filler);
		add(depositionLimitLabel);
		add(depositionLimitBox);
		filler = new JButton();
		filler.setVisible(false);
		add(filler);
		// Appends the variable rows and sets the enabled states, now that every widget exists.
		updateLayout(true);
		enableControls(true);
	}

	/**
     * Rebuilds the rows below the fixed ones, showing the temperature widgets
     * only when the effective depth deposition limit is selected.
     */
    final void updateLayout(boolean fromAwtThread)
    {
        // Off the event thread, nothing is changed here; the rebuild is handed to a
        // ParametersLayoutTask through invokeLater.
        if (fromAwtThread)
        {
        	if (disposed)
			{
				return;
			}

			// Drop everything after the first 15 fixed components
			int numComps = getComponentCount();
			// Removing index 15 again and again works because each removal shifts the later
			// components down. For example, with 30 components the loop runs for i from 30 down to
			// 16, which is 15 removals, leaving the 15 fixed components.
			if (numComps > 15)
			{
				for (int i = numComps; i > 15; --i)
				{
					remove(15);
				}
			}
            // Rows depend on matching the selected text exactly against the localized message, not
            // on the model value. For example, effective depth plus the average method gives 15 +
            // 3 + 3 + 9 = 30 components in 10 rows, while None gives 24 components in 8 rows.
            if (((String) depositionLimitBox.getSelectedItem()).compareTo(Messages.getString("HUE_DepositionLimit_EffDepth")) == 0)
            {
                // Show the correct temperature widgets
                add(temperatureMethodLabel);
                add(temperatureMethodBox);
                JButton filler = new JButton();
                filler.setVisible(false);
                add(filler);
                String tempMethod = (String) temperatureMethodBox.getSelectedItem();
                // If the method box matches neither text, no second temperature row is added and
                // the bed rows follow directly.
                if (tempMethod.compareTo(Messages.getString("HUE_TempMethod_Average"))==0)
				{
					add(temperatureAverageLabel);
					add(temperatureAverageField);
					filler = new JButton();
					filler.setVisible(false);
					add(filler);
				}
				else if (tempMethod.compareTo(Messages.getString("HUE_TempMethod_Gage"))==0)
				{
					add(temperatureGageLabel);
					add(temperatureGageBox);
					add(temperatureGageButton);
				}
			}

            // Show the rest of the elements which are always shown
            add(bedWidthLabel);
            add(bedWidthField);
            JButton filler = new JButton();
            filler.setVisible(false);
            add(filler);

            add(bedDepthLabel);
            add(bedDepthField);

            filler = new JButton();
            filler.setVisible(false);
            add(filler);

            add(activeFactorLabel);
            add(activeFactorField);

            filler = new JButton();
            filler.setVisible(false);
            add(filler);
            // Invalidating and then validating forces TableLayout to place the changed set of
            // components; repaint then shows the result.
            invalidate();
            validate();
            repaint();
        }
        else
        {
            SwingUtilities.invokeLater(new ParametersLayoutTask(this));
        }
    }

	final void scheduleRepaint()
	{
		// Always goes through invokeLater, even when already on the event thread.
		SwingUtilities.invokeLater(new RepaintTask(this));
	}

    void fillTemperatureGageChoices()
    {
        // Skipped when called before buildLabels has created the box.
        if (temperatureGageBox != null)
		{
            Iterator iter;
            // Only entries of type TEMPERATURE_GAGE are listed. Names are sorted first and None is
            // put at index 0. A DefaultComboBoxModel built from a Vector selects its first item,
            // so after a refill None is selected until updateTemperatureGage runs.
            iter = ProjectDataRegistry.getGageData().getEntries(GageType.TEMPERATURE_GAGE).iterator();
            Vector<String> items = new Vector<String>();
            while (iter.hasNext())
            {
                items.add(((DataEntry) iter.next()).getName());
            }
            Collections.sort(items, DataUtil.nameComparator());
            items.add(0, Messages.getString("HUE_TempGage_None"));
            temperatureGageBox.setModel(new DefaultComboBoxModel<String>(items));
        }
    }
    
    /**
     * Null and empty gage names both map to the None entry. The selection and the original value
     * are set together, so needsSave does not count the refresh as an edit.
     */
    final void updateTemperatureGage(boolean fromAwtThread)
    {
        if (fromAwtThread)
        {
            final String gname = basin3.getTemperatureGage();
            if (gname != null && gname.length() > 0)
            {
                temperatureGageBox.setSelectedItem(gname);
                temperatureGageBox.setOriginalValue(gname);
                    // If the saved gage name leaves nothing selected, the widget falls back to
                    // None.
                    if (temperatureGageBox.getSelectedItem() == null)
                    {
                        temperatureGageBox.setSelectedItem(Messages.getString("HUE_TempGage_None"));
                        temperatureGageBox.setOriginalValue(Messages.getString("HUE_TempGage_None"));
                    }
            }
            else
            {
                temperatureGageBox.setSelectedItem(Messages.getString("HUE_TempGage_None"));
                temperatureGageBox.setOriginalValue(Messages.getString("HUE_TempGage_None"));
            }
        }
        else
        {
            // The gage name is read from the model on the calling thread, and only the widget
            // change is deferred to TemperatureGageUpdater.
            final String gname = basin3.getTemperatureGage();
            SwingUtilities.invokeLater(new TemperatureGageUpdater(this, gname));
        }
    }
    
    public void enableControls(final boolean fromAwtThread)
    {
        // Read before the branch so the deferred path can pass the same permission to
        // ControlEnabler.
        boolean canEdit = basin.savePermitted();

        if (fromAwtThread)
        {
            if (canEdit)
            {
            	// A size above 1 means at least one real curve besides None. With only None, for
            	// example when the project has no diameter-percent tables, both the box and its
            	// chooser button stay disabled.
            	if (gradeCurveBox.getModel().getSize() > 1)
				{
					gradeCurveBox.setEnabled(true);
					gradeCurveButton.setEnabled(true);
				}
				else
				{
					gradeCurveBox.setEnabled(false);
					gradeCurveButton.setEnabled(false);
				}
                erosionLimitBox.setEnabled(true);
                depositionLimitBox.setEnabled(true);
                // The method box has no None entry, so it is enabled whenever editing is
                // permitted.
                temperatureMethodBox.setEnabled(true);
                if (temperatureGageBox.getModel().getSize() > 1)
				{
					temperatureGageBox.setEnabled(true);
					temperatureGageButton.setEnabled(true);
				}
				else
				{
					temperatureGageBox.setEnabled(false);
					temperatureGageButton.setEnabled(false);
                }
                temperatureAverageField.setEnabled(true);
                bedWidthField.setEnabled(true);
                bedDepthField.setEnabled(true);
                activeFactorField.setEnabled(true);
            }
            else
            {
            	gradeCurveBox.setEnabled(false);
                gradeCurveButton.setEnabled(false);
                erosionLimitBox.setEnabled(false);
                depositionLimitBox.setEnabled(false);
                temperatureMethodBox.setEnabled(false);
                temperatureGageBox.setEnabled(false);
                temperatureGageButton.setEnabled(false);
                temperatureAverageField.setEnabled(false);
                bedWidthField.setEnabled(false);
                bedDepthField.setEnabled(false);
                activeFactorField.setEnabled(false);
            }
        }
        else
        {
            SwingUtilities.invokeLater(new ControlEnabler(this, canEdit));
        }
    }
   
    /**
     * Refresh the UI to display the specified temperature method option.
     *
     * @param	fromAwtThread	Should be true if invoked from within EventThread, false otherwise to call later in EventThread
     */
    final void updateTemperatureMethod(boolean fromAwtThread)
    {
		if (fromAwtThread)
		{
			// The model's boolean maps to the two method entries; false always shows Average.
			if (basin3.isTemperatureFromGage())
			{
				temperatureMethodBox.setSelectedItem(Messages.getString("HUE_TempMethod_Gage"));
				temperatureMethodBox.setOriginalValue(Messages.getString("HUE_TempMethod_Gage"));
			}
			else
			{
				temperatureMethodBox.setSelectedItem(Messages.getString("HUE_TempMethod_Average"));
				temperatureMethodBox.setOriginalValue(Messages.getString("HUE_TempMethod_Average"));
			}
		}
		else
		{
			final boolean state = basin3.isTemperatureFromGage();
			SwingUtilities.invokeLater(new TemperatureMethodUpdater(this, state));
		}
    }
    
    final void updateErosionLimit(boolean fromAwtThread)
    {
        if (fromAwtThread)
        {
            // Only CHARACTERISTIC_LENGTH and NONE are mapped; any other value leaves the selection
            // and the original value unchanged.
            final ErosionLimit limit = basin3.getErosionLimit().getValue();
            if (limit.equals(ErosionLimit.CHARACTERISTIC_LENGTH))
            {
                erosionLimitBox.setSelectedItem(Messages.getString("HUE_ErosionLimit_LDRatio"));
                erosionLimitBox.setOriginalValue(Messages.getString("HUE_ErosionLimit_LDRatio"));
            }
            else if (limit.equals(ErosionLimit.NONE))
            {
                erosionLimitBox.setSelectedItem(Messages.getString("HUE_ErosionLimit_None"));
                erosionLimitBox.setOriginalValue(Messages.getString("HUE_ErosionLimit_None"));
            }
        }
        else
        {
            final ErosionLimit limit = basin3.getErosionLimit().getValue();
            SwingUtilities.invokeLater(new ParamsErosionLimitUpdater(this, limit));
        }
    }
    
    final void updateDepositionLimit(boolean fromAwtThread)
    {
        if (fromAwtThread)
        {
            final DepositionLimit limit = basin3.getDepositionLimit().getValue();
            // FALL_VELOCITY maps to the effective-depth entry, which is the one that makes
            // updateLayout show the temperature rows.
            if (limit.equals(DepositionLimit.FALL_VELOCITY))
            {
                depositionLimitBox.setSelectedItem(Messages.getString("HUE_DepositionLimit_EffDepth"));
                depositionLimitBox.setOriginalValue(Messages.getString("HUE_DepositionLimit_EffDepth"));
            }
            else if (limit.equals(DepositionLimit.NONE))
            {
                depositionLimitBox.setSelectedItem(Messages.getString("HUE_DepositionLimit_None"));
                depositionLimitBox.setOriginalValue(Messages.getString("HUE_DepositionLimit_None"));
            }
        }
        else
        {
            final DepositionLimit limit = basin3.getDepositionLimit().getValue();
            SwingUtilities.invokeLater(new ParamsDepositionLimitUpdater(this, limit));
        }
    }

/**
     * Refresh the temperature average text field.
     */
    final void refreshTemperatureAverageText()
    {
        final String temperatureText;
        // The text is read from the model on the calling thread, and the field update is always
        // deferred, whatever thread calls this. A missing value becomes an empty string, the same
        // as in buildLabels.
        if (basin3.getTemperatureAverage().hasValue())
            temperatureText = basin3.getTemperatureAverage().toString();
        else
            temperatureText = "";
        {
            SwingUtilities.invokeLater(new TemperatureAverageUpdater(this, temperatureText));
        }
    }

 final void refreshBedWidthText()
    {
        final String bedWidthText;
        // Same pattern as the temperature average: read now, then apply on the event thread
        // through BedWidthUpdater.
        if (basin3.getBedWidth().hasValue())
            bedWidthText = basin3.getBedWidth().toString();
        else
            bedWidthText = "";
        {
            SwingUtilities.invokeLater(new BedWidthUpdater(this, bedWidthText));
        }
    }

    final void refreshBedDepthText()
    {
        final String bedDepthText;
        // Same pattern, applied through BedDepthUpdater.
        if (basin3.getBedDepth().hasValue())
            bedDepthText = basin3.getBedDepth().toString();
        else
            bedDepthText = "";
        {
            SwingUtilities.invokeLater(new BedDepthUpdater(this, bedDepthText));
        }
    }

    final void refreshActiveFactorText()
    {
        final String active;
        // Same pattern, applied through ActiveFactorUpdater.
        if (basin3.getActiveFactor().hasValue())
            active = basin3.getActiveFactor().toString();
        else
            active = "";
        {
            SwingUtilities.invokeLater(new ActiveFactorUpdater(this, active));
        }
    }

    protected void fillGradeCurveChoices()
    {
        try
        {
            // Lists every paired-data element of the diameter-percent table type, takes each
            // element's name, sorts the names and puts None first.
            List elementNames = ProjectDataRegistry.getPairedDataContainer().getElements(PairedDataType.DIAMETER_PERCENT_TABLE);
            // load elements into combo box
            Vector items = new Vector(elementNames.size());
            for (int i = 0; i < elementNames.size(); i++)
            {
                final DataObserver element = (DataObserver) elementNames.get(i);
                items.add(element.getName());
            }
            Collections.sort(items, DataUtil.nameComparator());
            items.add(0, Messages.getString("HUE_InitGradeCurve_None"));
            gradeCurveBox.setModel(new DefaultComboBoxModel(items));
            // Re-evaluates the enabled states, because the number of choices decides whether the
            // curve box and its button can be used.
            enableControls(true);
        }
        catch (NullPointerException npe)
        {
            // Data not available yet; the choices are left as they are
        }
    }
   
    protected void scheduleDialog()
    {
        // Always queued through invokeLater.
        SwingUtilities.invokeLater(new DialogTask(this));
    }
    
    protected void updateGradeCurve(boolean fromAwtThread)
    {
        if (fromAwtThread)
        {
            // Follows the same rules as updateTemperatureGage: a null or empty curve name, or a
            // name that leaves nothing selected, shows None, and the original value is set
            // together with the selection.
            final String pname = basin3.getGradationCurve().getName();
            if (pname != null && pname.length() > 0)
            {
                gradeCurveBox.setSelectedItem(pname);
                gradeCurveBox.setOriginalValue(pname);
                    if (gradeCurveBox.getSelectedItem() == null)
                    {
                        gradeCurveBox.setSelectedItem(Messages.getString("HUE_InitGradeCurve_None"));
                        gradeCurveBox.setOriginalValue(Messages.getString("HUE_InitGradeCurve_None"));
                    }
            }
            else
            {
                gradeCurveBox.setSelectedItem(Messages.getString("HUE_InitGradeCurve_None"));
                gradeCurveBox.setOriginalValue(Messages.getString("HUE_InitGradeCurve_None"));
            }
        }
        else
        {
            final String pname = basin3.getGradationCurve().getName();
            SwingUtilities.invokeLater(new ParamsGradeCurveUpdater(this, pname));
        }
    }

    /**
     * Refresh the component.
     */
     @Override
    public void reload()
    {
        // Every step uses the deferred path, so reload can be called from any thread. The queued
        // tasks run on the event thread in the order they were queued. The choice lists and the
        // row layout are not rebuilt here.
        updateGradeCurve(false);
        updateErosionLimit(false);
        updateDepositionLimit(false);
        updateTemperatureMethod(false);
        updateTemperatureGage(false);
        refreshTemperatureAverageText();
        refreshBedWidthText();
        refreshBedDepthText();
        refreshActiveFactorText();
    }


    /**
     * Copies the values from the UI into the sediment properties.
     *
     * @return true if all values were accepted, false otherwise
     */
    @Override
    public boolean apply()
    {
        // Remove watchers while the values are saved
        if (basinWatcher != null)
        {
            basinWatcher.stopWatching();
            basinWatcher = null;
        }
        if (initGradeWatcher != null)
        {
            initGradeWatcher.stopWatching();
            initGradeWatcher = null;
        }

        // Each setter returns a status, and only 0 counts as accepted.
        int bedDepthResult;
        int bedWidthResult;
        int activeResult;
        // Starts at 0 because the average is parsed only when the Average method is chosen; with
        // the Gage method it cannot make apply fail.
        int averageResult = 0;

        // Grade Curve
        String gradeCurveKey = (String)gradeCurveBox.getSelectedItem();
        // None is stored as an empty name, the form that updateGradeCurve reads back as None.
        if (gradeCurveKey.compareTo(Messages.getString("HUE_InitGradeCurve_None")) == 0)
            basin3.getGradationCurve().setName("");
        else
            basin3.getGradationCurve().setName(gradeCurveKey);

        // Erosion Limit
        String erosionKey = (String)erosionLimitBox.getSelectedItem();
        // A text matching neither entry leaves the model's erosion limit unchanged; the same holds
        // for the deposition limit below.
        if (erosionKey.compareTo(Messages.getString("HUE_ErosionLimit_None")) == 0)
            basin3.setErosionLimit(ErosionLimit.NONE);
        else if (erosionKey.compareTo(Messages.getString("HUE_ErosionLimit_LDRatio")) == 0)
            basin3.setErosionLimit(ErosionLimit.CHARACTERISTIC_LENGTH);

        // Deposition Limit
        String depositionKey = (String)depositionLimitBox.getSelectedItem();
        if (depositionKey.compareTo(Messages.getString("HUE_DepositionLimit_None")) == 0)
            basin3.setDepositionLimit(DepositionLimit.NONE);
        else if (depositionKey.compareTo(Messages.getString("HUE_DepositionLimit_EffDepth")) == 0)
            basin3.setDepositionLimit(DepositionLimit.FALL_VELOCITY);

        // Activity Factor, Bed Width and Bed Depth
        bedDepthResult = basin3.setBedDepth(bedDepthField.getText());
        bedWidthResult = basin3.setBedWidth(bedWidthField.getText());
        activeResult = basin3.setActiveFactor(activeFactorField.getText());

        // Temperature methods
        String temperatureKey = (String)temperatureMethodBox.getSelectedItem();
        // Only the chosen method's input is written. The unused one, the average text or the gage
        // name, keeps its earlier value in the model.
        if (temperatureKey.compareTo(Messages.getString("HUE_TempMethod_Average")) == 0)
        {
            basin3.setTemperatureFromGage(false);
            averageResult = basin3.setTemperatureAverage(temperatureAverageField.getText());
        }
        else if (temperatureKey.compareTo(Messages.getString("HUE_TempMethod_Gage")) == 0)
        {
            basin3.setTemperatureFromGage(true);
            String gageStr = (String) temperatureGageBox.getSelectedItem();

            // None is stored as an empty gage name, which updateTemperatureGage reads back as
            // None.
            if  (gageStr.compareTo(Messages.getString("HUE_TempGage_None")) == 0)
                basin3.setTemperatureGage("");
            else
                basin3.setTemperatureGage(gageStr);
        }

        // restore watchers so they are tracking this current data
        basinWatcher = new ParamsSedimentListener(this, this, basin3);
        initGradeWatcher = new InitGradeWatcher(this, this, basin3.getGradationCurve());
        // sedimentWatcher and tableWatcher are persistent

        if (bedDepthResult == 0 &&
            bedWidthResult == 0 &&
            activeResult   == 0 &&
            averageResult  == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Handles the combo box changes and the chooser buttons.
     *
     * @param event represents the event that is to be handled or processed
     */
      @Override
      public void actionPerformed(ActionEvent event)
      {
          // Both the deposition-limit and the temperature-method selections decide which rows are
          // shown, so either one triggers a full rebuild of the variable rows.
          if (event.getActionCommand().compareTo("deposition_limit") == 0)
          {
              updateLayout(true);
          }
          else if (event.getActionCommand().compareTo("temperature_method") == 0)
          {
              updateLayout(true);
          }
          else if (event.getActionCommand().compareTo("temperature_gage") == 0)
          {
              // Maps each real gage name, skipping None at index 0, to its B part, sorted with the
              // same name comparator used for the combo lists. Each name is looked up again in the
              // registry as a TEMPERATURE_GAGE entry.
              TreeMap elements = new TreeMap(DataUtil.nameComparator());
              for (int i = 1; i < temperatureGageBox.getModel().getSize(); i++)
              {
                  String name = temperatureGageBox.getModel().getElementAt(i);
                  DataEntry DataEntry = ProjectDataRegistry.getGageData().getEntry(name, GageType.TEMPERATURE_GAGE);
                  String key = DataEntry.getName();
                  elements.put(key, DataEntry.getBPart());
              }

              ChooserDialog dialog = null;
              // The dialog's owner is found by position in the component tree. If the fourth
              // ancestor is an ExplorerPanel, the application frame is used. If it is any other
              // JPanel, three more parents up are cast to Frame. Anything else means no dialog is
              // shown. The dialog receives temperatureGageBox itself along with the map.
              Component owner = getParent().getParent().getParent().getParent();
              if (owner instanceof ExplorerPanel)
                  dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.TEMPERATURE_GAGE, temperatureGageBox, elements);
              else if (owner instanceof JPanel)
              {
                  Frame frame = (Frame) owner.getParent().getParent().getParent();
                  dialog = new ChooserDialog(frame, ChooserDialog.TEMPERATURE_GAGE, temperatureGageBox, elements);
              }
                  
              if (dialog != null)
                  dialog.showDialog();
          }
          else if (event.getActionCommand().compareTo("init_grade_curve_browse") == 0)
          {
              // Maps each curve name, skipping None at index 0, to its description. Each name is
              // looked up as a diameter-percent table element.
              TreeMap elements = new TreeMap(DataUtil.nameComparator());
              for (int i = 1; i < gradeCurveBox.getModel().getSize(); i++)
              {
                  DataObserver element = ProjectDataRegistry.getTypedElement(
                          gradeCurveBox.getModel().getElementAt(i),
                          PairedDataType.DIAMETER_PERCENT_TABLE
                          );
                  String key = element.getName();
                  elements.put(key, element.getDescription());
              }

              PairedDataChooserDialog dialog = null;
              // Finds the owner with the same ancestor walk as the gage chooser, and passes
              // gradeCurveBox and the table type to the paired-data dialog.
              Component owner = getParent().getParent().getParent().getParent();
              if (owner instanceof ExplorerPanel)
                  dialog = new PairedDataChooserDialog(Hms.hmsFrame(), ChooserDialog.PAIRED_DATA, gradeCurveBox, elements, PairedDataType.DIAMETER_PERCENT_TABLE);
              else if (owner instanceof JPanel)
              {
                  Frame frame = (Frame) owner.getParent().getParent().getParent();
                  dialog = new PairedDataChooserDialog(frame, ChooserDialog.PAIRED_DATA, gradeCurveBox, elements, PairedDataType.DIAMETER_PERCENT_TABLE);
              }

              if (dialog != null)
                  dialog.showDialog();
          }
      }
}
