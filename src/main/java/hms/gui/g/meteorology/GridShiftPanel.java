/*
 * Edits the data grid and time shift of a gridded meteorologic method. The widgets are built and
 * filled from the model in the constructor. loadFromModel refills them, isModified compares them
 * with the model and commit writes them back. getComponents returns the spinner row only while the
 * shift method is SPECIFIED, so a change in the method box fires a "Refresh" event and owners call
 * getComponents again to rebuild their form. The model holds the shift in minutes, while the
 * spinner shows whole hours.
 */
package hms.gui.g.meteorology;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.DataTypeBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.editor.Committable;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;
import hms.model.met.GriddedMetMethod;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerNumberModel;

public class GridShiftPanel implements ComponentProvider, Committable, Disposable, Disposable2
{
    private final GriddedMetMethod model;

    //~Data Grid~
    private FormLabel gridNameField;
    private GridOptionsComboBox dataNameCombo;
    private GridChooserButton dataChooser;

    //~Time Shift~
    private FormLabel shiftMethodField;
    private DataTypeBox shiftMethodBox;
    private FormLabel shiftField;
    private SpinnerEditorWidget shiftSpinner;

    /**
     * Carries only the "Refresh" event from fireRefresh; owning views listen here to rebuild their
     * component list.
     */
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public GridShiftPanel(GriddedMetMethod model)
    {
        this.model = model;
        initComponents();
    }

    @Override
    public void loadFromModel()
    {
        refreshDataName();
        refreshShift();
    }

    @Override
    public void dispose()
    {
        dataNameCombo.dispose();
    }

    private void initComponents()
    {
        initDataName();
        initShift();
    }

    private void initDataName()
    {
        gridNameField = new FormLabel(Messages.getString("Grid_DataName_L"), true);
        String tooltip = buildDataNameText();
        gridNameField.setToolTipText(tooltip);

        dataNameCombo = new GridOptionsComboBox(model.getGridType());
        // Needs dataNameCombo to be set on the line above, and the chooser below is built only
        // after the combo holds the model's name.
        refreshDataName();

        dataChooser = new GridChooserButton(dataNameCombo);
    }

    private String buildDataNameText()
    {
        return String.format(Messages.getString("GridData_NameTemplate_TT"), model.getGridType().getDisplayName());
    }

    private void initShift()
    {
        shiftMethodField = new FormLabel(Messages.getString("Grid_Shift_Method_L"), false);
        shiftMethodField.setToolTipText(Messages.getString("Grid_Shift_Method_TT"));

        shiftMethodBox = new DataTypeBox();
        // Any selection in the method box triggers a refresh, so shiftComponents can add or drop
        // the spinner row.
        shiftMethodBox.addActionListener(e -> fireRefresh());

        shiftField = new FormLabel(Messages.getString("Grid_Shift_L"), false);
        shiftField.setToolTipText(Messages.getString("Grid_Shift_TT"));

        // The range is -24 to 24 hours in steps of 1, starting at 0 until refreshShift loads the
        // model value.
        shiftSpinner = new SpinnerEditorWidget(new SpinnerNumberModel(0, -24, 24, 1));
        refreshShift();
    }

    void refreshDataName()
    {
        String name = model.getGridName();
        // A null grid name selects the combo's none-selected entry instead.
        name = (name == null) ? ComboBox.NONE_SELECTED : name;
        dataNameCombo.setItem(name);
    }

    void refreshShift()
    {
        TimeShiftType type = model.getTimeShiftType();
        shiftMethodBox.setItem(type.getDisplayString());

        // the model keeps the shift in minutes, the spinner shows hours
        int shift_hours = model.getTimeShift() / 60;
        // Integer division truncates toward zero, so a stored 90 minutes shows as 1 hour and -90
        // shows as -1.
        shiftSpinner.setValue(shift_hours);
        // Setting the original value to the loaded one makes the spinner report no change until
        // the user edits it.
        shiftSpinner.setOriginalValue(shift_hours);
    }

    @Override
    public Component[] getComponents()
    {
        List<Component> comps = new ArrayList<>();
        comps.addAll(List.of(dataComponents()));
        comps.addAll(List.of(shiftComponents()));
        return comps.toArray(Component[]::new);
    }

    private Component[] dataComponents()
    {
        return new Component[]{gridNameField, dataNameCombo, dataChooser};
    }

    private Component[] shiftComponents()
    {
        List<Component> components = new ArrayList<>();
        components.add(shiftMethodField);
        components.add(shiftMethodBox);
        components.add(TableLayout.createSpacer());

        // The label, spinner and spacer are included only for SPECIFIED; for any other type the
        // shift row is left out entirely.
        if(shiftMethodBox.getSelectedType().equals(TimeShiftType.SPECIFIED))
        {
            components.add(shiftField);
            components.add(shiftSpinner);
            components.add(TableLayout.createSpacer());
        }
        return components.toArray(Component[]::new);
    }

    /**
     * The method box has no stored original value; it is compared with the model's current type,
     * so selecting the model's type again clears the change.
     */
    @Override
    public boolean isModified()
    {
        // The grid name, the shift method and the spinner are all checked.
        return dataNameCombo.isModified() ||
                !shiftMethodBox.getSelectedType().equals(model.getTimeShiftType()) ||
                shiftSpinner.isModified();
    }

    @Override
    public void commit()
    {
        applyDataName();
        applyShift();
    }

    private void applyDataName()
    {
        String name = dataNameCombo.getSelectedName();
        // A null selection is stored as an empty string, not as the none-selected text used when
        // loading.
        name = (name == null) ? "" : name;
        model.setGridName(name);
    }

    private void applyShift()
    {
        TimeShiftType timeShiftType = shiftMethodBox.getSelectedType();

        // A new method object is built on each commit and replaces the model's method, and the
        // spinner value is set on it whatever type is selected.
        TimeShiftMethod timeShiftMethod = TimeShiftMethod.create(timeShiftType);

        // Hours are converted back to minutes: 3 hours gives 180, and -2 gives -120.
        timeShiftMethod.setTimeShift(shiftSpinner.getIntValue() * 60);

        model.setTimeShiftMethod(timeShiftMethod);
    }

    void fireRefresh()
    {
        // Both values are null, and PropertyChangeSupport suppresses an event only when old and
        // new are equal and non-null, so this call always fires.
        listeners.firePropertyChange("Refresh", null, null);
    }

    public void addListener(PropertyChangeListener listener)
    {
        listeners.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener)
    {
        listeners.removePropertyChangeListener(listener);
    }
}
