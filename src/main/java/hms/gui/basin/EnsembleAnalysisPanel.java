/*
 * Edits one ensemble analysis: its description, output DSS file, output control mode and analysis
 * type. The constructor records whether the analysis has members, attaches an
 * EnsembleAnalysisListener and lays out five label, field and button rows in a three-column table
 * layout. Edited values stay in the widgets until apply copies them to the analysis, and needsSave
 * compares each widget with the original value it recorded. Enabling follows the ensemble analysis
 * manager's save permission. Most widget updates are queued on the event dispatch thread and
 * skipped once dispose has set disposed.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener;
import hms.model.project.OutputControlMode;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class EnsembleAnalysisPanel extends BasePanel
{
	static final Logger LOGGER = Logger.getLogger(EnsembleAnalysisPanel.class.getName());

	private Project project;

	/**
	 * Package-visible so AnalysisWorker can pass it to the output controls dialog; dispose sets it
	 * to null.
	 */
	EnsembleAnalysis ensemble;

	private JLabel nameValueLabel;

	private ValueField analysisPathField;

	private JButton openEditorButton;

	private ValueField outputPathField;

	private JButton openFileButton;

	private ComboBox<String> outputControlCombo;

	private JButton customOutputButton;

	private ComboBox<String> analysisTypeCombo;

	/**
	 * True when the analysis had members at construction. The output control combo and custom
	 * output button are enabled only while it is set, and this class never recomputes it.
	 */
	boolean hasEntries;

	/**
	 * Detached and cleared by dispose.
	 */
	private EnsembleListener listener;

	/**
	 * @param analysis the ensemble analysis shown by this panel
	 * @param owningProject the project the analysis belongs to
	 */
	public EnsembleAnalysisPanel(final EnsembleAnalysis analysis, final Project owningProject)
	{
		// Order matters: project and hasEntries must be set before buildLayout, whose final
		// updateEnabled(true) reads both.
		project = owningProject;
		ensemble = analysis;
		hasEntries = !ensemble.getMembers().isEmpty();
		createListener();
		buildLayout();
	}

	private void createListener()
	{
		listener = new EnsembleAnalysisListener(this, ensemble);
	}

	/**
	 * Builds the GUI.
	 */
	public void buildLayout()
	{
		final Font font = this.getFont();
		// Style 1 is Font.BOLD; 4 below is SwingConstants.RIGHT and 10 is SwingConstants.LEADING.
		final Font boldFont = new Font(font.getName(), 1,
				font.getSize());
		final JLabel nameLabel = new JLabel(
				Messages.getText("EnsembleAnalysis_Name_L"));
		nameLabel.setHorizontalTextPosition(4);
		nameLabel.setFont(boldFont);
		nameLabel.setToolTipText(
				Messages.getText("EnsembleAnalysis_Name_TT"));
		nameValueLabel = new JLabel(ensemble.getName());
		nameValueLabel.setHorizontalAlignment(10);
		nameValueLabel.setFont(boldFont);
		final JLabel descriptionLabel = new JLabel(
				Messages.getText("EnsembleAnalysis_Desc_L"));
		descriptionLabel.setHorizontalTextPosition(4);
		descriptionLabel.setToolTipText(
				Messages.getText("EnsembleAnalysis_Desc_TT"));
		// A null description and an empty one both produce an empty field.
		if ((ensemble.getDescription() != null) && (ensemble.getDescription().length() > 0))
		{
			analysisPathField = new ValueField(
					ensemble.getDescription(), DataFormats.fullBlock.getValue());
		}
		else
		{
			analysisPathField = new ValueField("",
					DataFormats.fullBlock.getValue());
		}

		openEditorButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
		// The button is made square, with its side equal to the path field's height at each size.
		// A new component's size is zero before layout, so setSize matters only if the field
		// already has a size.
		final int editorMaxHeight = (int) analysisPathField.getMaximumSize().getHeight();
		final int editorMinHeight = (int) analysisPathField.getMinimumSize().getHeight();
		final int editorPreferredHeight = (int) analysisPathField.getPreferredSize().getHeight();
		openEditorButton.setMaximumSize(new Dimension(editorMaxHeight, editorMaxHeight));
		openEditorButton.setMinimumSize(new Dimension(editorMinHeight, editorMinHeight));
		openEditorButton.setPreferredSize(new Dimension(editorPreferredHeight, editorPreferredHeight));
		final int editorHeight = (int) analysisPathField.getSize().getHeight();
		openEditorButton.setSize(editorHeight, editorHeight);
		openEditorButton.setToolTipText(
				Messages.getText("EnsembleAnalysis_Desc_Button_TT"));
		openEditorButton.addActionListener(event -> showDescriptionDialog());
		final JLabel outputLabel = new JLabel(
				Messages.getText("EnsembleAnalysis_Output_L"));
		outputLabel.setHorizontalTextPosition(4);
		outputLabel.setToolTipText(Messages.getText("EnsembleAnalysis_Output_TT"));
		if (ensemble.getDssFileName() != null && ensemble.getDssFileName().length() > 0)
		{
			outputPathField = new ValueField(
					ensemble.getDssFileName(), DataFormats.pageBlock.getValue());
		}
		else
		{
			outputPathField = new ValueField("",
					DataFormats.pageBlock.getValue());
		}

		openFileButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
		final int fileMinHeight = (int) outputPathField.getMinimumSize().getHeight();
		final int fileMaxHeight = (int) outputPathField.getMaximumSize().getHeight();
		final int filePreferredHeight = (int) outputPathField.getPreferredSize().getHeight();
		openFileButton.setMinimumSize(new Dimension(fileMinHeight, fileMinHeight));
		openFileButton.setMaximumSize(new Dimension(fileMaxHeight, fileMaxHeight));
		openFileButton.setPreferredSize(new Dimension(filePreferredHeight, filePreferredHeight));
		final int fileHeight = (int) outputPathField.getSize().getHeight();
		openFileButton.setSize(fileHeight, fileHeight);
		openFileButton.setToolTipText(
				Messages.getText("EnsembleAnalysis_Output_Button_TT"));
		openFileButton.addActionListener(event -> chooseDssFile());
		final JLabel outputControlLabel = new JLabel(Messages.getText("Run_OutputControl_L"));
		outputControlLabel.setHorizontalTextPosition(4);
		outputControlLabel.setToolTipText(Messages.getText("Run_OutputControl_TT"));
		outputControlCombo = new ComboBox(1);
		outputControlCombo.setEditable(false);
		// Only the SELECTED mode is offered, so the fallback to index 0 in selectOutputControl
		// picks it.
		outputControlCombo.addItem(
				OutputControlMode.SELECTED.getDisplayName());
		// The selection is set first. The original value is then taken from the analysis's mode,
		// or from the shown item when no mode is stored, so isModified compares against it.
		selectOutputControl();
		final OutputControlMode storedMode = ensemble.getTimeSeriesOutput();
		outputControlCombo.setOriginalValue(storedMode != null
				? storedMode.getDisplayName() : outputControlCombo.getSelectedItem());
		customOutputButton = new JButton(
				IconStore.getIcon("DIALOG_CustomOutputControl"));
		final int comboMaxHeight = (int) outputControlCombo.getMaximumSize().getHeight();
		final int comboMinHeight = (int) outputControlCombo.getMinimumSize().getHeight();
		final int comboPreferredHeight = (int) outputControlCombo.getPreferredSize().getHeight();
		customOutputButton.setMaximumSize(new Dimension(comboMaxHeight, comboMaxHeight));
		customOutputButton.setMinimumSize(new Dimension(comboMinHeight, comboMinHeight));
		customOutputButton.setPreferredSize(new Dimension(comboPreferredHeight, comboPreferredHeight));
		final int comboHeight = (int) outputControlCombo.getSize().getHeight();
		customOutputButton.setSize(comboHeight, comboHeight);
		customOutputButton.setToolTipText(
				Messages.getText("Run_OutputControl_Button_TT"));
		// Shows the wait cursor and opens the output controls dialog through AnalysisWorker.
		customOutputButton.addActionListener(event -> runAnalysis());

		final JLabel analysisTypeLabel = new JLabel(
				Messages.getText("EnsembleAnalysis_AnalysisType_L"));
		analysisTypeLabel.setHorizontalTextPosition(4);
		analysisTypeLabel.setToolTipText(
				Messages.getText("EnsembleAnalysis_AnalysisType_TT"));

		// Only the run and forecast types are listed; the uncertainty type that
		// EnsembleEntriesPanel recognises is not offered here.
		final List<String> analysisTypes = new ArrayList<>();
		analysisTypes.add(Messages.getText("EnsembleAnalysis_RunType"));
		analysisTypes.add(Messages.getText("EnsembleAnalysis_ForecastType"));

		analysisTypeCombo = new ComboBox();
		analysisTypeCombo.setModel(new DefaultComboBoxModel(
				new Vector(analysisTypes)));
		// Selection and original value both come from the stored run type, so the combo starts
		// unmodified.
		analysisTypeCombo.setSelectedItem(ensemble.getRunType());
		analysisTypeCombo.setOriginalValue(ensemble.getRunType());
		// The listener is added after the initial selection so that the setSelectedItem call above
		// does not raise the warning dialog.
		analysisTypeCombo.addActionListener(event -> onAnalysisTypeChanged());

		// Fifteen components fill five rows of three cells in add order: label, field, then
		// button. The hidden buttons fill the third cell of the name and analysis type rows, and
		// only column 1 gets a non-zero weight.
		final TableLayout layout = new TableLayout(6, 3);
		layout.setColumnFraction(0, 0.75D);
		layout.setColumnFraction(1, 0.5D);
		layout.setColumnFraction(2, 1.0D);
		layout.setColumnAlignment(0, TableLayout.RIGHT);
		layout.setColumnAlignment(1, TableLayout.FILL);
		layout.setColumnAlignment(2, TableLayout.LEFT);
		layout.setRowAlignment(0, TableLayout.CENTER);
		layout.setRowAlignment(1, TableLayout.CENTER);
		layout.setRowAlignment(2, TableLayout.CENTER);
		layout.setRowAlignment(3, TableLayout.CENTER);
		layout.setRowAlignment(4, TableLayout.CENTER);
		layout.setInsets(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);
		layout.setCellAlignment(0, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(1, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(2, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(3, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(4, 0, TableLayout.DEFAULT);
		layout.setCellFill(0, 0, TableLayout.DEFAULT);
		layout.setColumnWeight(0, 0.0D);
		layout.setColumnWeight(1, 1.0D);
		layout.setColumnWeight(2, 0.0D);
		setLayout(layout);
		add(nameLabel);
		add(nameValueLabel);
		add(this.createHiddenButton());
		add(descriptionLabel);
		add(analysisPathField);
		add(openEditorButton);
		add(outputLabel);
		add(outputPathField);
		add(openFileButton);
		add(outputControlLabel);
		add(outputControlCombo);
		add(customOutputButton);
		add(analysisTypeLabel);
		add(analysisTypeCombo);
		add(this.createHiddenButton());
		// Runs synchronously because the panel is being built on the calling thread.
		this.updateEnabled(true);
	}

	private void onAnalysisTypeChanged()
	{
		// Fires for every selection, including the revert below, and the check turns that revert
		// into a no-op because it equals the stored type.
		if (!Objects.equals(analysisTypeCombo.getSelectedItem(),
				ensemble.getRunType()))
		{
			final String message = Messages.getText("EnsembleAnalysis_AnalysisType_Warn");

			final String title = Messages.getText("EnsembleAnalysis_AnalysisType_Warn_Title");

			final Object[] options = new Object[]{
					Messages.getText(
							"EnsembleAnalysis_AnalysisType_Warn_Cont"),
					Messages.getText(
							"EnsembleAnalysis_AnalysisType_Warn_Cancel")
			};
			// -1 is JOptionPane.DEFAULT_OPTION and 3 is QUESTION_MESSAGE; the Cancel option is the
			// default button.
			final int choice = JOptionPane.showOptionDialog(Hms.hmsFrame(),
					message, title, -1, 3, null, options, options[1]);
			// Only Continue, at index 0, applies the change; Cancel (1) and closing the dialog
			// (-1) restore the stored type.
			if (choice != -1 && choice != 1)
			{
				// The new type is written to the analysis at once rather than at apply, and the
				// output controls are disabled.
				ensemble.setRunType(String.valueOf(analysisTypeCombo.getSelectedItem()));
				this.setCustomControlsEnabled(false);
			}
			else
			{
				// The original value is reset as well, so needsSave sees no change after a cancel.
				analysisTypeCombo.setSelectedItem(ensemble.getRunType());
				analysisTypeCombo.setOriginalValue(ensemble.getRunType());
			}
		}
	}

	private void runAnalysis()
	{
		SwingUtilities.invokeLater(() ->
		{
			// Cursor 3 is Cursor.WAIT_CURSOR; the visible glass pane covers the frame until
			// AnalysisWorker.done hides it.
			Hms.hmsFrame().getGlassPane().setCursor(Cursor.getPredefinedCursor(3));


			Hms.hmsFrame().getGlassPane().setVisible(true);
		});
		(new AnalysisWorker(this)).execute();
	}

	private void showDescriptionDialog()
	{
		DescriptionDialog dialog = null;
		// The dialog's parent is the main frame when this panel sits inside its editor panel,
		// otherwise the frame holding this panel's root pane. If neither applies, dialog stays
		// null and nothing opens.
		if (SwingUtilities.isDescendingFrom(this, Hms.hmsFrame().getEditorPanel()))
		{
			dialog = new DescriptionDialog(Hms.hmsFrame(), analysisPathField,
					nameValueLabel.getText(),
					Messages.getText("EnsembleAnalysis_Desc"));
		}
		else if (this.getRootPane().getParent() instanceof Frame)
		{
			final Frame frame = (Frame) this.getRootPane().getParent();
			dialog = new DescriptionDialog(frame, analysisPathField,
					nameValueLabel.getText(),
					Messages.getText("EnsembleAnalysis_Desc"));
		}
		try
		{
			if (dialog != null)
			{
				dialog.build();
				dialog.open(true);
			}
		}
		catch (NullPointerException ex)
		{
			LOGGER.log(Level.SEVERE, ex, ex::getMessage);
		}
	}

	private void chooseDssFile()
	{
		final JFileChooser chooser = new JFileChooser();
		final ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("dss");
		filter.setDescription(Messages.getText("EnsembleAnalysis_DssFileChooser_Files") + " (*.dss)");
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
		chooser.setDialogTitle(
				Messages.getText("EnsembleAnalysis_DssFileChooser_Title"));

		// The chooser starts in the working directory only if that directory exists; otherwise it
		// keeps its default.
		final String workingDir = DataUtil.getWorkingDir();
		final File directory = new File(workingDir);
		if (directory.exists())
		{
			chooser.setCurrentDirectory(directory);
		}

		// 0 is JFileChooser.APPROVE_OPTION. On approval the file's folder is saved as the last
		// directory, and the path goes only into the field until apply; a cancel changes nothing.
		if (chooser.showDialog(this,
				Messages.getText("EnsembleAnalysis_DssFileChooser_Select")) == 0)
		{
			final File selectedFile = chooser.getSelectedFile();
			ProjectDataRegistry.getSettings().setLastDirectory(selectedFile.getParent());
			outputPathField.setText(selectedFile.getPath());
		}
	}

	/**
	 * Reloads this panel's data from the object it is associated with.
	 */
	@Override
	public void reload()
	{
		try
		{
			// Both setters queue the reset on the event dispatch thread. updateEnabled(false)
			// below reads the save permission now and queues its changes in the same way.
			this.setAnalysisPath(ensemble.getDescription());
		}
		catch (NullPointerException ex)
		{
			LOGGER.log(Level.SEVERE, ex, ex::getMessage);
		}

		try
		{
			this.setOutputPath(ensemble.getDssFileName());
		}
		catch (NullPointerException ex)
		{
			LOGGER.log(Level.SEVERE, ex, ex::getMessage);
		}

		this.updateEnabled(false);
	}

	/**
	 * Detaches the listener and releases the references held by this panel.
	 */
	@Override
	public void dispose()
	{
		// Queued updates check disposed before touching widgets. needsSave, apply and
		// updateEnabled dereference the fields cleared here, so they expect a panel that has not
		// been disposed.
		Optional.ofNullable(listener).ifPresent(EnsembleListener::detach);
		listener = null;
		project = null;
		ensemble = null;
		disposed = true;
	}

	/**
	 * @param node the node to be checked
	 * @return true if any of the entered values has changed, false otherwise
	 */
	@Override
	public boolean needsSave(final NodeType node)
	{
		// Only the ensemble analysis node is checked; every other node type reports false.
		if (node.equals(NodeType.ENSEMBLE_ANALYSIS))
		{
			return analysisPathField.isModified() ||
					outputPathField.isModified() ||
					outputControlCombo.isModified() ||
					analysisTypeCombo.isModified();
		}
		return false;
	}

	@Override
	public boolean apply()
	{
		// The run type is written to the analysis at the end of apply, after the other values.
		analysisTypeCombo.setOriginalValue(analysisTypeCombo.getSelectedItem());
		ensemble.setDescription(analysisPathField.getText());
		ensemble.setDssFileName(outputPathField.getText());

		final String outputControl = String.valueOf(outputControlCombo.getSelectedItem());
		ensemble.setTimeSeriesOutput(OutputControlMode.fromDisplayName(outputControl));
		// isModified is read before the original value is updated below, so the analysis
		// parameters are flagged modified only when the mode actually changed.
		if (outputControlCombo.isModified())
		{
			ensemble.getParameters().setModified(true);
		}
		outputControlCombo.setOriginalValue(outputControl);

		ensemble.setRunType(String.valueOf(analysisTypeCombo.getSelectedItem()));
		return true;
	}

	private void selectOutputControl()
	{
		final OutputControlMode mode = ensemble.getTimeSeriesOutput();
		// With no stored mode, the first entry, the SELECTED mode, is shown.
		if (mode != null)
		{
			outputControlCombo.setSelectedItem(mode.getDisplayName());
		}
		else
		{
			outputControlCombo.setSelectedIndex(0);
		}
	}

	private void updateEnabled(final boolean immediate)
	{
		// When immediate is true, states are applied on the calling thread. Otherwise the save
		// permission is read now and the states are applied later on the event dispatch thread,
		// unless the panel has been disposed by then.
		if (immediate)
		{
			if (project.getEnsembleAnalysisManager().savePermitted())
			{
				try
				{
					analysisPathField.setEnabled(true);
					openEditorButton.setEnabled(true);
					outputPathField.setEnabled(true);
					openFileButton.setEnabled(true);
					analysisTypeCombo.setEnabled(true);
					// The output combo and custom button follow hasEntries rather than the
					// permission alone, and they are themselves updated through invokeLater.
					this.setCustomControlsEnabled(hasEntries);
				}
				catch (NullPointerException ex)
				{
					LOGGER.log(Level.SEVERE, ex, ex::getMessage);
				}
			}
			else
			{
				try
				{
					// Without save permission every editable control is disabled, including the
					// output controls.
					analysisPathField.setEnabled(false);
					openEditorButton.setEnabled(false);
					outputPathField.setEnabled(false);
					openFileButton.setEnabled(false);
					analysisTypeCombo.setEnabled(false);
					outputControlCombo.setEnabled(false);
					customOutputButton.setEnabled(false);
				}
				catch (NullPointerException ex)
				{
					LOGGER.log(Level.SEVERE, ex, ex::getMessage);
				}

			}
		}
		else
		{
			final boolean savePermitted = project.getEnsembleAnalysisManager().savePermitted();
			SwingUtilities.invokeLater(() ->
			{
				if (!disposed)
				{
					if (savePermitted)
					{
						try
						{
							analysisPathField.setEnabled(true);
							openEditorButton.setEnabled(true);
							outputPathField.setEnabled(true);
							openFileButton.setEnabled(true);
							analysisTypeCombo.setEnabled(true);
							this.setCustomControlsEnabled(hasEntries);
						}
						catch (NullPointerException ex)
						{
							LOGGER.log(Level.SEVERE, ex, ex::getMessage);
						}
					}
					else
					{
						try
						{
							analysisPathField.setEnabled(false);
							openEditorButton.setEnabled(false);
							outputPathField.setEnabled(false);
							openFileButton.setEnabled(false);
							analysisTypeCombo.setEnabled(false);
							outputControlCombo.setEnabled(false);
							customOutputButton.setEnabled(false);
						}
						catch (NullPointerException ex)
						{
							LOGGER.log(Level.SEVERE, ex, ex::getMessage);
						}

					}
				}
			});
		}
	}

	private void updateCustomButton()
	{
		// Enabled only while the combo shows the SELECTED mode's display name.
		customOutputButton.setEnabled(OutputControlMode.SELECTED.getDisplayName()
				.equals(outputControlCombo.getSelectedItem()));
	}

	void setNameText(final String name)
	{
		// Called by the listener when the analysis is renamed; the text is queued on the event
		// dispatch thread and dropped if the panel is disposed by then.
		SwingUtilities.invokeLater(() ->
		{
			if (!disposed)
			{
				nameValueLabel.setText(name);
			}
		});
	}

	private void setAnalysisPath(final String text)
	{
		SwingUtilities.invokeLater(() ->
		{
			if (!disposed)
			{
				analysisPathField.resetText(text);
			}
		});
	}

	final void setOutputPath(final String path)
	{
		SwingUtilities.invokeLater(() ->
		{
			if (!disposed)
			{
				outputPathField.resetText(path);
			}
		});
	}

	private void setCustomControlsEnabled(final boolean enabled)
	{
		SwingUtilities.invokeLater(() ->
		{
			if (!disposed)
			{
				if (enabled)
				{
					// When enabling, the button still depends on the selected mode.
					updateCustomButton();
				}
				else
				{
					customOutputButton.setEnabled(false);
				}

				outputControlCombo.setEnabled(enabled);
			}
		});
	}
}
