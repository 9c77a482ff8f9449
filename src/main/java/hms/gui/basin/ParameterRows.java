package hms.gui.basin;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JPanel;

/**
 * The labelled value rows of a method editor: each row reads its value from the model on load and
 * writes the edited text back through the model's setter on apply.
 */
class ParameterRows {

    private final List<FormLabel> labels = new ArrayList<>();
    private final List<ValueField> fields = new ArrayList<>();
    private final List<Supplier<ParameterValue>> getters = new ArrayList<>();
    private final List<Function<String, Integer>> setters = new ArrayList<>();
    /** The unit system the labels name, or 0 for the values' own. */
    private final int unitSystem;

    ParameterRows() {
        this(0);
    }

    /** Rows whose values are taken in the given unit system (1 U.S. customary, 2 SI). */
    ParameterRows(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    /**
     * Adds a row titled by the text of key (with the value's units) and tooltip key_TT.
     */
    void add(String key, Supplier<ParameterValue> getter, Function<String, Integer> setter) {
        add(Messages.getText(key + "_L"), Messages.getText(key + "_TT"), getter, setter);
    }

    /**
     * Adds a row titled by title (with the value's units) and tooltip.
     */
    void add(String title, String tooltip, Supplier<ParameterValue> getter, Function<String, Integer> setter) {
        ParameterValue value = getter.get();
        String units = value == null ? "" : unitSystem == 0 ? value.getUnits() : value.getUnitsLabel(unitSystem);
        FormLabel label = new FormLabel(units == null || units.isEmpty() ? title
            : title.concat(" (" + units + ")"), true);
        label.setToolTipText(tooltip);
        labels.add(label);
        fields.add(new ValueField(text(value), DataFormats.minimalBlock.getSize()));
        getters.add(getter);
        setters.add(setter);
    }

    int size() {
        return fields.size();
    }

    /** Adds each row's label, field and a hidden third cell to the panel. */
    void addTo(JPanel panel, BasePanel owner) {
        for (int i = 0; i < fields.size(); i++) {
            panel.add(labels.get(i));
            panel.add(fields.get(i));
            panel.add(owner.createHiddenButton());
        }
    }

    boolean isModified() {
        return fields.stream().anyMatch(ValueField::isModified);
    }

    void setEnabled(boolean enabled) {
        fields.forEach(f -> f.setEnabled(enabled));
    }

    /** Writes the modified rows to the model; 0 when every value was taken. */
    int apply() {
        int status = 0;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).isModified()) {
                status |= setters.get(i).apply(fields.get(i).getText());
            }
        }
        return status;
    }

    /** Shows the model's values again. */
    void reload() {
        for (int i = 0; i < fields.size(); i++) {
            reload(i);
        }
    }

    /** Shows the model's value of row i again. */
    void reload(int i) {
        fields.get(i).resetText(text(getters.get(i).get()));
    }

    static String text(ParameterValue value) {
        return value != null && value.hasValue() ? value.toString() : "";
    }
}
