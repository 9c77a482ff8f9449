/*
 * Builds the form that edits a ModClarkTransform. The form has a method row, then time and
 * storage-coefficient rows, and for the variable method also rows for index excess and for the
 * concentration and storage curves. The constructor creates a BasinTransformListener bound to the
 * transform, then builds each row and loads its value from the transform through the refresh
 * methods. The listener calls those same refresh methods again when the matching parameter
 * changes. Picking a method or a curve fires a refresh so the hosting panel asks getComponents for
 * the new rows, and apply writes only the rows that are shown back to the transform.
 */
package hms.gui.timeconcentration;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.ModClarkMethodEditor;
import hms.gui.choice.PercentTableEditor;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ModClarkParameter;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.TransformObserver;
import hms.model.data.DataFormats;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class BasinTransformComponents extends TransformComponents
{
    private final ModClarkTransform  transform;
    /**
     * Created once, before any widget exists, and handed this form so parameter-change callbacks
     * land on the refresh methods below; refresh() later detaches it.
     */
    private final ModClarkParameter listener;

    //  Components for Method
    private FormLabel                methodLabel;
    private ModClarkMethodEditor methodCombo;
    //  Components for Specified
    private FormLabel                timeLabel;
    private ValueField               timeField;
    private FormLabel                storeLabel;
    private ValueField               storeField;
    //  Components for Variable
    private FormLabel                indexExcessLabel;
    private ValueField               indexExcessField;
    private FormLabel                concentrationLabel;
    private PercentTableEditor concentrationCombo;
    private PairedDataChooserButton  concentrationButton;
    private FormLabel                storageLabel;
    private PercentTableEditor storageCombo;
    private PairedDataChooserButton  storageButton;


    /**
     * Not intended for use outside of this class and
     * {@link TransformComponents}
     */
    BasinTransformComponents(ModClarkTransform transform) {
        this.transform = transform;
        this.listener  = createListener();
        // Must run after transform is assigned, because every init step ends by calling a refresh
        // method that reads the transform.
        initComponents();
    }

    private ModClarkParameter createListener() {
        return new BasinTransformListener(this, transform);
    }

    @Override
    public void refresh() {
        // Here refresh does not reread values: it only detaches the listener, so after this call
        // the widgets stop following the transform. TransformPanel calls it from dispose.
        Optional.ofNullable(listener).ifPresent(TransformObserver::detach);
    }

    /**
     * Each step builds one row's label and editor and then loads the current value from the
     * transform; the steps are independent, so their order does not change the result.
     */
    private void initComponents() {
        initMethod();
        initTime();
        initStore();
        initIndexExcess();
        initConcentration();
        initStorage();
    }

    private void initMethod() {
        String labelText = Messages.getText("TMO_Method_L");
        methodLabel = new FormLabel(labelText, false);
        String toolTip = hms.Messages.getText("TMO_Method_TT");
        methodLabel.setToolTipText(toolTip);

        methodCombo = new ModClarkMethodEditor();
        refreshMethod();
        // The action listener is added after refreshMethod, so the initial selection does not fire
        // a refresh. Afterwards each method change makes the host rebuild its rows, switching
        // between the specified and variable layouts.
        methodCombo.addActionListener(x -> fireRefresh());
    }

    private void initTime() {
        String label = Messages.getText("TMO_Time_L");
        timeLabel = new FormLabel(label, true);
        String toolTip = hms.Messages.getText("TMO_Time_TT");
        timeLabel.setToolTipText(toolTip);

        // Field width in columns comes from the size of DataFormats.minimalBlock; the store and
        // index-excess fields use the same width.
        int columns = DataFormats.minimalBlock.getSize();
        timeField = new ValueField(columns);

        refreshTime();
    }

    private void initStore() {
        String label = Messages.getText("TMO_Store_L");
        storeLabel = new FormLabel(label, true);
        String toolTip = hms.Messages.getText("TMO_Store_TT");
        storeLabel.setToolTipText(toolTip);

        int columns = DataFormats.minimalBlock.getSize();
        storeField = new ValueField(columns);

        refreshStore();
    }

    private void initIndexExcess() {
        String label = Messages.getText("TMO_IndexExcess_L");
        indexExcessLabel = new FormLabel(label, true);
        String toolTip = hms.Messages.getText("TMO_IndexExcess_TT");
        indexExcessLabel.setToolTipText(toolTip);

        int columns = DataFormats.minimalBlock.getSize();
        indexExcessField = new ValueField(columns);

        refreshIndexExcess();
    }

    private void initConcentration() {
        String label = Messages.getText("TMO_ConcentrationCurve_L");
        concentrationLabel = new FormLabel(label, true);
        String toolTip = hms.Messages.getText("TMO_ConcentrationCurve_TT");
        concentrationLabel.setToolTipText(toolTip);

        concentrationCombo = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        concentrationButton = new PairedDataChooserButton(concentrationCombo);
        toolTip = Messages.getText("TMO_ConcentrationCurve_Button_TT");
        concentrationButton.setToolTipText(toolTip);

        // Loading the curve before the listener is attached keeps the initial selectItem from
        // firing a refresh, as with the method combo; initStorage follows the same order.
        refreshConcentration();
        concentrationCombo.addActionListener(x -> fireRefresh());
    }

    private void initStorage() {
        String label = Messages.getText("TMO_StorageCurve_L");
        storageLabel = new FormLabel(label, true);
        String toolTip = hms.Messages.getText("TMO_StorageCurve_TT");
        storageLabel.setToolTipText(toolTip);

        storageCombo = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        storageButton = new PairedDataChooserButton(storageCombo);
        toolTip = Messages.getText("TMO_StorageCurve_Button_TT");
        storageButton.setToolTipText(toolTip);

        refreshStorage();
        storageCombo.addActionListener(x -> fireRefresh());
    }

    final void refreshMethod() {
        ClarkMethodType method = transform.getMethod();
        // The combo is matched by the method's display name, not by the enum value itself.
        methodCombo.selectItem(method.getDisplayName());
    }

    final void refreshTime() {
        ParameterValue time = transform.getTime();
        // With no value on the transform, both the label suffix and the field text become empty;
        // otherwise the suffix is getLabel() and the field shows toString(). refreshStore and
        // refreshIndexExcess follow the same pattern.
        String label = Optional.ofNullable(time)
                .map(ParameterValue::getLabel).orElse("");
        String tooltip = Optional.ofNullable(time)
                .map(ParameterValue::toString).orElse("");
        timeLabel.setSuffix(label);
        timeField.resetText(tooltip);
    }

    final void refreshStore() {
        ParameterValue store = transform.getStorageCoefficient();
        String label = Optional.ofNullable(store)
                .map(ParameterValue::getLabel).orElse("");
        String tooltip = Optional.ofNullable(store)
                .map(ParameterValue::toString).orElse("");
        storeLabel.setSuffix(label);
        storeField.resetText(tooltip);
    }

    final void refreshIndexExcess() {
        ParameterValue index = transform.getIndexExcess();
        String label = Optional.ofNullable(index)
                .map(ParameterValue::getLabel).orElse("");
        String tooltip = Optional.ofNullable(index)
                .map(ParameterValue::toString).orElse("");
        indexExcessLabel.setSuffix(label);
        indexExcessField.resetText(tooltip);
    }

    final void refreshConcentration() {
        String curveId = transform.getConcentrationCurve();
        // A null or empty curve id is shown as the none entry. applyConcentrationCurve writes ""
        // back when nothing is selected, so an empty curve stays empty through a load and apply.
        if (curveId == null  ||  curveId.isEmpty()) {
            concentrationCombo.selectItem(ComboBox.NONE_LABEL);
        }
        else {
            concentrationCombo.selectItem(curveId);
        }
    }

    final void refreshStorage() {
        String curveId = transform.getStorageCurve(); 
        if (curveId == null  ||  curveId.isEmpty()) {
            storageCombo.selectItem(ComboBox.NONE_LABEL);
        }
        else {
            storageCombo.selectItem(curveId);
        }
    }

    @Override
    public Component[] getComponents() {
        // The method row always comes first. Every row has three cells: a label, an editor, and
        // either a chooser button or an empty cell, which keeps the table columns aligned. For
        // example, the specified method yields 3 + 6 = 9 components and the variable method 3 + 15
        // = 18.
        List<Component> components = new ArrayList<>(List.of(methodComponents()));
        // The layout is chosen from the combo, not from the transform, so it follows a selection
        // that has not been applied yet. Any method other than VARIABLE gets the specified rows.
        if (methodCombo.getSelectedMethod() == ClarkMethodType.VARIABLE) {
            components.addAll(List.of(variableComponents()));
        }
        else {
            components.addAll(List.of(specifiedComponents()));
        }
        return components.toArray(Component[]::new);
    }

    private Component[] methodComponents() {
        Component[] components = {
                methodLabel, methodCombo, TableLayout.createEmptyCell()
        };
        return components;
    }

    private Component[] timeComponents() {
        Component[] components = {
                timeLabel, timeField, TableLayout.createEmptyCell()
        };
        return components;
    }

    private Component[] storeComponents() {
        Component[] components = {
                storeLabel, storeField, TableLayout.createEmptyCell()
        };
        return components;
    }

    private Component[] indexExcessComponents() {
        Component[] components = {
                indexExcessLabel, indexExcessField, TableLayout.createEmptyCell()
        };
        return components;
    }

    private Component[] concentrationComponents() {
        Component[] components = {
                concentrationLabel, concentrationCombo, concentrationButton
        };
        return components;
    }

    private Component[] storageComponents() {
        Component[] components = {
                storageLabel, storageCombo, storageButton
        };
        return components;
    }

    private Component[] specifiedComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(timeComponents()));
        components.addAll(List.of(storeComponents()));
        return components.toArray(Component[]::new);
    }

    private Component[] variableComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(timeComponents()));
        components.addAll(List.of(storeComponents()));
        components.addAll(List.of(indexExcessComponents()));
        components.addAll(List.of(concentrationComponents()));
        components.addAll(List.of(storageComponents()));
        return components.toArray(Component[]::new);
    }

    @Override
    public void apply() {
        // Branches on the combo selection, like getComponents. Only the rows on screen are
        // written, so with the specified method the transform's index excess and curves are left
        // as they were.
        if (methodCombo.getSelectedMethod() == ClarkMethodType.VARIABLE) {
            applyVariableMethod();
        }
        else {
            applySpecifiedMethod();
        }
    }

    private void applySpecifiedMethod() {
        // The method is set on the transform before the field values are written.
        transform.setMethod(ClarkMethodType.SPECIFIED);
        applyTimeField();
        applyStoreField();
    }

    private void applyVariableMethod() {
        transform.setMethod(ClarkMethodType.VARIABLE);
        applyTimeField();
        applyStoreField();
        applyIndexExcessField();
        applyConcentrationCurve();
        applyStorageCurve();
    }

    private void applyTimeField() {
        // The text is passed on exactly as typed; no parsing or checking is done in this class.
        String time = timeField.getText();
        transform.setTime(time);
    }

    private void applyStoreField() {
        String store = storeField.getText();
        transform.setStore(store);
    }

    private void applyIndexExcessField() {
        String index = indexExcessField.getText();
        transform.setIndexExcess(index);
    }

    private void applyConcentrationCurve() {
        // A null selection is stored as an empty string, which refreshConcentration displays as
        // the none entry; applyStorageCurve does the same for the storage curve.
        String curve = concentrationCombo.getSelectedValue();
        if (curve == null) {
            curve = "";
        }
        transform.setConcentrationCurve(curve);
    }

    private void applyStorageCurve() {
        String curve = storageCombo.getSelectedValue();
        if (curve == null) {
            curve = "";
        }
        transform.setStorageCurve(curve);
    }

}
