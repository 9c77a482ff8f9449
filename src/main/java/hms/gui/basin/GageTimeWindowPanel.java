/*
 * Shows a gage's name with editable start and end date and time fields taken from a time window,
 * and writes an edited range back to the project gage data. buildUi fills the four fields from the
 * window once, and reload refills them later through the fill methods. apply parses the original
 * and edited texts and asks the registry to replace the original range with the edited one. A
 * GageWindowHandler created in the constructor is detached by dispose, which also sets the
 * disposed flag so that the fill methods and setStatusText return without touching the fields.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;
import hms.model.data.gage.DataSource2;
import hms.model.data.variant.TimeWindow;
import hms.util.FileUtil;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A form used to input a Gage data time window definition
 *
 */
public class GageTimeWindowPanel extends BasePanel {

	private DataEntry gage;
	TimeWindow window;
	private JLabel nameLabel;
	private ValueField startDatePicker;
	private ValueField startTimePicker;
	private ValueField endDatePicker;
	private ValueField endTimePicker;

	private DataEntryListener handler;

	/**
	 * Constructs a new instance for the given gage and time window and builds the form
	 */
	public GageTimeWindowPanel(DataSource2 dataSource, DataEntry gage, TimeWindow window) {
		this.gage = gage;
		this.window = window;
		// The handler is created before buildUi, and buildUi reads both gage and window, so
		// neither may be null here.
		this.handler = createHandler(this.gage);
		buildUi();
	}

	private DataEntryListener createHandler(DataEntry entry) {
		return new GageWindowHandler(this, entry);
	}

	public boolean needsSave(NodeType nodeType) {
		if (nodeType != NodeType.GAGE) {
			return false;
		}

		// Any one of the four fields reporting a modification makes a gage node need saving; other
		// node types never do.
		return (endDatePicker.isModified() || endTimePicker.isModified() || startDatePicker.isModified() || startTimePicker.isModified());
	}

	/**
	 * Used to release all resources held by this instance
	 */
	public void dispose() {
		if (handler != null) {
			handler.detach();
			handler = null;
		}

		// With gage and window cleared and disposed set, later fill calls and status updates
		// return early instead of using these objects.
		gage = null;
		window = null;
		disposed = true;
	}

	/**
	 * Constructs and configures a Gage input form
	 */
	public void buildUi() {
		Font labelFont = getFont();
		Font boldFont = new Font(labelFont.getName(), Font.BOLD, labelFont.getSize());

		JLabel nameTextLabel = new JLabel(Messages.getText("Gage_Name_L"));
		nameTextLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameTextLabel.setToolTipText(Messages.getText("Gage_Name_TT"));
		nameTextLabel.setFont(boldFont);

		nameLabel = new JLabel(gage.getName());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		nameLabel.setFont(boldFont);

		String startDate = window.getStartDate();
		String startTime = DataUtil.formatTime(window.getStartTime());

		FormLabel startDateLabel2 = new FormLabel(Messages.getText("GTW_StartDate_L"), true);
		startDateLabel2.setToolTipText(Messages.getText("GTW_StartDate_TT"));
		// Date fields get the DataFormats.fullBlock width, and time fields get the minimalBlock
		// width.
		if (!startDate.isEmpty()) {
			startDatePicker = new ValueField(startDate, DataFormats.fullBlock.getSize());
		} else {
			startDatePicker = new ValueField("", DataFormats.fullBlock.getSize());
		}

		FormLabel startTimeLabel2 = new FormLabel(Messages.getText("GTW_StartTime_L"), true);
		startTimeLabel2.setToolTipText(Messages.getText("GTW_StartTime_TT"));
		// A null or empty formatted time leaves the field blank.
		if (startTime != null && !startTime.isEmpty()) {
			startTimePicker = new ValueField(startTime, DataFormats.minimalBlock.getSize());
		} else {
			startTimePicker = new ValueField("", DataFormats.minimalBlock.getSize());
		}

		String endDate = window.getEndDate();
		String endTime = DataUtil.formatTime(window.getEndTime());

		FormLabel endDateLabel2 = new FormLabel(Messages.getText("GTW_EndDate_L"), true);
		endDateLabel2.setToolTipText(Messages.getText("GTW_EndDate_TT"));
		if (!endDate.isEmpty()) {
			endDatePicker = new ValueField(endDate, DataFormats.fullBlock.getSize());
		} else {
			endDatePicker = new ValueField("", DataFormats.fullBlock.getSize());
		}

		FormLabel endTimeLabel2 = new FormLabel(Messages.getText("GTW_EndTime_L"), true);
		endTimeLabel2.setToolTipText(Messages.getText("GTW_EndTime_TT"));
		if (endTime != null && !endTime.isEmpty()) {
			endTimePicker = new ValueField(endTime, DataFormats.minimalBlock.getSize());
		} else {
			endTimePicker = new ValueField("", DataFormats.minimalBlock.getSize());
		}

		// Components are added label first, then field, so each label sits beside its value in the
		// two-column layout.
		setLayout(TableLayout.create(ColumnCount.TWO));

		add(nameTextLabel);
		add(nameLabel);

		add(startDateLabel2);
		add(startDatePicker);
		add(startTimeLabel2);
		add(startTimePicker);
		add(endDateLabel2);
		add(endDatePicker);
		add(endTimeLabel2);
		add(endTimePicker);
	}

	/**
	 * Reloads the start and end fields from the time window
	 */
	public void reload() {
		fillStartFromData();
		fillEndFromData();
	}

	/**
	 * Applies current changes in this panel to the associated data objects
	 */
	public boolean apply() {
		// Spaces are stripped from the dates only. Each date is then joined to its time with a
		// comma and a space before parsing, once for the text the field started with and once for
		// its current text.
		String originalStartDate = FileUtil.removeSpaces(startDatePicker.getOriginalText());
		String formattedStartDate = FileUtil.removeSpaces(startDatePicker.getText());

		HecTime fullStartOriginal = DataUtil.parseDateTime(originalStartDate + ", " + startTimePicker.getOriginalText());
		HecTime fullStartModified = DataUtil.parseDateTime(formattedStartDate + ", " + startTimePicker.getText());

		String originalEndDate = FileUtil.removeSpaces(endDatePicker.getOriginalText());
		String formattedEndDate = FileUtil.removeSpaces(endDatePicker.getText());

		HecTime fullEndOriginal = DataUtil.parseDateTime(originalEndDate + ", " + endTimePicker.getOriginalText());
		HecTime fullEndModified = DataUtil.parseDateTime(formattedEndDate + ", " + endTimePicker.getText());

		// The original start and end identify the range to replace, and the edited pair becomes
		// its new bounds; the method returns true whatever the registry does.
		ProjectDataRegistry.getGageData().replaceTimeRange(gage.getName(), gage.getGageType(), fullStartOriginal, fullEndOriginal, fullStartModified, fullEndModified);
		return true;
	}

	/**
	 * Update the name label
	 */
	private void setStatusText(String s) {
		if (disposed) {
			return;
		}
		nameLabel.setText(s);
	}

	/**
	 * Copies data from the source structure to the start fields
	 */
	final void fillStartFromData() {
		// Nothing is copied when the panel is disposed, has no window, or the window's start is
		// undefined, so the fields keep their current text.
		if (disposed || window == null || !window.getStartWindow().isDefined()) {
			return;
		}

		String date = window.getStartDate();
		String time = DataUtil.formatTime(window.getStartTime());
		startDatePicker.resetText(date);
		startTimePicker.resetText(time);
	}

	/**
	 * Copies data from the source structure to the end fields
	 */
	final void fillEndFromData() {
		// The same guards as in fillStartFromData apply here to the end of the window.
		if (disposed || window == null || !window.getEndWindow().isDefined()) {
			return;
		}

		String date = window.getEndDate();
		String time = DataUtil.formatTime(window.getEndTime());
		endDatePicker.resetText(date);
		endTimePicker.resetText(time);
	}
}
