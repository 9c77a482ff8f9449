/*
 * Builds a Swing form that edits a subbasin's BoundedRecession baseflow data: an initial-condition
 * type and value, a recession constant and twelve monthly limits. buildUi fills every widget from
 * the data once. apply writes all field texts back and reports whether each was accepted. reload
 * rereads the data and pushes new texts to the widgets through small Runnable tasks queued on the
 * event dispatch thread. Choosing an initial type in the combo writes the flow mode into the data
 * at once and refreshes the initial label and value, while dispose detaches the helpers and marks
 * the panel disposed.
 */
package hms.gui.basin;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.FlowMode;
import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.BoundedRecession;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;

/**
 * Editor panel for the initial, constant and monthly values of a basin element.
 */

public class BasinPanel extends BasinEditorBase implements ActionListener {

	/**
	 * Field initializers run after super(...) returns, so this reads the inherited subbasin at
	 * that point; its baseflow must be a BoundedRecession or the cast throws ClassCastException
	 * during construction.
	 */
	private BoundedRecession data = (BoundedRecession) subbasin.getBaseflow();

	/**
	 * Created with the subbasin in the constructor and detached only by dispose.
	 */
	private ElementAdapter initHelper;
	/**
	 * Bound to data; apply detaches it before writing the fields and attaches a fresh one
	 * afterwards, and dispose detaches it for good.
	 */
	private ParametersAdapter validationHelper;

	/**
	 * The widget fields are package-private because the Runnable task classes in this package read
	 * and set them directly.
	 */
	JLabel elementNameValue;

	/**
	 * Holds the two initial-type labels; its selected text decides whether apply loads the initial
	 * value as a flow ratio or as a baseflow.
	 */
	ComboBox<String> initTypeCombo;
	ValueField initValueField;
	FormLabel initLabel;
	
	ValueField constField;
	
	/**
	 * The month fields map to monthly limit indexes 0 for January through 11 for December, in
	 * buildUi, apply and the update methods alike.
	 */
	ValueField janField, febField, marField;
	ValueField aprField, mayField;
	ValueField junField, julField;
	ValueField augField, sepField;
	ValueField octField;
	ValueField novField, decField;

	/**
	 * Initializes the Editor Panel specific for the Basin-nodes.
	 * @param subbasin the selected Basin.
	 * @param model the BasinModel.
	 */
	public BasinPanel(Subbasin subbasin, BasinModel2 model) {
		// super(...) must come first; data is initialized right after it returns, before the
		// helper lines below use it.
		super(subbasin, model);
		// Both helpers exist before buildUi creates any widget.
		initHelper = new ElementAdapter(this, this, subbasin);
		validationHelper = new ParametersAdapter(this, this, data);
		this.buildUi();
	}

	@Override
	public boolean needsSave(NodeType n) {
		// Only basin nodes are handled; for them the result is true when any of the twelve month
		// fields, the constant field, the initial value field or the type combo reports
		// isModified, e.g. editing only the March field is enough.
		if (n.equals(NodeType.BASIN) == false) {
			return false;
		} else if ((janField.isModified() || febField.isModified() ||
				marField.isModified() || aprField.isModified() || 
				mayField.isModified() || junField.isModified() ||
				julField.isModified() || augField.isModified() ||
				sepField.isModified() || octField.isModified() ||
				novField.isModified() || decField.isModified()
				)
				||
				constField.isModified()
				|| 
				(initValueField.isModified() || initTypeCombo.isModified())) 
		{
			return true;
		}
		return false;
	}
	
	@Override
	public void dispose() {
		// The base class is disposed first, then each helper is detached, with the null checks
		// letting a repeated call skip the detach. Setting disposed makes queued tasks that check
		// it, such as SyncInitTypeTask and UpdateInitLabelsTask, do nothing. After this, reload,
		// apply and the update methods must not be called, since they read data.
		super.dispose();
		if (initHelper != null) {
			initHelper.detach();
			initHelper = null;
		}
		if (validationHelper != null) {
			validationHelper.detach();
			validationHelper = null;
		}
		data = null;
		disposed = true;
	}

	@Override
	public void buildUi() {
		// The base class builds first; headerLabel and statusLabel added at the end are inherited
		// from it.
		super.buildUi();
		Font headerFont;
		Font currentFont = getFont();
		// Bold variant of the panel's own font with the same family and size, shared by the
		// element name label and its value.
		headerFont = new Font(currentFont.getName(), Font.BOLD, currentFont.getSize());
		
		JLabel elementNameLabel = new JLabel(Messages.getString("Element_Name_L"));
		elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		elementNameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
		elementNameLabel.setFont(headerFont);

		elementNameValue = new JLabel(subbasin.getName());
		elementNameValue.setHorizontalAlignment(SwingConstants.LEADING);
		elementNameValue.setFont(headerFont);
		
		/*
		 * INITIAL TYPE
		 */
		FormLabel initTypeLabel = new FormLabel(Messages.getString("BBO_InitType_L"), false);
		initTypeLabel.setToolTipText(Messages.getString("BBO_InitType_TT"));

		// The combo compares its current item with a saved value to report isModified, so every
		// programmatic selection below also calls setOriginalValue.
		initTypeCombo = new ComboBox<String>(DataFormats.DateFormat.get());
		Vector<String> items = new Vector<String>();
		String initFpa = Messages.getString("BBO_InitFPA_L");
		String initF = Messages.getString("BBO_InitF_L");
		items.add(initFpa);
		items.add(initF);
		// Sorting makes the item order follow DataUtil's comparator rather than insertion order,
		// so the code selects and compares items by their label text, never by index.
		Collections.sort(items, DataUtil.getComparator());
		
		// A DefaultComboBoxModel built from a non-empty vector selects its first item, so
		// getSelectedItem in syncInitType is not null here.
		initTypeCombo.setModel(new DefaultComboBoxModel<String>(items));
		
		// Runs before the listener is added below, so selecting the item that matches the data
		// does not reach actionPerformed and write the mode back into data.
		syncInitType(true);
		
		// actionPerformed reacts only to this command string.
		initTypeCombo.setActionCommand("initial");
		initTypeCombo.addActionListener(this);

		/*
		 * INITIAL VALUE & LABEL
		 */
		String initLabelText = Messages.getString("BBO_Init_L");
		// Units come from the baseflow spec in FLOW mode and from the flow ratio spec in any other
		// mode; updateInitLabel adds units only for FLOW or RATIO.
		if (data.getInitialFlowMode().is(FlowMode.FLOW)) {
			initLabelText += " (" + data.getInitialBaseflowSpec().getUnits() + ")";
		} else {
			initLabelText += " (" + data.getInitialFlowRatioSpec().getUnits() + ")";
		}

		initLabel = new FormLabel(initLabelText, true);
		initLabel.setToolTipText(Messages.getString("BBO_Init_TT"));

		/* Initial-value */
		if (data.getInitialFlowMode().is(FlowMode.FLOW)) {
			if (data.getInitialBaseflowSpec().isSet()) {
				initValueField = new ValueField(data.getInitialBaseflowSpec().toString(), DataFormats.DateTextFilter.get());
			} else {
				initValueField = new ValueField("", DataFormats.DateTextFilter.get());
			}
		} else {
			if (data.getInitialFlowRatioSpec().isSet()) {
				initValueField = new ValueField(data.getInitialFlowRatioSpec().toString(), DataFormats.DateTextFilter.get());
			} else {
				initValueField = new ValueField(DataFormats.DateTextFilter.get());
			}
		}
		
		/*
		 * CONST
		 */
		FormLabel constLabel = new FormLabel(Messages.getString("BBO_Const_L"), true);
		constLabel.setToolTipText(Messages.getString("BBO_Const_TT"));
		// An unset recession factor leaves the field empty, the same rule updateConstValue applies
		// on reload.
		if (data.getRecessionFactorSpec().isSet()) {
			constField = new ValueField(data.getRecessionFactorSpec().toString(), DataFormats.DateTextFilter.get());
		} else {
			constField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * JANUARY
		 */
		String janTxt = Messages.getString("BBO_Jan_L");
		// Each month label is its message text followed by a space and the limit's units in
		// parentheses; index 0 is January.
		janTxt += " (" + data.getMonthlyLimit(0).getUnits() + ")";

		FormLabel janLabel = new FormLabel(janTxt, true);
		janLabel.setToolTipText(Messages.getString("BBO_Jan_TT"));
		// isSet chooses between the stored text and an empty field, matching what updateJanuary
		// sends on reload.
		if (data.getMonthlyLimit(0).isSet()) {
			janField = new ValueField(data.getMonthlyLimit(0).toString(), DataFormats.DateTextFilter.get());
		} else {
			janField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * FEBRUARY
		 */
		String febTxt = Messages.getString("BBO_Feb_L");
		febTxt += " (" + data.getMonthlyLimit(1).getUnits() + ")";
		
		FormLabel febLabel = new FormLabel(febTxt, true);
		febLabel.setToolTipText(Messages.getString("BBO_Feb_TT"));
		if (data.getMonthlyLimit(1).isSet()) {
			febField = new ValueField(data.getMonthlyLimit(1).toString(), DataFormats.DateTextFilter.get());
		} else {
			febField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * MARCH
		 */
		String marTxt = Messages.getString("BBO_Mar_L");
		marTxt += " (" + data.getMonthlyLimit(2).getUnits() + ")";
		
		FormLabel marLabel = new FormLabel(marTxt, true);
		marLabel.setToolTipText(Messages.getString("BBO_Mar_TT"));
		
		if (data.getMonthlyLimit(2).isSet()) {
			marField = new ValueField(data.getMonthlyLimit(2).toString(), DataFormats.DateTextFilter.get());
		} else {
			marField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * APRIL
		 */
		String aprTxt = Messages.getString("BBO_Apr_L");
		aprTxt += " (" + data.getMonthlyLimit(3).getUnits() + ")";
		
		FormLabel aprLabel = new FormLabel(aprTxt, true);
		aprLabel.setToolTipText(Messages.getString("BBO_Apr_TT"));
		
		if (data.getMonthlyLimit(3).isSet()) {
			aprField = new ValueField(data.getMonthlyLimit(3).toString(), DataFormats.DateTextFilter.get());
		} else {
			aprField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * MAY
		 */
		String mayTxt = Messages.getString("BBO_May_L");
		mayTxt += " (" + data.getMonthlyLimit(4).getUnits() + ")";
		
		FormLabel mayLabel = new FormLabel(mayTxt, true);
		mayLabel.setToolTipText(Messages.getString("BBO_May_TT"));
		
		if (data.getMonthlyLimit(4).isSet()) {
			mayField = new ValueField(data.getMonthlyLimit(4).toString(), DataFormats.DateTextFilter.get());
		} else {
			mayField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * JUNE
		 */
		String junTxt = Messages.getString("BBO_Jun_L");
		junTxt += " (" + data.getMonthlyLimit(5).getUnits() + ")";
		
		FormLabel junLabel = new FormLabel(junTxt, true);
		junLabel.setToolTipText(Messages.getString("BBO_Jun_TT"));
		
		if (data.getMonthlyLimit(5).isSet()) {
			junField = new ValueField(data.getMonthlyLimit(5).toString(), DataFormats.DateTextFilter.get());
		} else {
			junField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * JULY
		 */
		String julTxt = Messages.getString("BBO_Jul_L");
		julTxt += " (" + data.getMonthlyLimit(6).getUnits() + ")";
		
		FormLabel julLabel = new FormLabel(julTxt, true);
		julLabel.setToolTipText(Messages.getString("BBO_Jul_TT"));
		
		if (data.getMonthlyLimit(6).isSet()) {
			julField = new ValueField(data.getMonthlyLimit(6).toString(), DataFormats.DateTextFilter.get());
		} else {
			julField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * AUGUST
		 */
		String augTxt = Messages.getString("BBO_Aug_L");
		augTxt += " (" + data.getMonthlyLimit(7).getUnits() + ")";
		
		FormLabel augLabel = new FormLabel(augTxt, true);
		augLabel.setToolTipText(Messages.getString("BBO_Aug_TT"));
		
		if (data.getMonthlyLimit(7).isSet()) {
			augField = new ValueField(data.getMonthlyLimit(7).toString(), DataFormats.DateTextFilter.get());
		} else {
			augField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * SEPTEMBER
		 */
		String sepTxt = Messages.getString("BBO_Sep_L");
		sepTxt += " (" + data.getMonthlyLimit(8).getUnits() + ")";
		
		FormLabel sepLabel = new FormLabel(sepTxt, true);
		sepLabel.setToolTipText(Messages.getString("BBO_Sep_TT"));
		
		if (data.getMonthlyLimit(8).isSet()) {
			sepField = new ValueField(data.getMonthlyLimit(8).toString(), DataFormats.DateTextFilter.get());
		} else {
			sepField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * OCTOBER
		 */
		String octTxt = Messages.getString("BBO_Oct_L");
		octTxt += " (" + data.getMonthlyLimit(9).getUnits() + ")";
		
		FormLabel octLabel = new FormLabel(octTxt, true);
		octLabel.setToolTipText(Messages.getString("BBO_Oct_TT"));
		
		if (data.getMonthlyLimit(9).isSet()) {
			octField = new ValueField(data.getMonthlyLimit(9).toString(), DataFormats.DateTextFilter.get());
		} else {
			octField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * NOVEMBER
		 */
		String novTxt = Messages.getString("BBO_Nov_L");
		novTxt += " (" + data.getMonthlyLimit(10).getUnits() + ")";
		
		FormLabel novLabel = new FormLabel(novTxt, true);
		novLabel.setToolTipText(Messages.getString("BBO_Nov_TT"));
		
		if (data.getMonthlyLimit(10).isSet()) {
			novField = new ValueField(data.getMonthlyLimit(10).toString(), DataFormats.DateTextFilter.get());
		} else {
			novField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * DECEMBER
		 */
		String decTxt = Messages.getString("BBO_Dec_L");
		// Index 11 is the last monthly limit.
		decTxt += " (" + data.getMonthlyLimit(11).getUnits() + ")";
		
		FormLabel decLabel = new FormLabel(decTxt, true);
		decLabel.setToolTipText(Messages.getString("BBO_Dec_TT"));
		
		if (data.getMonthlyLimit(11).isSet()) {
			decField = new ValueField(data.getMonthlyLimit(11).toString(), DataFormats.DateTextFilter.get());
		} else {
			decField = new ValueField("", DataFormats.DateTextFilter.get());
		}
		
		/*
		 * LAYOUT STUFF *************************************************************** LAYOUT STUFF ***
		 */
		TableLayout layout = new TableLayout(17, 2);
		
		layout.setFraction(0, 0.75D);
		layout.setFraction(1, 0.5D);
		
		layout.setColumnMode(0, TableLayout.LABEL_COLUMN);
		layout.setColumnMode(1, TableLayout.VALUE_COLUMN);
		
		// Every row gets the same default mode; an added row needs its own line here and a higher
		// row count above.
		layout.setRowMode(0, TableLayout.DEFAULT_ROW);
		layout.setRowMode(1, TableLayout.DEFAULT_ROW);
		layout.setRowMode(2, TableLayout.DEFAULT_ROW);
		layout.setRowMode(3, TableLayout.DEFAULT_ROW);
		layout.setRowMode(4, TableLayout.DEFAULT_ROW);
		layout.setRowMode(5, TableLayout.DEFAULT_ROW);
		layout.setRowMode(6, TableLayout.DEFAULT_ROW);
		layout.setRowMode(7, TableLayout.DEFAULT_ROW);
		layout.setRowMode(8, TableLayout.DEFAULT_ROW);
		layout.setRowMode(9, TableLayout.DEFAULT_ROW);
		layout.setRowMode(10, TableLayout.DEFAULT_ROW);
		layout.setRowMode(11, TableLayout.DEFAULT_ROW);
		layout.setRowMode(12, TableLayout.DEFAULT_ROW);
		layout.setRowMode(13, TableLayout.DEFAULT_ROW);
		layout.setRowMode(14, TableLayout.DEFAULT_ROW);
		layout.setRowMode(15, TableLayout.DEFAULT_ROW);
		layout.setRowMode(16, TableLayout.DEFAULT_ROW);

		layout.setInsets(12, 4, 4, 4);
		
    layout.setHorizontalGap(2); 
    
    layout.setVerticalGap(4); 
    // Each row's column-0 cell gets label alignment, one call per row from 0 to 16.
    layout.setAlignment(0, 0, TableLayout.LABEL_ALIGNMENT); 

    layout.setAlignment(1, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(2, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(3, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(4, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(5, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(6, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(7, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(8, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(9, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(10, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(11, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(12, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(13, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(14, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(15, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAlignment(16, 0, TableLayout.LABEL_ALIGNMENT);
    
    layout.setAnchor(0, 0, TableLayout.LABEL_ALIGNMENT); 

    
    layout.setWeight(0, 0D);
    layout.setWeight(1, 1D);
    
    // The layout is installed before any component is added.
    this.setLayout(layout);
    
    /*
     * ADD UIIIIIIII
     */
    this.add(headerLabel);
    this.add(statusLabel);
    
    this.add(elementNameLabel);
    this.add(elementNameValue);
    
    this.add(initTypeLabel);
    this.add(initTypeCombo);
    this.add(initLabel);
    this.add(initValueField);
    
    this.add(constLabel);
    this.add(constField);
    
    this.add(janLabel);
    this.add(janField);
    
    this.add(febLabel);
    this.add(febField);
    
    this.add(marLabel);
    this.add(marField);
    
    this.add(aprLabel);
    this.add(aprField);
    
    this.add(mayLabel);
    this.add(mayField);
    
    this.add(junLabel);
    this.add(junField);
    
    this.add(julLabel);
    this.add(julField);
    
    this.add(augLabel);
    this.add(augField);
    
    this.add(sepLabel);
    this.add(sepField);
    
    this.add(octLabel);
    this.add(octField);
    
    this.add(novLabel);
    this.add(novField);
    
    this.add(decLabel);
    this.add(decField);
    
    // Immediate, because the fields were just created on this thread and the permission is read
    // now.
    setFieldsEnabled(true); 
  }

	/* Enables the text fields and comboBoxes if saving is permitted, otherwise
	 * disables them; either at once or later on the event dispatch thread.
	 */
	public void setFieldsEnabled(final boolean immediate) {
		// The permission is read on the calling thread in both branches, so a deferred task
		// applies the value from call time, not from when it runs.
		final boolean canSave = basinModel.savePermitted();
		if (immediate) {
			// The same combo and fourteen fields as EnableFieldsTask.run; a new field must be
			// added to both places.
			if (canSave) {
				initTypeCombo.setEnabled(true);
				initValueField.setEnabled(true);
				// Const..
				constField.setEnabled(true);
				// Months
				janField.setEnabled(true);
				febField.setEnabled(true);
				marField.setEnabled(true);
				aprField.setEnabled(true);
				mayField.setEnabled(true);
				junField.setEnabled(true);
				julField.setEnabled(true);
				augField.setEnabled(true);
				sepField.setEnabled(true);
				octField.setEnabled(true);
				novField.setEnabled(true);
				decField.setEnabled(true);
			} else {
				initTypeCombo.setEnabled(false);
				initValueField.setEnabled(false);
				// Const..
				constField.setEnabled(false);
				// Months
				janField.setEnabled(false);
				febField.setEnabled(false);
				marField.setEnabled(false);
				aprField.setEnabled(false);
				mayField.setEnabled(false);
				junField.setEnabled(false);
				julField.setEnabled(false);
				augField.setEnabled(false);
				sepField.setEnabled(false);
				octField.setEnabled(false);
				novField.setEnabled(false);
				decField.setEnabled(false);
			}
		} else {
			// Deferred: the enable state is applied later on the event dispatch thread.
			SwingUtilities.invokeLater(new EnableFieldsTask(this, canSave));
		}
	}

	/**
	 * The status-message, sets the statusLabel.
	 * @param txt the status-message
	 */
	@Override
	public void onNameChanged(String txt) {
		final String txt_ = txt;
		// The text is handed to a SetStatusTask queued on the event dispatch thread instead of
		// being set here.
		SwingUtilities.invokeLater(new SetStatusTask(this, txt_));
	}
	
	@Override
	public void reload() {
		// Each step reads data on the calling thread and queues a task; invokeLater runs them in
		// call order, so the combo is resynced before the initial label and value, then the
		// constant and the months follow.
		syncInitType(false);
		
		updateInitLabel();
		updateConstValue();
		
		updateJanuary();
		updateFebruary();
		updateMarch();
		updateApril();
		updateMay();
		updateJune();

		updateJuly();
		updateAugust();
		updateSeptember();
		updateOctober();
		updateNovember();
		updateDecember();
	}
	
	final void updateJanuary() {
		// Index 0; an unset limit is sent as an empty string, so the field is given empty text
		// rather than the spec's text.
		String janTxt = data.getMonthlyLimit(0).isSet() ? data.getMonthlyLimit(0).toString() : "";
		SwingUtilities.invokeLater(new SetJanuaryTextTask(this, janTxt));
	}
	
	final void updateFebruary() {
		// Index 1, same pattern as updateJanuary.
		String febTxt = data.getMonthlyLimit(1).isSet() ? data.getMonthlyLimit(1).toString() : "";
		SwingUtilities.invokeLater(new FebTextTask(this, febTxt));
	}
	
	final void updateMarch() {
		// Index 2, same pattern as updateJanuary.
		String marTxt = data.getMonthlyLimit(2).isSet() ? data.getMonthlyLimit(2).toString() : "";
		SwingUtilities.invokeLater(new MarTextTask(this, marTxt));
	}
	
	final void updateApril() {
		String aprTxt = data.getMonthlyLimit(3).isSet() ? data.getMonthlyLimit(3).toString() : "";
		SwingUtilities.invokeLater(new AprTextTask(this, aprTxt));
	}
	
	final void updateMay() {
		String mayTxt = data.getMonthlyLimit(4).isSet() ? data.getMonthlyLimit(4).toString() : "";
		SwingUtilities.invokeLater(new MayTextTask(this, mayTxt));
	}
	
	final void updateJune() {
		String junTxt = data.getMonthlyLimit(5).isSet() ? data.getMonthlyLimit(5).toString() : "";
		SwingUtilities.invokeLater(new JunTextTask(this, junTxt));
	}
	
	final void updateJuly() {
		// Index 6; from July on, each month follows the same pattern with the next index.
		String julTxt = data.getMonthlyLimit(6).isSet() ? data.getMonthlyLimit(6).toString() : "";
		SwingUtilities.invokeLater(new JulTextTask(this, julTxt));
	}
	
	final void updateAugust() {
		String augTxt = data.getMonthlyLimit(7).isSet() ? data.getMonthlyLimit(7).toString() : "";
		SwingUtilities.invokeLater(new SetAugustTextTask(this, augTxt));
	}
	
	final void updateSeptember() {
		String sepTxt = data.getMonthlyLimit(8).isSet() ? data.getMonthlyLimit(8).toString() : "";
		
		SwingUtilities.invokeLater(new SetSeptemberTextTask(this, sepTxt));
	}
	
	final void updateOctober() {
		String octTxt = data.getMonthlyLimit(9).isSet() ? data.getMonthlyLimit(9).toString() : "";
		
		SwingUtilities.invokeLater(new SetOctoberTextTask(this, octTxt));
	}
	
	final void updateNovember() {
		String novTxt = data.getMonthlyLimit(10).isSet() ? data.getMonthlyLimit(10).toString() : "";
		
		SwingUtilities.invokeLater(new SetNovemberTextTask(this, novTxt));
	}
	
	final void updateDecember() {
		// Index 11, the last month; reload calls it last.
		String decTxt = data.getMonthlyLimit(11).isSet() ? data.getMonthlyLimit(11).toString() : "";
		
		SwingUtilities.invokeLater(new SetDecemberTextTask(this, decTxt));
	}
	
	
	/**
	 * Writes the field values to the data.
	 * 
	 * @return whether all values were accepted
	 */
	@Override
	public boolean apply() {
		// The validation helper is detached while the fields are written and a new one is attached
		// afterwards, so the writes below happen with no helper bound to data.
		if (validationHelper != null) {
			validationHelper.detach();
			validationHelper = null;
		}
		boolean isDefault = true;
		
		/*
		 * INIT (FPA or F) and CONST , MONTHS
		 */
		int e0, e1;
		// Only the flow-ratio label selects the ratio loader; any other selection loads a
		// baseflow. Each loader takes the raw text and returns a code that the check below treats
		// as accepted only when it is 0.
		if (((String) initTypeCombo.getSelectedItem()).compareTo(Messages.getString("BBO_InitFPA_L")) == 0) {
			e0 = data.loadInitialFlowRatio(initValueField.getText());
		} else {
			e0 = data.loadInitialBaseflow(initValueField.getText());
		}
		e1 = data.loadRecessionFactor(constField.getText());

		// Every month is written even when an earlier call returned an error code.
		int e2, e3, e4, e5, e6, e7, e8, e9, e10, e11, e12, e13;
		e2 = data.setMonthlyLimit(janField.getText(), 0);
		e3 = data.setMonthlyLimit(febField.getText(), 1);
		e4 = data.setMonthlyLimit(marField.getText(), 2);
		e5 = data.setMonthlyLimit(aprField.getText(), 3);
		e6 = data.setMonthlyLimit(mayField.getText(), 4);
		e7 = data.setMonthlyLimit(junField.getText(), 5);
		e8 = data.setMonthlyLimit(julField.getText(), 6);
		e9 = data.setMonthlyLimit(augField.getText(), 7);
		e10 = data.setMonthlyLimit(sepField.getText(), 8);
		e11 = data.setMonthlyLimit(octField.getText(), 9);
		e12 = data.setMonthlyLimit(novField.getText(), 10);
		e13 = data.setMonthlyLimit(decField.getText(), 11);
		
		validationHelper = new ParametersAdapter(this, this, data);

		// Any nonzero code makes the result false; e.g. a rejected March text gives e4 != 0 and
		// false, while the other thirteen calls have still run.
		if ((e0 != 0) || (e1 != 0) || 
				(e2 != 0) || (e3 != 0) || (e4 != 0) || (e5 != 0) || (e6 != 0) ||
				(e7 != 0) || (e8 != 0) || (e9 != 0) || (e10 != 0) || (e11 != 0) || (e12 != 0) || (e13 != 0)) 
		{
			isDefault = false;
		}
		
		return isDefault;
	}

	/*
	 * Synchronizes the initial type combo box with the data, at once or
	 * later on the event dispatch thread, depending on 'immediate'
	 */
	private void syncInitType(boolean immediate) {
		// FLOW mode selects the baseflow label and RATIO mode the flow-ratio label; when the
		// selection already matches, or the mode is neither, nothing changes.
		if (immediate) {
			String text = (String)initTypeCombo.getSelectedItem();
			if (data.getInitialFlowMode().is(FlowMode.FLOW)
					&& text.compareTo(Messages.getString("BBO_InitF_L")) != 0) {
				initTypeCombo.setSelectedItem(Messages.getString("BBO_InitF_L"));
				initTypeCombo.setOriginalValue(Messages.getString("BBO_InitF_L"));
			} else if (data.getInitialFlowMode().is(FlowMode.RATIO)
					&& text.compareTo(Messages.getString("BBO_InitFPA_L")) != 0) {
				initTypeCombo.setSelectedItem(Messages.getString("BBO_InitFPA_L"));
				initTypeCombo.setOriginalValue(Messages.getString("BBO_InitFPA_L"));
			}
		} else {
			// The mode is read now and handed to the task, so the task never reads data itself,
			// which may already be null when it runs after dispose.
			final FlowMode typ = data.getInitialFlowMode();
			SwingUtilities.invokeLater(new SyncInitTypeTask(this, typ));
		}
	}

	final void updateInitLabel() {
		// Builds the label, with units only for FLOW or RATIO, and the value text from the current
		// mode's spec, whether or not that spec is set; one task then applies both.
		String initLabelText = Messages.getString("BBO_Init_L");
		if (data.getInitialFlowMode().is(FlowMode.FLOW)) {
			initLabelText += " (" + data.getInitialBaseflowSpec().getUnits() + ")";
		} else if (data.getInitialFlowMode().is(FlowMode.RATIO)) {
			initLabelText += " (" + data.getInitialFlowRatioSpec().getUnits() + ")";
		}
		final String initLabelText_ = initLabelText;

		String initFieldTxt;
		if (data.getInitialFlowMode().is(FlowMode.FLOW)) {
			initFieldTxt = data.getInitialBaseflowSpec().toString();
		} else {
			initFieldTxt = data.getInitialFlowRatioSpec().toString();
		}
		final String initFieldTxt_ = initFieldTxt;

		SwingUtilities.invokeLater(new UpdateInitLabelsTask(this, initLabelText_, initFieldTxt_));
	}
	
	final void updateConstValue() {
		String constTxt;
		// An unset factor becomes an empty string, as in buildUi.
		if (data.getRecessionFactorSpec().isSet()) {
			constTxt = data.getRecessionFactorSpec().toString();
		} else {
			constTxt = "";
		}
		SwingUtilities.invokeLater(new SetConstTextTask(this, constTxt));
	}
	
	
	/* When changing initial condition type, an action-event is fired. */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The chosen mode goes straight into data without waiting for apply; the flow-ratio label
		// means RATIO and the other label means FLOW.
		if (e.getActionCommand().equals("initial")) {
			String newTyp = (String)initTypeCombo.getSelectedItem();
			if (newTyp.compareTo(Messages.getString("BBO_InitFPA_L")) == 0) {
				/* InitF to InitFPA */
				data.setInitialFlowMode(FlowMode.RATIO);
			} else {
				/* InitFPA to InitF */
				data.setInitialFlowMode(FlowMode.FLOW);
			}

			// Queues the label and value refresh, so the value field ends up showing the stored
			// spec of the new mode in place of any typed text.
			updateInitLabel();

			// The type is already in data, so the new selection becomes the saved value and
			// needsSave no longer counts the combo.
			initTypeCombo.setOriginalValue(newTyp);
		}
	}
}
