/*
 * Edits the elevation used by one subbasin's FAO-56 longwave radiation in a met model. The form
 * shows the station name, the subbasin name, a fixed clear-sky choice and an editable elevation
 * field. A MetNameListener watches the station, and an ElevationListener on the radiation calls
 * refreshElevation, which posts the current value to the Swing event thread. apply writes the
 * field text back to the radiation. dispose detaches both listeners and sets disposed, so queued
 * ElevationTextUpdater and TextSetter10 tasks skip their work.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.met.MetModel;
import hms.model.met.radiation.longwave.Fao56LongwaveRadiation;

import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MetElevationPanel extends BasePanel implements Editor {

	protected MetModel station;
	protected Fao56LongwaveRadiation radiation;

	protected JLabel nameLabel;
	protected JLabel subbasinLabel;
	protected ValueField elevationField;

	private ElevationListener radiationListener;
	private MetNameListener watcher;

	public MetElevationPanel(MetModel station, String subbasinName) {
		this.station = station;

		// Listeners are created before buildLayout, and buildLayout needs station and radiation to
		// be set already.
		watcher = new MetNameListener(this, this.station);

		// The cast requires the subbasin's longwave radiation to be a Fao56LongwaveRadiation; any
		// other type throws ClassCastException here.
		radiation = (Fao56LongwaveRadiation) this.station.getComponent(subbasinName).getLongwaveRadiation();
		radiationListener = new ElevationListener(this, this, radiation);

		buildLayout();
	}

	@Override
	public boolean needsSave(NodeType type) {
		if (type.equals(NodeType.MET)) {
			if (elevationField.isModified()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void dispose() {
		// Both listeners are released before the model references are cleared. Setting disposed
		// last makes updaters that are still queued return without touching the fields.
		if (radiationListener != null) {
			radiationListener.dispose();
			radiationListener = null;
		}

		if (watcher != null) {
			watcher.detach();
			watcher = null;
		}

		station = null;
		radiation = null;

		disposed = true;
	}

	/**
	 * Builds the label/widget form from station and radiation, so it must run after both are set.
	 * It ends by applying the station's save permission to the elevation field.
	 */
	public void buildLayout() {
		Font font = getFont();
		Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

		JLabel nameLabelTemp = new JLabel(Messages.getString("Met_Name_L"));
		nameLabelTemp.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameLabelTemp.setToolTipText(Messages.getString("Met_Name_TT"));
		nameLabelTemp.setFont(boldFont);

		nameLabel = new JLabel(station.name());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		nameLabel.setFont(boldFont);

		JLabel subbasinLabelTemp =
			new JLabel(Messages.getString("Met_Subbasin_Name_L"));
		subbasinLabelTemp.setHorizontalTextPosition(SwingConstants.RIGHT);
		subbasinLabelTemp.setToolTipText
			(Messages.getString("Met_Subbasin_Name_TT"));
		subbasinLabelTemp.setFont(boldFont);

		subbasinLabel = new JLabel(radiation.getSubbasinName());
		subbasinLabel.setHorizontalAlignment(SwingConstants.LEADING);
		subbasinLabel.setFont(boldFont);

		FormLabel clearSkyLabel = new FormLabel(Messages.getString("Fao56Long_ClearSky_L"), false);
		clearSkyLabel.setToolTipText(Messages.getString("Fao56Long_ClearSky_TT"));

        Vector formatData = new Vector();
        formatData.add(Messages.getString("Fao56Long_ClearSky_Elevation"));

        // Elevation is the only clear-sky option, so the choice stays disabled.
        ComboBox formatCombo = new ComboBox(DataFormats.TEXT.getFormatter());
        formatCombo.setModel(new DefaultComboBoxModel(formatData));
        formatCombo.setSelectedItem(Messages.getString("Fao56Long_ClearSky_Elevation"));
        formatCombo.setTextValue(Messages.getString("Fao56Long_ClearSky_Elevation"));
        formatCombo.setEnabled(false);

		String text = Messages.getString("Fao56Long_Elevation_L");
		// Adds the elevation's unit in parentheses to the label text.
		text = text.concat(" (" + radiation.getElevation().getUnits() + ")");
		FormLabel elevationLabel = new FormLabel(text, true);
		elevationLabel.setToolTipText(Messages.getString("Fao56Long_Elevation_TT"));

		// An invalid elevation is shown as an empty field rather than as its text form.
		if (radiation.getElevation().isValid()) {
			elevationField = new ValueField(radiation.getElevation().toString(), DataFormats.ELEVATION.getFormatter());
		} else {
			elevationField = new ValueField("", DataFormats.ELEVATION.getFormatter());
		}

		TableLayout tableLayout = new TableLayout(5, 2);
		tableLayout.setColumnFraction(0, 0.75);
		tableLayout.setColumnFraction(1, 0.5);
		tableLayout.setAlignment(0, TableLayout.LEFT);
		tableLayout.setAlignment(1, TableLayout.RIGHT);
		tableLayout.setFill(0, TableLayout.FULL);
		tableLayout.setFill(1, TableLayout.FULL);
		tableLayout.setFill(2, TableLayout.FULL);
		tableLayout.setFill(3, TableLayout.FULL);
		tableLayout.setFill(4, TableLayout.FULL);
		tableLayout.setMargins(12, 4, 4, 4);
		tableLayout.setHorizontalGap(2);
		tableLayout.setVerticalGap(4);

		tableLayout.setCellAlignment(0, 0, TableLayout.CENTER);
		tableLayout.setCellAlignment(1, 0, TableLayout.CENTER);
		tableLayout.setCellAlignment(2, 0, TableLayout.CENTER);
		tableLayout.setCellAlignment(3, 0, TableLayout.CENTER);
		tableLayout.setCellAlignment(4, 0, TableLayout.CENTER);

		tableLayout.setCellFill(0, 0, TableLayout.CENTER);

		tableLayout.setColumnWeight(0, 0.0);
		tableLayout.setColumnWeight(1, 1.0);

		setLayout(tableLayout);

		// Components are added in label/widget pairs: name, subbasin, clear-sky choice, elevation.
		add(nameLabelTemp);
		add(nameLabel);
		add(subbasinLabelTemp);
		add(subbasinLabel);
		add(clearSkyLabel);
		add(formatCombo);
		add(elevationLabel);
		add(elevationField);

		updateEditable();
	}

	/**
	 * The elevation field is editable only when the station's savePermitted returns true.
	 */
	public void updateEditable() {
		if (station.savePermitted()) {
			elevationField.setEnabled(true);
		} else {
			elevationField.setEnabled(false);
		}
	}

	@Override
	public void setText(String nameText) {
		// The name change is posted to the event thread through TextSetter10, which skips a
		// disposed panel.
		SwingUtilities.invokeLater(new TextSetter10(this, nameText));
	}

	@Override
	public void reload() {
		refreshElevation();
	}

	/**
	 * Reads the elevation on the calling thread and turns an invalid value into an empty string.
	 * Only the resulting text is posted to the event thread through ElevationTextUpdater.
	 */
	final void refreshElevation() {
		String text;

		if (radiation.getElevation().isValid()) {
			text = radiation.getElevation().toString();
		} else {
			text = "";
		}

		SwingUtilities.invokeLater(new ElevationTextUpdater(this, text));
	}

	@Override
	public boolean apply() {
		boolean valid = true;

		// The radiation listener is released while setElevationText runs, so this panel is not
		// listening while it writes its own edit. A new listener is attached afterwards.
		if (radiationListener != null) {
			radiationListener.dispose();
			radiationListener = null;
		}

		radiation.setElevationText(elevationField.getText());

		radiationListener = new ElevationListener(this, this, radiation);

		// valid is never changed, so apply returns true.
		return valid;
	}
}
