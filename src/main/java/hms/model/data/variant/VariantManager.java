/*
 * Keeps named SeriesRecord variants in a concurrent map keyed by name, seeded with a default named
 * Variant-1 that is also the initial active variant. An edit looks a record up, passes it through
 * a with... method and stores the returned record under the same key. The alternate is the first
 * non-default record found, and asking for one creates an empty <Alternate> record when none
 * exists.
 */
package hms.model.data.variant;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import java.util.logging.Logger;

public class VariantManager {

    private static final Logger logger = Logger.getLogger(VariantManager.class.getName());

    private final Map<String, SeriesRecord> variants = new ConcurrentHashMap<>();
    private final String defaultName;
    private String activeName;
    public VariantManager() {
        defaultName = "Variant-1";
        activeName = defaultName;
        variants.computeIfAbsent(defaultName, n -> SeriesRecord.create(n, "", ""));
    }

    /**
     * A missing key only logs a warning; nothing is created and no exception is thrown.
     */
    private static void applyToVariant(Map<String, SeriesRecord> variantMap, String key, UnaryOperator<SeriesRecord> applicator) {
        SeriesRecord record = variantMap.get(key);
        if (record == null) logger.warning("Attempted to modify non-existing variant");
        else variantMap.put(key, applicator.apply(record));
    }

    private void setLabel(String name, String mode) {
        applyToVariant(variants, name, existing -> existing.withLabel(mode));
    }

    private void setNote(String name, String note) {
        applyToVariant(variants, name, existing -> existing.withNote(note));
    }

    public void setFunction(String name, SeriesValue function) {
        applyToVariant(variants, name, existing -> existing.withFunction(function));
    }

    /**
     * May create the <Alternate> record as a side effect of getAlternate.
     */
    public void selectAlternate() {
        activeName = getAlternate().getName();
    }

    public void selectDefault() {
        activeName = getDefault().getName();
    }

    /**
     * Replaces any record already stored under the same name, the default included.
     */
    public void addVariant(SeriesRecord variant) {
        variants.put(variant.getName(), variant);
    }

    /**
     * computeIfAbsent returns an existing record unchanged, so label and note apply only when the
     * name is new; the candidate record is built either way.
     */
    public SeriesRecord getOrCreate(String name, String label, String note) {
        SeriesRecord record = SeriesRecord.create(name, label, note);
        return variants.computeIfAbsent(name, n -> record);
    }

    private SeriesRecord getActive() {
        return getVariant(activeName);
    }

    public SeriesRecord getDefault() {
        return getVariant(defaultName);
    }

    // First non-default variant; an empty "<Alternate>" variant is created when none exists
    public SeriesRecord getAlternate() {
        // Names are compared to the default ignoring case, so variant-1 also counts as the
        // default. ConcurrentHashMap defines no iteration order, so with several alternates the
        // one returned is not picked by insertion order.
        List<SeriesRecord> others = variants.values().stream()
                .filter(Objects::nonNull)
                .filter(r -> !r.getName().equalsIgnoreCase(defaultName))
                .toList();
        if (others.isEmpty()) {
            variants.computeIfAbsent("<Alternate>", n -> SeriesRecord.create(n, "", ""));
            return getVariant("<Alternate>");
        } else {
            return others.get(0);
        }
    }

    public SeriesRecord getVariant(String name) {
        return variants.get(name);
    }

    public boolean isDefaultActive() {
        return getActive().equals(getDefault());
    }

    /**
     * Compares by name and, through getAlternate, may create <Alternate>.
     */
    public boolean isSameAsAlternate() {
        return getActive().getName().equals(getAlternate().getName());
    }

    public void setActiveLabel(String label) {
        setLabel(activeName, label);
    }

    public void setActiveNote(String note) {
        setNote(activeName, note);
    }

    /**
     * Targets the literal <Alternate> key, not whatever getAlternate returns; if that key is
     * absent only a warning is logged.
     */
    public void setAlternateLabel(String label) {
        setLabel("<Alternate>", label);
    }

    public void setAlternateNote(String note) {
        setNote("<Alternate>", note);
    }
}
