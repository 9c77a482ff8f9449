/*
 * Edits a subbasin's soil moisture accounting loss through fourteen rows, each pairing a message
 * key with a getter for the shown value and a setter that takes the typed text. The constructor
 * fills the rows, builds one label and field per row, then attaches a listener that reloads the
 * fields on the loss's events. apply writes each row's text through its setter and then reloads.
 * reload reads the values on the calling thread and writes them into the fields later on the event
 * thread, unless the panel is disposed by then. loadBasin swaps in the subbasin's new loss and its
 * listener.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.BasinOutputListener;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.SoilMoistureAccount;
import hms.model.data.DataFormats;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntBiFunction;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's soil moisture accounting loss: the initial storages, maximum infiltration,
 * percent impervious, and the soil and two groundwater layers' capacities, percolation rates and
 * storage coefficients. Mode 1 edits the subbasin's loss, mode 2 its second loss (plane 2 of a
 * kinematic wave subbasin).
 */
public class SoilMoisturePanel extends ElementPanel {

    /**
     * The loss being edited; null when the subbasin's loss for this mode is another method, in
     * which case apply writes nothing and every field shows empty text.
     */
    protected SoilMoistureAccount element;
    /**
     * 2 selects the second loss; any other value selects the first.
     */
    protected int mode;

    protected JLabel elementNameLabel;

    /** One form row: its label key, the loss value it shows and the setter taking the typed text. */
    private static final class Row {
        final String key;
        final Function<SoilMoistureAccount, ParameterValue> value;
        final ToIntBiFunction<SoilMoistureAccount, String> setter;
        /**
         * Set by buildComponents and null until then, so needsSave and reload rely on
         * buildComponents having run.
         */
        ValueField field;

        Row(String key, Function<SoilMoistureAccount, ParameterValue> value,
            ToIntBiFunction<SoilMoistureAccount, String> setter) {
            this.key = key;
            this.value = value;
            this.setter = setter;
        }
    }

    /**
     * The list order is the order of the form rows and of the texts list in reload, which pairs
     * rows and texts by index.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Listener on the current loss, or null when there is none; replaced by loadBasin and detached
     * by dispose.
     */
    private BasinOutputListener observer;

    public SoilMoisturePanel(Subbasin subbasin, int mode, BasinModel2 basin) {
        super(subbasin, basin);
        this.mode = mode;
        this.element = lossOf(subbasin);
        // The rows must be filled before buildComponents, which makes one label and field per row,
        // and the listener is attached only after the fields exist.
        rows.add(new Row("LSM_SoilInitial", SoilMoistureAccount::copyInitialStorage,
            SoilMoistureAccount::setSoilInitialStorage));
        rows.add(new Row("LSM_Gw1Initial", SoilMoistureAccount::copyGw1InitialStorage,
            SoilMoistureAccount::setGw1InitialStorage));
        rows.add(new Row("LSM_Gw2Initial", SoilMoistureAccount::copyGw2InitialStorage,
            SoilMoistureAccount::setGw2InitialStorage));
        rows.add(new Row("LSM_MaxInfiltration", SoilMoistureAccount::copyInfiltrationRate,
            SoilMoistureAccount::setMaximumInfiltration));
        // The loss takes its percent impervious text through findIndex.
        rows.add(new Row("LSM_Imperv", SoilMoistureAccount::getPercentImperviousArea,
            SoilMoistureAccount::findIndex));
        rows.add(new Row("LSM_SoilStorage", SoilMoistureAccount::copyStorageCapacity,
            SoilMoistureAccount::setSoilStorageCapacity));
        rows.add(new Row("LSM_TensionStorage", SoilMoistureAccount::copyTensionCapacity,
            SoilMoistureAccount::setSoilTensionCapacity));
        rows.add(new Row("LSM_SoilPercolation", SoilMoistureAccount::copyPercRate,
            SoilMoistureAccount::setSoilPercRate));
        rows.add(new Row("LSM_Gw1Storage", SoilMoistureAccount::copyGw1StorageCapacity,
            SoilMoistureAccount::setGw1StorageCapacity));
        rows.add(new Row("LSM_Gw1Percolation", SoilMoistureAccount::copyGw1PercRate,
            SoilMoistureAccount::setGw1PercRate));
        rows.add(new Row("LSM_Gw1Coefficient", SoilMoistureAccount::copyGw1RouteCoeff,
            SoilMoistureAccount::setGw1RouteCoeff));
        rows.add(new Row("LSM_Gw2Storage", SoilMoistureAccount::copyGw2StorageCapacity,
            SoilMoistureAccount::setGw2StorageCapacity));
        rows.add(new Row("LSM_Gw2Percolation", SoilMoistureAccount::copyGw2PercRate,
            SoilMoistureAccount::setGw2PercRate));
        rows.add(new Row("LSM_Gw2Coefficient", SoilMoistureAccount::copyGw2RouteCoeff,
            SoilMoistureAccount::setGw2RouteCoeff));
        buildComponents();
        observer = observe(element);
    }

    /**
     * Reloads on the loss's changes, so the tab shows the values the Parameters > Loss Rate > Soil
     * Moisture Account table applies and File > Save, which applies the open tabs, does not write
     * the old ones back.
     */
    private BasinOutputListener observe(SoilMoistureAccount loss) {
        // With no loss there is no listener. Each callback below reloads all fields, whatever the
        // event.
        return loss == null ? null : new BasinOutputListener(loss) {
            @Override
            public void onInitialize(ParameterValue value) {
                reload();
            }

            @Override
            public void onImperviousChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void onStartRun(ParameterValue value) {
                reload();
            }

            @Override
            public void onEndRun(ParameterValue value) {
                reload();
            }

            @Override
            public void onStepStart(ParameterValue value) {
                reload();
            }

            @Override
            public void onStepEnd(ParameterValue value) {
                reload();
            }

            @Override
            public void onRollback(ParameterValue value) {
                reload();
            }

            @Override
            public void onCommit(ParameterValue value) {
                reload();
            }

            @Override
            public void onFlush(ParameterValue value) {
                reload();
            }

            @Override
            public void onClose(ParameterValue value) {
                reload();
            }

            @Override
            public void onSave(ParameterValue value) {
                reload();
            }

            @Override
            public void onLoad(ParameterValue value) {
                reload();
            }

            @Override
            public void onPause(ParameterValue value) {
                reload();
            }

            @Override
            public void onResume(ParameterValue value) {
                reload();
            }
        };
    }

    /**
     * The soil moisture accounting loss of the subbasin for this panel's mode, or null when it has
     * another method.
     */
    private SoilMoistureAccount lossOf(Subbasin subbasin) {
        HydrologyEvent loss = (mode == 2) ? subbasin.getLossRate2() : subbasin.getLossRate();
        // instanceof is false for null too, so a subbasin that has no such loss yields null.
        return (loss instanceof SoilMoistureAccount) ? (SoilMoistureAccount) loss : null;
    }

    @Override
    public LossMethod getLossRateType() {
        return LossMethod.SOIL_MOISTURE_ACCOUNT;
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only the basin node type counts; for it, any modified field means there are unsaved
        // edits.
        if (!nodeType.equals(NodeType.BASIN)) {
            return false;
        }
        for (Row row : rows) {
            if (row.field.isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes every value to the loss. A value the loss refuses makes apply report failure; the
     * fields then show the loss's values again.
     */
    @Override
    public boolean apply() {
        // With no loss there is nothing to write, and that counts as success.
        if (element == null) {
            return true;
        }
        int status = 0;
        for (Row row : rows) {
            // Each setter returns a status, and 0 means accepted. The statuses are summed: all
            // fourteen returning 0 gives a sum of 0 and apply returns true, while one setter
            // returning 1 gives 1 and false.
            status += row.setter.applyAsInt(element, row.field.getText());
        }
        // Reloading after the writes puts the loss's own values back into the fields, which
        // replaces any text the loss did not take.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        // The values are read now, on the calling thread, so the queued task only writes texts and
        // never touches element, which dispose sets to null.
        List<String> texts = new ArrayList<>();
        for (Row row : rows) {
            texts.add(element == null ? "" : ScsLossPanel.text(row.value.apply(element)));
        }
        SwingUtilities.invokeLater(() -> {
            // A task queued before dispose may run after it; this flag keeps it off the disposed
            // fields.
            if (disposed) {
                return;
            }
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).field.resetText(texts.get(i));
            }
        });
    }

    /**
     * The element observer reports a new loss for the subbasin: the panel follows it.
     */
    @Override
    protected void loadBasin(Subbasin model) {
        element = lossOf(model);
        // The old listener is detached first, so the previous loss no longer triggers reloads on
        // this panel.
        if (observer != null) {
            observer.detach();
        }
        observer = observe(element);
        reload();
    }

    @Override
    public void setNameText(String str) {
        updateNameLater(str);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Detaching stops further reloads from the loss; reload tasks that are already queued are
        // stopped by the disposed flag instead.
        if (observer != null) {
            observer.detach();
        }
        element = null;
        disposed = true;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();

        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basinModel.getName());

        // Two name rows plus one per value row: with fourteen value rows that makes 16 rows of
        // three components each, namely a label, a field and a hidden button.
        setLayout(createFormLayout(rows.size() + 2));
        add(nameTitleLabel);
        add(nameValueLabel);
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());

        // Fields are editable only when a loss exists, is available and the basin may be saved.
        boolean editable = element != null && element.isAvailable() && basin.savePermitted();
        for (Row row : rows) {
            ParameterValue value = element == null ? null : row.value.apply(element);
            // The label appends the value's units in parentheses; with no loss the value is null
            // and the parentheses are left empty.
            FormLabel label = new FormLabel(Messages.getText(row.key + "_L")
                .concat(" (" + (value == null ? "" : value.getUnits()) + ")"), true);
            label.setToolTipText(Messages.getText(row.key + "_TT"));
            // The field width comes from the minimal block format size, and the hidden button
            // added after it fills the row's third column.
            row.field = new ValueField(value == null ? "" : ScsLossPanel.text(value),
                DataFormats.minimalBlock.getSize());
            row.field.setEnabled(editable);
            add(label);
            add(row.field);
            add(createHiddenButton());
        }
    }
}
