/*
 * Defines a named table of x-y data that can be loaded from a file or a DSS record, parsed from
 * and written to project text, enabled, labelled and described. Ordering goes through
 * compareValues, which each implementation supplies for its own kind. The two static factories
 * look up the class that a PairedDataType maps to and call that class's matching constructor.
 * createCopy uses the copy constructors and createOfType uses the empty ones; any other mapped
 * class throws IllegalStateException. createWithParameter builds an empty instance through
 * createOfType and then sets its description.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

/**
 * A tabular, x-y data structure.
 */
public interface PairedData extends Comparable, PairedDataEntry {
    /**
     * Gets the type.
     *
     * @return The type.
     */
    PairedDataType getType();

    /**
     * The argument is cast to PairedData, so comparing against any other kind of object throws
     * ClassCastException before compareValues runs; implementations may cast further to their own
     * class.
     */
    @Override
    default int compareTo(Object o) {
        return compareValues((PairedData) o);
    }

    int compareValues(PairedData other);

    int loadData(String filename, boolean useExternal, boolean notifyListeners);

    int loadDataFromDss(String filename, boolean useExternal, String pathname, boolean notifyListeners);

    boolean isUseExternalDss();

    boolean isValid();

    HecTime getTimeStamp();

    String getPatternName();


    /**
     * The display name is the pattern name unless an implementation overrides this.
     */
    default String getName() {

        return getPatternName();

    }

    String getPathname();

    int readFrom(String pathname, boolean notifyListeners);

    int parseProperties(List<ParsedLine> lines, String basePath, HashMap<String, String> dssPartMap, String iwrmFilename, boolean runWASM);

    void writeTo(PrintWriter writer);

    void setUseDss(boolean useDss, boolean notifyListeners);

    void setDescription(String description);

    void setEnabled(boolean enabled);

    void setLabel(String label);

    int getUnitSystem();

    void initialize();

    PairedData withName(String name);

    void clearData();

    String getLabel();

    String getDescription();

    /**
     * The source is cast to the class its type names, so an object whose real class differs from
     * that mapping fails with ClassCastException instead of being copied.
     */
    static PairedData createCopy(PairedData pairedData, String pairedDataName) {
        Class c = pairedData.getType().getPairedDataClass();
        if (c.equals(DssPatternData.class)) {
            return new DssPatternData((DssPatternData) pairedData, pairedDataName);
        } else if (c.equals(ParameterValuePairedData.class)) {
            return new ParameterValuePairedData((ParameterValuePairedData) pairedData, pairedDataName);
        } else if (c.equals(PatternPairedData.class)) {
            return new PatternPairedData((PatternPairedData) pairedData, pairedDataName);
        } else if (c.equals(DataObserver.class)) {
            return new DataObserver((DataObserver) pairedData, pairedDataName);
        } else if (c.equals(DataRecord.class)) {
            return new DataRecord((DataRecord) pairedData, pairedDataName);
        } else if (c.equals(TimeStepPatternData.class)) {
            return new TimeStepPatternData((TimeStepPatternData) pairedData, pairedDataName);
        } else {
            throw new IllegalStateException("Paired data class " + pairedData.getType().getPairedDataClass() + " not recognized");
        }
    }

    /**
     * createOfType runs first, so an unmapped type throws before any description is applied.
     */
    static PairedData createWithParameter(String name, String description, PairedDataType type) {
        PairedData pairedData = createOfType(name, type);
        pairedData.setDescription(description);
        return pairedData;
    }

    /**
     * Creates an empty instance of the class that the type maps to. Each branch must match a class
     * used in the PairedDataType enum.
     */
    static PairedData createOfType(String name, PairedDataType type) {
        // Class equality matches only the exact class, so a subclass mapped by a type would not
        // match its parent's branch and would reach the exception.
        if (type.getPairedDataClass().equals(DssPatternData.class)) {
            return new DssPatternData(name, type);
        } else if (type.getPairedDataClass().equals(ParameterValuePairedData.class)) {
            return new ParameterValuePairedData(name, type);
        } else if (type.getPairedDataClass().equals(PatternPairedData.class)) {
            return new PatternPairedData(name, type);
        } else if (type.getPairedDataClass().equals(DataObserver.class)) {
            return new DataObserver(name, type);
        } else if (type.getPairedDataClass().equals(DataRecord.class)) {
            return new DataRecord(name, type);
        } else if (type.getPairedDataClass().equals(TimeStepPatternData.class)) {
            return new TimeStepPatternData(name, type);
        } else {
            throw new IllegalStateException("Paired data class " + type.getPairedDataClass() + " not recognized");
        }
    }
}
