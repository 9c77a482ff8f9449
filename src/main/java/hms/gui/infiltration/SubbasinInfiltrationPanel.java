/*
 * Edits a subbasin's surface and maximum surface values and its infiltration method, followed by
 * the rows of the editor for the current method. The maximum surface is a plain value field. apply
 * writes the field values back, but a method change is committed immediately after optional
 * confirmation. At that point the model's method is replaced, the old method's components are
 * destroyed, new ones are built from the model, and fireRefresh is raised. An adapter keeps the
 * fields in step with model changes and is detached on dispose.
 */
package hms.gui.infiltration;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.surface.InfiltrationBase;
import hms.model.basin.surface.InfiltrationType;
import hms.model.basin.surface.SubbasinElement;
import hms.model.basin.surface.SubbasinListener;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SubbasinInfiltrationPanel extends SurfaceComponents
{
	private final SubbasinElement model;
	/**
	 * Adapter whose events call the update methods; detached in dispose.
	 */
	private final SubbasinListener modelListener;

	// Components
	private FormLabel surfaceLabel;
	private ValueField surfaceValue;

	private FormLabel maxSurfaceLabel;
	private ValueField maxSurfaceValue;

	private FormLabel infiltrationLabel;
	private ComboBox<String> infiltrationCombo;

	// Helpers
	private ActionListener methodListener;
	/**
	 * Components for the current method. It is null when the factory has none, and then no rows
	 * are added.
	 */
	private InfiltrationLimitComponents limitComponents;

	public SubbasinInfiltrationPanel(SubbasinElement model)
	{
		this.model = model;
		this.modelListener = createModel();

		initComponents();
	}

	private SubbasinListener createModel()
	{
		return new SubbasinInfiltrationAdapter(this, model);
	}

	@Override
	public void dispose()
	{
		Optional.ofNullable(modelListener).ifPresent(SubbasinListener::detach);
		// Also releases the current method's components, if any.
		Optional.ofNullable(limitComponents).ifPresent(InfiltrationLimitComponents::destroy);
	}

	private void initComponents()
	{
		initSurface();
		initMaxSurface();
		initInfiltration();
		// The method editor is created last, from whatever method the model holds at construction.
		initLimitComponents();
	}

	private void initSurface()
	{
		surfaceLabel = new FormLabel(Messages.getString("USD_Surface_L"), true);
		surfaceLabel.setToolTipText(Messages.getString("USD_Surface_TT"));

		surfaceValue = new ValueField(DataFormats.TEXT_FIELD.get());

		updateSurface();
	}

	private void initMaxSurface()
	{
		maxSurfaceLabel = new FormLabel(Messages.getString("USD_MaxSurface_L"), true);
		maxSurfaceLabel.setToolTipText(Messages.getString("USD_MaxSurface_TT"));

		maxSurfaceValue = new ValueField(DataFormats.TEXT_FIELD.get());

		updateMaxSurface();
	}

	private void initInfiltration()
	{
		infiltrationLabel = new FormLabel(Messages.getString("USD_InfiltrationMethod_L"), true);
		infiltrationLabel.setToolTipText(Messages.getString("USD_InfiltrationMethod_TT"));

		infiltrationCombo = new ComboBox<>(DataFormats.COMBO_BOX.get());

		updateInfiltrationMethods();

		// invokeLater defers the handler so it runs after the combo's own event dispatch
		// completes.
		methodListener = event -> SwingUtilities.invokeLater(this::onMethodChanged);
		infiltrationCombo.addActionListener(methodListener);
	}

	private void initLimitComponents()
	{
		limitComponents = InfiltrationLimitComponents.createLimitComponents(model.getInfiltrationMethod());
	}

	final void updateSurface()
	{
		final var value = model.getSurface();
		// A null surface gives empty units and text, so the label and field are cleared instead of
		// keeping earlier values.
		final var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
		final var data = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

		surfaceLabel.setUnits(units);
		surfaceValue.setValue(data);
	}

	final void updateMaxSurface()
	{
		final var value = model.getMaxSurface();
		final var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
		final var data = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

		maxSurfaceLabel.setUnits(units);
		maxSurfaceValue.setValue(data);
	}

	final void updateInfiltrationMethods()
	{
		// The choices are fixed: none, PakLee and time series, in that order. They are rebuilt on
		// every call so a reset also restores the selection.
		final var list = new ArrayList<InfiltrationType>();
		list.add(InfiltrationType.NONE);
		list.add(InfiltrationType.PAK_LEE);
		list.add(InfiltrationType.TIME_SERIES);

		final var items = list.stream().map(InfiltrationType::getDisplayName).collect(Collectors.toList());
		infiltrationCombo.setItems(items);

		// A model without a method selects "". Otherwise the selection is the display name that
		// fromDisplayName maps back when the method changes.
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

		// Three rows of three cells (9 components) come first, then the method rows, for example 9
		// + 18 = 27 with the burn panel.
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
		return new Component[]{maxSurfaceLabel, maxSurfaceValue, TableLayout.emptyCell()};
	}

	private Component[] infiltrationComponents()
	{
		return new Component[]{infiltrationLabel, infiltrationCombo, TableLayout.emptyCell()};
	}

	private Component[] limitComponentArray()
	{
		// With no method editor, this contributes an empty array.
		return Optional.ofNullable(limitComponents).map(InfiltrationLimitComponents::getComponents).orElse(new Component[0]);
	}

	@Override
	public void apply()
	{
		// The method is not applied here; it was committed when the change was confirmed.
		applySurface();
		applyMaxSurface();
		applyLimitComponents();
	}


	private void applySurface()
	{
		model.setSurface(surfaceValue.getText());
	}

	private void applyMaxSurface()
	{
		model.setMaxSurface(maxSurfaceValue.getText());
	}

	private void applyInfiltrationMethod()
	{
		final var method = InfiltrationType.fromDisplayName(infiltrationCombo.getSelectedValue());
		// Replaces the model's method; this must run before initLimitComponents, which reads it.
		model.setInfiltrationType(method);
	}

	private void applyLimitComponents()
	{
		Optional.ofNullable(limitComponents).ifPresent(InfiltrationLimitComponents::apply);
	}

	private void onMethodChanged()
	{
		// Detaches the handler so resetting the combo below does not call back into this method.
		// It is restored on both paths.
		infiltrationCombo.removeActionListener(methodListener);

		// Yes, or confirmation switched off, commits the change; refusal resets the combo to the
		// model's current method.
		if (confirmMethodChange())
		{
			applyInfiltrationMethod();
			// The old components are destroyed before replacement so the replaced editor releases
			// its listener first.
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
		if (!ProjectDataRegistry.getSettings().requiresConfirmation()) return true;

		final var message = Messages.getString("ElementSubbasin_ChangeInfiltrationLimitMethods");
		final var choice = JOptionPane.showConfirmDialog(Hms.hmsFrame(), message, "Warning", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		// Only YES_OPTION confirms; No or closing the dialog keeps the old method.
		return (choice == JOptionPane.YES_OPTION);
	}

}
