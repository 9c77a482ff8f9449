/*
 * Builds a two-column form for a subbasin's structured grid settings and writes edits back to it.
 * The constructor lays out five label/value rows, fills the fields from the subbasin's current
 * discretization when it is structured, and registers a GridSettingsListener so later
 * discretization changes refresh the same fields. apply parses the controls and replaces the
 * subbasin's discretization; dispose detaches the listener.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.choice.CellSizeBox;
import hms.gui.choice.UtmZoneBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.StructuredDiscretization;
import hms.model.data.DataFormats;

/**
 * A panel used by the Basin properties editor dialog to show and edit
 * structured discretization settings.
 */
public class GridSettingsPanel extends BasinPanel2 {
	final ValueField fileField;
	final UtmZoneBox projectionCombo;
	final CellSizeBox cellSizeCombo;
	/**
	 * The subbasin that apply writes to; the same object the listener watches.
	 */
	private final transient Subbasin basin;
	private final transient BasinListenerAdapter2 basinListener;

	/**
	 * Constructor for GridSettingsPanel.
	 * 
	 * @param basin_
	 *            subbasin object to be edited.
	 * @param basinModel_
	 *            basin model that holds the subbasin.
	 */
	public GridSettingsPanel(final Subbasin basin_,
			final BasinModel2 basinModel_) {
		super(basin_, basinModel_);
		this.basin = basin_;
		// The listener holds this panel and writes to its package-visible fields fileField,
		// projectionCombo and cellSizeCombo.
		this.basinListener = new GridSettingsListener(this, basin_);
		// Layout the panel.
		TableLayout tl = new TableLayout(5, 2);
		tl.setColumnScale(0, 0.75);
		tl.setColumnScale(1, 0.5);
		tl.setColumnPolicy(0, TableLayout.MINIMUM);
		tl.setColumnPolicy(1, TableLayout.FILL);

		tl.setRowPolicy(0, TableLayout.PREFERRED);
		tl.setRowPolicy(1, TableLayout.PREFERRED);
		tl.setRowPolicy(2, TableLayout.PREFERRED);
		tl.setRowPolicy(3, TableLayout.PREFERRED);
		tl.setRowPolicy(4, TableLayout.PREFERRED);

		tl.setMargins(12, 4, 4, 4);
		tl.setHorizontalGap(2);
		tl.setVerticalGap(4);

		tl.setCellAlignment(0, 0, TableLayout.LEFT);
		tl.setCellAlignment(1, 0, TableLayout.LEFT);
		tl.setCellAlignment(2, 0, TableLayout.LEFT);
		tl.setCellAlignment(3, 0, TableLayout.LEFT);
		tl.setCellAlignment(4, 0, TableLayout.LEFT);

		tl.setCellAnchor(0, 0, TableLayout.LEFT);
		tl.setColumnWeight(0, 0.0);
		tl.setColumnWeight(1, 1.0);

		FormLabel fileLabel = new FormLabel(Messages.getText("File_L"), false);
		fileLabel.setToolTipText(Messages.getText("File_TT"));
		fileField = new ValueField(DataFormats.DefaultSettings.getSize());
		// The path is display-only; apply reads it back unchanged into the new discretization.
		fileField.setEditable(false);

		FormLabel projectionLabel = new FormLabel(Messages
				.getText("Projection_L"), true);
		projectionLabel.setToolTipText(Messages.getText("Projection_TT"));
		projectionCombo = new UtmZoneBox();
		FormLabel cellSizeLabel = new FormLabel(Messages
				.getText("CellSize_L"), true);
		cellSizeLabel.setToolTipText(Messages.getText("CellSize_TT"));
		cellSizeCombo = new CellSizeBox();

		Discretization discretization = basin_.getDataSource();

		// When the data source is not structured, or is null, the fields stay empty and the combos
		// keep their defaults.
		if (discretization instanceof StructuredDiscretization) {
			StructuredDiscretization sgd = (StructuredDiscretization) discretization;
			String filename = sgd.getPath();
			fileField.resetText(filename);

			String projection = UtmZoneBox.toZoneName(sgd.getProjection());
			projectionCombo.setOriginalValue(projection);
			projectionCombo.setSelectedItem(projection);

			double cellSize = sgd.getCellSize();
			// The cell size is cast to int, dropping any fraction: 100.6 becomes "100", which is
			// what apply will later parse.
			cellSizeCombo.setOriginalValue(Integer.toString((int) cellSize));
			cellSizeCombo.setSelectedItem(Integer.toString((int) cellSize));
		}

		setLayout(tl);
		// Components are added label then value, row by row, matching the five rows of the layout;
		// the first two pairs are inherited fields.
		add(basinNameLabel);
		add(basinNameValue);
		add(nameLabel);
		add(nameValue);
		add(fileLabel);
		add(fileField);
		add(projectionLabel);
		add(projectionCombo);
		add(cellSizeLabel);
		add(cellSizeCombo);
	}

	/**
	 * Stores the edited discretization settings in the subbasin.
	 */
	@Override
	public boolean apply() {
		// String.valueOf turns a null selection into "null", which fails parsing, so apply returns
		// false and nothing changes.
		final String cellSizeText = String
				.valueOf(cellSizeCombo.getSelectedItem());
		final int cellSize;
		try {
			cellSize = Integer.parseInt(cellSizeText);
		} catch (NumberFormatException e) {
			return false;
		}
		// Original values are updated only after the cell size parses, so a failed apply leaves
		// both combos' baselines as they were.
		cellSizeCombo.setOriginalValue(cellSizeText);

		// The model stores the projection as an EPSG code, while the combo's display name is kept
		// as its original value.
		final int projection = projectionCombo.getSelectedEpsg();
		final String projectionName = String.valueOf(projectionCombo
				.getSelectedItem());
		projectionCombo.setOriginalValue(projectionName);

		final String text = fileField.getText();
		final StructuredDiscretization structuredDiscretization = StructuredDiscretization
				.builder().setFilePath(text).setCellSize(cellSize)
				.setProjection(projection).build();
		// The subbasin gets a new discretization object each time. Apply reports success once it is set.
		basin.setDataSource(structuredDiscretization);
		return true;
	}

	/**
	 * Releases the panel and detaches its subbasin listener.
	 */
	@Override
	public void dispose() {
		super.dispose();

		// Remove listeners.
		if (basinListener != null) {
			basinListener.removeListener();
		}
	}
}
