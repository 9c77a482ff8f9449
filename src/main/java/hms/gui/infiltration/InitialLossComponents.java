/*
 * Builds the form rows that show and edit a PercentInfiltration's initial value and percent gage,
 * and writes them back on apply. The widgets are created once in the constructor and filled from
 * the model. An InitialLossListener then calls updateInitial and updatePercentTable whenever the
 * model reports a change, so the form follows edits made elsewhere. getComponents returns the rows
 * flat for a table layout, apply copies field text back into the model, and destroy detaches the
 * listener and disposes the gage combo when the form is dropped.
 */
package hms.gui.infiltration;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.button.GageChooserButton;
import hms.gui.choice.GageComboBox;
import hms.model.basin.surface.ParameterListener;
import hms.model.basin.surface.PercentInfiltration;
import hms.model.basin.surface.RegisteredElement;
import hms.model.data.DataFormats;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Allow the user to review and edit the settings of an {@link PercentInfiltration} model.
 */
public class InitialLossComponents extends InfiltrationLimitComponents {

    private final ParameterListener listener;
    private final PercentInfiltration basin;


    private FormLabel initialLabel;
    private ValueField initialField;

    private FormLabel percentLabel;
    private GageComboBox percentGageCombo;
    private GageChooserButton percentGageButton;

    public InitialLossComponents(PercentInfiltration basin) {
        this.basin = basin;
        // The listener is created before initComponents, and each update method it calls uses
        // widgets that initComponents creates.
        this.listener = createListener();
        initComponents();
    }

    private ParameterListener createListener() {
        return new InitialLossListener(this, basin);
    }

    @Override
    public void destroy() {
        // Detaches the listener so model changes no longer reach this form, then disposes the
        // combo; each step is skipped when its field is null.
        Optional.ofNullable(listener).ifPresent(RegisteredElement::detach);
        Optional.ofNullable(percentGageCombo).ifPresent(GageComboBox::dispose);
    }

    private void initComponents() {
        initInitialComponents();
        initPercentComponents();
    }

    private void initInitialComponents() {
        initialLabel = new FormLabel(Messages.get("ILMTS_Initial_L"), true);
        initialLabel.setToolTipText(Messages.get("ILMTS_Initial_TT"));
        initialField = new ValueField(DataFormats.dateTextFilter.format());
        // Fills the field from the model right away, so the first display matches the current
        // value.
        updateInitial();
    }

    private void initPercentComponents() {
        percentLabel = new FormLabel(Messages.get("ILMTS_Percent_L"));
        percentLabel.setToolTipText(Messages.get("ILMTS_Percent_TT"));
        percentGageCombo = new GageComboBox(GageType.PERCENT);
        // The combo is filled before the chooser button wraps it, so the button starts from the
        // model's gage name.
        updatePercentTable();
        percentGageButton = new GageChooserButton(percentGageCombo);
        percentGageButton.setToolTipText(Messages.get("ILMTS_PercentGage_Button_TT"));
    }


    /**
     * Package-private and final so InitialLossListener can call it; a null parameter shows as an
     * empty field with no units.
     */
    final void updateInitial() {
        var value = basin.getParameter();
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text  = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        initialLabel.setUnits(units);
        initialField.setValue(text);
    }

    final void updatePercentTable() {
        var value = basin.getGageName();
        percentGageCombo.setValue(value);
    }

    @Override
    public Component[] getComponents() {
        var list = new ArrayList<Component>();

        // Gives six components in two rows of three: label, field and spacer, then label, gage
        // combo and chooser button.
        list.addAll(List.of(initialComponents()));
        list.addAll(List.of(percentComponents()));

        return list.toArray(Component[]::new);
    }

    private Component[] initialComponents() {
        return new Component[]{
                initialLabel,
                initialField,
                TableLayout.createSpacer()
        };
    }

    private Component[] percentComponents() {
        return new Component[]{
                percentLabel,
                percentGageCombo,
                percentGageButton
        };
    }

    @Override
    public void apply() {
        applyInitial();
        applyPercent();
    }

    private void applyInitial() {
        var text = initialField.getText();
        // The field text is passed on as typed; the model's setText is left to interpret it.
        basin.setText(text);
    }

    private void applyPercent() {
        var value = percentGageCombo.getValue();
        // An empty selection (null) is stored as an empty name rather than null.
        basin.setGageName(value == null ? "" : value);
    }
}
