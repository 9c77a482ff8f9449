/*
 * Edits a subbasin's Snyder transform through a method box and eight parameter rows, each laid out
 * as a label, a value field and a hidden button. The selected method decides, through uses, which
 * rows are editable. apply sets the method and writes back only those rows, while showValues
 * copies the transform's values into the fields. A listener on the transform calls reload on every
 * method or parameter change, and reload defers showValues to the event thread. When the
 * subbasin's transform is not a Snyder transform, element is null and every field stays empty and
 * disabled.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.SnyderTransformListener;
import hms.model.basin.transform.Transform;
import hms.model.data.DataFormats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's Snyder unit hydrograph transform. The method decides the parameters: the
 * standard method takes the lag and peaking coefficient, Fort Worth the peaking coefficient, lengths,
 * slope and percent sand and urban, and Tulsa the lengths, slope and percent channel. Only the rows
 * of the chosen method are editable.
 */
public class SnyderPanel extends ElementPanel implements ActionListener {

    /** Rows in order: lag, peaking coefficient, stream length, centroid length, slope, sand, urban, channel. */
    private static final String[] KEYS = { "TSN_Tp", "TSN_Cp", "TSN_Length", "TSN_Centroid", "TSN_Slope",
        "TSN_Sand", "TSN_Urban", "TSN_Channel" };

    /**
     * The subbasin's transform when it is a Snyder transform, otherwise null. It is set to null on
     * dispose.
     */
    protected SnyderTransform element;

    protected JLabel elementNameLabel;
    protected ComboBox<String> methodBox;
    /**
     * Indexed by row as in KEYS, so labels, fields, uses, valueOf and setValue all share one row
     * numbering.
     */
    protected final FormLabel[] labels = new FormLabel[KEYS.length];
    protected final ValueField[] fields = new ValueField[KEYS.length];
    /**
     * Listener on the current transform, or null when there is none. It is detached and replaced
     * whenever loadBasin swaps the transform.
     */
    private SnyderTransformListener observer;

    public SnyderPanel(Subbasin subbasin, BasinModel2 basin) {
        super(subbasin, basin);
        // Must be set before buildComponents, because buildComponents calls showValues, which
        // reads element.
        element = transformOf(subbasin);
        buildComponents();
        observer = observe(element);
    }

    /**
     * Reloads on the transform's changes, so the tab shows the values the Parameters > Transform >
     * Snyder table applies and File > Save, which applies the open tabs, does not write the old
     * ones back.
     */
    private SnyderTransformListener observe(SnyderTransform transform) {
        // A null transform gets no listener, so callers check observer for null before detaching
        // it.
        return transform == null ? null : new SnyderTransformListener(transform) {
            @Override
            public void onMethodChanged(SnyderMethod method) {
                reload();
            }

            @Override
            public void onTpChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void onCpChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void onStreamLengthChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void onCentroidLengthChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void onWeightedSlopeChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void onPercentSandChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void onPercentUrbanChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void onPercentChannelChanged(ParameterValue value) {
                reload();
            }
        };
    }

    private static SnyderTransform transformOf(Subbasin subbasin) {
        Transform transform = subbasin.getTransform();
        return (transform instanceof SnyderTransform) ? (SnyderTransform) transform : null;
    }

    /**
     * Whether the method takes the parameter of the given row.
     */
    static boolean uses(SnyderMethod method, int row) {
        // Rows taken by each method: standard uses 0 and 1, Fort Worth uses 1 to 6, and Tulsa uses
        // 2, 3, 4 and 7. For example, row 7, percent channel, is editable only under Tulsa.
        switch (method) {
            case STANDARD:
                return row <= 1;
            case FT_WORTH:
                // the lag is derived, the peaking coefficient is taken as typed
                return row >= 1 && row <= 6;
            case TULSA:
                return row >= 2 && row <= 4 || row == 7;
            default:
                return false;
        }
    }

    private ParameterValue valueOf(int row) {
        switch (row) {
            case 0: return element.getTpValue();
            case 1: return element.getCpValue();
            case 2: return element.getStreamLengthValue();
            case 3: return element.getCentroidLengthValue();
            case 4: return element.getWeightedSlopeValue();
            case 5: return element.getPercentSandValue();
            case 6: return element.getPercentUrbanValue();
            // Row 7, and any larger index, falls to the percent channel value.
            default: return element.getPercentChannelValue();
        }
    }

    private int setValue(int row, String text) {
        switch (row) {
            case 0: return element.setTp(text);
            case 1: return element.setCp(text);
            case 2: return element.setStreamLength(text);
            case 3: return element.setCentroidLength(text);
            case 4: return element.setWeightedSlope(text);
            case 5: return element.setPercentSand(text);
            case 6: return element.setPercentUrban(text);
            // Returns the setter's status, which apply ORs together. Only zero counts as accepted.
            default: return element.setPercentChannel(text);
        }
    }

    private SnyderMethod selectedMethod() {
        // An index of -1, meaning nothing is selected, maps to the first method instead of
        // throwing.
        return SnyderMethod.values()[Math.max(0, methodBox.getSelectedIndex())];
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only a basin node's save consults this tab. Any other node type reports nothing to save.
        if (!nodeType.equals(NodeType.BASIN)) {
            return false;
        }
        boolean modified = methodBox.isModified();
        for (ValueField field : fields) {
            // |= goes through every field. The result is true if the method box or any field was
            // edited.
            modified |= field.isModified();
        }
        return modified;
    }

    /**
     * Sets the chosen method, then writes the parameters that method takes. A value the transform
     * refuses makes apply report failure.
     */
    @Override
    public boolean apply() {
        if (element == null) {
            // With no Snyder transform there is nothing to write, so apply reports success.
            return true;
        }
        SnyderMethod method = selectedMethod();
        // The method is set before the values. The text in rows the method does not take is never
        // written.
        element.setMethod(method);
        int status = 0;
        for (int row = 0; row < KEYS.length; row++) {
            if (uses(method, row)) {
                // Statuses are ORed together. If setTp returns 0 and setCp returns a nonzero value
                // such as 2, status becomes 2 and apply returns false, yet the remaining rows are
                // still written.
                status |= setValue(row, fields[row].getText());
            }
        }
        // Afterwards the fields show what the transform holds, and showValues clears the modified
        // marks.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        SwingUtilities.invokeLater(() -> {
            // Disposal is checked when the deferred task runs, because dispose may come between
            // this call and the run.
            if (!disposed) {
                showValues();
            }
        });
    }

    @Override
    protected void loadBasin(Subbasin model) {
        element = transformOf(model);
        // The old listener is detached first. Otherwise changes to the previous transform would
        // still reload this tab.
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
        if (observer != null) {
            observer.detach();
        }
        element = null;
        // Set last, so reload tasks still queued skip showValues.
        disposed = true;
    }

    /**
     * A change of method makes the rows of the new method editable.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the enabled rows change here. The transform is written only by apply.
        updateEnabled(selectedMethod());
    }

    /**
     * Shows the transform's method and values and clears the modified marks.
     */
    final void showValues() {
        if (element == null) {
            // With no Snyder transform every field is cleared. updateEnabled then disables them
            // all, because element is null.
            for (ValueField field : fields) {
                field.resetText("");
            }
            updateEnabled(SnyderMethod.STANDARD);
            return;
        }
        methodBox.setSelectedIndex(element.getMethod().ordinal());
        // Recording the shown method as the original value keeps isModified false until the user
        // picks another method.
        methodBox.setOriginalValue(methodBox.getSelectedItem());
        for (int row = 0; row < KEYS.length; row++) {
            ParameterValue value = valueOf(row);
            String units = value.getUnitsLabel(basinModel.getUnitSystem());
            // The label gains the unit in parentheses when the unit system gives one. For example,
            // units of ft append " (ft)", while a null or empty unit adds nothing.
            labels[row].setText(Messages.getText(KEYS[row] + "_L")
                .concat(units == null || units.isEmpty() ? "" : " (" + units + ")"));
            fields[row].resetText(ScsLossPanel.text(value));
        }
        updateEnabled(element.getMethod());
    }

    private void updateEnabled(SnyderMethod method) {
        // A field is enabled only when a transform exists, the basin permits saving, and the
        // method uses that row.
        boolean editable = element != null && basin.savePermitted();
        methodBox.setEnabled(editable);
        for (int row = 0; row < KEYS.length; row++) {
            fields[row].setEnabled(editable && uses(method, row));
        }
    }

    @Override
    public void buildComponents() {
        super.buildComponents();

        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basinModel.getName());

        FormLabel methodLabel = new FormLabel(Messages.getText("TSN_Method_L"), false);
        methodLabel.setToolTipText(Messages.getText("TSN_Method_TT"));
        Vector<String> methods = new Vector<>();
        // Box entries follow the enum order, so an item's index equals its method's ordinal, which
        // showValues and selectedMethod rely on.
        for (SnyderMethod method : SnyderMethod.values()) {
            methods.add(method.getDisplayName());
        }
        methodBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        methodBox.setModel(new DefaultComboBoxModel<>(methods));

        for (int row = 0; row < KEYS.length; row++) {
            labels[row] = new FormLabel(Messages.getText(KEYS[row] + "_L"), true);
            labels[row].setToolTipText(Messages.getText(KEYS[row] + "_TT"));
            // All labels and fields are created before showValues runs, because showValues writes
            // into them.
            fields[row] = new ValueField("", DataFormats.minimalBlock.getSize());
        }

        // The values are shown before the listener is attached, so filling the box fires no
        // method change.
        showValues();
        methodBox.setActionCommand("method");
        methodBox.addActionListener(this);

        // Three rows above the parameters (panel name, element name and method) plus one per key
        // gives 3 + 8 = 11 rows.
        setLayout(createFormLayout(3 + KEYS.length));

        add(nameTitleLabel);
        add(nameValueLabel);
        // Each row ends with a button, so every row fills the three cells of the label, field and
        // button layout.
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        add(methodLabel);
        add(methodBox);
        add(createHiddenButton());
        for (int row = 0; row < KEYS.length; row++) {
            add(labels[row]);
            add(fields[row]);
            add(createHiddenButton());
        }
    }
}
