/*
 * Builds the form for a StorageBase surface: an initial-method choice, then either a percent row
 * or a depth row depending on that choice, then a maximum row. All widgets are made in the
 * constructor and filled from the model. A UniformSurfaceListener re-runs the matching update
 * method when the model changes. Changing the method combo fires a refresh, so the holder re-reads
 * getComponents and swaps the percent and depth rows. apply writes back only the row that is shown
 * plus the maximum, and dispose detaches the listener.
 */
package hms.gui.infiltration;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.choice.SurfaceMethodList;
import hms.model.basin.surface.Disposable;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.InitMethod;
import hms.model.basin.surface.SurfaceObserver;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Allow the user to review and edit the settings of a {@link StorageBase} model.
 */
public class UniformSurfaceComponents extends SurfaceComponents {

    private final SurfaceObserver surfaceListener;
    private final StorageBase surface;

    private FormLabel initialMethodLabel;
    private SurfaceMethodList initialMethodCombo;

    private FormLabel percentLabel;
    private ValueField percentField;

    private FormLabel depthLabel;
    private ValueField depthField;

    private FormLabel maxLabel;
    private ValueField maxField;

    public UniformSurfaceComponents(StorageBase surface) {
        this.surface = surface;
        this.surfaceListener = createListener();
        initComponents();
    }

    private SurfaceObserver createListener() {
        return new UniformSurfaceListener(this, surface);
    }

    @Override
    public void dispose() {
        // Detaching stops model changes from reaching this form; it is skipped when the listener
        // is null.
        Optional.ofNullable(surfaceListener).ifPresent(Disposable::detach);
    }

    private void initComponents() {
        initMethodComponents();
        initPercentComponents();
        initDepthComponents();
        initMaxComponents();
    }

    private void initMethodComponents() {
        initialMethodLabel = new FormLabel(Messages.get("USM_Surface_Initial_Method_L"), false);
        initialMethodLabel.setToolTipText(Messages.get("USM_Surface_Initial_Method_TT"));
        initialMethodCombo = new SurfaceMethodList();
        updateInitialMethod();

        // Selecting another method changes which rows getComponents returns, so listeners are told
        // to rebuild the panel.
        initialMethodCombo.addActionListener(event -> fireRefresh());
    }

    private void initPercentComponents() {
        percentLabel = new FormLabel(Messages.get("USM_Surface_L"), true);
        percentLabel.setToolTipText(Messages.get("USM_SurfacePercent_TT"));
        percentField = new ValueField(DataFormats.dateTextFilter.format());
        updatePercent();
    }

    private void initDepthComponents() {
        depthLabel = new FormLabel(Messages.get("USM_Surface_L"), true);
        depthLabel.setToolTipText(Messages.get("USM_SurfaceDepth_TT"));
        depthField = new ValueField(DataFormats.dateTextFilter.format());
        updateDepth();
    }

    private void initMaxComponents() {
        maxLabel = new FormLabel(Messages.get("USM_MaxSurface_L"), true);
        maxLabel.setToolTipText(Messages.get("USM_MaxSurface_TT"));
        maxField = new ValueField(DataFormats.dateTextFilter.format());
        updateMax();
    }

    /**
     * The combo is matched on the method's display string, the same string that getComponents and
     * apply turn back into a method with InitMethod.fromDisplayString.
     */
    final void updateInitialMethod() {
        var method = surface.getInitialMethod();
        initialMethodCombo.setSelectedItem(method.getDisplayString());
    }

    /**
     * A null value from the model shows as an empty field with no units; updateDepth and updateMax
     * handle null the same way.
     */
    final void updatePercent() {
        var value = surface.getPercent();
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        percentLabel.setUnits(units);
        percentField.setValue(text);
    }

    final void updateDepth() {
        var value = surface.getInitialDepth();
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        depthLabel.setUnits(units);
        depthField.setValue(text);
    }

    final void updateMax() {
        var value = surface.getMax();
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        maxLabel.setUnits(units);
        maxField.setValue(text);
    }

    @Override
    public Component[] getComponents() {
        var list = new ArrayList<Component>(List.of(initialMethodPanel()));

        // The layout follows the combo, not the model, so an unsaved method choice shows its rows
        // at once.
        var method = InitMethod.fromDisplayString(initialMethodCombo.getSelectedValue());
        // DEPTH shows the depth row and every other method shows the percent row. For example,
        // DEPTH gives nine components: the method, depth and max rows of three each.
        switch (method) {
            case DEPTH ->
                    list.addAll(List.of(depthPanel()));
            default ->
                    list.addAll(List.of(percentPanel()));
        }

        list.addAll(List.of(maxPanel()));

        return list.toArray(Component[]::new);
    }

    private Component[] initialMethodPanel() {
        return new Component[]{
                initialMethodLabel,
                initialMethodCombo,
                TableLayout.createSpacer()
        };
    }

    private Component[] percentPanel() {
        return new Component[]{
                percentLabel,
                percentField,
                TableLayout.createSpacer()
        };
    }

    private Component[] depthPanel() {
        return new Component[]{
                depthLabel,
                depthField,
                TableLayout.createSpacer()
        };
    }

    private Component[] maxPanel() {
        return new Component[]{
                maxLabel,
                maxField,
                TableLayout.createSpacer()
        };
    }

    @Override
    public void apply() {
        // Reads the method from the combo again, so what is written matches the rows on screen.
        // Only the visible row is applied, so text left in the hidden percent or depth field is
        // not written.
        var method = InitMethod.fromDisplayString(initialMethodCombo.getSelectedValue());
        switch (method) {
            case DEPTH -> applyDepth();
            default -> applyPercent();
        }

        // Re-selects the parsed method's display string in the combo.
        initialMethodCombo.setSelectedItem(method.getDisplayString());

        // The maximum is written whatever the method.
        applyMax();
    }

    private void applyPercent() {
        var text = percentField.getText();
        surface.setPercent(text);
    }

    private void applyDepth() {
        var text = depthField.getText();
        surface.setDepth(text);
    }

    private void applyMax() {
        var text = maxField.getText();
        surface.setMax(text);
    }
}
