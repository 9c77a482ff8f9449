/*
 * A modeless Swing dialog that lets the user edit program-wide settings on a copy of the
 * ProgramSettings held in ProjectDataRegistry. Each builder method creates the controls for one
 * tab, fills them from the copy and lays them out with GridBagLayout. layoutMessages and
 * createButtons instead fill the shared settingsPanel and buttonPanel, which must be assigned
 * beforehand. saveSettings reads every control back into the copy, turning labels into integer
 * codes, enum values and colours, then submits a ProgramSettingsApplyTask and closes the dialog;
 * onCancel only closes it. Font size and theme are the exceptions: they take effect as soon as
 * they are picked, and their listeners write them straight into the registry's live settings
 * rather than into the copy.
 */
package hms.gui;

import hms.Messages;
import hms.IconStore;
import hms.model.ProgramSettings;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.RouteMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.evap.EtType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.temperature.AirTemperatureType;
import hms.gui.choice.MethodComboBox;
import hms.gui.dsspath.ColorListCellRenderer;
import hms.gui.dsspath.ValueField;
import hms.task.ProgramSettingsApplyTask;
import hms.util.EventBus;
import hms.util.LookAndFeelManager;
import hms.util.ThemeMode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Dialog for setting Program Settings
 */
public class HmsProgramSettings extends JDialog implements ActionListener {

	/**
	 * Reference to the Program Settings to map values from and to
	 */
	protected ProgramSettings settings;

	protected JTabbedPane tabbedPane;	
	/**
	 * Container for the message sections. layoutMessages sets its layout and adds five titled
	 * sections plus a filler to it, so a panel must be assigned here before that method runs.
	 */
	protected JPanel settingsPanel;
	
	// General Tab

	protected JCheckBox warnMethodCheck;
	protected JCheckBox warnDeleteCheck;
	
	/**
	 * Use the Combo Box
	 * The values '0' is no tooltip,  
	 * '1' is name tooltip, '2' is the description tooltip.
	 */
	protected JComboBox<String> tooltipCombo;
	/**
	 * The stored codes for this combo are 3, 4 and 5, not 0 to 2. computePanel and saveSettings
	 * shift the three list entries by three in both directions.
	 */
	protected JComboBox<String> computeTooltipCombo;
	protected JCheckBox autoCloseCheck;
	protected JCheckBox resultsFloatCheck;
	
	/**
	 * Lists the sizes 10 to 14. Its listener applies a new size at once and stores it only in the
	 * registry's settings, so saveSettings does not write it to the copy.
	 */
	private JComboBox<Integer> fontSizeCombo;

	/** Combobox to select UI theme */
	private MethodComboBox themeCombo;

	/**
	 * Holds the separator as a code: 1 is comma and 2 is period. The same pair of codes is used in
	 * generalPanel and saveSettings.
	 */
	protected JComboBox<String> decimalSeparatorCombo;
	/**
	 * Lists the display names of the sorted static locales, leaving out those whose display name
	 * is empty. saveSettings turns the selected index back into a Locale by adding one.
	 */
	protected JComboBox<String> dateLocaleCombo;
	protected JCheckBox openLastProjectCheck;

	protected JCheckBox alwaysComputeCheck;
	protected JCheckBox checkResultsCheck;
	protected JCheckBox minimizeMemoryCheck;
	protected ValueField projectDirField;
	protected ValueField colorRampsField;
	protected JCheckBox recenterCheck;
	protected JComboBox<String> highlightColorCombo;
	protected JComboBox<String> compPointColorCombo;
	/**
	 * Shown checked when the stored flag is false. saveSettings negates it again, so a round trip
	 * without any edit leaves the setting unchanged.
	 */
	protected JCheckBox incrementalPrecipCheck;
	/**
	 * Eight localized labels. Their positions 0 to 7 stand for buffer lengths from 500 to 500000,
	 * as mapped in computePanel and saveSettings.
	 */
	protected JComboBox<String> bufferLengthCombo;
	/**
	 * Code 0 selects the first entry and code 1 the second; saveSettings writes back the same
	 * codes.
	 */
	protected JComboBox<String> latLongCombo;

	/**
	 * Each digits spinner accepts whole numbers from 0 to 5 in steps of 1, and saveSettings casts
	 * its value to Integer.
	 */
	protected JSpinner areaDigitsSpinner;
	protected JSpinner volumeDigitsSpinner;
	protected JSpinner flowDigitsSpinner;
	protected JSpinner depthDigitsSpinner;
	protected JSpinner elevationDigitsSpinner;
	protected JSpinner tempDigitsSpinner;
	protected JSpinner concDigitsSpinner;
	protected JSpinner loadDigitsSpinner;
	/**
	 * The tooltip precision spinner on the map tab. Its model starts at 2 and is then overwritten
	 * with the stored value.
	 */
	protected JSpinner precisionSpinner;

	/**
	 * These two check boxes control the warning and error sound flags shown in the sound section
	 * of the message settings.
	 */
	protected JCheckBox warningsCheck;
	protected JCheckBox errorsCheck;
	
	/**
	 * Enabled only while noteDisplayCheck is checked; actionPerformed keeps it in step when that
	 * box is toggled.
	 */
	protected JComboBox<String> noteColorCombo;
	protected JComboBox<String> warningColorCombo;
	/**
	 * Built with enabled set to true, and no handler in this class disables it, unlike the note
	 * and warning colour combos.
	 */
	protected JComboBox<String> errorColorCombo;
	protected JCheckBox noteDisplayCheck;
	protected JCheckBox warningDisplayCheck;
	protected JCheckBox writeNotesCheck;
	protected JCheckBox writeWarningsCheck;
	protected JCheckBox consoleNotesCheck;
	protected JCheckBox consoleWarningsCheck;
	protected JCheckBox consoleErrorsCheck;
	/**
	 * Stored code 2 means metric and 1 means US customary. Because metric is listed first, any
	 * other stored code leaves metric selected.
	 */
	protected JComboBox<String> unitSystemCombo;
	/**
	 * Code 0 selects hydrologic sorting and 1 selects alphabetic sorting.
	 */
	protected JComboBox<String> sortingCombo;
	/**
	 * Offers only the simple and gridded simple canopy methods, not every CanopyMethod value.
	 */
	protected JComboBox<String> canopyCombo;
	protected JComboBox<String> surfaceCombo;
	protected JComboBox<String> lossRateCombo;
	protected JComboBox<String> transformCombo;
	protected JComboBox<String> baseflowCombo;
	protected JComboBox<String> routingCombo;
	protected JComboBox<String> gainLossCombo;
	protected JComboBox<String> precipCombo;
	protected JComboBox<String> temperatureCombo;
	protected JComboBox<String> evapotranspirationCombo;
	protected JComboBox<String> snowmeltCombo;
	/**
	 * Must be assigned before createButtons runs, which sets its layout and adds the OK and Cancel
	 * buttons.
	 */
	protected JPanel buttonPanel;
	protected JButton okButton;
	protected JButton cancelButton;
	/**
	 * Built in computePanel from the stored expression digits, with the same 0 to 5 range as the
	 * other digit spinners.
	 */
	private JSpinner expressionDigitsSpinner;

	/**
	 * Constructor
	 * 
	 * @param caller -
	 *            the parent frame of the dialog
	 */
	public HmsProgramSettings(Frame caller) {
		// The false argument makes the dialog non-modal, so the caller's window stays usable. The
		// no-argument constructor passes null for caller.
		super(caller, false);
				
		ProgramSettings current = ProjectDataRegistry.getSettings();
		// Edits go into a separate ProgramSettings, so nothing reaches the registry until
		// saveSettings submits it. When the registry holds no settings yet, a default instance is
		// edited instead.
		settings = (current != null) ? new ProgramSettings(current) : new ProgramSettings();
	} // end of HmsProgramSettings(Frame caller)

	/** The settings dialog with no parent window. */
	public HmsProgramSettings() {
		this(null);
	}

	/** Builds and shows the dialog; the same as openLater. */
	public void showDialog() {
		openLater();
	}
	
	/**
	 * Returns at once. The build is posted as a SettingsDialogBuilder to the Swing event queue, so
	 * this can be called from a thread other than the event thread.
	 */
	public void openLater() {
		SwingUtilities.invokeLater(new SettingsDialogBuilder(this));
	}

	/**
	 * Builds the General tab and assigns the fields for open last project, both warnings, font
	 * size, theme, decimal separator, date locale, latitude and longitude display and project
	 * directory. saveSettings reads all of them except the font size and theme combos, so this
	 * method must run before OK is handled.
	 */
	final JPanel generalPanel() {		
		JPanel userInterfacePanel = new JPanel();
		userInterfacePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		openLastProjectCheck = new JCheckBox(Messages.getText("ToolsSetting_OpenLastPrj"));
		openLastProjectCheck.setSelected(settings.isOpenLastProject());
		
		// Adjust methods 
		warnMethodCheck = new JCheckBox(Messages.getText("ToolsSetting_WarnMethod")); 
		warnMethodCheck.setSelected(settings.isDisplayWarningChangingMethods());

		// Warnings when deleting elements
		warnDeleteCheck = new JCheckBox(Messages.getText("ToolsSetting_WarnDelete")); 
		warnDeleteCheck.setSelected(settings.isDisplayWarningDeletingElement());

		// Allows to set the interface font size
		JLabel fontSizeLabel = new JLabel(Messages.getText("ToolsSetting_FontSize_L")); 
		fontSizeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		fontSizeLabel.setToolTipText(Messages.getText("ToolsSetting_FontSize_TT"));
		Integer[] fontSizeArray = {10, 11, 12, 13, 14};
		fontSizeCombo = new JComboBox<>(fontSizeArray);
		// Selects the stored size as an Integer. A stored size outside 10 to 14 matches no entry,
		// so a non-editable combo ignores it and keeps 10 selected. This happens before the
		// listener is added, so building the tab does not re-apply the font.
		fontSizeCombo.setSelectedItem(settings.getFontSize());
		fontSizeCombo.addActionListener(e -> {
			// The selected item is already an Integer. Converting it through String and back
			// yields the same int for applyFontSize and setFontSize.
			int fontSize = Integer.parseInt(String.valueOf(fontSizeCombo.getSelectedItem()));
			LookAndFeelManager.applyFontSize(fontSize);
			// Writes to the registry's live settings, not to this dialog's copy, so pressing
			// Cancel afterwards does not undo the new size.
			ProgramSettings model = ProjectDataRegistry.getSettings();
			if (model != null) {
				model.setFontSize(fontSize);
			}
		});

		// Settings Dialog,UI Theme
		JLabel themeLabel = new JLabel(Messages.getText("ToolsSetting_Theme_L")); 
		themeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		themeLabel.setToolTipText(Messages.getText("ToolsSetting_Theme_TT"));
		themeCombo = new MethodComboBox(); 
		// The initial selection is set before the listener is attached, so opening the dialog does
		// not call setTheme.
		themeCombo.setSelectedItem(settings.getTheme().getDisplayString());
		themeCombo.addActionListener(e -> { // Show UI display of selected theme
			// Turns the selected display string back into a ThemeMode, applies it through
			// LookAndFeelManager and stores it in the registry's settings if there are any, just
			// as the font size handler does.
			ThemeMode theme = ThemeMode.fromDisplayString(themeCombo.selectedMethod());
			LookAndFeelManager.setTheme(theme);
			ProgramSettings model = ProjectDataRegistry.getSettings();
			if (model != null) {
				model.setTheme(theme);
			}
		});
		
		// Select decimal separator.
		JLabel decimalsep = new JLabel(Messages.getText("ToolsSetting_DecimalSeparator_L")); 
		decimalsep.setHorizontalTextPosition(SwingConstants.LEFT);
		decimalsep.setToolTipText(Messages.getText("ToolsSetting_DecimalSeparator_TT"));
		Vector<String> decimalVector = new Vector<>();
		decimalVector.add(Messages.getText("ToolsSetting_DecimalSeparator_Period"));
		decimalVector.add(Messages.getText("ToolsSetting_DecimalSeparator_Comma"));
		decimalSeparatorCombo = new JComboBox<>(new DefaultComboBoxModel<String>(decimalVector));
		// Code 1 selects comma and 2 selects period. For any other code the model keeps its first
		// entry, period, so saving then writes 2.
		if (settings.getDecimalSeparator() == 1) {
			decimalSeparatorCombo.setSelectedItem(Messages.getText("ToolsSetting_DecimalSeparator_Comma"));
		} else if (settings.getDecimalSeparator() == 2) {
			decimalSeparatorCombo.setSelectedItem(Messages.getText("ToolsSetting_DecimalSeparator_Period"));
		}
				
		// Select date regional settings.
		JLabel dateLocaleLabel = new JLabel(Messages.getText("ToolsSetting_DateLocale_L")); 
		dateLocaleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		dateLocaleLabel.setToolTipText(Messages.getText("ToolsSetting_DateLocale_TT"));
		Vector<String> dateLocaleVector = new Vector<>();
		// Skip locales without a display name
		for (Locale l : locales) {
			// Locales with an empty display name are left out, so combo positions and locales
			// positions differ by the number of entries dropped ahead of them.
			if (l.getDisplayName().length()>0) {
				dateLocaleVector.add(l.getDisplayName());
			}
		}

		dateLocaleCombo = new JComboBox<>(new DefaultComboBoxModel<>(dateLocaleVector));

		// Matches by display name, so the first locale with an equal name wins. A name that is not
		// listed leaves the first entry selected.
		dateLocaleCombo.setSelectedItem(settings.getLocale().getDisplayName());

		// Make sure that some item is selected
		if (dateLocaleCombo.getSelectedIndex() < 0) dateLocaleCombo.setSelectedIndex(0);


		// Select display for latitude and longitude.
		JLabel latLongDisplayLabel = new JLabel(Messages.getText("ToolsSettings_LatLongDisplay_L")); 
		latLongDisplayLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		latLongDisplayLabel.setToolTipText(Messages.getText("ToolsSettings_LatLongDisplay_TT"));
		Vector<String> latLongVector = new Vector<>();
		latLongVector.add(Messages.getText("ToolsSettings_LatLongDisplay_DMS"));
		latLongVector.add(Messages.getText("ToolsSettings_LatLongDisplay_DEG"));
		latLongCombo = new JComboBox<>(new DefaultComboBoxModel<String>(latLongVector));
		if (settings.getLatitudeLongitudeDisplay() == 0) {
			latLongCombo.setSelectedItem(Messages.getText("ToolsSettings_LatLongDisplay_DMS"));
		} else if (settings.getLatitudeLongitudeDisplay() == 1) {
			latLongCombo.setSelectedItem(Messages.getText("ToolsSettings_LatLongDisplay_DEG"));
		}
		
		// Project Directory 
		JLabel projectDirLabel = new JLabel(Messages.getText("ToolsSetting_ProjectDirectory_L"));
		projectDirLabel.setToolTipText(Messages.getText("ToolsSetting_ProjectDirectory_TT"));
		// Shows the stored projects home as text; saveSettings copies the text back unchanged.
		projectDirField = new ValueField(settings.getProjectsHome(), 
				DataFormats.DefaultSettings.getInstance());
		projectDirLabel.setLabelFor(projectDirField);
		
		// browse button
		JButton browseButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
		// Sizes the browse button as a square whose side matches the field's maximum, minimum and
		// preferred heights, so it lines up with the field in the row.
		int maxSize = (int)(projectDirField.getMaximumSize()).getHeight();
		int minSize = (int)(projectDirField.getMinimumSize()).getHeight();
		int prefSize = (int)(projectDirField.getPreferredSize()).getHeight();
		browseButton.setMaximumSize(new Dimension(maxSize, maxSize));
		browseButton.setMinimumSize(new Dimension(minSize, minSize));
		browseButton.setPreferredSize(new Dimension(prefSize, prefSize));
		int fsize = (int)(projectDirField.getSize()).getHeight();
		browseButton.setSize(fsize,fsize);
		browseButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
		browseButton.setAlignmentY(JButton.CENTER_ALIGNMENT);

		browseButton.setToolTipText(Messages.getText("ToolsSetting_ProjectDirBrowse_TT"));
		// Clicks go to a SettingsApplyListener built with this dialog; its handling is defined in
		// that class.
		browseButton.addActionListener(new SettingsApplyListener(this));

		// GridBag layout
		userInterfacePanel.setLayout( new GridBagLayout() );
		// Three columns: labels in column 0, controls across columns 1 and 2, and the browse
		// button alone in column 2 of the project directory row.
		GridBagConstraints c = new GridBagConstraints();
		
		// Each of the three check boxes spans all three columns.
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		userInterfacePanel.add(openLastProjectCheck, c);
		c.gridx = 0;
		c.gridy = 1;
		userInterfacePanel.add(warnMethodCheck, c);
		c.gridx = 0;
		c.gridy = 2;
		userInterfacePanel.add(warnDeleteCheck, c);
		c.gridx = 0;
		c.gridy = 3;
		// From here each row pairs a label with weightx 0 and a control with weightx 1, so extra
		// width goes to the controls. The label's right inset of 2 keeps a gap between them.
		c.gridwidth = 1;
		c.insets = new Insets(2,0,0,2);
		c.weightx = 0;
		userInterfacePanel.add(fontSizeLabel, c);
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 2;
		c.insets = new Insets(2,0,0,0);
		c.weightx = 1;
		userInterfacePanel.add(fontSizeCombo, c);
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		c.insets = new Insets(2,0,0,2);
		c.weightx = 0;
		userInterfacePanel.add(themeLabel, c);
		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 2;
		c.insets = new Insets(2,0,0,0);
		c.weightx = 1;
		userInterfacePanel.add(themeCombo, c);
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 1;
		c.insets = new Insets(2,0,0,2);
		c.weightx = 0;
		userInterfacePanel.add(decimalsep, c);
		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 2;
		c.insets = new Insets(2,0,0,0);
		c.weightx = 1;
		userInterfacePanel.add(decimalSeparatorCombo, c);
		c.gridx = 0;
		c.gridwidth = 1;
		c.gridy = 6;
		c.insets = new Insets(2,0,0,2);
		c.weightx = 0;
		userInterfacePanel.add(dateLocaleLabel, c);
		c.gridx = 1;
		c.gridy = 6;
		c.gridwidth = 2;
		c.insets = new Insets(2,0,0,0);
		c.weightx = 1;
		userInterfacePanel.add(dateLocaleCombo, c);
		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = 1;
		c.insets = new Insets(2,0,0,2);
		c.weightx = 0;
		userInterfacePanel.add(latLongDisplayLabel, c);
		c.gridx = 1;
		c.gridy = 7;
		c.gridwidth = 2;
		c.insets = new Insets(2,0,0,0);
		c.weightx = 1;
		userInterfacePanel.add(latLongCombo, c);
		c.gridx = 0;
		c.gridy = 8;
		c.gridwidth = 1;
		c.insets = new Insets(2,0,0,2);
		c.weightx = 0;
		userInterfacePanel.add(projectDirLabel, c);
		c.gridx = 1;
		c.gridy = 8;
		// The field takes only column 1 so that column 2 stays free for the browse button.
		c.gridwidth = 1;
		c.insets = new Insets(2,0,0,2);
		c.weightx = 1;
		userInterfacePanel.add(projectDirField, c);
		c.gridx = 2;
		c.gridy = 8;
		c.gridwidth = 1;
		c.insets = new Insets(2,0,0,0);
		c.weightx = 0;
		userInterfacePanel.add(browseButton, c);
		c.gridx = 0;
		c.gridy = 9;
		// The empty panel takes every bit of extra height through weighty 1, which keeps the rows
		// above at the top of the tab. It inherits gridwidth 1 and the last insets.
		c.weighty = 1.0;
		userInterfacePanel.add(new JPanel(), c);

		return userInterfacePanel;
	}

	/**
	 * Builds the Map tab with the recenter check, the tooltip choice and precision, the two
	 * highlight colours and the colour ramps directory, assigning the fields that saveSettings
	 * reads.
	 */
	final JPanel mapPanel() {
		JPanel mapPanel = new JPanel();
		mapPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		recenterCheck = new JCheckBox(Messages.getText("ToolsSetting_Recenter"));
		recenterCheck.setSelected(settings.isKeepSelectedElementInView());

		JLabel tooltipLabel = new JLabel(Messages.getText("ToolsSetting_MapTooltip_L")); 
		tooltipLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		tooltipLabel.setToolTipText(Messages.getText("ToolsSetting_MapTooltip_TT"));
		// The order of these eleven entries is the tooltip code, from 0 for none to 10 for peak
		// flow.
		Vector<String> tooltipVector = new Vector<>();
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_None"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_Name"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_Description"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_Precip"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_Loss"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_Excess"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_Baseflow"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_Runoff"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_DischargeDepth"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_DischargeVolume"));
		tooltipVector.add(Messages.getText("ToolsSetting_MapTooltip_PeakFlow"));

		tooltipCombo = new JComboBox<>(new DefaultComboBoxModel<String>(tooltipVector));
		// Picks the entry whose position equals the code; for example code 7 selects the runoff
		// entry. A code outside 0 to 10 selects nothing here, so the model's first entry, none,
		// stays selected.
		int tooltip = settings.getMapDisplayTooltip();
		if (tooltip == 0) {
			tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_None"));
		} else if (tooltip == 1) {
			tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_Name"));
		} else if (tooltip == 2) {
			tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_Description"));
		} else if (tooltip == 3) {
		    tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_Precip"));
		} else if (tooltip == 4) {
		    tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_Loss"));
		} else if (tooltip == 5) {
		    tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_Excess"));
		} else if (tooltip == 6) {
		    tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_Baseflow"));
		} else if (tooltip == 7) {
		    tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_Runoff"));
		} else if (tooltip == 8) {
		    tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_DischargeDepth"));
		} else if (tooltip == 9) {
		    tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_DischargeVolume"));
		} else if (tooltip == 10) {
            tooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_MapTooltip_PeakFlow"));
        }
		
		JLabel highlightLabel = new JLabel(Messages.getText("ToolsSetting_HighlightColor_L"));
		highlightLabel.setToolTipText(Messages.getText("ToolsSetting_HighlightColor_TT"));
		// colorNames returns a new Vector on each call, so this combo's model does not share its
		// item list with the other colour combos.
		highlightColorCombo = new JComboBox<>(colorNames());
		highlightLabel.setLabelFor(this.highlightColorCombo);
		highlightColorCombo.setEditable(false);
		highlightColorCombo.setRenderer(new ColorListCellRenderer());
		// Selects the localized name that ProgramSettings gives for the stored colour. If that
		// name is not one of the twelve listed, the first entry stays selected.
		highlightColorCombo.setSelectedItem(ProgramSettings.getColorName(settings.getMapHighlightColor()));
		// Paints the combo text in the colour of the selected name, so the closed combo previews
		// the choice.
		highlightColorCombo.setForeground(
		        ProgramSettings.getColorFromName((String) highlightColorCombo.getSelectedItem()));
		// Selection changes are handled by an ElementsWindow item listener built with this dialog.
		highlightColorCombo.addItemListener(new ElementsWindow(this));
		
		JLabel compPointHighlightLabel = new JLabel(Messages.getText("ToolsSetting_CompPointHighlightColor_L"));
        compPointHighlightLabel.setToolTipText(Messages.getText("ToolsSetting_CompPointHighlightColor_TT"));
        compPointColorCombo = new JComboBox<>(colorNames());
        compPointHighlightLabel.setLabelFor(this.compPointColorCombo);
        compPointColorCombo.setEditable(false);
        compPointColorCombo.setRenderer(new ColorListCellRenderer());
        compPointColorCombo.setSelectedItem(
                ProgramSettings.getColorName(settings.getCompPointHighlightColor()));
        compPointColorCombo.setForeground(
                ProgramSettings.getColorFromName((String) compPointColorCombo.getSelectedItem()));
        // Selection changes of the computation point colour go to a CompPointColorListener built
        // with this dialog.
        compPointColorCombo.addItemListener(new CompPointColorListener(this));
        
		JLabel colorRampsLabel = new JLabel(Messages.getText("ToolsSetting_ColorRamps_L"));
		colorRampsLabel.setToolTipText(Messages.getText("ToolsSetting_ColorRamps_TT"));
	
		// Shows the stored colour ramps path as text; saveSettings copies the text back unchanged.
		colorRampsField = new ValueField(settings.getColorRamps(), 
				DataFormats.DefaultSettings.getInstance());
		colorRampsLabel.setLabelFor(colorRampsField);
		
		// browse button
		JButton colorRampBrowse = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
		int maxSize = (int)(colorRampsField.getMaximumSize()).getHeight();
		int minSize = (int)(colorRampsField.getMinimumSize()).getHeight();
		int prefSize = (int)(colorRampsField.getPreferredSize()).getHeight();
		colorRampBrowse.setMaximumSize( new Dimension(maxSize, maxSize) );
		colorRampBrowse.setMinimumSize( new Dimension(minSize, minSize) );
		colorRampBrowse.setPreferredSize( new Dimension(prefSize, prefSize) );
		int fsize = (int)(colorRampsField.getSize()).getHeight();
		colorRampBrowse.setSize(fsize,fsize);
		colorRampBrowse.setAlignmentX(JButton.LEFT_ALIGNMENT);
		colorRampBrowse.setAlignmentY(JButton.CENTER_ALIGNMENT);
		colorRampBrowse.setToolTipText(Messages.getText("ToolsSetting_ColorRampsBrowse_TT"));
		// Clicks go to a SettingsCancelListener built with this dialog.
		colorRampBrowse.addActionListener(new SettingsCancelListener(this));
		
		// GridBag layout
	    mapPanel.setLayout( new GridBagLayout() );
	    GridBagConstraints c = new GridBagConstraints();

	    // add "recenter map when changing elements" checkbox
	    c.gridwidth = 3;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.gridx = 0;
	    c.gridy = 0;
	    mapPanel.add(recenterCheck, c);

	    // add tooltip label and dropdown
	    c.gridx = 0;
	    c.gridy = 1;
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    mapPanel.add(tooltipLabel, c);
	    c.gridx = 1;
	    c.gridy = 1;
	    c.gridwidth = 2;
	    c.insets = new Insets(2,0,0,0);
	    c.weightx = 1;
	    mapPanel.add(tooltipCombo, c);
	    
	    //add decimal precision label and dropdown
	    JLabel precisionLabel = new JLabel(Messages.getText("ToolsSetting_MapTooltip_Precision"));
	    c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.insets = new Insets(2,0,0,2);
        c.weightx = 0;
        mapPanel.add(precisionLabel, c);
        // The range is 0 to 5 in steps of 1, and the initial 2 is replaced right away by the
        // stored precision.
        precisionSpinner = new JSpinner(
                new SpinnerNumberModel(2, 0, 5, 1));
        precisionSpinner.setValue(settings.getToolTipPrecision());
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 2;
        c.insets = new Insets(2,0,0,0);
        c.weightx = 1;
        mapPanel.add(precisionSpinner, c);
	    
	    // add highlight color combo
	    c.gridx = 0;
	    c.gridy = 3;
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    mapPanel.add(highlightLabel, c);
	    c.gridx = 1;
	    c.gridy = 3;
	    c.gridwidth = 2;
	    c.insets = new Insets(2,0,0,0);
	    c.weightx = 1;
	    mapPanel.add(highlightColorCombo, c);
	    
	    // add computation point highlight color combo
	    c.gridx = 0;
	    c.gridy = 4;
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    mapPanel.add(compPointHighlightLabel, c);
	    c.gridx = 1;
	    c.gridy = 4;
	    c.gridwidth = 2;
	    c.insets = new Insets(2,0,0,0);
	    c.weightx = 1;
	    mapPanel.add(compPointColorCombo, c);

	    	    
	    // color ramps settings
	    c.gridx = 0;
	    c.gridy = 5;
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    mapPanel.add(colorRampsLabel, c);
	    c.gridx = 1;
	    c.gridy = 5;
	    // The field takes only column 1, leaving column 2 to the browse button.
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,0);
	    c.weightx = 1;
	    mapPanel.add(colorRampsField, c);
	    c.gridx = 2;
	    c.gridy = 5;
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,0);
	    c.weightx = 0;
	    mapPanel.add(colorRampBrowse, c);
	    	    
	    // add an empty panel to make the alignment at the top
	    c.gridx = 0;
	    c.gridy = 6;
	    // The filler on row 6 takes the extra height so the map settings stay at the top.
	    c.weighty = 1.0;
	    mapPanel.add(new JPanel(), c);
	    
	    return mapPanel;

	}

	/**
	 * Builds the defaults tab: the unit system, the sort order and one combo per model method
	 * type. Each method combo lists display names and selects the stored method's display name.
	 * saveSettings turns the selected name back into an enum value through that type's
	 * fromDisplayName.
	 */
	final JPanel unitsPanel() {
		JPanel defaultsPanel = new JPanel();
		defaultsPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		// select system of units
		JLabel unitSysLabel = new JLabel(Messages.getText("ToolsSetting_UnitSysDefault")); 
		unitSysLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		unitSysLabel.setToolTipText(Messages.getText("ToolsSetting_UnitSysDefault_TT"));
		Vector<String> unitSysVector = new Vector<>();
		unitSysVector.add(Messages.getText("ToolsMetting_UnitSysMetric"));
		unitSysVector.add(Messages.getText("ToolsSetting_UnitSysUSCustomary"));
		unitSystemCombo = new JComboBox<>(new DefaultComboBoxModel<String>(unitSysVector));
		// Code 2 selects metric and code 1 selects US customary.
		if(settings.getDefaultUnitSystem() == 2) {
			unitSystemCombo.setSelectedItem(Messages.getText("ToolsMetting_UnitSysMetric"));
		} else if (settings.getDefaultUnitSystem() == 1) {
			unitSystemCombo.setSelectedItem(Messages.getText("ToolsSetting_UnitSysUSCustomary"));
		}

		// select sorting
		JLabel sortingLabel = new JLabel(Messages.getText("ToolsSetting_SortingDefault")); 
		sortingLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		sortingLabel.setToolTipText(Messages.getText("ToolsSetting_SortingDefault_TT"));
		Vector<String> sortingVector = new Vector<>();
		sortingVector.add(Messages.getText("ToolsSetting_SortingHydrologic"));
		sortingVector.add(Messages.getText("ToolsSetting_SortingAlphabetic"));
		sortingCombo = new JComboBox<>(new DefaultComboBoxModel<String>(sortingVector));
		// Code 0 selects hydrologic and code 1 selects alphabetic; for any other code the model
		// keeps hydrologic, its first entry.
		if(settings.getDefaultSortOrder() == 0) {
			sortingCombo.setSelectedItem(Messages.getText("ToolsSetting_SortingHydrologic"));
		} else if (settings.getDefaultSortOrder() == 1) {
			sortingCombo.setSelectedItem(Messages.getText("ToolsSetting_SortingAlphabetic"));
		}

		// select default canopy method
		JLabel canopyLabel = new JLabel(Messages.getText("ToolsSetting_CanopyDefault")); 
		canopyLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		canopyLabel.setToolTipText(Messages.getText("ToolsSetting_CanopyDefault_TT"));
		// Only these two canopy methods are offered. If the stored default has another display
		// name, the combo stays on the first entry, which saveSettings would then store.
		List<CanopyMethod> canopyList  = new Vector<>(2);
		canopyList.add(CanopyMethod.SIMPLE);
		canopyList.add(CanopyMethod.GRIDDED_SIMPLE);
		Vector<String> canopyVector = CanopyMethod.getDisplayNames(canopyList);
		
		canopyCombo = new JComboBox<>(new DefaultComboBoxModel<String>(canopyVector));
		canopyCombo.setSelectedItem(settings.getDefaultCanopyMethod().getDisplayName());

		// select default surface method
		JLabel surfaceLabel = new JLabel(Messages.getText("ToolsSetting_SurfaceDefault")); 
		surfaceLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		surfaceLabel.setToolTipText(Messages.getText("ToolsSetting_SurfaceDefault_TT"));
		// Lists every SurfaceMethod except UNSPECIFIED, keeping enum order, so UNSPECIFIED can
		// never be chosen as a default.
		List<String> surfaceList = Arrays.stream(SurfaceMethod.values())
				.filter(method -> !method.equals(SurfaceMethod.UNSPECIFIED))
				.map(SurfaceMethod::getDisplayName).collect(Collectors.toList());
		DefaultComboBoxModel<String> surfaceListModel = new DefaultComboBoxModel<>();
		surfaceListModel.addAll(surfaceList);
		surfaceCombo = new JComboBox<>(surfaceListModel);
		surfaceCombo.setSelectedItem(settings.getDefaultSurfaceMethod().getDisplayName());

		// select default loss rate method
		JLabel lossRateLabel = new JLabel(Messages.getText("ToolsSetting_LossrateDefault")); 
		lossRateLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		lossRateLabel.setToolTipText(Messages.getText("ToolsSetting_LossrateDefault_TT"));
		Vector<String> lossRateVector = LossMethod.displayNames();
		lossRateCombo = new JComboBox<>(new DefaultComboBoxModel<String>(lossRateVector));
		// As with every method combo in this tab, the stored default is shown only if its display
		// name is in the list that the enum supplies.
		lossRateCombo.setSelectedItem(settings.getDefaultLossMethod().getDisplayName());

		// select default transform method
		JLabel transformLabel = new JLabel(Messages.getText("ToolsSetting_TransformDefault")); 
		transformLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		transformLabel.setToolTipText(Messages.getText("ToolsSetting_TransformDefault_TT"));
		Vector<String> transformVector = TransformMethod.getTransformNames();
		transformCombo = new JComboBox<>(new DefaultComboBoxModel<String>(transformVector));
		transformCombo.setSelectedItem(settings.getDefaultTransformMethod().getDisplayName());

		// select default baseflow method
		JLabel baseflowLabel = new JLabel(Messages.getText("ToolsSetting_BaseflowDefault")); 
		baseflowLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		baseflowLabel.setToolTipText(Messages.getText("ToolsSetting_BaseflowDefault_TT"));
		Vector<String> baseFlowVector = BaseflowMethod.getDisplayNames();
		baseflowCombo = new JComboBox<>(new DefaultComboBoxModel<String>(baseFlowVector));
		baseflowCombo.setSelectedItem(settings.getDefaultBaseflowMethod().getDisplayName());
		
		// select default routing method
		JLabel routingLabel = new JLabel(Messages.getText("ToolsSetting_RoutingDefault")); 
		routingLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		routingLabel.setToolTipText(Messages.getText("ToolsSetting_RoutingDefault_TT"));
		// Only the names RouteMethod reports as selectable are listed; a stored method outside
		// that set leaves the first entry selected.
		Vector<String> routingVector = RouteMethod.getSelectableNames();
		routingCombo = new JComboBox<>(new DefaultComboBoxModel<String>(routingVector));
		routingCombo.setSelectedItem(settings.getDefaultRouteMethod().getDisplayName());
		
		// select default gain loss method
		JLabel gainLossLabel = new JLabel(Messages.getText("ToolsSetting_GainLossDefault")); 
		gainLossLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		gainLossLabel.setToolTipText(Messages.getText("ToolsSetting_GainLossDefault_TT"));
		Vector<String> gainLossVector = BasinFlag.getSelectableNames();
		gainLossCombo = new JComboBox<>(new DefaultComboBoxModel<String>(gainLossVector));
		gainLossCombo.setSelectedItem(settings.getDefaultGainLossMethod().getDisplayName());
		
		// select default precipitation method
		JLabel precipLabel = new JLabel(Messages.getText("ToolsSetting_PrecipDefault")); 
		precipLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		precipLabel.setToolTipText(Messages.getText("ToolsSetting_PrecipDefault_TT"));
		Vector<String> precipVector = PrecipMethodType.getMethodNames();
		precipCombo = new JComboBox<>(new DefaultComboBoxModel<String>(precipVector));
		precipCombo.setSelectedItem(settings.getDefaultPrecipMethod().getDisplayName());
			
		// select default temperature method
		JLabel temperatureLabel = new JLabel(Messages.getText("ToolsSetting_TemperatureDefault")); 
		temperatureLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		temperatureLabel.setToolTipText(Messages.getText("ToolsSetting_TemperatureDefault_TT"));
		Vector<String> temperatureVector = AirTemperatureType.getChoices();
		temperatureCombo = new JComboBox<>(new DefaultComboBoxModel<String>(temperatureVector));
		temperatureCombo.setSelectedItem(settings.getDefaultTemperatureMethod().getDisplayName());
		
		// select default evapotranspiration method
		JLabel evapotransLabel = new JLabel(Messages.getText("ToolsSetting_EvapotransDefault")); 
		evapotransLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		evapotransLabel.setToolTipText(Messages.getText("ToolsSetting_EvapotransDefault_TT"));
		Vector<String> evapotransVector = EtType.getDisplayNames();
		evapotranspirationCombo = new JComboBox<>(new DefaultComboBoxModel<String>(evapotransVector));
		evapotranspirationCombo.setSelectedItem(settings.getDefaultEvapotransMethod().getDisplayName());
		
		// select default snowmelt method
		JLabel snowmeltLabel = new JLabel(Messages.getText("ToolsSetting_SnowmeltDefault")); 
		snowmeltLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		snowmeltLabel.setToolTipText(Messages.getText("ToolsSetting_SnowmeltDefault_TT"));
		Vector<String> snowmeltVector = SnowMethod.getChoiceNames();
		snowmeltCombo = new JComboBox<>(new DefaultComboBoxModel<String>(snowmeltVector));
		snowmeltCombo.setSelectedItem(settings.getDefaultSnowMethod().getDisplayName());

		// use gridbag layout
		defaultsPanel.setLayout(new GridBagLayout());
		// Two columns: labels with weightx 0 in column 0 and combos with weightx 1 in column 1.
		// The label's right inset of 2 separates them.
		GridBagConstraints c = new GridBagConstraints();

		// add unit system label and dropdown
		c.fill = GridBagConstraints.HORIZONTAL;
	    c.gridwidth = 1;
	    c.gridx = 0;
	    c.gridy = 0;
	    // The first row has no top inset; every later row sets a top inset of 2.
	    c.insets = new Insets(0,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(unitSysLabel, c);
	    c.gridx = 1;
	    c.gridy = 0;
	    c.weightx = 1;
	    defaultsPanel.add(unitSystemCombo, c);

	    // add sorting label and dropdown
	    c.gridx = 0;
	    c.gridy = 1;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(sortingLabel, c);
	    c.gridx = 1;
	    c.gridy = 1;
	    c.weightx = 1;
	    defaultsPanel.add(sortingCombo, c);

	    // add canopy label and dropdown
	    c.gridx = 0;
	    c.gridy = 2;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(canopyLabel, c);
	    c.gridx = 1;
	    c.gridy = 2;
	    c.weightx = 1;
	    defaultsPanel.add(canopyCombo, c);
	    
	    // add surface label and dropdown
	    c.gridx = 0;
	    c.gridy = 3;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(surfaceLabel, c);
	    c.gridx = 1;
	    c.gridy = 3;
	    c.weightx = 1;
	    defaultsPanel.add(surfaceCombo, c);

	    // add loss rate label and dropdown
	    c.gridx = 0;
	    c.gridy = 4;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(lossRateLabel, c);
	    c.gridx = 1;
	    c.gridy = 4;
	    c.weightx = 1;
	    defaultsPanel.add(lossRateCombo, c);

	    // add transform label and dropdown
	    c.gridx = 0;
	    c.gridy = 5;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(transformLabel, c);
	    c.gridx = 1;
	    c.gridy = 5;
	    c.weightx = 1;
	    defaultsPanel.add(transformCombo, c);

	    // add baseflow label and dropdown
	    c.gridx = 0;
	    c.gridy = 6;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(baseflowLabel, c);
	    c.gridx = 1;
	    c.gridy = 6;
	    c.weightx = 1;
	    defaultsPanel.add(baseflowCombo, c);

	    // add routing label and dropdown
	    c.gridx = 0;
	    c.gridy = 7;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(routingLabel, c);
	    c.gridx = 1;
	    c.gridy = 7;
	    c.weightx = 1;
	    defaultsPanel.add(routingCombo, c);
	    
	    // add gain loss label and dropdown
	    c.gridx = 0;
	    c.gridy = 8;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(gainLossLabel, c);
	    c.gridx = 1;
	    c.gridy = 8;
	    c.weightx = 1;
	    defaultsPanel.add(gainLossCombo, c);
	    
	    // add precipitation label and dropdown
	    c.gridx = 0;
	    c.gridy = 9;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(precipLabel, c);
	    c.gridx = 1;
	    c.gridy = 9;
	    c.weightx = 1;
	    defaultsPanel.add(precipCombo, c);
	    
	    // add temperature label and dropdown
	    c.gridx = 0;
	    c.gridy = 10;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(temperatureLabel, c);
	    c.gridx = 1;
	    c.gridy = 10;
	    c.weightx = 1;
	    defaultsPanel.add(temperatureCombo, c);
	    
	    // add evapotranspiration label and dropdown
	    c.gridx = 0;
	    c.gridy = 11;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(evapotransLabel, c);
	    c.gridx = 1;
	    c.gridy = 11;
	    c.weightx = 1;
	    defaultsPanel.add(evapotranspirationCombo, c);

	    // add snowmelt label and dropdown
	    c.gridx = 0;
	    c.gridy = 12;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    defaultsPanel.add(snowmeltLabel, c);
	    c.gridx = 1;
	    c.gridy = 12;
	    c.weightx = 1;
	    defaultsPanel.add(snowmeltCombo, c);

	    // add an empty panel to make the alignment at the top
	    c.gridx = 0;
	    c.gridy = 13;
	    // The filler on row 13 takes the extra height, keeping the thirteen rows above at the top.
	    c.weighty = 1.0;
	    defaultsPanel.add(new JPanel(), c);
	    
		return defaultsPanel;
	}


	/**
	 * Builds the Compute tab with three check boxes, the buffer length, the compute tooltip and
	 * the expression digits spinner, assigning the fields that saveSettings reads.
	 */
	final JPanel computePanel() {
		JPanel computePanel = new JPanel();
		computePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		alwaysComputeCheck = new JCheckBox(Messages.getText("ToolsSetting_AlwaysCompute"));
		alwaysComputeCheck.setSelected(settings.isAlwaysComputeAllComponents());

		minimizeMemoryCheck = new JCheckBox(Messages.getText("ToolsSetting_MinimizeMemory"));
		minimizeMemoryCheck.setSelected(settings.isUseMinimumMemory());
		
		autoCloseCheck = new JCheckBox(Messages.getText("ToolsSetting_AutoCloseProgress"));
		autoCloseCheck.setSelected(settings.isAutoCloseProgress());

		// The label at position i stands for the i-th length in the mapping below: 500, 1000,
		// 5000, 10000, 25000, 50000, 100000 and 500000.
		Vector<String> bufferLengthVector = new Vector<>();
		bufferLengthVector.add(Messages.getText("ToolsSetting_BufferLength_0"));
		bufferLengthVector.add(Messages.getText("ToolsSetting_BufferLength_1"));
		bufferLengthVector.add(Messages.getText("ToolsSetting_BufferLength_2"));
		bufferLengthVector.add(Messages.getText("ToolsSetting_BufferLength_3"));
		bufferLengthVector.add(Messages.getText("ToolsSetting_BufferLength_4"));
		bufferLengthVector.add(Messages.getText("ToolsSetting_BufferLength_5"));
		bufferLengthVector.add(Messages.getText("ToolsSetting_BufferLength_6"));
		bufferLengthVector.add(Messages.getText("ToolsSetting_BufferLength_7"));
		JLabel bufferLabel = new JLabel(Messages.getText("ToolsSetting_BufferLength_L")); 
		bufferLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		bufferLabel.setToolTipText(Messages.getText("ToolsSetting_BufferLength_TT"));
		bufferLengthCombo = new JComboBox<>(new DefaultComboBoxModel<String>(bufferLengthVector));
		// Only exact matches select an entry; for example 25000 selects label 4. A stored 2000
		// matches nothing and leaves label 0 selected, so a later save writes 500.
		int bufferLength = settings.getArrayBufferLength();
		if (bufferLength == 500) {
			bufferLengthCombo.setSelectedItem(Messages.getText("ToolsSetting_BufferLength_0"));
		} else if (bufferLength == 1000) {
			bufferLengthCombo.setSelectedItem(Messages.getText("ToolsSetting_BufferLength_1"));
		} else if (bufferLength == 5000) {
			bufferLengthCombo.setSelectedItem(Messages.getText("ToolsSetting_BufferLength_2"));
		} else if (bufferLength == 10000) {
			bufferLengthCombo.setSelectedItem(Messages.getText("ToolsSetting_BufferLength_3"));
		} else if (bufferLength == 25000) {
			bufferLengthCombo.setSelectedItem(Messages.getText("ToolsSetting_BufferLength_4"));
		} else if (bufferLength == 50000) {
			bufferLengthCombo.setSelectedItem(Messages.getText("ToolsSetting_BufferLength_5"));
		} else if (bufferLength == 100000) {
			bufferLengthCombo.setSelectedItem(Messages.getText("ToolsSetting_BufferLength_6"));
		} else if (bufferLength == 500000) {
			bufferLengthCombo.setSelectedItem(Messages.getText("ToolsSetting_BufferLength_7"));
		}
		
		// select compute tooltip as combobox
		JLabel computeTooltipLabel = new JLabel(Messages.getText("ToolsSetting_ComputeTooltip_L")); 
		computeTooltipLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		computeTooltipLabel.setToolTipText(Messages.getText("ToolsSetting_ComputeTooltip_TT"));
		Vector<String> computeTooltipVector = new Vector<>();
		computeTooltipVector.add(Messages.getText("ToolsSetting_ComputeTooltip_None"));
		computeTooltipVector.add(Messages.getText("ToolsSetting_ComputeTooltip_Description"));
		computeTooltipVector.add(Messages.getText("ToolsSetting_ComputeTooltip_Components"));
		computeTooltipCombo = new JComboBox<>(new DefaultComboBoxModel<String>(computeTooltipVector));
		// The codes are shifted by three: 3 selects none, 4 description and 5 components. Any
		// other code leaves none selected.
		int computeTooltip = settings.getComputeTooltip();
		if (computeTooltip == 3) {
			computeTooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_ComputeTooltip_None"));
		} else if (computeTooltip == 4) {
			computeTooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_ComputeTooltip_Description"));
		} else if (computeTooltip == 5) {
			computeTooltipCombo.setSelectedItem(Messages.getText("ToolsSetting_ComputeTooltip_Components"));
		} 
		
		JLabel expressionDigitsLabel = new JLabel(Messages.getText("ToolsSetting_ExpressionDigits_L"));
		expressionDigitsLabel.setToolTipText(Messages.getText("ToolsSetting_ExpressionDigits_TT"));
		// SpinnerNumberModel's constructor throws IllegalArgumentException when the initial value
		// is outside its range, so the stored expression digits must lie between 0 and 5 for this
		// tab to build.
		expressionDigitsSpinner = new JSpinner(new SpinnerNumberModel(settings.getExpressionDigits(), 0, 5, 1));
		expressionDigitsLabel.setLabelFor(expressionDigitsSpinner);

		// GridBag layout
	    computePanel.setLayout( new GridBagLayout() );
	    GridBagConstraints c = new GridBagConstraints();

	    // compute options
	    c.gridwidth = 2;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.gridx = 0;
	    c.gridy = 0;
	    computePanel.add(alwaysComputeCheck, c);
	    
	    //  min memory  use/non use
	    c.gridx = 0;
	    c.gridy = 1;    
	    computePanel.add(minimizeMemoryCheck, c);

	    // autodismiss progress dialog after successfull run
	    c.gridx = 0;
	    c.gridy = 2;
	    computePanel.add(autoCloseCheck, c);
	    
	    // buffer length 
	    c.gridx = 0;
	    c.gridy = 3;
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    computePanel.add(bufferLabel, c);
	    c.gridx = 1;
	    c.gridy = 3;
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,0);
	    c.weightx = 1;
	    computePanel.add(bufferLengthCombo, c);
	    
	    // select compute tooltip as combobox
	    c.gridx = 0;
	    c.gridy = 4;
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,2);
	    c.weightx = 0;
	    computePanel.add(computeTooltipLabel, c);
	    c.gridx = 1;
	    c.gridy = 4;
	    c.gridwidth = 1;
	    c.insets = new Insets(2,0,0,0);
	    c.weightx = 1;
	    computePanel.add(computeTooltipCombo, c);
	    
	    c.gridx = 0;
	    c.gridy = 5;
	    c.gridwidth = 1;
	    c.insets = new Insets(2, 0, 0, 2);
	    c.weightx = 0;
	    computePanel.add(expressionDigitsLabel, c);

	    c.gridx = 1;
	    c.gridy = 5;
	    c.gridwidth = 1;
	    c.insets = new Insets(2, 0, 0, 0);
	    c.weightx = 1;
	    computePanel.add(expressionDigitsSpinner, c);

	    // add an empty panel to make the alignment at the top
	    c.gridx = 0;
	    c.gridy = 6;
	    c.weighty = 1.0;
	    // The filler on row 6 takes the extra height so the compute options stay at the top.
	    computePanel.add(new JPanel(), c);

		return computePanel;
	}

	/**
	 * Stacks the check box panel above the digits panel in a single column. A third, empty row
	 * takes all remaining height.
	 */
	final JPanel displayPanel() {
		
		// layout grid
		JPanel panel = new JPanel(new GridBagLayout());

		// step 1: the small check boxes panel
		panel.add(checkboxPanel(), constraintsAt(0, 0));
		
		// step 2: the digits panel
		panel.add(digitsPanel(), constraintsAt(1, 0));
		
		// constraintsAt gives row 2 weighty 1, so this empty box absorbs the extra height and
		// keeps the two panels above at the top.
		panel.add(Box.createHorizontalBox(), constraintsAt(2, 0));

		return panel;
		
	} // end of displayPanel();

	/**
	 * The arguments are row first and column second, the reverse of GridBagConstraints' gridx and
	 * gridy order. Every call in this class uses column 0.
	 */
	private GridBagConstraints constraintsAt(int row, int column) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = row;
		gbc.gridx = column;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5,0,0,0);
		gbc.weightx = 1;
		// Only row 2, the filler row, gets vertical weight.
		gbc.weighty = (row == 2) ? 1 : 0;
		return gbc;
	}

	/** create the panel with the small check boxes */
	private JPanel checkboxPanel() {
		// A vertical BoxLayout stacks the three check boxes in the order they are added.
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// check results option
		checkResultsCheck = new JCheckBox(Messages.getText("ToolsSetting_CheckResults"));
	    checkResultsCheck.setSelected(settings.isCheckResultsExistence());
	    
	    // ToolsSetting_ResultsFloat
	    resultsFloatCheck = new JCheckBox(Messages.getText("ToolsSetting_ResultsFloat"));
	    resultsFloatCheck.setSelected(settings.isDisplayResultsOutsideDesktop());

	    // the check box shows the inverse of the stored setting
	    incrementalPrecipCheck = new JCheckBox(Messages.getText("ToolsSetting_UseIncrementalPrecipInPlots"));
	    incrementalPrecipCheck.setSelected(!settings.isUseIncrementalPrecipInPlots());

	    panel.add(checkResultsCheck);
	    panel.add(resultsFloatCheck);
	    panel.add(incrementalPrecipCheck);
		return panel;
	}

	/** Create a digits panel with several spinners. */
	private JPanel digitsPanel() {
		// Lays out four rows, each with two label and spinner pairs: flow and depth, volume and
		// temperature, elevation and concentration, area and load.
		JPanel digitsPanel = new JPanel(new GridBagLayout());
		digitsPanel.setBorder(
				BorderFactory.createTitledBorder(Messages.getText("ToolsSetting_DigitsHeading")));
		
		JLabel flowDigitsLabel = new JLabel(Messages.getText("ToolsSetting_FlowDigits_L")); 
		flowDigitsLabel.setToolTipText(Messages.getText("ToolsSetting_FlowDigits_TT"));
		// Built with the stored value as the initial value. SpinnerNumberModel's constructor
		// throws IllegalArgumentException if that value lies outside 0 to 5, and the same holds
		// for the other seven spinners here.
		flowDigitsSpinner = new JSpinner(new SpinnerNumberModel(
				settings.getFlowDigits(), 0, 5, 1));
		flowDigitsLabel.setLabelFor(flowDigitsSpinner);
	
		// volume digits
		JLabel volumeDigitsLabel = new JLabel(Messages.getText("ToolsSetting_VolumeDigits_L")); 
		volumeDigitsLabel.setToolTipText(Messages.getText("ToolsSetting_VolumeDigits_TT"));
		volumeDigitsSpinner = new JSpinner(new SpinnerNumberModel( 
				settings.getVolumeDigits(), 0, 5, 1));
		volumeDigitsLabel.setLabelFor(volumeDigitsSpinner);
		
		// elevation digits
		JLabel elevDigitsLabel = new JLabel(Messages.getText("ToolsSetting_ElevationDigits_L")); 
		elevDigitsLabel.setToolTipText(Messages.getText("ToolsSetting_ElevationDigits_TT"));
		elevationDigitsSpinner = new JSpinner(new SpinnerNumberModel( 
				settings.getElevationDigits(), 0, 5, 1));
		elevDigitsLabel.setLabelFor(elevationDigitsSpinner);

		// area digits
		JLabel areaDigitsLabel = new JLabel(Messages.getText("ToolsSetting_AreaDigits_L")); 
		areaDigitsLabel.setToolTipText(Messages.getText("ToolsSetting_AreaDigits_TT"));
		areaDigitsSpinner = new JSpinner(new SpinnerNumberModel(
				settings.getAreaDigits(), 0, 5, 1));
		areaDigitsLabel.setLabelFor(areaDigitsSpinner);

		JLabel depthDigitsLabel = new JLabel(Messages.getText("ToolsSetting_DepthDigits_L")); 
		depthDigitsLabel.setToolTipText(Messages.getText("ToolsSetting_DepthDigits_TT"));
		depthDigitsSpinner = new JSpinner(new SpinnerNumberModel(
				settings.getDepthDigits(), 0, 5, 1));
		depthDigitsLabel.setLabelFor(depthDigitsSpinner);

		// ToolsSetting_TempDigits
		JLabel tempDigitsLabel = new JLabel(Messages.getText("ToolsSetting_TempDigits_L")); 
		tempDigitsLabel.setToolTipText(Messages.getText("ToolsSetting_TempDigits_TT"));
		tempDigitsSpinner = new JSpinner(new SpinnerNumberModel(
				settings.getTemperatureDigits(), 0, 5, 1));
		tempDigitsLabel.setLabelFor(tempDigitsSpinner);
		
		JLabel concDigitsLabel = new JLabel(Messages.getText("ToolsSetting_ConcDigits_L")); 
		concDigitsLabel.setToolTipText(Messages.getText("ToolsSetting_ConcDigits_TT"));
		concDigitsSpinner = new JSpinner(new SpinnerNumberModel(
				settings.getConcentrationDigits(), 0, 5, 1));
		concDigitsLabel.setLabelFor(concDigitsSpinner);
		
		// ToolsSetting_LoadDigits
		JLabel loadDigitsLabel = new JLabel(Messages.getText("ToolsSetting_LoadDigits_L")); 
		loadDigitsLabel.setToolTipText(Messages.getText("ToolsSetting_LoadDigits_TT"));
		loadDigitsSpinner = new JSpinner(new SpinnerNumberModel(
				settings.getLoadDigits(), 0, 5, 1));
		loadDigitsLabel.setLabelFor(loadDigitsSpinner);

		
		digitsPanel.add(flowDigitsLabel, digitConstraints(0, 0));
		digitsPanel.add(flowDigitsSpinner, digitConstraints(0, 1));
		
		digitsPanel.add(depthDigitsLabel, digitConstraints(0, 2));
		digitsPanel.add(depthDigitsSpinner, digitConstraints(0, 3));
		
		digitsPanel.add(volumeDigitsLabel, digitConstraints(1, 0));
		digitsPanel.add(volumeDigitsSpinner, digitConstraints(1, 1));
		
		digitsPanel.add(tempDigitsLabel, digitConstraints(1, 2));
		digitsPanel.add(tempDigitsSpinner, digitConstraints(1, 3));
		
		digitsPanel.add(elevDigitsLabel, digitConstraints(2, 0));
		digitsPanel.add(elevationDigitsSpinner, digitConstraints(2, 1));
		
		digitsPanel.add(concDigitsLabel, digitConstraints(2, 2));
		digitsPanel.add(concDigitsSpinner, digitConstraints(2, 3));
		
		digitsPanel.add(areaDigitsLabel, digitConstraints(3, 0));
		digitsPanel.add(areaDigitsSpinner, digitConstraints(3, 1));

		digitsPanel.add(loadDigitsLabel, digitConstraints(3, 2));
		digitsPanel.add(loadDigitsSpinner, digitConstraints(3, 3));


		return digitsPanel;
	} // end of digitsPanel();

	/**
	 * Columns 0 and 2 hold labels anchored east with a left inset of 10, which separates the
	 * pairs. Columns 1 and 3 hold spinners anchored west with a left inset of 2. Any other column
	 * keeps the default anchor and insets.
	 */
	private GridBagConstraints digitConstraints(int row,int column) { //Support method, so that all the constraints are equally long-winded
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = row;
		gbc.gridx = column;
		if (column == 0 || column == 2) {
			gbc.insets = new Insets(5,10,0,0);
			gbc.anchor = GridBagConstraints.EAST;
		}
		if (column == 1 || column == 3) {
			gbc.insets = new Insets(5,2,0,0);
			gbc.anchor = GridBagConstraints.WEST;
		}
		return gbc;
	}

	/**
	 * Fills settingsPanel with five titled sections on rows 0 to 4 and a filler on row 5. The
	 * order matters: the colour section reads noteDisplayCheck and warningDisplayCheck to set its
	 * combos' enabled state, so the display section must be built before it.
	 */
	final void layoutMessages() {

		// layout grid
		settingsPanel.setLayout(new GridBagLayout());

		// step 1: warnings and errors
		addWarningSection();
		
		// step 2: notes 
		addDisplaySection();

		// step 3: color panel
		addColorSection();

		// step 4: writing messages to the log
		addMessageSection();

		// step 5: writing messages to the console
		addConsoleSection();


		// step 6: an empty panel to make alignment at the top
		settingsPanel.add( Box.createVerticalBox(), sectionConstraints(5, 0) );
	}

	/** create a section for warning sound settings */
	private void addWarningSection() {
	    
	    // Title for the section that groups the warning and error sound check boxes.
	    String soundTitle = Messages.getText("ToolsSetting_Sound");

		// add a JCheckBox for warnings sound checking
		warningsCheck = new JCheckBox(Messages.getText("ToolsSetting_Warnings_L"));
		warningsCheck.setToolTipText(Messages.getText("ToolsSetting_Warnings_TT"));
		warningsCheck.setSelected(settings.isUseSoundForWarning());

		// add a JCheckBox for errors sound checking
		errorsCheck = new JCheckBox(Messages.getText("ToolsSetting_Errors_L"));
		errorsCheck.setToolTipText(Messages.getText("ToolsSetting_Errors_TT"));
		errorsCheck.setSelected(settings.isUseSoundForError());
		
		// titledSection adds the check boxes in the order given, warnings above errors.
		JPanel panelWarning = titledSection(soundTitle, warningsCheck, errorsCheck);	

		// Row 0 of settingsPanel, in column 0, the only column with horizontal weight.
		settingsPanel.add(panelWarning, sectionConstraints(0, 0));
	} // end of addWarningSection()

	/** create a section for display warning and notes.*/
	private void addDisplaySection() {

	    String displayTitle = Messages.getText("ToolsSetting_Display");

		// add a JCheckBox for NOTE console display
		noteDisplayCheck = new JCheckBox(Messages.getText("ToolsSetting_NoteDisplay_L"));
		noteDisplayCheck.setToolTipText(Messages.getText("ToolsSetting_NoteDisplay_TT"));
		noteDisplayCheck.setSelected(settings.isDisplayNoteInConsole());
		// The action command is how actionPerformed tells this box apart from warningDisplayCheck.
		noteDisplayCheck.setActionCommand("note_display");
		// The dialog itself handles the toggle and enables or disables noteColorCombo to match the
		// box.
		noteDisplayCheck.addActionListener(this);
		
		// add a JCheckBox for WARNING console display
		warningDisplayCheck = new JCheckBox(Messages.getText("ToolsSetting_WarningDisplay_L"));
		warningDisplayCheck.setToolTipText(Messages.getText("ToolsSetting_WarningDisplay_TT"));
		warningDisplayCheck.setSelected(settings.isDisplayWarningInConsole());
		warningDisplayCheck.setActionCommand("warning_display");
		warningDisplayCheck.addActionListener(this);
	
		JPanel panelDisplay = titledSection(displayTitle, noteDisplayCheck, warningDisplayCheck);	

		// Row 1 of settingsPanel.
		settingsPanel.add(panelDisplay, sectionConstraints(1, 0));
	} // end of addDisplaySection()

	/** Create a panel with 3 combo boxes for Note, Warning and Error color. */
	private void addColorSection() {
		
		// A three-row grid. Each row holds a label, a colour combo and glue in column 2 that takes
		// the extra width.
		JPanel colorPanel = new JPanel(new GridBagLayout());
		colorPanel.setBorder(
				BorderFactory.createTitledBorder(Messages.getText("ToolsSetting_Color")));
		
		// add a JLabel for NOTE text color
		addNoteColorRow(colorPanel);

		// add a JLabel for WARNING text color
		addWarningColorRow(colorPanel);

		// add a JLabel for ERROR text color
		addErrorColorRow(colorPanel);

		// Row 2 of settingsPanel.
		settingsPanel.add(colorPanel, sectionConstraints(2, 0));
		
	}

	/** create a section for write notes, warning, etc... */
	private void addMessageSection() {
		
	    String messageTitle = Messages.getText("ToolsSetting_WriteMessages");

		// add a JCheckBox for writing NOTE messages
		writeNotesCheck = new JCheckBox(Messages.getText("ToolsSetting_WriteNotes_L"));
		writeNotesCheck.setToolTipText(Messages.getText("ToolsSetting_WriteNotes_TT"));
		writeNotesCheck.setSelected(settings.isWriteNoteToLog());

		// add a JCheckBox for writing WARNING messages
		writeWarningsCheck = new JCheckBox(Messages.getText("ToolsSetting_WriteWarnings_L"));
		writeWarningsCheck.setToolTipText(Messages.getText("ToolsSetting_WriteWarnings_TT"));
		writeWarningsCheck.setSelected(settings.isWriteWarningToLog());

		// Groups the two log-writing check boxes, notes above warnings.
		JPanel msgPanel = titledSection(messageTitle, writeNotesCheck, writeWarningsCheck);
		// Row 3 of settingsPanel.
		settingsPanel.add(msgPanel, sectionConstraints(3, 0));
	} // end of addMessageSection()

	/**
	 * Builds the console section with three check boxes for notes, warnings and errors and places
	 * it on row 4.
	 */
	private void addConsoleSection() {
	    String consoleTitle = Messages.getText("ToolsSetting_WriteConsole");

		// add a JCheckBox to specify NOTE writing check
		consoleNotesCheck = new JCheckBox(Messages.getText("ToolsSetting_WriteConsole_Notes_L"));
		consoleNotesCheck.setToolTipText(Messages.getText("ToolsSetting_WriteConsole_Notes_TT"));
		consoleNotesCheck.setSelected(settings.isWriteNoteToConsole());
		
		// add a JCheckBox to specify WARNING writing check
		consoleWarningsCheck = new JCheckBox(Messages.getText("ToolsSetting_WriteConsole_Warnings_L"));
		consoleWarningsCheck.setToolTipText(Messages.getText("ToolsSetting_WriteConsole_Warnings_TT"));
		consoleWarningsCheck.setSelected(settings.isWriteWarningToConsole());
		
		// add a JCheckBox to specify ERROR writing check
		consoleErrorsCheck = new JCheckBox(Messages.getText("ToolsSetting_WriteConsole_Errors_L"));
		consoleErrorsCheck.setToolTipText(Messages.getText("ToolsSetting_WriteConsole_Errors_TT"));
		consoleErrorsCheck.setSelected(settings.isWriteErrorToConsole());

		// Three check boxes, one more than the other sections, since errors are included here.
		JPanel consolePanel = titledSection(consoleTitle, consoleNotesCheck, consoleWarningsCheck, consoleErrorsCheck);

		settingsPanel.add(consolePanel, sectionConstraints(4, 0));
	} // end of addConsoleSection()
	

	/**
	 * Creates OK and Cancel and lays them out in buttonPanel, which must already be assigned.
	 */
	final void createButtons() {

		// add OK button
		okButton = new JButton(Messages.getText("ToolsSetting_OK")); 
		okButton.setAlignmentY( JButton.CENTER_ALIGNMENT );
		// OK clicks go to a SettingsResetListener built with this dialog.
		okButton.addActionListener(new SettingsResetListener(this));

		// Add Cancel button
		cancelButton = new JButton(Messages.getText("ToolsSetting_Cancel")); 
		cancelButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
		// Cancel clicks go to a SettingsHelpListener built with this dialog.
		cancelButton.addActionListener(new SettingsHelpListener(this));

		// layout the buttons at the trailing edge
		FlowLayout buttonLayout = new FlowLayout();
		// Trailing alignment puts both buttons at the end edge of the row: the right side in a
		// left-to-right layout.
		buttonLayout.setAlignment(FlowLayout.TRAILING);
		buttonPanel.setLayout(buttonLayout);

		// add buttons to the button panel
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
	} // end of createButtons()

	// ###########################
	// data manipulating functions 
	// ###########################

	final void saveSettings() {

		// map back from all the GUI objects to the ProgramSettings object
		settings.setDisplayWarningChangingMethods(warnMethodCheck.isSelected());
		// The font size and theme are not copied here; their combo handlers already wrote them to
		// the registry's settings.
		settings.setDisplayWarningDeletingElement(warnDeleteCheck.isSelected());
		// Negates the box again, undoing the inversion used when it was shown.
		settings.setUseIncrementalPrecipInPlots(!incrementalPrecipCheck.isSelected());
		settings.setAutoCloseProgress(autoCloseCheck.isSelected());
		settings.setOpenLastProject(openLastProjectCheck.isSelected());
		settings.setKeepSelectedElementInView(recenterCheck.isSelected());

		// Matching a label selects its buffer length. A null selection would throw at compareTo,
		// so one of the eight labels is expected to be selected, as the model always has a first
		// entry.
		String bufLen = (String) bufferLengthCombo.getSelectedItem();
		// compareTo returning 0 means the strings are equal. For example, label 3 stores 10000.
		if (bufLen.compareTo(Messages.getText("ToolsSetting_BufferLength_0")) == 0) {
			settings.setArrayBufferLength(500);
		} else if (bufLen.compareTo(Messages.getText("ToolsSetting_BufferLength_1")) == 0) {
			settings.setArrayBufferLength(1000);
		} else if (bufLen.compareTo(Messages.getText("ToolsSetting_BufferLength_2")) == 0) {
			settings.setArrayBufferLength(5000);
		} else if (bufLen.compareTo(Messages.getText("ToolsSetting_BufferLength_3")) == 0) {
			settings.setArrayBufferLength(10000);
		} else if (bufLen.compareTo(Messages.getText("ToolsSetting_BufferLength_4")) == 0) {
			settings.setArrayBufferLength(25000);
		} else if (bufLen.compareTo(Messages.getText("ToolsSetting_BufferLength_5")) == 0) {
			settings.setArrayBufferLength(50000);
		} else if (bufLen.compareTo(Messages.getText("ToolsSetting_BufferLength_6")) == 0) {
			settings.setArrayBufferLength(100000);
		} else if (bufLen.compareTo(Messages.getText("ToolsSetting_BufferLength_7")) == 0) {
			settings.setArrayBufferLength(500000);
		}

		// Period stores 2 and comma stores 1, the inverse of the mapping used when the tab was
		// built.
		String dec = (String) decimalSeparatorCombo.getSelectedItem();
		if (dec.compareTo(Messages.getText("ToolsSetting_DecimalSeparator_Period")) == 0) {
			settings.setDecimalSeparator(2);
		} else if (dec.compareTo(Messages.getText("ToolsSetting_DecimalSeparator_Comma")) == 0) {
			settings.setDecimalSeparator(1);
		}

		// selected Locale; the combo skips the first locale, hence the offset
		int localeIndex = dateLocaleCombo.getSelectedIndex();
		// Adds 1 to the combo index, so index 0 reads locales entry 1. This matches only while the
		// lone locale dropped for an empty display name is the first in sorted order; any other
		// dropped locale would shift later indices further.
		Locale selLoc = locales.get(localeIndex+1);
		settings.setLocale(selLoc);

		String latLong = (String) latLongCombo.getSelectedItem();
		if (latLong.compareTo(Messages.getText("ToolsSettings_LatLongDisplay_DMS")) == 0) {
			settings.setLatitudeLongitudeDisplay(0);
		} else if (latLong.compareTo(Messages.getText("ToolsSettings_LatLongDisplay_DEG")) == 0) {
			settings.setLatitudeLongitudeDisplay(1);
		}
		
		// The matched label's position in the list is stored as the code; for example the baseflow
		// label stores 6.
		String tooltip = (String) tooltipCombo.getSelectedItem();
		if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_None")) == 0) {
			settings.setMapDisplayTooltip(0);
		} else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_Name")) ==0) {
			settings.setMapDisplayTooltip(1);
		} else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_Description")) ==0 ) {
			settings.setMapDisplayTooltip(2);
		} else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_Precip")) == 0) {
		    settings.setMapDisplayTooltip(3);
		} else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_Loss")) == 0) {
		    settings.setMapDisplayTooltip(4);
	    } else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_Excess")) == 0) {
	        settings.setMapDisplayTooltip(5);
	    } else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_Baseflow")) == 0) {
	        settings.setMapDisplayTooltip(6);
	    } else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_Runoff")) == 0) {
	        settings.setMapDisplayTooltip(7);
	   } else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_DischargeDepth")) == 0) {
	        settings.setMapDisplayTooltip(8);
	    } else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_DischargeVolume")) == 0) {
	        settings.setMapDisplayTooltip(9);
	    } else if (tooltip.compareTo(Messages.getText("ToolsSetting_MapTooltip_PeakFlow")) == 0) {
            settings.setMapDisplayTooltip(10);
        }
		
		// The three labels store 3, 4 and 5, matching the offset used in computePanel.
		String computeTooltip = (String) computeTooltipCombo.getSelectedItem();
		if (computeTooltip.compareTo(Messages.getText("ToolsSetting_ComputeTooltip_None")) == 0) {
			settings.setComputeTooltip(3);
		} else if (computeTooltip.compareTo(Messages.getText("ToolsSetting_ComputeTooltip_Description")) ==0) {
			settings.setComputeTooltip(4);
		} else if (computeTooltip.compareTo(Messages.getText("ToolsSetting_ComputeTooltip_Components")) == 0) {
			settings.setComputeTooltip(5);
		}
		
		// Stores the path text exactly as typed or browsed; it is not checked here.
		settings.setProjectsHome(projectDirField.getText());
		settings.setColorRamps(colorRampsField.getText());
		settings.setDisplayResultsOutsideDesktop(resultsFloatCheck.isSelected());
		settings.setAlwaysComputeAllComponents(alwaysComputeCheck.isSelected());
		settings.setCheckResultsExistence(checkResultsCheck.isSelected());
		settings.setUseMinimumMemory(minimizeMemoryCheck.isSelected());
		// The spinner models were built from int values, so they hold Integer objects and these
		// casts succeed.
		settings.setFlowDigits( ((Integer) flowDigitsSpinner.getValue()).intValue() );
		settings.setVolumeDigits( ((Integer) volumeDigitsSpinner.getValue()).intValue() );
		settings.setElevationDigits( ((Integer) elevationDigitsSpinner.getValue()).intValue() );
		settings.setAreaDigits( ((Integer) areaDigitsSpinner.getValue()).intValue() );
		settings.setDepthDigits( ((Integer) depthDigitsSpinner.getValue()).intValue() );
		settings.setTemperatureDigits(((Integer) tempDigitsSpinner.getValue()).intValue());
		settings.setConcentrationDigits(((Integer) concDigitsSpinner.getValue()).intValue());
		settings.setLoadDigits(((Integer) loadDigitsSpinner.getValue()).intValue());
		settings.setExpressionDigits(((Integer) expressionDigitsSpinner.getValue()).intValue());

		// Metric stores 2 and US customary stores 1.
		String unitSystem = (String)unitSystemCombo.getSelectedItem();
		if (unitSystem.compareTo(Messages.getText("ToolsMetting_UnitSysMetric"))==0) {
			settings.setDefaultUnitSystem(2);
		} else if (unitSystem.compareTo(Messages.getText("ToolsSetting_UnitSysUSCustomary"))==0){
			settings.setDefaultUnitSystem(1);
		}

		String sorting = (String)sortingCombo.getSelectedItem();
		// Alphabetic stores 1 and hydrologic stores 0; the order of the two tests does not matter
		// because the labels differ.
		if (sorting.compareTo( Messages.getText("ToolsSetting_SortingAlphabetic") )==0){ 
			settings.setDefaultSortOrder(1);
		} else if (sorting.compareTo(Messages.getText("ToolsSetting_SortingHydrologic"))==0) {
			settings.setDefaultSortOrder(0);
		}

		String canopy = (String)canopyCombo.getSelectedItem();
		// Each method combo's display name is turned back into its enum value through that type's
		// fromDisplayName, the reverse of how the combos were filled.
		settings.setDefaultCanopyMethod(CanopyMethod.fromDisplayName(canopy));

		String surface = (String)surfaceCombo.getSelectedItem();
		settings.setDefaultSurfaceMethod(SurfaceMethod.fromDisplayName(surface));

		String lossrate = (String)lossRateCombo.getSelectedItem();
		settings.setDefaultLossMethod(LossMethod.fromDisplayName(lossrate));

		String transform = (String)transformCombo.getSelectedItem();
		settings.setDefaultTransformMethod(TransformMethod.fromDisplayName(transform));

		String baseflow = (String)baseflowCombo.getSelectedItem();
		settings.setDefaultBaseflowMethod(BaseflowMethod.fromDisplayName(baseflow));
				
		String routing = (String)routingCombo.getSelectedItem();
		settings.setDefaultRouteMethod(RouteMethod.fromDisplayName(routing));
		
		String gainLoss = (String)gainLossCombo.getSelectedItem();
		settings.setDefaultGainLossMethod(BasinFlag.fromDisplayName(gainLoss));
		
		String precipitation = (String)precipCombo.getSelectedItem();
		settings.setDefaultPrecipMethod(PrecipMethodType.fromDisplayName(precipitation));

		String temperature = (String) temperatureCombo.getSelectedItem();
		settings.setDefaultTemperatureMethod(AirTemperatureType.fromDisplayName(temperature));
		
		String evapotrans = (String) evapotranspirationCombo.getSelectedItem();
		settings.setDefaultEvapotransMethod(EtType.fromDisplayName(evapotrans));

		String snowmelt = (String) snowmeltCombo.getSelectedItem();		
		settings.setDefaultSnowMethod(SnowMethod.fromDisplayName(snowmelt));

		// The two console display flags follow their check boxes, which also drive whether the
		// note and warning colour combos are enabled.
		settings.setDisplayNoteInConsole(noteDisplayCheck.isSelected());
		settings.setDisplayWarningInConsole(warningDisplayCheck.isSelected());
		settings.setUseSoundForWarning(warningsCheck.isSelected());
		settings.setUseSoundForError(errorsCheck.isSelected());

		settings.setWriteNoteToLog(writeNotesCheck.isSelected());
		settings.setWriteWarningToLog(writeWarningsCheck.isSelected());
		
		settings.setWriteNoteToConsole(consoleNotesCheck.isSelected());
		settings.setWriteWarningToConsole(consoleWarningsCheck.isSelected());
		settings.setWriteErrorToConsole(consoleErrorsCheck.isSelected());

		// Colors
		Color tColor = ProgramSettings.getColorFromName((String) noteColorCombo.getSelectedItem());
		// Each colour is rebuilt from the selected localized name, so only the twelve palette
		// colours can be stored.
		settings.setTextColorForNote(tColor);		
		tColor = ProgramSettings.getColorFromName((String) warningColorCombo.getSelectedItem());
		settings.setTextColorForWarning(tColor);
		tColor = ProgramSettings.getColorFromName((String) errorColorCombo.getSelectedItem());
		settings.setTextColorForError(tColor);
		
		// The map highlight and computation point colours are stored the same way, by name lookup.
		tColor = ProgramSettings.getColorFromName((String) highlightColorCombo.getSelectedItem());
		settings.setMapHighlightColor(tColor);
		tColor = ProgramSettings.getColorFromName((String) compPointColorCombo.getSelectedItem());
		settings.setCompPointHighlightColor(tColor);
		
		//precision of the tooltip
		settings.setToolTipPrecision(((Integer) precisionSpinner.getValue()).intValue());

		// store the temporary settings in the program settings
        EventBus.submitSerial(new ProgramSettingsApplyTask(settings));
		
		// Runs only after the task has been submitted with the filled copy, so the dialog is
		// hidden and disposed once its values have been handed over.
		closeDialog();
	}

	/**
	 * Submits nothing, so the copy's edits are dropped. Font size or theme changes already applied
	 * through their combos remain in effect.
	 */
	protected void onCancel() {
		// don't save anything, just close the dialog
		closeDialog();
	}

	/**
	 * Hides the window first, then dispose releases its native resources. A later showDialog call
	 * builds the panels again.
	 */
	public void closeDialog() {
		setVisible(false); // make invisible
		dispose(); // destroy dialog
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Reacts only to the two display check boxes, matched by their action commands. Any other
		// command falls through with no effect.
		if (ae.getActionCommand().equals("note_display")) {
			if (noteDisplayCheck.isSelected() == true) {
				noteColorCombo.setEnabled(true);
			} else {
				noteColorCombo.setEnabled(false);
			}
		} else if (ae.getActionCommand().equals("warning_display")) {
			if (warningDisplayCheck.isSelected() == true) {
				warningColorCombo.setEnabled(true);
			} else {
				warningColorCombo.setEnabled(false);
			}
		}
	} // end of actionPerformed(ae);
	
	/**
	 * Sets the combo's text colour from a colour name. An item that is not a String raises
	 * ClassCastException, which is swallowed, so the foreground stays as it was.
	 */
	private void applyColor(JComboBox<?> colorCombo, Object item) {
		try {
			Color foreColor = ProgramSettings.getColorFromName((String) item);
			colorCombo.setForeground(foreColor);
		} catch (ClassCastException ex) {
			// ignore
		}
	}
	
	/**
	 * Lets the user pick a directory and puts its path in projectDirField. Cancelling the chooser
	 * leaves the field unchanged.
	 */
	protected void browseProjectDir(ActionEvent ae) {
        JFileChooser browser = new JFileChooser();
        browser.setDialogTitle(Messages.getText("ToolsSetting_ProjectDirectoryLabel"));
        browser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Empty or missing text gives a File that does not exist, so the chooser falls back to the
        // working directory from DataUtil.
        File projDir = new File( projectDirField.getText() );

        // If the current directory for projects exist. The dialog will open
        // it. Other, the file chooser will open the working directory.
        if (projDir.exists()) {
            browser.setCurrentDirectory(projDir);
        } else {
            browser.setCurrentDirectory( new File( DataUtil.getWorkingDir() ) );
        }
        
        // The dialog is the chooser's parent, and the localized select text labels its approve
        // button.
        int returnVal = browser.showDialog( this, Messages.getText("ToolsSetting_Select") );
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = browser.getSelectedFile().getPath();
            projectDirField.setText(filePath);
        }
    }
	
	   /**
	    * Works like browseProjectDir but reads and writes colorRampsField and uses its own title.
	    */
	   protected void browseColorRamps( ActionEvent ae) {
	        JFileChooser browser = new JFileChooser();
	        browser.setDialogTitle(Messages.getText("ToolsSetting_ColorRampsLabel"));
	        browser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	        File projDir = new File( colorRampsField.getText() );

	        // If the current color ramps directory exist. The dialog will open
	        // it. Other, the file chooser will open the working directory.
	        if (projDir.exists()) {
	            browser.setCurrentDirectory(projDir);
	        } else {
	            browser.setCurrentDirectory( new File( DataUtil.getWorkingDir() ) );
	        }
	        
	        int returnVal = browser.showDialog( this, Messages.getText("ToolsSetting_Select") );
	        if(returnVal == JFileChooser.APPROVE_OPTION) {
	            String filePath = browser.getSelectedFile().getPath();
	            colorRampsField.setText(filePath);
	        }
    }
	
	

	/**
	 * Every section fills horizontally; column 0 gets all the extra width and row 5, the filler,
	 * all the extra height.
	 */
	private GridBagConstraints sectionConstraints(int row, int column) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.weightx = (column == 0) ? 1 : 0;
		gbc.weighty = (row == 5) ? 1 : 0;
		return gbc; 
	}

	/**
	 * Wraps the given check boxes in a vertical box with a titled border, keeping the argument
	 * order.
	 */
	private JPanel titledSection(String title, JCheckBox... cb) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder( BorderFactory.createTitledBorder(title));
		Arrays.stream(cb).forEachOrdered(panel::add);
		return panel;
	}

	/** Add combo box for Note color. */
	private void addNoteColorRow(JPanel noteColor) {
		
		// its color combo box or select desired color in the drop down
		noteColorCombo = createColorCombo(settings.getTextColorForNote(), 
				noteDisplayCheck.isSelected());
		// An item listener fires on both deselection and selection; acting only on SELECTED
		// recolours the combo once per change.
		noteColorCombo.addItemListener(e -> {
		    if ( e.getStateChange() == ItemEvent.SELECTED ) {
		        applyColor(noteColorCombo, e.getItem());
		    }
		});

		// add a JLabel for NOTE text color
		JLabel noteColorLabel = new JLabel( Messages.getText("ToolsSetting_NoteColor_L") );
		noteColorLabel.setToolTipText( Messages.getText("ToolsSetting_NoteColor_TT") );
		noteColorLabel.setLabelFor(noteColorCombo);

		noteColor.add(noteColorLabel, colorConstraints(0, 0));
		noteColor.add(noteColorCombo, colorConstraints(0, 1));
		// Horizontal glue in column 2 takes the spare width, since colorConstraints gives only
		// that column weight, keeping label and combo at their natural widths.
		noteColor.add(Box.createHorizontalGlue(), colorConstraints(0, 2));
	}

	/** Add combo box for Warning color. */
	private void addWarningColorRow(JPanel warnColor) {
		// combo box for warning color or select desired color in the drop down
		warningColorCombo = createColorCombo(settings.getTextColorForWarning(), 
				warningDisplayCheck.isSelected());
		warningColorCombo.addItemListener(e -> {
			if ( e.getStateChange() == ItemEvent.SELECTED) {
				applyColor(warningColorCombo, e.getItem());
			}
		});
		
		// add a JLabel for WARNING text color
		JLabel warningColorLabel = new JLabel( Messages.getText("ToolsSetting_WarningColor_L") ); 
		warningColorLabel.setToolTipText( Messages.getText("ToolsSetting_WarningColor_TT") );
		warningColorLabel.setLabelFor( warningColorCombo );

		warnColor.add(warningColorLabel, colorConstraints(1, 0));
		warnColor.add(warningColorCombo, colorConstraints(1, 1));
		warnColor.add(Box.createHorizontalGlue(), colorConstraints(1, 2));
	}

	/** Add combo box for Error color. */
	private void addErrorColorRow(JPanel errColor) {
		
		// combo box for error color or select desired color in the drop down
		errorColorCombo = createColorCombo(settings.getTextColorForError(), true);
		errorColorCombo.addItemListener(e -> {
			if ( e.getStateChange() == ItemEvent.SELECTED) {
				applyColor(errorColorCombo, e.getItem());
			}
		});

		// add a JLabel for ERROR text color
		JLabel errorColorLabel = new JLabel( Messages.getText("ToolsSetting_ErrorColor_L") ); 
		errorColorLabel.setToolTipText( Messages.getText("ToolsSetting_ErrorColor_TT") );
		errorColorLabel.setLabelFor( errorColorCombo );

		errColor.add(errorColorLabel, colorConstraints(2, 0));
		errColor.add(errorColorCombo, colorConstraints(2, 1));
		errColor.add(Box.createHorizontalGlue(), colorConstraints(2, 2));
	}

	/**
	 * Builds a non-editable combo of the twelve colour names with swatch rendering. The foreground
	 * is set from the stored Color itself, while the selection comes from its name, so a colour
	 * outside the palette is drawn correctly even though the first name stays selected.
	 */
	private JComboBox<String> createColorCombo(Color value, boolean enabled) {
		JComboBox<String> combo = new JComboBox<>(colorNames());
		combo.setEditable(false);
		combo.setRenderer(new ColorListCellRenderer());
		combo.setSelectedItem(ProgramSettings.getColorName(value));
		combo.setForeground(value);
		combo.setEnabled(enabled);
		return combo;
	}

	/**
	 * Puts a right inset of 5 between the cells. Only column 2, the glue, gets horizontal weight.
	 */
	private GridBagConstraints colorConstraints(int row, int column) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridy = row;
		gbc.gridx = column;
		gbc.weightx = (column == 2) ? 1 : 0; // Glue
		return gbc;
	}
	
	/**
	 * Returns a new Vector of the twelve localized colour names each time. A JComboBox built from
	 * a Vector keeps that Vector as its item list, so a fresh one per combo keeps the lists
	 * separate.
	 */
	private Vector<String> colorNames() {
		Vector<String> vector = new Vector<>();
		vector.add(Messages.getText("Color_Black"));
		vector.add(Messages.getText("Color_Blue"));
		vector.add(Messages.getText("Color_Cyan"));
		vector.add(Messages.getText("Color_DarkGray"));
		vector.add(Messages.getText("Color_Gray"));
		vector.add(Messages.getText("Color_Green"));
		vector.add(Messages.getText("Color_LightGray"));
		vector.add(Messages.getText("Color_Magenta"));
		vector.add(Messages.getText("Color_Orange"));
		vector.add(Messages.getText("Color_Pink"));
		vector.add(Messages.getText("Color_Red"));
		vector.add(Messages.getText("Color_Yellow"));
		return vector;
	}
	
	/** Program Settings locales */
	private static List<Locale> locales;
	
	static {
		// Runs once when the class loads, before any instance builds its panels. Arrays.asList
		// gives a fixed-size list backed by the array, which can still be sorted in place.
		List<Locale>loc = Arrays.asList( Locale.getAvailableLocales() );
		// Sorts with the comparator ProgramSettings.defaults. The order decides both the combo's
		// order and the index offset used in saveSettings.
		Collections.sort(loc, ProgramSettings.defaults );
		locales = loc;
	}

	/** Start a standalone instance */
	public static void main(String[] args) {

		try {
			// Uses the platform look and feel. On failure the stack trace is printed and the
			// dialog opens with the current look and feel.
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		} catch ( ClassNotFoundException 
				| InstantiationException 
				| IllegalAccessException 
				| UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		
		// A new Frame that is never shown serves as parent, and openLater posts the build to the
		// event thread.
		HmsProgramSettings settings = new HmsProgramSettings(new Frame());
		settings.openLater();
		
	} // end of main(args[])
}
