/*
 * Builds and runs a Swing form for editing one simulation run. The form covers the run's
 * description, output file path, output control mode, basin, meteorologic and control selections,
 * a spatial-results flag and a grid interval. The constructor attaches three sync listeners and
 * then builds the widgets, seeding each editable widget with an original value so that needsSave
 * can report edits. apply copies widget values back into the run; it drops the run-side listeners
 * while it writes and re-creates them afterwards. reload, the setters and the refresh methods
 * queue their widget updates on the Swing event thread, mostly through small task classes that are
 * handed this panel. dispose detaches the listeners and nulls the model references, and queued
 * work checks the disposed flag.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.DescriptionDialog;
import hms.gui.choice.GridIntervalCombo;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.results.outputcontrols.OutputControlsDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetProxy;
import hms.model.project.ElementType;
import hms.model.project.OutputControlMode;
import hms.model.project.Project2;
import hms.model.project.ProjectEntry;
import hms.model.project.RunProject;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Implements ActionListener so that all five side buttons share actionPerformed, which tells them
 * apart by the action command string each button is given in buildComponents.
 */
public class RunPanel extends BasePanel implements RunEditable, ActionListener {
	private static final Logger logger = Logger.getLogger(RunPanel.class.getName());

	/**
	 * Set to null by dispose, so code that runs after dispose must check disposed before using it.
	 */
	private Project project;
	/**
	 * These fields are package-private, so other classes in this package can reach them directly,
	 * unlike the private fields below.
	 */
	RunProject run;
	JLabel nameLabel;
	ValueField descriptionField;
	JButton descriptionButton;
	ComboBox<String> outputControlCombo;
	JButton customOutputButton;
	ComboBox<String> basinCombo;
	JButton basinButton;
	ComboBox<String> metCombo;
	JButton metButton;
	ComboBox<String> controlCombo;
	JButton controlButton;
	ValueField outputField;
	JButton outputButton;
	/**
	 * Holds the localized Yes/No choice; apply and the listeners decide the run's spatial flag by
	 * comparing its selected text to the Yes message.
	 */
	private ComboBox<String> spatialResultsCombo;
    private GridIntervalCombo gridIntervalCombo;
	/**
	 * apply releases and re-creates controlSync and runSync around its writes, but keeps
	 * projectSync for the panel's whole life; dispose releases all three.
	 */
	private ProjectRunListener controlSync;
	private ProjectSync projectSync;
	private RunSync runSync;

	/**
	 * The three sync objects are created before buildComponents and are given this panel as their
	 * callback target.
	 */
	public RunPanel(RunProject run, Project project) {
		super();

		this.project = project;
		this.run = run;
		controlSync = new ProjectRunListener(run, this);
		runSync = new RunSync(this, run, this);
		projectSync = new ProjectSync(this, this.project, this);

		buildComponents();
	}

   /**
    * @param nodeType hms.NodeType
    * is modified: true or false
    */
   @Override
   public boolean needsSave(NodeType nodeType) {
      // Only a RUN node is checked; any other node type reports no unsaved changes. The name label
      // is not included because it cannot be edited here.
      boolean isModified = false;
       
       // The result is true if any one of the eight editable widgets reports a change from the
       // original value it was last given.
       if (nodeType.equals(NodeType.RUN)) {
           isModified = basinCombo.isModified()
                   || metCombo.isModified()
                   || controlCombo.isModified()
                   || descriptionField.isModified()
                   || outputField.isModified()
                   || spatialResultsCombo.isModified()
                   || gridIntervalCombo.isModified()
                   || outputControlCombo.isModified();
       }
      
      return isModified;
   }

  /**
   * release
   */
	@Override
	public void dispose() {
		// Each listener is released only if it is still present and is then nulled, so calling
		// dispose twice, or after apply, does no double release.
		if (controlSync != null) {
			controlSync.detach();
			controlSync = null;
		}
		if (runSync != null) {
			runSync.release();
			runSync = null;
		}
		if (projectSync != null) {
			projectSync.release();
			projectSync = null;
		}
		project = null;
		run = null;
		// Queued tasks such as the one in loadBasin(false) test this flag and return early instead
		// of touching the nulled run and project.
		disposed = true;
	}

	/**
	 * build the run panel components
	 */
	public void buildComponents() {
		// Order matters here: spatialResultsCombo must exist before loadBasin(true) runs, because
		// loadBasin also sets the spatial combo's selection and enabled state.
		Font font = getFont();
		// The bold font keeps the panel font's family and size and changes only the style.
		Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

		JLabel runNameTitle = new JLabel(Messages.getString("Run_Name_L"));
		runNameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		runNameTitle.setFont(boldFont);
		runNameTitle.setToolTipText(Messages.getString("Run_Name_TT"));

		nameLabel = new JLabel(run.getName());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		nameLabel.setFont(boldFont);

		JLabel descTitle = new JLabel(Messages.getString("Run_Desc_L"));
		descTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		descTitle.setToolTipText(Messages.getString("Run_Desc_TT"));

		// A null or empty description gives an empty field.
		if (run.getDescription() != null && run.getDescription().length() > 0) {
			descriptionField = new ValueField(run.getDescription(), DataFormats.DESCRIPTION.getWidth());
		}
		else {
			descriptionField = new ValueField("", DataFormats.DESCRIPTION.getWidth());
		}

        descriptionButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
        // The button is made square by using the field's height for both sides. For example, a
        // preferred field height of 22 gives a 22 by 22 button, so the button lines up with its
        // row.
        int descMax = (int) descriptionField.getMaximumSize().getHeight();
        int descMin = (int) descriptionField.getMinimumSize().getHeight();
        int descPref = (int) descriptionField.getPreferredSize().getHeight();
        descriptionButton.setMaximumSize(new Dimension(descMax, descMax));
        descriptionButton.setMinimumSize(new Dimension(descMin, descMin));
        descriptionButton.setPreferredSize(new Dimension(descPref, descPref));
        // getSize returns the field's current bounds. A field that has not yet been laid out has
        // size 0 by 0, so this explicit size only matters if the field is already sized.
        int bs = (int) descriptionField.getSize().getHeight();
        descriptionButton.setSize(bs, bs);
        descriptionButton.setToolTipText(Messages.getString("Run_Desc_Button_TT"));
        descriptionButton.setActionCommand("description");	// used to find which button fired
        descriptionButton.addActionListener(this);

		JLabel outputTitle = new JLabel(Messages.getString("Run_Output_L"));
		outputTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		outputTitle.setToolTipText(Messages.getString("Run_Output_TT"));

		// A null or empty output path gives an empty field, just as for the description.
		if (run.getOutputFile() != null && run.getOutputFile().length() > 0) {
			outputField = new ValueField(run.getOutputFile(), DataFormats.FILE_PATH.getWidth());
		}
		else {
			outputField = new ValueField("", DataFormats.FILE_PATH.getWidth());
		}

		outputButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
		int oMin = (int) outputField.getMinimumSize().getHeight();
		int oMax = (int) outputField.getMaximumSize().getHeight();
		int oPref = (int) outputField.getPreferredSize().getHeight();
		outputButton.setMinimumSize(new Dimension(oMin, oMin));
		outputButton.setMaximumSize(new Dimension(oMax, oMax));
		outputButton.setPreferredSize(new Dimension(oPref, oPref));
		int bs2 = (int) outputField.getSize().getHeight();
		outputButton.setSize(bs2, bs2);
		outputButton.setToolTipText(Messages.getString("Run_Output_Button_TT"));
		outputButton.setActionCommand("DssFile");	// used to find which button fired
		outputButton.addActionListener(this);

		JLabel spatialTitle = new JLabel(Messages.getString("Run_SpatialResults_L"));
		spatialTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		spatialTitle.setToolTipText(Messages.getString("Run_SpatialResults_TT"));

		// Two choices, Yes at index 0 and No at index 1. Later code matches them by their message
		// text, not by index.
		String[] choices = new String[2];
		choices[0] = Messages.getString("Run_SpatialResults_Yes");
		choices[1] = Messages.getString("Run_SpatialResults_No");
		spatialResultsCombo = new ComboBox<>();
		spatialResultsCombo.setModel(new DefaultComboBoxModel<String>(choices));
		// Starts at No with a matching original value, so a run whose spatial flag is off does not
		// show as modified.
		spatialResultsCombo.setSelectedItem(Messages.getString("Run_SpatialResults_No"));
		spatialResultsCombo.setOriginalValue(Messages.getString("Run_SpatialResults_No"));

		// enable spatial results selection only if basin model contains subbasins
		spatialResultsCombo.setEnabled(false);
		// The basin is looked up through the registry's current project, not the project field.
		// acquireModel and release bracket the use of the model, and release sits in finally so it
		// runs even if containsElementType throws.
		BasinModel3 basinModel = ProjectDataRegistry.getProject().getBasinProxy(run.getBasinName());
		if (basinModel != null) {
			BasinModel2 model = basinModel.acquireModel();
			try {
				boolean hasSubbasins = model.containsElementType(ElementType.SUBBASIN);
				// The run's stored flag is cleared during construction when the basin has no
				// subbasins. For example, a run saved with spatial results on whose basin holds
				// only reaches comes back with the flag off and the combo at No and disabled.
				if (!run.isSpatialResults() || !hasSubbasins) {
					run.setSpatialResults(false);
				} else {
					// Yes is selected and recorded as original only when the run asked for spatial
					// results and the basin has subbasins. This happens before the action listener
					// below is added, so this seeding does not fire it.
					spatialResultsCombo.setSelectedItem(Messages.getString("Run_SpatialResults_Yes"));
					spatialResultsCombo.setOriginalValue(Messages.getString("Run_SpatialResults_Yes"));
					spatialResultsCombo.setEnabled(true);
				}
			} finally {
				basinModel.release();
			}
		}

        // Changing the Yes/No choice updates the grid interval combo right away. Yes gives it the
        // control spec's time interval and enables it; No sets the interval to 0 and disables it.
        // The lambda reads gridIntervalCombo when an event fires, after the field has been
        // assigned further down.
        spatialResultsCombo.addActionListener(evt -> {
			String selectedItem = String.valueOf(spatialResultsCombo.getSelectedItem());
			if (selectedItem.equals(Messages.getString("Run_SpatialResults_Yes"))) {
                gridIntervalCombo.setTimeInterval(run.getControlSpec().getTimeInterval());
                gridIntervalCombo.setEnabled(true);
			} else {
                gridIntervalCombo.setTimeInterval(0);
                gridIntervalCombo.setEnabled(false);
			}
		});

        final FormLabel gridIntervalLabel = new FormLabel(Messages.getString("Control_GridInterval_L"), false);
        gridIntervalLabel.setToolTipText(Messages.getString("Control_GridInterval_TT"));
        gridIntervalCombo = new GridIntervalCombo();

        // The combo is first given the control spec's time interval so that setSelectedInterval
        // below can match the run's stored grid interval against it.
        gridIntervalCombo.setTimeInterval(run.getControlSpec().getTimeInterval());

        // This is true only when the block above selected Yes, that is, when the run wants spatial
        // results and its basin has subbasins.
        boolean isSpatialOnly = String.valueOf(spatialResultsCombo.getSelectedItem()).equals(Messages.getString("Run_SpatialResults_Yes"));
        if (isSpatialOnly) {
            gridIntervalCombo.setSelectedInterval(run.getGridInterval());
            // The original value is taken from the selection just made, so a later isModified
            // reflects only the user's edits. In the No branch, no original value is set here.
            gridIntervalCombo.setOriginalValue(String.valueOf(gridIntervalCombo.getSelectedItem()));
            gridIntervalCombo.setEnabled(true);
        } else {
            gridIntervalCombo.setTimeInterval(0);
            gridIntervalCombo.setEnabled(false);
        }

		JLabel basinTitle = new JLabel(Messages.getString("Run_Basin_L"));
		basinTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		basinTitle.setToolTipText(Messages.getString("Run_Basin_TT"));

		// Each list combo is filled before it is loaded, because loading selects the run's name
		// from the entries that populate has just put in the model.
		basinCombo = new ComboBox<String>(DataFormats.NAME.getWidth());
		populateBasins();
		// With isCreation true, the basin selection and the spatial combo state are set at once on
		// the current thread rather than queued.
		loadBasin(true);

		basinButton = new JButton(IconStore.getIcon("DIALOG_BasinChooser"));
		int bMax = (int) basinCombo.getMaximumSize().getHeight();
		int bMin = (int) basinCombo.getMinimumSize().getHeight();
		int bPref = (int) basinCombo.getPreferredSize().getHeight();
		basinButton.setMaximumSize(new Dimension(bMax, bMax));
		basinButton.setMinimumSize(new Dimension(bMin, bMin));
		basinButton.setPreferredSize(new Dimension(bPref, bPref));
		int bSize = (int) basinCombo.getSize().getHeight();
		basinButton.setSize(bSize, bSize);
		basinButton.setToolTipText(Messages.getString("Run_Basin_Button_TT"));
		basinButton.setActionCommand("basin");	// used to find which button fired
		basinButton.addActionListener(this);

		JLabel metTitle = new JLabel(Messages.getString("Run_Met_L"));
		metTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		metTitle.setToolTipText(Messages.getString("Run_Met_TT"));

		// The met combo is filled and loaded with the same populate-then-load sequence as the
		// basin combo.
		metCombo = new ComboBox<String>(DataFormats.NAME.getWidth());
		populateMets();
		loadMet(true);

		metButton = new JButton(IconStore.getIcon("DIALOG_MetChooser"));
		int mMax = (int) metCombo.getMaximumSize().getHeight();
		int mMin = (int) metCombo.getMinimumSize().getHeight();
		int mPref = (int) metCombo.getPreferredSize().getHeight();
		metButton.setMaximumSize(new Dimension(mMax, mMax));
		metButton.setMinimumSize(new Dimension(mMin, mMin));
		metButton.setPreferredSize(new Dimension(mPref, mPref));
		int mSize = (int) metCombo.getSize().getHeight();
		metButton.setSize(mSize, mSize);
		metButton.setToolTipText(Messages.getString("Run_Met_Button_TT"));
		metButton.setActionCommand("met");	// used to find which button fired
		metButton.addActionListener(this);

		JLabel controlTitle = new JLabel(Messages.getString("Run_Control_L"));
		controlTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		controlTitle.setToolTipText(Messages.getString("Run_Control_TT"));

		// The control combo also uses populate-then-load, but its names come from project entries
		// rather than a name list.
		controlCombo = new ComboBox<String>(DataFormats.NAME.getWidth());
		populateControls();
		loadControl(true);

		controlButton = new JButton(IconStore.getIcon("DIALOG_ControlChooser"));
		int cMax = (int) controlCombo.getMaximumSize().getHeight();
		int cMin = (int) controlCombo.getMinimumSize().getHeight();
		int cPref = (int) controlCombo.getPreferredSize().getHeight();
		controlButton.setMaximumSize(new Dimension(cMax, cMax));
		controlButton.setMinimumSize(new Dimension(cMin, cMin));
		controlButton.setPreferredSize(new Dimension(cPref, cPref));
		int cSize = (int) controlCombo.getSize().getHeight();
		controlButton.setSize(cSize, cSize);
		controlButton.setToolTipText(Messages.getString("Run_Control_Button_TT"));
		controlButton.setActionCommand("control");	// used to find which button fired
		controlButton.addActionListener(this);

		JLabel outputControlTitle = new JLabel(Messages.getString("Run_OutputControl_L"));
		outputControlTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		outputControlTitle.setToolTipText(Messages.getString("Run_OutputControl_TT"));

		// Create the output control combo box with the three modes
		outputControlCombo = new ComboBox<String>(3);
		outputControlCombo.addItem(OutputControlMode.MINIMUM.getDisplayName());
		outputControlCombo.addItem(OutputControlMode.ALL.getDisplayName());
		outputControlCombo.addItem(OutputControlMode.SELECTED.getDisplayName());
		loadOutputControl(true);
		// The saved value comes from the combo selection that loadOutputControl has just set,
		// which falls back to index 0 when the run's mode is null.
		outputControlCombo.setOriginalValue((String) outputControlCombo.getSelectedItem());

		// The custom output button is sized from the output control combo, just as the other side
		// buttons are sized from their fields.
		customOutputButton = new JButton(IconStore.getIcon("DIALOG_CustomOutputControl"));
		int customMax = (int) outputControlCombo.getMaximumSize().getHeight();
		int customMin = (int) outputControlCombo.getMinimumSize().getHeight();
		int customPref = (int) outputControlCombo.getPreferredSize().getHeight();
		customOutputButton.setMaximumSize(new Dimension(customMax, customMax));
		customOutputButton.setMinimumSize(new Dimension(customMin, customMin));
		customOutputButton.setPreferredSize(new Dimension(customPref, customPref));
		int customSize = (int) outputControlCombo.getSize().getHeight();
		customOutputButton.setSize(customSize, customSize);
		customOutputButton.setToolTipText(Messages.getString("Run_OutputControl_Button_TT"));
		customOutputButton.setActionCommand("customOutput");
		customOutputButton.addActionListener(this);

		// Apply the output control mode immediately on combo box change
		outputControlCombo.addItemListener(evt -> {
			// Passing true re-evaluates enabling immediately, which refreshes the custom output
			// button through updateCustomOutputButton when save is permitted.
			setControlsEnabled(true); // set editable controls
			String selectedName = (String) outputControlCombo.getSelectedItem();
			run.setOutputControlMode(OutputControlMode.fromDisplayName(selectedName));
		});

		// Nine rows by three columns: label, editor, then button or filler, for name, description,
		// output, output control, basin, met, control, spatial results and grid interval.
		TableLayout layout = new TableLayout(9, 3);
		layout.setColumnFraction(0, 0.75);
		layout.setColumnFraction(1, 0.5);
		layout.setColumnFraction(2, 1.0);
		layout.setColumnAlignment(0, TableLayout.RIGHT);
		layout.setColumnAlignment(1, TableLayout.FILL);
		layout.setColumnAlignment(2, TableLayout.LEFT);
		layout.setRowAlignment(0, TableLayout.CENTER);
		layout.setRowAlignment(1, TableLayout.CENTER);
		layout.setRowAlignment(2, TableLayout.CENTER);
		layout.setRowAlignment(3, TableLayout.CENTER);
		layout.setRowAlignment(4, TableLayout.CENTER);
		layout.setRowAlignment(5, TableLayout.CENTER);
		layout.setRowAlignment(6, TableLayout.CENTER);
		layout.setRowAlignment(7, TableLayout.CENTER);
		layout.setRowAlignment(8, TableLayout.CENTER);
		layout.setInsets(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);
		layout.setCellAlignment(0, 0, TableLayout.TOP);
		layout.setCellAlignment(1, 0, TableLayout.TOP);
		layout.setCellAlignment(2, 0, TableLayout.TOP);
		layout.setCellAlignment(3, 0, TableLayout.TOP);
		layout.setCellAlignment(4, 0, TableLayout.TOP);
		layout.setCellAlignment(5, 0, TableLayout.TOP);
		layout.setCellAlignment(6, 0, TableLayout.TOP);
		layout.setCellAlignment(7, 0, TableLayout.TOP);
		layout.setCellAlignment(8, 0, TableLayout.TOP);
		layout.setCellVerticalAlignment(0, 0, TableLayout.TOP);
		// Only column 1 has a non-zero weight, which is the column holding the fields and combos.
		layout.setColumnWeight(0, 0.0);
		layout.setColumnWeight(1, 1.0);
		layout.setColumnWeight(2, 0.0);
		setLayout(layout);

		// The components are added in 27 calls, grouped in threes, and each group fills one row of
		// the layout in the order set up above.
		this.add(runNameTitle);
		this.add(nameLabel);
		this.add(createFiller());
		this.add(descTitle);
		this.add(descriptionField);
		this.add(descriptionButton);
		this.add(outputTitle);
		this.add(outputField);
		this.add(outputButton);
		this.add(outputControlTitle);
		this.add(outputControlCombo);
		this.add(customOutputButton);
		this.add(basinTitle);
		this.add(basinCombo);
		this.add(basinButton);
		this.add(metTitle);
		this.add(metCombo);
		this.add(metButton);
		this.add(controlTitle);
		this.add(controlCombo);
		this.add(controlButton);
		this.add(spatialTitle);
		this.add(spatialResultsCombo);
        this.add(createFiller());
        this.add(gridIntervalLabel);
        this.add(gridIntervalCombo);
        this.add(createFiller());

		// The final enabling depends on whether the project's run manager permits saving.
		setControlsEnabled(true);
	}

	/**
	 * @param enabled boolean
	 */
	protected void setControlsEnabled(boolean enabled) {
		// The argument picks the timing, not the state. true applies the permitted state now;
		// false computes the same permission now and queues the change on the event thread. The
		// spatial and grid combos are not touched in either path.
		if (enabled) {
			if (disposed) {
				return;
			}

			// Editing is allowed only when a run manager exists and it permits saving; otherwise
			// every editable widget listed here is disabled.
			if (project.getRunManager() != null &&  project.getRunManager().savePermitted()) {
				try {
					descriptionField.setEnabled(true);
					descriptionButton.setEnabled(true);
					outputField.setEnabled(true);
					outputButton.setEnabled(true);
					basinCombo.setEnabled(true);
					// A chooser button is enabled only when its list has more than the leading
					// None entry. For example, a project with no basins gives a model size of 1,
					// so the basin button stays disabled.
					if (basinCombo.getModel().getSize() > 1) {
						basinButton.setEnabled(true);
					} else {
						basinButton.setEnabled(false);
					}
					metCombo.setEnabled(true);
					if (metCombo.getModel().getSize() > 1) {
						metButton.setEnabled(true);
					} else {
						metButton.setEnabled(false);
					}
					controlCombo.setEnabled(true);
					if (controlCombo.getModel().getSize() > 1) {
						controlButton.setEnabled(true);
					} else {
						controlButton.setEnabled(false);
					}
					outputControlCombo.setEnabled(true);
					updateCustomOutputButton();
				} catch (NullPointerException npe) { }
			} else {
				try {
					descriptionField.setEnabled(false);
					descriptionButton.setEnabled(false);
					outputField.setEnabled(false);
					outputButton.setEnabled(false);
					basinCombo.setEnabled(false);
					basinButton.setEnabled(false);
					metCombo.setEnabled(false);
					metButton.setEnabled(false);
					controlCombo.setEnabled(false);
					controlButton.setEnabled(false);
					outputControlCombo.setEnabled(false);
					customOutputButton.setEnabled(false);
				} catch (NullPointerException npe) { }
			}
		} else {
			// A missing run manager means saving is not permitted, as in the branch above.
			final boolean permitted = project.getRunManager() != null && project.getRunManager().savePermitted();
			// The permission is read on the calling thread and handed to RunControlsEnabledTask,
			// which runs later on the event thread.
			SwingUtilities.invokeLater(new RunControlsEnabledTask(this, permitted));
		}
	}

	/**
	 * updateCustomOutputButton
	 */
	final void updateCustomOutputButton() {
		// The button is enabled only when the selected text equals the display name of the
		// SELECTED mode; the minimum and all modes leave it disabled.
		customOutputButton.setEnabled(OutputControlMode.SELECTED.getDisplayName().equals(outputControlCombo.getSelectedItem()));
	}

	/**
	 * populateBasins
	 */
	final void populateBasins() {
		// The project's name list is sorted with the name comparator, and the None entry is then
		// inserted at index 0. This keeps None first whatever the sort order, which the index-0
		// fallback in loadBasin relies on.
		try {
			List<String> basinNameList = project.getBasinNameList();
			Collections.sort(basinNameList, DataUtil.getNameComparator());
			basinNameList.add(0, Messages.getString("Run_Basin_None"));
			Vector<String> basinComboVector = new Vector<String>(basinNameList);
			basinCombo.setModel(new DefaultComboBoxModel<String>(basinComboVector));
		} catch (NullPointerException npe) { }
	}

	/**
	 * isCreation true applies the selection at once on the current thread. false captures the
	 * run's basin name now and applies it later on the event thread, skipping the work if the
	 * panel was disposed in between.
	 */
	final void loadBasin(boolean isCreation) {
		final String basinNameRun = run.getBasinName();
		if (isCreation) {
			// A null or empty basin name selects index 0, the None entry, and records it as the
			// original value.
			if (basinNameRun != null && basinNameRun.length() > 0) {
				basinCombo.setSelectedItem(run.getBasinName());
				basinCombo.setOriginalValue(run.getBasinName());
			} else {
				basinCombo.setSelectedIndex(0);
				basinCombo.setOriginalValue((String) basinCombo.getSelectedItem());
			}

			// enable spatial results selection only if basin model contains subbasins
			BasinModel3 basinModel = ProjectDataRegistry.getProject().getBasinProxy(basinNameRun);
			// With no basin model, the spatial combo is forced to No and disabled. The run's
			// spatial flag and the combo's original value are not changed here, unlike during
			// construction.
			if (basinModel == null) {
				spatialResultsCombo.setSelectedItem(Messages.getString("Run_SpatialResults_No"));
				spatialResultsCombo.setEnabled(false);
			} else {
				BasinModel2 model = basinModel.acquireModel();
				try {
					boolean hasSubbasins = model.containsElementType(ElementType.SUBBASIN);
					// When subbasins are present, the current Yes/No selection is kept and only
					// enabling changes; without them, the combo is also set to No.
					if (!hasSubbasins) {
						spatialResultsCombo.setSelectedItem(Messages.getString("Run_SpatialResults_No"));
					}
					spatialResultsCombo.setEnabled(hasSubbasins);
				} finally {
					basinModel.release();
				}
			}
		} else {
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}

				if (basinNameRun != null && basinNameRun.length() > 0) {
					basinCombo.setSelectedItem(run.getBasinName());
					basinCombo.setOriginalValue(run.getBasinName());
				} else {
					basinCombo.setSelectedIndex(0);
					basinCombo.setOriginalValue((String) basinCombo.getSelectedItem());
				}

				// enable spatial results selection only if basin model contains subbasins
				BasinModel3 basinModel = ProjectDataRegistry.getProject().getBasinProxy(basinNameRun);
				if (basinModel == null) {
					spatialResultsCombo.setSelectedItem(Messages.getString("Run_SpatialResults_No"));
					spatialResultsCombo.setEnabled(false);
				} else {
					BasinModel2 model = basinModel.acquireModel();
					try {
						boolean hasSubbasins = model.containsElementType(ElementType.SUBBASIN);
						if (!hasSubbasins) {
							spatialResultsCombo.setSelectedItem(Messages.getString("Run_SpatialResults_No"));
						}
						spatialResultsCombo.setEnabled(hasSubbasins);
					} finally {
						basinModel.release();
					}
				}
			});
		}
	}

	/**
	 * Queues a RefreshSelectionI task for this panel on the event thread; the method itself
	 * changes nothing.
	 */
	protected void refreshLists() {
		SwingUtilities.invokeLater(new RefreshSelectionI(this));
	}

	/**
	 * populateMets
	 */
	final void populateMets() {
		// Same pattern as populateBasins: the met names are sorted, None is placed first, and the
		// combo model is replaced.
		try {
			List<String> metNameList = project.getMetNameList();
			Collections.sort(metNameList, DataUtil.getNameComparator());
			metNameList.add(0, Messages.getString("Run_Met_None"));
			Vector<String> metComboVector = new Vector<String>(metNameList);
			metCombo.setModel(new DefaultComboBoxModel<String>(metComboVector));
		} catch (NullPointerException npe) { }
	}

	/**
	 * The deferred path reads the met name now and passes it to ResetComboKTask, so the task uses
	 * the name as it stood when loadMet was called.
	 */
	final void loadMet(boolean isCreation) {
		if (isCreation) {
			final String metNameRun = run.getMetName();
			if (metNameRun != null && metNameRun.length() > 0) {
				metCombo.setSelectedItem(run.getMetName());
				metCombo.setOriginalValue(run.getMetName());
			} else {
				metCombo.setSelectedIndex(0);
				metCombo.setOriginalValue((String) metCombo.getSelectedItem());
			}
		} else {
			final String metNameRun = run.getMetName();
			SwingUtilities.invokeLater(
					new ResetComboKTask(this, metNameRun));
		}
	}

	/**
	 * Queues a RefreshSelectionK task for this panel on the event thread.
	 */
	protected void refreshOutputs() {
		SwingUtilities.invokeLater(new RefreshSelectionK(this));
	}

	/**
	 * populateControls
	 */
	final void populateControls() {
		// The names are copied into a new Vector before sorting, so the project's control list
		// itself is neither sorted nor given the None entry.
		try {
			List<ProjectEntry> controlList = project.controlList();
			Vector<String> v = new Vector<String>(controlList.size());

			for (int i = 0; i < controlList.size(); i++) {
				ProjectEntry entry = controlList.get(i);
				v.add(entry.getName());
			}

			Collections.sort(v, DataUtil.getNameComparator());
			v.add(0, Messages.getString("Run_Control_None"));
			controlCombo.setModel(new DefaultComboBoxModel<String>(v));
		} catch (NullPointerException npe) { }
	}

	/**
	 * The deferred path reads the control name now and passes it to ResetComboMTask.
	 */
	final void loadControl(boolean isCreation) {
		if (isCreation) {
			final String controlNameRun = run.getControlName();
			if (controlNameRun != null && controlNameRun.length() > 0) {
				controlCombo.setSelectedItem(run.getControlName());
				controlCombo.setOriginalValue(run.getControlName());
			} else {
				controlCombo.setSelectedIndex(0);
				controlCombo.setOriginalValue((String) controlCombo.getSelectedItem());
			}
		} else {
			final String controlNameRun = run.getControlName();
			SwingUtilities.invokeLater(
					new ResetComboMTask(this, controlNameRun));
		}
	}

	/**
	 * Load output control mode from the model and set appropriate combo box state
	 */
	private void loadOutputControl(boolean isCreation) {
		// A null mode selects index 0, the minimum mode. No original value is recorded here;
		// buildComponents sets it right after this creation call.
		if (isCreation) {
			OutputControlMode outputControlMode = run.getOutputControlMode();
			if (outputControlMode != null) {
				outputControlCombo.setSelectedItem(outputControlMode.getDisplayName());
			} else {
				outputControlCombo.setSelectedIndex(0);
			}
		} else {
			// The non-creation path only queues SyncProjectSelectionTask; it does not read the
			// run's mode here.
			SwingUtilities.invokeLater(new SyncProjectSelectionTask(this));
		}
	}

	/**
	 * Queues a RefreshSelectionM task for this panel on the event thread.
	 */
	protected void refreshSpatialResults() {
		SwingUtilities.invokeLater(new RefreshSelectionM(this));
	}

	/**
	 * save
	 */
	@Override
	public boolean apply() {
		// The run-side listeners are released before the run is written, so the run changes below
		// are not delivered to them. Both are re-created at the end, and the method always returns
		// true.
		if (controlSync != null) {
			controlSync.detach();
			controlSync = null;
		}
		if (runSync != null) {
			runSync.release();
			runSync = null;
		}

		run.setDescription(descriptionField.getText());
		run.setOutputFile(outputField.getText());

        // The cleanup below runs only when the spatial choice or the grid interval changed since
        // the last original value; other edits leave the spatial results file alone.
        if ((spatialResultsCombo.isModified()) || (gridIntervalCombo.isModified())) {

			// reset if the modified run is the current compute run
			if (ProjectDataRegistry.getComputeSpec().getName().equals(run.getName())) {
                // If this run is the registry's current compute run, the animation toolbar is
                // cleared.
                Hms.hmsFrame().getAnimationToolbar().clear();
			}

			// delete the file if it already exists
            Path gpfPath = Paths.get(run.getOrCreateSpatialResults((Project2) null).getFilePath(true));
			// Any existing spatial results file at the run's path is deleted. A failed delete is
			// logged as a warning and apply continues.
			if (Files.exists(gpfPath)) {
				try {
					Files.delete(gpfPath);
				} catch (IOException e) {
					logger.log(Level.WARNING, e, e::getMessage);
				}
			}

		}

		// The flag is true only when the selected text equals the Yes message. The text then
		// becomes the new original value, so needsSave stops reporting this combo.
		String itemText = String.valueOf(spatialResultsCombo.getSelectedItem());
		boolean spatialResults = itemText.equals(Messages.getString("Run_SpatialResults_Yes"));
		run.setSpatialResults(spatialResults);
		spatialResultsCombo.setOriginalValue(itemText);

        // The grid interval is stored only when spatial results are on. With them off, the run
        // keeps its earlier grid interval and the grid combo's original value is not reset.
        if (run.isSpatialResults()) {
            int interval = gridIntervalCombo.getSelectedInterval();
            run.setGridInterval(interval);
            String itemValue = String.valueOf(gridIntervalCombo.getSelectedItem());
            gridIntervalCombo.setOriginalValue(itemValue);
        }

		// The None entry is stored as an empty basin name with false as the second argument; any
		// real name is passed with true.
		String basin = (String) basinCombo.getSelectedItem();
		if (basin.compareTo(Messages.getString("Run_Basin_None")) == 0) {
			run.setBasinName("", false);
		} else {
			run.setBasinName(basin, true);
		}

		String met = (String) metCombo.getSelectedItem();
		if (met.compareTo(Messages.getString("Run_Met_None")) == 0) {
			run.setMetName("", false);
		} else {
			run.setMetName(met, true);
		}

		String control = (String) controlCombo.getSelectedItem();
		if (control.compareTo(Messages.getString("Run_Control_None")) == 0) {
			run.setControlName("", false);
		} else {
			run.setControlName(control, true);
		}

		// save the output control mode
		if (outputControlCombo.isModified()) {
			run.getParameters().setModified(true);
		}
		String outputControlValue = (String) outputControlCombo.getSelectedItem();
		run.setOutputControlMode(OutputControlMode.fromDisplayName(outputControlValue));
		outputControlCombo.setOriginalValue(outputControlValue);

		// re-register the listeners
		this.controlSync = new ProjectRunListener(run, this);
		runSync = new RunSync(this, run, this);
		return true;
	}

	@Override
	public void reload() {
		// The description and output file updates are queued; a NullPointerException from reading
		// the run is caught, so the remaining steps still run.
		try {
			setDescription(run.getDescription());
		} catch (NullPointerException npe) { }

		try {
			setOutputFile(run.getOutputFile());
		} catch (NullPointerException npe) { }

		// Each load call with false reads the run now and queues its widget update. invokeLater
		// runs tasks in the order they were posted, so the enabling task from
		// setControlsEnabled(false) runs after all of them.
		loadBasin(false);
		loadMet(false);
		loadControl(false);
		loadOutputControl(false);

		setControlsEnabled(false);
	}

	/**
	 * @param name java.lang.String
	 */
	@Override
	public void setRunName(String name) {
		// The name label is updated later on the event thread by SetTextTask.
		SwingUtilities.invokeLater(new SetTextTask(this, name));
	}

	/**
	 * setDescription
	 *
	 * @param description java.lang.String
	 */
	public void setDescription(String description) {
		// The description is handed to NotifyEventTask to apply on the event thread.
		SwingUtilities.invokeLater(new NotifyEventTask(this, description));
	}

	/**
	 * setOutputFile
	 *
	 * @param path java.lang.String
	 */
	public void setOutputFile(String path) {
		// The output path is applied to the field later by SetOutputFileTask on the event thread.
		SwingUtilities.invokeLater(new SetOutputFileTask(this, path));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The dialog owner depends on the ancestor four levels up. Inside the explorer panel it is
		// the main frame; inside another JPanel it is the component three levels above that
		// ancestor, cast to Frame. With neither, dd stays null and the catch below swallows the
		// NullPointerException, so nothing opens.
		if (event.getActionCommand().equals("description")) {
			DescriptionDialog dd = null;
			Component rm =
				this.getParent().getParent().getParent().getParent();
			if (rm instanceof ExplorerPanel) {
				dd = new DescriptionDialog(Hms.hmsFrame(), descriptionField,
						nameLabel.getText(), Messages.getString("Run_Desc"));
			} else if (rm instanceof JPanel) {
				Frame frameParent = (Frame) rm.getParent().getParent().getParent();
				dd = new DescriptionDialog(frameParent, descriptionField,
						nameLabel.getText(), Messages.getString("Run_Desc"));
			}

			try {
				dd.initialize();
				dd.showDialog(true);
			} catch (NullPointerException npe) { }
		} else if (event.getActionCommand().equals("DssFile")) {
			// The chooser filters for .dss files and starts in the last directory used, if that
			// directory still exists. Cancelling leaves the output field unchanged.
			JFileChooser fc = new JFileChooser();
			ExtensionFileFilter dssFilter = new ExtensionFileFilter();
			dssFilter.addExtension("dss");
			dssFilter.setDescription(Messages.getString("Run_DssFileChooser_Files") + " (*.dss)");
			fc.addChoosableFileFilter(dssFilter);
			fc.setFileFilter(dssFilter);
			fc.setDialogTitle(Messages.getString("Run_DssFileChooser_Title"));

			String pathString = DataUtil.getLastDirectory();
			File f = new File(pathString);
			if (f.exists()) {
				fc.setCurrentDirectory(f);
			}

			int returnVal = fc.showDialog(this, Messages.getString("Run_DssFileChooser_Select"));
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File dssFile = fc.getSelectedFile();
				// On approval, the file's parent directory becomes the new last directory and the
				// full path goes into the output field. The run is not updated until apply.
				ProjectDataRegistry.getSettings().setLastDirectory(dssFile.getParent());
				outputField.setText(dssFile.getPath());
			}
		} else if (event.getActionCommand().equals("basin")) {
			// The TreeMap uses the name comparator, so the chooser sees the basins sorted; if two
			// basins share a name, the later description overwrites the earlier one.
			TreeMap<String,String> basinNamesDescs = new TreeMap<String,String>(DataUtil.getNameComparator());
			List<BasinModel3> basinModelProxyList = project.getBasinProxyList();
			for (int i = 0; i < basinModelProxyList.size(); i++) {
				BasinModel3 basinModelProxy = basinModelProxyList.get(i);
				basinNamesDescs.put(basinModelProxy.getNameSync(), basinModelProxy.getDescriptionSync());
			}

			ChooserDialog chooser = null;
			Component rm =
				this.getParent().getParent().getParent().getParent();
			if (rm instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(),
					ChooserDialog.BASIN, basinCombo, basinNamesDescs);
			} else if (rm instanceof JPanel) {
				Frame frameParent = (Frame) rm.getParent().getParent().getParent();
				chooser = new ChooserDialog(frameParent,
					ChooserDialog.BASIN, basinCombo, basinNamesDescs);
			}

			// The chooser is null when the ancestor is neither an explorer panel nor a JPanel, and
			// in that case no dialog opens.
			if (chooser != null) {
				chooser.open();
			}
		} else if (event.getActionCommand().equals("met")) {
			// The met chooser is built the same way, mapping each met name to its description.
			TreeMap<String,String> metNamesDescs = new TreeMap<String,String>(DataUtil.getNameComparator());
			List<MetProxy> metProxyList = project.getMetProxyList();
			for (int i = 0; i < metProxyList.size(); i++) {
				MetProxy metProxy = metProxyList.get(i);
				metNamesDescs.put(metProxy.getName(), metProxy.getDescription());
			}

			ChooserDialog chooser = null;
			Component rm =
				this.getParent().getParent().getParent().getParent();
			if (rm instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(),
					ChooserDialog.MET, metCombo, metNamesDescs);
			} else if (rm instanceof JPanel) {
				Frame frameParent = (Frame) rm.getParent().getParent().getParent();
				chooser = new ChooserDialog(frameParent,
					ChooserDialog.MET, metCombo, metNamesDescs);
			}

			if (chooser != null) {
				chooser.open();
			}
		} else if (event.getActionCommand().equals("control")) {
			// Unlike the basin and met maps, this map pairs each control name with its entry type
			// rather than a description.
			TreeMap<String,String> controlNamesTypes = new TreeMap<String,String>(DataUtil.getNameComparator());
			List<ProjectEntry> controlList = project.controlList();
			for (int i = 0; i < controlList.size(); i++) {
				ProjectEntry entry = controlList.get(i);
				controlNamesTypes.put(entry.getName(), entry.getType());
			}

			ChooserDialog chooser = null;
			Component rm =
				this.getParent().getParent().getParent().getParent();
			if (rm instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.CONTROL, controlCombo, controlNamesTypes);
			} else if (rm instanceof JPanel) {
				Frame frameParent = (Frame) rm.getParent().getParent().getParent();
				chooser = new ChooserDialog(frameParent, ChooserDialog.CONTROL,
					controlCombo, controlNamesTypes);
			}

			if (chooser != null) {
				chooser.open();
			}
		} else if (event.getActionCommand().equals("customOutput")) {
			(new OutputControlsDialog(Hms.hmsFrame(), run)).open();
		}
	}
}
