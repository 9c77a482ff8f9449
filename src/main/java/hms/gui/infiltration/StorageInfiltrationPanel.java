/*
 * Edits a gridded simple surface: the initial storage value, how storage capacity is initialized,
 * and the capacity source that matches that choice. The rows shown depend on the capacity-type
 * combo. Specified values show an editor row, a state grid shows the grid combo and chooser, and
 * any other type shows nothing more. Changing the combo raises fireRefresh. An adapter keeps the
 * fields in step with the model, apply writes them back, and dispose detaches the adapter and
 * releases the grid combo.
 */
package hms.gui.infiltration;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.basin.element.ValuesEditor;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.GridType;
import hms.model.basin.surface.GriddedSimpleListener;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataType;
import hms.util.NumberUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class StorageInfiltrationPanel extends SurfaceComponents
{

	private final GriddedSimpleSurface model;
	private final GriddedSimpleListener modelListener;

	// Components
	private FormLabel surfaceLabel;
	private ValueField surfaceValue;

	private FormLabel storageTypeLabel;
	private AquiferComboBox storageTypeCombo;
	/**
	 * Editor row for specified values. Its action applies this panel and then opens another editor
	 * instead of editing the values in place.
	 */
	private ValuesEditor storageValuesPanel;

	private FormLabel maxSurfaceLabel;
	private GridOptionsComboBox maxSurfaceField;
	private GridChooserButton maxSurfaceChooser;

	public StorageInfiltrationPanel(GriddedSimpleSurface model)
	{
		this.model = model;
		this.modelListener = createModel();

		initComponents();
	}

	private GriddedSimpleListener createModel()
	{
		return new StorageInfiltrationAdapter(this, model);
	}

	@Override
	public void dispose()
	{
		Optional.ofNullable(modelListener).ifPresent(GriddedSimpleListener::detach);
		Optional.ofNullable(maxSurfaceField).ifPresent(GridOptionsComboBox::dispose);
	}

	private void initComponents()
	{
		initSurface();
		initStorageType();
		initStorageValues();
		initMaxSurface();
	}

	private void initSurface()
	{
		surfaceLabel = new FormLabel(Messages.getString("USG_Surface_L"), true);
		surfaceLabel.setToolTipText(Messages.getString("USG_Surface_TT"));

		surfaceValue = new ValueField(DataFormats.TEXT_FIELD.get());

		updateSurface();
	}

	private void initStorageType()
	{
		storageTypeLabel = new FormLabel(Messages.getString("USG_StorageCapacityInitType_L"), true);
		storageTypeLabel.setToolTipText(Messages.getString("USG_StorageCapacityInitType_TT"));

		storageTypeCombo = new AquiferComboBox();

		updateStorageType();

		// Any change of capacity type raises a refresh, because storageComponents picks different
		// rows for each type.
		storageTypeCombo.addActionListener(event -> fireRefresh());
	}

	private void initStorageValues()
	{
		storageValuesPanel = createStorageValuesPanel("USG_StorageCapacityValues_L", "USG_StorageCapacityValues_TT");
	}

	private void initMaxSurface()
	{
		maxSurfaceLabel = new FormLabel(Messages.getString("USG_MaxSurface_L"), true);
		maxSurfaceLabel.setToolTipText(Messages.getString("USG_MaxSurface_TT"));

		maxSurfaceField = new GridOptionsComboBox(DataType.STORAGE_CAPACITY);

		updateMaxSurface();

		maxSurfaceChooser = new GridChooserButton(maxSurfaceField);
	}

	final void updateSurface()
	{
		// The row is fed from the model's initial storage; a null value gives empty units and
		// text.
		final var value = model.getInitialStorage();
		final var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
		final var data = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

		surfaceLabel.setUnits(units);
		// The text is normalized by NumberUtils before display, unlike the other panels, which
		// show the toString output directly.
		surfaceValue.setValue(NumberUtils.normalizeNumberString(data));
	}

	final void updateStorageType()
	{
		storageTypeCombo.setSelectedAquifer(model.getStorageCapacityType());
	}

	final void updateMaxSurface()
	{
		maxSurfaceField.setSelectedGrid(model.getStorageCapacityGrid());
	}

	@Override
	public Component[] getComponents()
	{
		// Two fixed rows (6 components) come first, then the type-dependent rows: 3 for a state
		// grid, whatever the values editor returns for specified values, and none otherwise.
		final var list = new ArrayList<Component>();

		list.addAll(List.of(surfaceComponents()));
		list.addAll(List.of(storageTypeComponents()));
		list.addAll(List.of(storageComponents()));

		return list.toArray(it -> new Component[it]);
	}

	private Component[] surfaceComponents()
	{
		return new Component[]{surfaceLabel, surfaceValue, TableLayout.emptyCell()};
	}

	private Component[] storageTypeComponents()
	{
		return new Component[]{storageTypeLabel, storageTypeCombo, TableLayout.emptyCell()};
	}

	private Component[] storageComponents()
	{
		// The default branch covers every other GridType and adds no rows.
		return switch (storageTypeCombo.selectedGridType())
				{
					case SPECIFIED_VALUES -> specifiedValuesComponents();
					case STATE_GRID -> stateGridComponents();
					default -> new Component[0];
				};
	}

	private Component[] specifiedValuesComponents()
	{
		return storageValuesPanel.getComponents();
	}

	private Component[] stateGridComponents()
	{
		return new Component[]{maxSurfaceLabel, maxSurfaceField, maxSurfaceChooser};
	}

	@Override
	public void apply()
	{
		applySurface();
		applyStorageType();
	}

	private void applySurface()
	{
		// The text goes to updateFromString, which decides how it is parsed.
		model.updateFromString(surfaceValue.getText());
	}

	private void applyStorageType()
	{
		final var type = storageTypeCombo.selectedGridType();
		model.setStorageCapacityType(type);

		// The grid name is written only for a state grid; for other types the model's stored grid
		// is left as it was.
		if (type == GridType.STATE_GRID)
			applyMaxSurface();
	}

	private void applyMaxSurface()
	{
		// An empty grid selection is stored as "" rather than null.
		model.setStorageCapacityGrid(Objects.requireNonNullElse(maxSurfaceField.getSelectedGrid(), ""));
	}

	private ValuesEditor createStorageValuesPanel(String labelKey, String tipKey)
	{
		return ValuesEditor.builder()
				.withLabel(Messages.getString(labelKey))
				.withTooltip(Messages.getString(tipKey))
				.withValue(getUnitsLabel())
				.withAction(createChangeListener())
				.build();
	}

	private ActionListener createChangeListener()
	{
		return event ->
		{
			// Pushes the current field values into the model before opening the method's editor,
			// so that editor starts from what the user typed.
			apply();

			final var basin = ProjectDataRegistry.getBasinRecord();
			final var dialogs = Hms.hmsDialogManager();
			dialogs.showEditorAt(basin, model.getMethod(), 1);
		};
	}

	private String getUnitsLabel()
	{
		// Precondition: the initial storage is non-null when the panel is built, since its units
		// are read directly.
		return model.getInitialStorage().getUnits();
	}

}
