/*
 * Shows a subbasin's monthly baseflow as twelve text fields, one rate per month, under a name row.
 * buildUi fills the fields once from the model. reload later re-reads each month now and queues
 * the new text for the event dispatch thread: the first six go through dedicated task classes, and
 * the last six through a lambda that skips a disposed panel. apply writes all twelve texts back to
 * the model with the BasinActionListener detached meanwhile. Fields are editable only when the
 * basin model permits saving.
 */
package hms.gui.basin;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.MonthlyBaseflow;
import hms.model.data.DataFormats;
import hms.model.data.Month;

/**
 * Editor panel for the monthly constant baseflow of a subbasin: one baseflow rate per month.
 */
public class MonthlyBaseflowPanel extends BasinEditorBase {

	private MonthlyBaseflow data;

	private BasinActionListener listener;

	JLabel elementNameValue;

	/** The rate fields, January first. */
	final ValueField[] monthFields = new ValueField[12];

	/** The first six rate fields under the names the month tasks use. */
	ValueField firstValueField, secondValueField, thirdValueField;
	ValueField fourthValueField, fifthValueField, sixthValueField;

	public MonthlyBaseflowPanel(Subbasin subbasin, BasinModel2 model) {
		super(subbasin, model);
		data = (MonthlyBaseflow) subbasin.getBaseflow();
		// The listener is built for the same data object this panel edits; apply and dispose
		// detach it.
		listener = new BasinActionListener(this, this, data);
		buildUi();
	}

	@Override
	public boolean needsSave(NodeType n) {
		if (!n.equals(NodeType.BASIN)) {
			return false;
		}
		// Any one modified field is enough, and only the basin node type counts.
		for (ValueField field : monthFields) {
			if (field.isModified()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		// The null check lets dispose run again after an earlier dispose has already cleared the
		// listener.
		if (listener != null) {
			listener.detach();
			listener = null;
		}
		super.dispose();
		data = null;
	}

	@Override
	public void buildUi() {
		super.buildUi();
		Font font = getFont();
		Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

		JLabel elementNameLabel = new JLabel(Messages.getString("Element_Name_L"));
		elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		elementNameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
		elementNameLabel.setFont(boldFont);
		elementNameValue = new JLabel(subbasin.getName());
		elementNameValue.setHorizontalAlignment(SwingConstants.LEADING);
		elementNameValue.setFont(boldFont);

		// Fourteen rows: the header and status row, the name row, and one row per month.
		TableLayout layout = new TableLayout(14, 2);
		layout.setFraction(0, 0.75D);
		layout.setFraction(1, 0.5D);
		layout.setColumnMode(0, TableLayout.LABEL_COLUMN);
		layout.setColumnMode(1, TableLayout.VALUE_COLUMN);
		for (int row = 0; row < 14; row++) {
			layout.setRowMode(row, TableLayout.DEFAULT_ROW);
			layout.setAlignment(row, 0, TableLayout.LABEL_ALIGNMENT);
		}
		layout.setWeight(0, 0D);
		layout.setWeight(1, 1D);
		setLayout(layout);

		add(headerLabel);
		add(statusLabel);
		add(elementNameLabel);
		add(elementNameValue);
		for (int i = 0; i < 12; i++) {
			ParameterValue rate = data.getMonthlyRate(i);
			Month month = Month.values()[i];
			// Each label carries the month's localized name and the units of that month's rate; a
			// rate that is not set starts as an empty field.
			FormLabel label = new FormLabel(month.getLocalizedName() + " (" + rate.getUnits() + ")", true);
			label.setToolTipText(month.getLocalizedName());
			monthFields[i] = new ValueField(rate.isSet() ? rate.toString() : "",
					DataFormats.DateTextFilter.get());
			add(label);
			add(monthFields[i]);
		}
		// The six named fields alias the first six array slots, so the month tasks and the array
		// reach the same components.
		firstValueField = monthFields[0];
		secondValueField = monthFields[1];
		thirdValueField = monthFields[2];
		fourthValueField = monthFields[3];
		fifthValueField = monthFields[4];
		sixthValueField = monthFields[5];
		// true applies the enabled state at once, while the components are still being built.
		setFieldsEnabled(true);
	}

	/** Enables the rate fields when saving is permitted, at once or on the event thread. */
	public void setFieldsEnabled(boolean immediate) {
		final boolean canSave = basinModel.savePermitted();
		// With immediate false the work is queued instead. On the event thread the method runs
		// again with true and rereads savePermitted then; a disposed panel is skipped.
		if (immediate) {
			for (ValueField field : monthFields) {
				field.setEnabled(canSave);
			}
		} else {
			SwingUtilities.invokeLater(() -> {
				if (!disposed) {
					setFieldsEnabled(true);
				}
			});
		}
	}

	@Override
	public void onNameChanged(String name) {
		// The rename is queued for the event thread and dropped if the panel has been disposed by
		// then.
		SwingUtilities.invokeLater(() -> {
			if (!disposed) {
				elementNameValue.setText(name);
			}
		});
	}

	@Override
	public boolean apply() {
		if (listener != null) {
			listener.detach();
			listener = null;
		}
		// Every month is written even after a refusal, and any non-zero return makes the result
		// false. For example, a refused March text leaves the other eleven written and apply
		// returns false.
		boolean accepted = true;
		for (int i = 0; i < 12; i++) {
			if (data.setMonthlyRate(i, monthFields[i].getText()) != 0) {
				accepted = false;
			}
		}
		// A new listener replaces the detached one, bound to the same data.
		listener = new BasinActionListener(this, this, data);
		return accepted;
	}

	@Override
	public void reload() {
		for (int i = 0; i < 12; i++) {
			refreshMonth(i);
		}
		// false defers the enabling, so it is queued behind the twelve field updates just queued.
		setFieldsEnabled(false);
	}

	/** Reads one month's rate now and writes it into its field on the event thread. */
	private void refreshMonth(int index) {
		ParameterValue rate = data.getMonthlyRate(index);
		final String text = rate.isSet() ? rate.toString() : "";
		// The text is read here, not when the task runs. Indexes 0 to 5 go to the task classes,
		// and 6 to 11 go to a lambda that writes the field only if the panel is still live.
		switch (index) {
			case 0: SwingUtilities.invokeLater(new SetFirstValueTask(this, text)); break;
			case 1: SwingUtilities.invokeLater(new SetSecondValueTask(this, text)); break;
			case 2: SwingUtilities.invokeLater(new SetThirdValueTask(this, text)); break;
			case 3: SwingUtilities.invokeLater(new SetFourthValueTask(this, text)); break;
			case 4: SwingUtilities.invokeLater(new SetFifthValueTask(this, text)); break;
			case 5: SwingUtilities.invokeLater(new SetSixthValueTask(this, text)); break;
			default:
				SwingUtilities.invokeLater(() -> {
					if (!disposed) {
						monthFields[index].updateText(text);
					}
				});
				break;
		}
	}

	/**
	 * Per-month entry points, January at index 0 through December at 11; each refreshes one field.
	 */
	final void refreshJanuary() { refreshMonth(0); }
	final void refreshFebruary() { refreshMonth(1); }
	final void refreshMarch() { refreshMonth(2); }
	final void refreshApril() { refreshMonth(3); }
	final void refreshMay() { refreshMonth(4); }
	final void refreshJune() { refreshMonth(5); }
	final void refreshJuly() { refreshMonth(6); }
	final void refreshAugust() { refreshMonth(7); }
	final void refreshSeptember() { refreshMonth(8); }
	final void refreshOctober() { refreshMonth(9); }
	final void refreshNovember() { refreshMonth(10); }
	final void refreshDecember() { refreshMonth(11); }
}
