/*
 * Edits a gridded dynamic surface: an initial surface value, a storage-capacity grid picked from a
 * combo or chooser, and the infiltration method, followed by the rows of the editor that belongs
 * to the chosen method. An adapter keeps the fields in step with model changes. A new method is
 * handled at once rather than in apply: after optional confirmation the model's method is
 * replaced, the old method's components are destroyed, new ones are built, and fireRefresh is
 * raised. apply writes the other fields and delegates to the method's components.
 */
package hms.gui.infiltration;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.InfiltrationBase;
import hms.model.basin.surface.InfiltrationType;
import hms.model.basin.surface.SolutionControl;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class GridInfiltrationPanel extends SurfaceComponents
{

	private final GriddedDynamicSurface model;
	/**
	 * Adapter kept so dispose can detach it.
	 */
	private final SolutionControl modelListener;

	// Components
	private FormLabel surfaceLabel;
	private ValueField surfaceValue;

	private FormLabel maxSurfaceLabel;
	private GridOptionsComboBox maxSurfaceField;
	private GridChooserButton maxSurfaceChooser;

	private FormLabel infiltrationLabel;
	private ComboBox<String> infiltrationCombo;

	// Helpers
	private ActionListener methodListener;
	/**
	 * Editor rows for the current infiltration method. It is null when the factory has no
	 * components for that method, and then no extra rows are shown.
	 */
	private InfiltrationLimitComponents limitComponents;

	public GridInfiltrationPanel(GriddedDynamicSurface model)
	{
		this.model = model;
		this.modelListener = createModel();

		initComponents();
	}

	private SolutionControl createModel()
	{
		return new GridInfiltrationAdapter(this, model);
	}

	@Override
	public void dispose()
	{
		// Releases the model listener, then the grid combo, then the method's components, skipping
		// any that are null.
		Optional.ofNullable(modelListener).ifPresent(SolutionControl::detach);
		Optional.ofNullable(maxSurfaceField).ifPresent(GridOptionsComboBox::dispose);
		Optional.ofNullable(limitComponents).ifPresent(InfiltrationLimitComponents::destroy);
	}

	private void initComponents()
	{
		initSurface();
		initMaxSurface();
		initInfiltration();
		initLimitComponents();
	}

	private void initSurface()
	{
		surfaceLabel = new FormLabel(Messages.getString("USDG_Surface_L"), true);
		surfaceLabel.setToolTipText(Messages.getString("USDG_Surface_TT"));

		surfaceValue = new ValueField(DataFormats.TEXT_FIELD.get());

		updateSurface();
	}

	private void initMaxSurface()
	{
		maxSurfaceLabel = new FormLabel(Messages.getString("USDG_MaxSurface_L"), true);
		maxSurfaceLabel.setToolTipText(Messages.getString("USDG_MaxSurface_TT"));

		maxSurfaceField = new GridOptionsComboBox(DataType.STORAGE_CAPACITY);

		// The selection is loaded before the chooser is created; the chooser is built around this
		// same combo.
		updateMaxSurface();

		maxSurfaceChooser = new GridChooserButton(maxSurfaceField);
		maxSurfaceChooser.setToolTipText(Messages.getString("USDG_MaxSurface_Chooser_TT"));
	}

	private void initInfiltration()
	{
		infiltrationLabel = new FormLabel(Messages.getString("USDG_InfiltrationMethod_L"), true);
		infiltrationLabel.setToolTipText(Messages.getString("USDG_InfiltrationMethod_TT"));

		infiltrationCombo = new ComboBox<>(DataFormats.COMBO_BOX.get());

		updateInfiltrationMethods();

		// invokeLater defers the handler so it runs after the combo's current action event has
		// finished dispatching.
		methodListener = event -> SwingUtilities.invokeLater(this::onMethodChanged);
		infiltrationCombo.addActionListener(methodListener);
	}

	private void initLimitComponents()
	{
		// Built from the model's current method, so after a change the model must already hold the
		// new method.
		limitComponents = InfiltrationLimitComponents.createLimitComponents(model.getInfiltrationMethod());
	}

	final void updateSurface()
	{
		final var value = model.getSurface();
		final var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
		final var data = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

		surfaceLabel.setUnits(units);
		surfaceValue.setValue(data);
	}

	final void updateMaxSurface()
	{
		maxSurfaceField.setSelectedGrid(model.getCapacityGridName());
	}

	final void updateInfiltrationMethods()
	{
		// The choices are a fixed list of three methods. The items are rebuilt on every call so a
		// reset also restores the selection.
		final var list = new ArrayList<InfiltrationType>();
		list.add(InfiltrationType.NONE);
		list.add(InfiltrationType.PAK_LEE);
		list.add(InfiltrationType.TIME_SERIES);

		final var items = list.stream().map(InfiltrationType::getDisplayName).collect(Collectors.toList());
		infiltrationCombo.setItems(items);

		// When the model has no method the selection falls back to "". Otherwise it is the display
		// name of the method's type, which fromDisplayName maps back in applyInfiltrationMethod.
		final var selected = Optional.ofNullable(model.getInfiltrationMethod())
				.map(InfiltrationBase::getType)
				.map(InfiltrationType::getDisplayName)
				.orElse("");
		infiltrationCombo.setSelectedValue(selected);
	}

	@Override
	public Component[] getComponents()
	{
		final var list = new ArrayList<Component>();

		// Three fixed rows of three cells (9 components) come first, then the method's rows. With
		// a PakLee method the burn panel adds 18, giving 27.
		list.addAll(List.of(surfaceComponents()));
		list.addAll(List.of(maxSurfaceComponents()));
		list.addAll(List.of(infiltrationComponents()));
		list.addAll(List.of(limitComponentArray()));

		return list.toArray(it -> new Component[it]);
	}

	private Component[] surfaceComponents()
	{
		return new Component[]{surfaceLabel, surfaceValue, TableLayout.emptyCell()};
	}

	private Component[] maxSurfaceComponents()
	{
		return new Component[]{maxSurfaceLabel, maxSurfaceField, maxSurfaceChooser};
	}

	private Component[] infiltrationComponents()
	{
		return new Component[]{infiltrationLabel, infiltrationCombo, TableLayout.emptyCell()};
	}

	private Component[] limitComponentArray()
	{
		// A missing method editor contributes an empty array, so only the three fixed rows appear.
		return Optional.ofNullable(limitComponents).map(InfiltrationLimitComponents::getComponents).orElse(new Component[0]);
	}

	@Override
	public void apply()
	{
		// The infiltration method is not applied here; it was already written to the model when
		// the change was confirmed.
		applySurface();
		applyMaxSurface();
		applyLimitComponents();
	}


	private void applySurface()
	{
		model.setCapacityGrid(surfaceValue.getText());
	}

	private void applyMaxSurface()
	{
		// An empty selection is stored as an empty name rather than null.
		model.setCapacityGridName(Objects.requireNonNullElse(maxSurfaceField.getSelectedGrid(), ""));
	}

	private void applyInfiltrationMethod()
	{
		final var method = InfiltrationType.fromDisplayName(infiltrationCombo.getSelectedValue());
		model.setLimiter(method);
	}

	private void applyLimitComponents()
	{
		Optional.ofNullable(limitComponents).ifPresent(InfiltrationLimitComponents::apply);
	}

	private void onMethodChanged()
	{
		// Removes the handler while the combo is reset or the method replaced, so these
		// programmatic changes do not re-enter this method. It is added back at the end on both
		// paths.
		infiltrationCombo.removeActionListener(methodListener);

		// On Yes, or when confirmation is switched off, the change is carried out; otherwise the
		// combo is reset to the model's unchanged method.
		if (confirmMethodChange())
		{
			// The model gets the new method first because initLimitComponents reads it. The old
			// components are destroyed before they are replaced so their listener is detached.
			applyInfiltrationMethod();
			Optional.ofNullable(limitComponents).ifPresent(InfiltrationLimitComponents::destroy);
			initLimitComponents();
			fireRefresh();
		}
		else
			updateInfiltrationMethods();

		infiltrationCombo.addActionListener(methodListener);
	}

	private boolean confirmMethodChange()
	{
		// With confirmation switched off in the project settings, the change is accepted without a
		// dialog.
		if (!ProjectDataRegistry.getSettings().requiresConfirmation()) return true;

		final var message = Messages.getString("ElementSubbasin_ChangeInfiltrationLimitMethods");
		final var choice = JOptionPane.showConfirmDialog(Hms.hmsFrame(), message, "Warning", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		// Only YES_OPTION confirms; choosing No or closing the dialog counts as refusal.
		return (choice == JOptionPane.YES_OPTION);
	}

}
