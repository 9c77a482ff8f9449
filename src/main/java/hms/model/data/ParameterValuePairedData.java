/*
 * Pattern data whose values belong to one model parameter: it keeps its own ModelParameter and a
 * cached unit system, where 0 means unset, 1 English and 2 metric, as the parse and write branches
 * use them. setParameter pushes a new parameter and its unit system to the views.
 * convertUnitSystem rewrites the stored series under dataLock and notifies listeners afterwards.
 * getPrecision here counts validation problems rather than returning a precision. parseProperties
 * needs MethodCategory before Method and Method before ParameterName, because each step uses the
 * value the previous one produced.
 */
package hms.model.data;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.model.DefaultOption;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.ModelMethodFactory;
import hms.model.ModelParameter;
import hms.model.Parameter;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ParameterValuePairedData extends PatternPairedData {
    /**
     * Set only to new ModelParameter objects built from the argument, never to the caller's
     * instance itself.
     */
    private ModelParameter parameter;
    /**
     * Cached unit system; 0 means not yet known, and getUnitSystem then fills it from the
     * parameter's value.
     */
    private int unitSystem;

    /**
     * A new instance has unit system 0, which getUnitSystem resolves lazily from the parameter
     * value.
     */
    public ParameterValuePairedData(String name, PairedDataType type) {
        super(name, type);
        this.parameter = new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue());
        this.unitSystem = 0;
    }

    /**
     * The unit system comes through getUnitSystem, so a source still holding 0 resolves it from
     * its own parameter before it is copied.
     */
    public ParameterValuePairedData(ParameterValuePairedData other, String newName) {
        super(other, newName);
        this.parameter = new ModelParameter(other.getParameter());
        this.unitSystem = other.getUnitSystem();
    }

    /**
     * Always reports PARAMETER_VALUE_PATTERN, whatever type was passed to the constructor.
     */
    @Override
    public PairedDataType getType() {
        return PairedDataType.PARAMETER_VALUE_PATTERN;
    }

    /**
     * Orders by pattern name alone, using DataUtil's name comparator; the cast throws
     * ClassCastException for any other paired data class.
     */
    public int compareValues(PairedData pairedData) {
        ParameterValuePairedData other = (ParameterValuePairedData) pairedData;
        String thisName = this.getPatternName();
        String otherName = other.getPatternName();
        return DataUtil.getNameComparator().compare(thisName, otherName);
    }

    public ModelParameter getParameter() {
        return this.parameter;
    }

    /**
     * Acts only when the new parameter is not equal to the current one. It then stores a copy,
     * takes the unit system from that copy's value, and notifies the views of both. Setting an
     * equal parameter sends no notification and leaves the cached unit system as it was.
     */
    public void setParameter(ModelParameter parameter) {
        if (!this.parameter.equals(parameter)) {
            this.parameter = new ModelParameter(parameter);
            this.unitSystem = this.parameter.getValue().getUnitSystem();
            this.propagateParameter(this.parameter);
            this.propagateUnitSystem(this.unitSystem);
        }
    }

    /**
     * Returns a count of problems: undefined method category, unit system 0, invalid data, and a
     * DSS C part other than the type's default parameter. All but the invalid-data case are also
     * reported to the display list. Example: unit system 0 plus a mismatched C part returns 2.
     */
    @Override
    public int getPrecision() {
        int errorCount = 0;
        if (this.getParameter().getMethod().getCategory().equals(MethodCategory.UNDEFINED)) {
            Object[] args = new Object[1];
            args[0] = this.getPatternName();
            ErrorProcessor.notifyError(17850, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // getUnitSystem may first fill the cache from the parameter, so this counts only when the
        // parameter value also reports 0.
        if (this.getUnitSystem() == 0) {
            Object[] args1 = new Object[1];
            args1[0] = this.getPatternName();
            ErrorProcessor.notifyError(17851, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        if (!this.isValid()) {
            ++errorCount;
        }

        String cPart = this.getTimeSeries().cPart();
        // The C part is compared ignoring case, so a C part that differs only in case from the
        // default parameter adds no error.
        if (!cPart.equalsIgnoreCase(this.getType().getDefaultParameter())) {
            Object[] args2 = new Object[]{cPart, this.getPatternName()};
            ErrorProcessor.notifyError(17852, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        return errorCount;
    }

    /**
     * Resolves a cached 0 from the parameter value and keeps the result. Example: field 0 and a
     * value in system 2 stores and returns 2; later calls return 2 until setParameter or
     * convertUnitSystem changes it.
     */
    @Override
    public int getUnitSystem() {
        if (this.unitSystem == 0) {
            this.unitSystem = this.getParameter().getValue().getUnitSystem();
        }

        return this.unitSystem;
    }

    @Override
    public String getUnitName() {
        String units;
        // Only system 1 selects English units; 0, 2 or any other value gives the metric units.
        if (this.getUnitSystem() == 1) {
            units = this.parameter.getValue().getEnglishUnits();
        } else {
            units = this.parameter.getValue().getMetricUnits();
        }

        return units;
    }

    /**
     * The current system is read from the parameter value, not the cached field. With
     * isConvertData each stored value is converted; otherwise the numbers are rewritten unchanged
     * and only relabelled in the new system. When the old and new systems are equal, nothing is
     * read, written or notified.
     */
    public void convertUnitSystem(int newUnitSystem, boolean isConvertData) {
        int oldUnitSystem = this.getParameter().getValue().getUnitSystem();
        if (oldUnitSystem != newUnitSystem) {
            // The read, conversion and write-back happen under one hold of dataLock, and the
            // finally block releases it even if reading or writing throws.
            this.dataLock.lock();

            try {
                HecTimeArray times = new HecTimeArray();
                HecDoubleArray values = new HecDoubleArray();
                this.readData(times, values);
                if (isConvertData) {
                    HecDoubleArray convertedValues = new HecDoubleArray();
                    convertedValues.set(values);
                    // pv is a separate ParameterValue set to the old system, so toMetric and
                    // toEnglish convert from the units the stored values are in.
                    ParameterValue pv = new ParameterValue(this.getParameter().getValue());
                    pv.setUnitSystem(oldUnitSystem);
                    // Only a change from 1 to 2 or from 2 to 1 converts values; any other pair
                    // writes them back as read but still records the new system.
                    if (oldUnitSystem == 1 && newUnitSystem == 2) {
                        for (int i = 0; i < values.numberElements(); ++i) {
                            pv.setValue(convertedValues.element(i));
                            convertedValues.element(i).set(pv.toMetric());
                        }

                        this.setUnitName(this.getParameter().getValue().getMetricUnits(), false);
                    } else if (oldUnitSystem == 2 && newUnitSystem == 1) {
                        for (int i = 0; i < values.numberElements(); ++i) {
                            pv.setValue(convertedValues.element(i));
                            convertedValues.element(i).set(pv.toEnglish());
                        }

                        this.setUnitName(this.getParameter().getValue().getEnglishUnits(), false);
                    }

                    this.getParameter().getValue().setUnitSystem(newUnitSystem);
                    this.unitSystem = newUnitSystem;
                    this.writeData(times, convertedValues);
                } else {
                    // The numbers are kept as they are, so after this the same figures are read in
                    // the new unit system.
                    HecDoubleArray convertedValues = new HecDoubleArray();
                    convertedValues.set(values);
                    this.getParameter().getValue().setUnitSystem(newUnitSystem);
                    this.unitSystem = newUnitSystem;
                    this.writeData(times, convertedValues);
                }
            } finally {
                this.dataLock.unlock();
            }

            // Listeners are notified after the lock is released, so they do not run while dataLock
            // is held.
            this.notifyUnitSystemChanged(newUnitSystem);
        }

    }

    @Override
    protected void convertValues(HecDoubleArray array, String oldUnits, String newUnits) {
        // Each unit system is inferred from its unit string. The array is converted in place, and
        // pairs other than 1 to 2 or 2 to 1 leave it unchanged.
        int oldUnitSystem = HecDataConversion.getUnitSystem(oldUnits);
        int newUnitSystem = HecDataConversion.getUnitSystem(newUnits);
        ParameterValue pv = new ParameterValue(this.getParameter().getValue());
        pv.setUnitSystem(oldUnitSystem);
        if (oldUnitSystem == 1 && newUnitSystem == 2) {
            for (int i = 0; i < array.numberElements(); ++i) {
                pv.setValue(array.element(i));
                array.set(i, pv.toMetric());
            }
        } else if (oldUnitSystem == 2 && newUnitSystem == 1) {
            for (int i = 0; i < array.numberElements(); ++i) {
                pv.setValue(array.element(i));
                array.set(i, pv.toEnglish());
            }
        }

    }

    @Override
    protected void convertValues(double[] values, int oldUnitSystem, int newUnitSystem) {
        ParameterValue pv = new ParameterValue(this.getParameter().getValue());
        pv.setUnitSystem(oldUnitSystem);
        if (oldUnitSystem == 1 && newUnitSystem == 2) {
            for (int i = 0; i < values.length; ++i) {
                pv.setValue(values[i], -1);
                values[i] = pv.toMetric().value();
            }
        } else if (oldUnitSystem == 2 && newUnitSystem == 1) {
            for (int i = 0; i < values.length; ++i) {
                pv.setValue(values[i], -1);
                values[i] = pv.toEnglish().value();
            }
        }

    }

    @Override
    public int parseProperties(List<ParsedLine> lines, String basePath, HashMap<String, String> dssPartMap, String iwrmFilename, boolean runWASM) {
        // Events stay off while parsing, so partial state is not broadcast. An unknown method
        // category turns them back on before the exception is thrown.
        this.setEventsEnabled(false);
        // Common properties are parsed first; lines they mark as used are skipped by the loop
        // below.
        super.parseCommonProperties(lines);
        MethodCategory category = MethodCategory.UNDEFINED;
        ModelMethod method = null;
        int unitSystem = 0;
        ParameterValue parameterValue = new ParameterValue();
        int numLines = lines.size();

        for (int i = 0; i < numLines; ++i) {
            ParsedLine line = (ParsedLine) lines.get(i);
            if (!line.used) {
                if (line.key.compareToIgnoreCase("Description") == 0) {
                    this.setDescription(line.value);
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("UseExternalDssFile") == 0) {
                    this.parseVirtual(line.value);
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("DssFile") == 0) {
                    // When external DSS is off and runWASM is false, this only switches to DSS use
                    // and ignores the file name. Otherwise an empty value loads nothing, but the
                    // line is still marked used.
                    if (!this.isUseExternalDss() && !runWASM) {
                        this.setUseDss(true, false);
                    } else if (line.value.length() > 0) {
                        // A value found in dssPartMap is given a dss extension when ".dss" appears
                        // nowhere in it, ignoring case, and is then joined to basePath.
                        String dssFilename = (String) dssPartMap.get(line.value);
                        String dssAbsolute = "";
                        if (dssFilename != null) {
                            if (dssFilename.toLowerCase().indexOf(".dss") < 0) {
                                dssFilename = FileUtil.withExtension(dssFilename, "dss");
                            }

                            dssAbsolute = FileUtil.joinPath(basePath, dssFilename);
                        } else {
                            // A value not found in the map has its separators normalised against
                            // iwrmFilename before it is joined to basePath.
                            dssFilename = FileUtil.normalizeSeparators(line.value, iwrmFilename);
                            dssAbsolute = FileUtil.joinPath(basePath, dssFilename);
                        }

                        File dssFile = new File(dssAbsolute);
                        // A missing file is reported, but loading is still attempted with the same
                        // path.
                        if (!dssFile.exists()) {
                            Object[] args = new Object[]{this.getPatternName(), dssAbsolute};
                            ErrorProcessor.notifyError(17853, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        }

                        this.loadData(dssAbsolute, true, false);
                    }

                    line.used = true;
                } else if (line.key.compareToIgnoreCase("DssPath") == 0) {
                    this.readFrom(line.value, false);
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Pathname") == 0) {
                    this.readFrom(line.value, false);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("UnitSystem")) {
                    // Any value other than English, ignoring case, including a misspelt one,
                    // selects system 2.
                    if (line.value.equalsIgnoreCase("English")) {
                        unitSystem = 1;
                    } else {
                        unitSystem = 2;
                    }

                    line.used = true;
                } else if (line.key.equalsIgnoreCase("MethodCategory")) {
                    category = MethodCategory.fromName(line.value);
                    line.used = true;
                    // Events are re-enabled before throwing, so the caller does not get back an
                    // object with events still off.
                    if (category.equals(MethodCategory.UNDEFINED)) {
                        this.setEventsEnabled(true);
                        throw new IllegalArgumentException("computation method category is undefined");
                    }
                } else if (line.key.equalsIgnoreCase("Method")) {
                    // Uses the category from an earlier line; a Method line that comes first sees
                    // UNDEFINED.
                    method = ModelMethodFactory.createMethod(category, line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("ParameterName")) {
                    // Only a ModelParameter result is applied, and it uses the unit system from
                    // any earlier UnitSystem line, or 0 if there was none.
                    if (ModelMethodFactory.createParameter(method, line.value, unitSystem) instanceof ModelParameter modelParameter) {
                        this.setParameter(modelParameter);
                    }

                    line.used = true;
                } else if (line.key.equalsIgnoreCase("InstanceNumber")) {
                    // The number is applied to the current parameter, so it belongs after
                    // ParameterName; a later ParameterName line replaces the parameter it was set
                    // on.
                    parameterValue.parseValue(line.value, 2);
                    int instanceNumber = parameterValue.getIntValue();
                    this.getParameter().setInstanceNumber(instanceNumber);
                    line.used = true;
                }
            }
        }

        this.setEventsEnabled(true);
        // Always returns 0; problems are reported through ErrorProcessor or thrown.
        return 0;
    }

    @Override
    public void writeTo(PrintWriter printWriter) {
        printWriter.println("Pattern: " + this.getPatternName());
        printWriter.println("     Data Type: " + this.getType().toString());
        String description = this.getDescription();
        if (description != null && description.length() > 0) {
            printWriter.println("     Description: " + description);
        }

        super.writeBaseProperties(printWriter);
        if (this.isUseExternalDss()) {
            printWriter.println("     Use External DSS File: YES");
        } else {
            printWriter.println("     Use External DSS File: NO");
        }

        printWriter.println("     DSS File: " + FileUtil.relativePath(DataUtil.getProjectDirectory(), this.source));
        printWriter.println("     Pathname: " + this.getPathname());
        if (!this.getParameter().getMethod().getCategory().equals(MethodCategory.UNDEFINED)) {
            // Uses the parameter value's unit system, not the cached field; any value other than 1
            // is written as Metric.
            if (this.getParameter().getValue().getUnitSystem() == 1) {
                printWriter.println("     Unit System: English");
            } else {
                printWriter.println("     Unit System: Metric");
            }

            printWriter.println("     Method Category: " + this.getParameter().getMethod().getCategory());
            printWriter.println("     Method: " + this.getParameter().getMethod());
            printWriter.println("     Parameter Name: " + this.getParameter().getName());
            printWriter.println("     Instance Number: " + this.getParameter().getInstanceNumber());
        }

        printWriter.println("End:");
        printWriter.println();
    }

    /**
     * Calls notifyModified first, then passes the parameter to each view that is a
     * ParameterConsumer. For any other view the cast throws ClassCastException, which is caught so
     * the loop moves on.
     */
    private void propagateParameter(Parameter<?> parameter) {
        this.notifyModified();
        Iterator iterator = super.getViews().iterator();

        while (iterator.hasNext()) {
            try {
                ((ParameterConsumer) iterator.next()).onModelUpdate(parameter);
            } catch (ClassCastException e) {
                // skip views that do not accept parameters
            }
        }

    }

    /**
     * Calls notifyModified again, then gives the unit system to each view that is a
     * PairedDataView; views of other kinds fail the cast and are skipped.
     */
    private void propagateUnitSystem(int unitSystem) {
        this.notifyModified();
        Iterator iterator = super.getViews().iterator();

        while (iterator.hasNext()) {
            try {
                ((PairedDataView) iterator.next()).setUnitSystem(unitSystem);
            } catch (ClassCastException e) {
                // skip views of other kinds
            }
        }

    }

    /**
     * Behaves the same as the interface default: casts the argument and orders by compareValues.
     */
    @Override
    public int compareTo(Object o) {
        return this.compareValues((PairedData) o);
    }
}
