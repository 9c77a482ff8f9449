/*
 * Keeps a named table of values in a record of a DSS file. This object holds the file, the
 * pathname and the data model, while the values are read from and written to the file through
 * heclib on each call. writeValues resets the pathname parts, deletes the old record through
 * clearData and stores the rows, either as paired data when the model is a ModelParameter or as a
 * text table. readValues returns rows of [ordinal, value...]. Most setters return early when
 * nothing changes; otherwise they call notifyModified and pass the change to attached
 * PairedDataView or TableListener listeners. A reentrant lock serializes DSS access, and
 * parseProperties loads the record from parsed project lines.
 */
package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSDataAttributes;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.dss.HecDssText;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.io.TextContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.DefaultOption;
import hms.model.MethodCategory;
import hms.model.ModelException;
import hms.model.ModelMethod;
import hms.model.ModelMethodFactory;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.util.FileUtil;
import hms.util.NumberUtils;
import hms.util.ParsedLine;
import hms.load.migrate.FileMigrator;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * A named table stored as a record in a DSS file.
 */
public class DataRecord extends TimestampTracker implements PairedData, Comparable {
    private static final Logger log = Logger.getLogger(DataRecord.class.getName());

    /**
     * The table name
     */
    private String tableName;

    /**
     * A description of this record
     */
    private String description;

    /**
     * The data model
     * If this data is not used, the type is undefined
     */
    private Parameter<?> dataModel;

    /**
     * The unit system for the data
     */
    private int unitSystem;

    /**
     * The DSS file used to store the data
     */
    private String dssFile;

    /**
     * The Pathname to use when reading the data
     */
    private final DSSPathname pathname;

    /**
     * Flag to determine if data is stored locally or in an external DSS file
     */
    private boolean useExternalDssFile;

    /**
     * Provide locking on dss access
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Starts with an undefined model and no file. setUseDss then resolves the project-named .dss
     * file against the working directory, and updatePathname fills the default table pathname,
     * whose B part is the name.
     */
    public DataRecord(String name, final PairedDataType type) {
        tableName = name;
        description = null;
        dataModel = new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue());
        unitSystem = 0;
        // With an empty file name, the loadData call inside setUseDss sees a different file, so it
        // stores the project file and notifies listeners.
        dssFile = "";
        pathname = new DSSPathname();
        useExternalDssFile = false;
        setUseDss(true, false);
        updatePathname(false);
    }

    /**
     * Copies the source's data model and its DSS file. Unless the source uses an external file,
     * the copy gets its own record in the same file: the pathname's B part becomes the new name
     * and the source's values are written there.
     */
    public DataRecord(DataRecord record, String name) {
        super(record);
        tableName = name;
        description = Objects.toString(record.description, "");
        dataModel = record.getDataModel().copy();
        // The unit system is taken from the copied model's getDecimals, not from the source's
        // unitSystem field.
        unitSystem = dataModel.getDecimals();
        useExternalDssFile = record.isUseExternalDss();
        loadData(record.getDescription(), true, false);
        pathname = new DSSPathname(record.getPathname());
        if (!useExternalDssFile) {
            pathname.setBPart(tableName);
            // readValues runs on the source and still reads under the old B part; writeValues then
            // stores the rows under the copy's new B part.
            String[][] values = record.readValues();
            writeValues(values);
        }
    }

    /**
     * Copy this record into the given DSS file
     *
     * @param name The DSS file of the copy, created if it does not exist
     * @return A copy which never uses an external DSS file
     */
    @Override
    public PairedData withName(String name) {
        if (!HecDSSFileAccess.doesDSSFileExist(name)) {
            new HecDataManager(name).close();
        }
        DataRecord record = new DataRecord(getPatternName(), getType());
        record.setDescription(getLabel());
        record.loadData(name, false, false);
        record.readFrom(getPathname(), false);
        record.setEnabled(false);

        // getDescription returns the DSS file path, not the description text.
        if (!HecDSSFileAccess.doesDSSFileExist(getDescription())) {
            return record;
        }

        String[][] values = this.readValues();
        record.setDataModel(getDataModel());
        record.writeValues(values);
        return record;
    }

    /**
     * Renames the table. An external record only changes its name, because its data stays under
     * its own pathname. A project record must read its values before clearData deletes the record
     * at the old pathname, then move the B part to the new name, write the values again and
     * regenerate the file's catalog.
     */
    @Override
    public void setLabel(String value) {
        if (useExternalDssFile) {
            setName(value);
        } else {
            String[][] values = this.readValues();
            clearData();
            setName(value);
            pathname.setBPart(tableName);
            writeValues(values);
            HecDssCatalog catalog = new HecDssCatalog();
            catalog.setDSSFileName(dssFile);
            catalog.getCatalog(true, null);
            catalog.done();
        }
    }

    /**
     * Changes only the name; the pathname B part is left as it is, which setLabel and writeValues
     * deal with. Each PairedDataView gets the new name through setPathname.
     */
    public void setName(String value) {
        if (Objects.equals(tableName, value)) {
            return;
        }
        tableName = value;
        super.getListeners().stream().filter(PairedDataView.class::isInstance)
                .map(PairedDataView.class::cast)
                .forEach(d -> d.setPathname(value));
        notifyModified();
    }


    /**
     * Each PairedDataView gets the new text through onPathChanged.
     */
    @Override
    public void setDescription(String value) {
        if (Objects.equals(description, value)) {
            return;
        }
        description = value;
        super.getListeners().stream().filter(PairedDataView.class::isInstance)
                .map(PairedDataView.class::cast)
                .forEach(d -> d.onPathChanged(value));
        notifyModified();
    }

    /**
     * Update the data model
     * @param model Any parameter is accepted
     */
    public void setDataModel(Parameter<?> model) {
        if (dataModel.equals(model)) {
            return;
        }
        Parameter oldModel = dataModel.copy();
        dataModel = model;
        unitSystem = dataModel.getDecimals();
        notifyDataModelChanged(oldModel, model);
        notifyUnitSystemChanged(unitSystem);
    }


    /*
     * Defaults for TABLES.
     */
    public void updatePathname(boolean makeDirty) {
        pathname.setAPart(" ");
        pathname.setBPart(tableName);
        pathname.setCPart(getType().getDefaultParameter());
        pathname.setDPart(" ");
        pathname.setEPart(" ");
        pathname.setFPart("TABLE");
        readFrom(pathname.pathname(), makeDirty);
    }

    @Override
    public void setUseDss(boolean addPath, boolean makeDirty) {
        // This local variable shadows the field. It holds only the bare project file name, which
        // loadData resolves against the working directory when addPath is true.
        String dssFile = FileUtil.buildSafeFileName(ProjectDataRegistry.getProject().name(), ".dss");
        loadData(dssFile, addPath, makeDirty);
    }

    /**
     * Always returns 0. With addPath set, a non-blank name without a file separator is joined to
     * the working directory: "proj.dss" becomes <working dir>/proj.dss, while a name that already
     * has a separator, a null or a blank is kept. When the file changes and makeDirty is set,
     * listeners also get clearAll.
     */
    @Override
    public int loadData(String file, boolean addPath, boolean makeDirty) {
        if (addPath) {
            String filePathSeparator = System.getProperty("file.separator");
            if (file != null && !file.isBlank() && !file.contains(filePathSeparator)) {
                String basePath = DataUtil.getWorkingDir();
                file = FileUtil.joinPath(basePath, file);
            }
        }
        if (Objects.equals(dssFile, file)) {
            return 0;
        }
        dssFile = file;
        notifyDssFileChanged(file);
        if (makeDirty) {
            notifyDataWritten();
        }
        return 0;
    }


    @Override
    public int loadDataFromDss(String filename, boolean addPath, String pathname, boolean makeDirty) {
        // The file is set first, then the pathname. The method returns 0 whatever readFrom
        // returns.
        loadData(filename, addPath, makeDirty);
        readFrom(pathname, makeDirty);
        return 0;
    }

    @Override
    public int readFrom(String pathname, boolean makeDirty) {
        if (makeDirty) {
            getUnitSystem();
        }
        if (this.pathname.pathname().equalsIgnoreCase(pathname)) {
            return 0;
        }
        int result = this.pathname.setPathname(pathname);
        notifyPathnameChanged(this.pathname.pathname());
        return result;
    }

    /**
     *
     * @return The number of problems found
     */
    public int countProblems() {
        MethodCategory category;
        int problems = 0;
        category = dataModel.getType().getCategory();
        if (category.equals(MethodCategory.UNDEFINED)) {
            problems += 1;
        }
        if (dataModel.getDecimals() != getUnitSystem()) {
            problems += 1;
        }
        if (!isValid()) {
            problems += 1;
        }
        if (!pathname.cPart().equals(getType().getDefaultParameter())) {
            problems += 1;
        }
        return problems;
    }


    /**
     * Get the internal unit system
     * @return SI, English, or undefined
     */
    @Override
    public int getUnitSystem() {
        // For an external record the unit system is read from the stored record's Y units. That
        // value overwrites both this field and the model's decimals, but only when a paired-data
        // record exists at the pathname. Any other record leaves the field as it was.
        if (useExternalDssFile) {
            lock.lock();
            try {
                HecDSSDataAttributes attributes;
                attributes = new HecDSSDataAttributes();
                attributes.setDSSFileName(dssFile);
                // We must consider the case where the pathname, noted once, points to data that no longer exists.
                boolean exists = attributes.recordExists(pathname.toString());
                int type = attributes.recordType(pathname.toString());
                // The attribute handle is released before the paired data is read.
                attributes.done();

                // 200 is the paired data record type
                if (exists && type == 200) {
                    HecPairedData data = new HecPairedData();
                    data.setDSSFileName(dssFile);
                    PairedDataContainer container = new PairedDataContainer();
                    container.setName(pathname.toString());
                    data.read(container);
                    data.done();
                    unitSystem = HecDataConversion.getUnitSystem(container.getYUnits());
                    dataModel.setDecimals(unitSystem);
                }
            } finally {
                lock.unlock();
            }
        }

        // The unit system has not been set from Dss, use the object.
        if (unitSystem == 0) {
            unitSystem = getDataModel().getDecimals();
        }
        return unitSystem;
    }

    /**
     * Update the unit system
     * @param sys New unit system (English or metric)
     * @param convert Convert the stored values into the new unit system
     */
    public void setUnitSystem(int sys, boolean convert) {
        int origSys = getDataModel().getDecimals();
        if (origSys == sys) {
            return;
        }
        lock.lock();
        try {
            if (getDataModel() instanceof ModelParameter) {
                ParameterValue param = (ParameterValue)(getDataModel().getValue());
                // Column 1 holds the values; column 0 holds the 1-based ordinals.
                String[] origValues = getColumn(1);
                if (convert) {
                    // Conversion runs on a copy, so the model's own ParameterValue keeps the old
                    // unit system until every value has been converted.
                    ParameterValue temp = new ParameterValue(param);
                    for (int i = 0; i < origValues.length; i++) {
                        // The copy is reset to the old system on each pass because the previous
                        // pass left it in the new one.
                        temp.setUnitSystem(origSys);
                        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
                        temp.setValue(origValues[i], separator);
                        temp.setUnitSystem(sys);
                        origValues[i] = temp.toString();
                    }
                }
                // The rows are rebuilt as Nx2 with ordinals 1..N, the shape writeValues expects.
                String[][] values = new String[origValues.length][2];
                for (int i = 0; i < origValues.length; i++) {
                    values[i][0] = String.valueOf(i + 1);
                    values[i][1] = String.valueOf(origValues[i]);
                }
                param.setUnitSystem(sys);
                // unitSystem must be set before writeValues, because writeValues picks the Y-unit
                // text from it: the model's description when it is 1, the model's source
                // otherwise.
                unitSystem = sys;
                writeValues(values);
            }
        } finally {
            lock.unlock();
        }
        notifyUnitSystemChanged(sys);
    }

    /**
     * Only YES or NO, in any case, change the setting; any other text leaves it as it is.
     */
    public void setUseExternalFromText(String text) {
        if (text.compareToIgnoreCase("YES") == 0) {
            setEnabled(true);
        } else if (text.compareToIgnoreCase("NO") == 0) {
            setEnabled(false);
        }
    }

    @Override
    public void setEnabled(boolean newSetting) {
        if (useExternalDssFile == newSetting) {
            return;
        }
        useExternalDssFile = newSetting;
        if (!useExternalDssFile) {
            String dssFileName = FileUtil.buildSafeFileName(ProjectDataRegistry.getProject().name(), ".dss");
            String resolvedPath = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), dssFileName);
            loadData(resolvedPath, true, false);
            updatePathname(true);
        }
        notifyUseExternalChanged();
    }

    @Override
    public String getPatternName() {
        return tableName;
    }

    @Override
    public String getLabel() {
        return description;
    }

    /** The parameter the table's values stand for: the same as getDataModel. */
    public Parameter<?> getParameter() {
        return getDataModel();
    }

    public void setParameter(Parameter<?> model) {
        setDataModel(model);
    }

    public Parameter<?> getDataModel() {
        return dataModel;
    }

    /**
     * The units of the table's values: those of its data model's value, which the table editor
     * shows in the value column's header.
     */
    public void setUnits(String units) {
        // Models other than ModelParameter are left unchanged.
        if (dataModel instanceof ModelParameter) {
            ((ModelParameter) dataModel).getParams().appendUnits(units);
        }
    }

    @Override
    public PairedDataType getType() {
        return PairedDataType.PARAMETER_VALUE;
    }

    @Override
    public boolean isUseExternalDss() {
        return useExternalDssFile;
    }

    @Override
    public boolean isValid() {
        HecDSSDataAttributes attributes;
        if (dssFile == null || dssFile.isBlank()) {
            return false;
        }
        if (!pathname.hasBeenSet()) {
            return false;
        }
		Path path = Paths.get(dssFile);
        if (!Files.isRegularFile(path) || Files.notExists(path)) {
            return false;
        } else {
            attributes = new HecDSSDataAttributes();
            attributes.setDSSFileName(dssFile);
            boolean exists = attributes.recordExists(pathname.toString());
            attributes.done();
            if (!exists) {
                ErrorProcessor.notifyError(
                    12466,
                    new Object[]{pathname, dssFile, tableName, getType()},
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
                return false;
            }
        }
        return true;
    }


    @Override
    public HecTime getTimeStamp() {
        HecTime tlm = getLastModified();
        HecDSSDataAttributes attributes;
        try {
            attributes = new HecDSSDataAttributes();
            attributes.setDSSFileName(dssFile);
            HecTime dssTLU = attributes.getLastWriteTime(pathname.toString());
            HecTime updateTime = new HecTime(10);
            updateTime.set(dssTLU);
            attributes.done();
            // Return the greater of TimestampTracker and Dss time.
            if (!tlm.isDefined() || updateTime.isDefined() && updateTime.greaterThan(tlm)) {
                tlm.set(updateTime);
            }
        } catch (NullPointerException | ModelException e) {
            log.warning(e::getMessage);
        }
        return tlm;
    }


    /**
     * @return The DSS file holding the data
     */
    @Override
    public String getDescription() {
        return dssFile;
    }

    @Override
    public String getPathname() {
        return pathname.toString();
    }

    /**
     * Get the table corresponding to the DSS pathname
     *
     * @return An empty table if no data is available.
     */
    public String[][] readValues() {
        lock.lock();
        try {
            HecDSSDataAttributes attributes;
            HecPairedData phd;
            attributes = new HecDSSDataAttributes();
            attributes.setDSSFileName(dssFile);
            boolean exists = attributes.recordExists(pathname.toString());
            int type = attributes.recordType(pathname.toString());
            attributes.done();
            if (!exists) {
                // sameValues drops this blank value, so a missing record compares equal to an
                // all-blank table.
                String[][] vals = {{"", ""}};
                return vals;
            }

            // 200 is the paired data record type
            if (type == 200) {
                phd = new HecPairedData();
                phd.setDSSFileName(dssFile);
                PairedDataContainer container = new PairedDataContainer();
                container.setName(pathname.toString());
                phd.read(container);
                phd.done();
                int numRows = container.getNumberOrdinates();
                int numColumns = container.getNumberCurves();
                // The Y ordinates are indexed [curve][row].
                double[][] yOrdinates = container.getYOridnates();
                String[][] vals = new String[numRows][numColumns + 1];
                for (int r = 0; r < numRows; r++) {
                    for (int c = 0; c < numColumns; c++) {
                        vals[r][0] = String.valueOf(r + 1);
                        double dub = yOrdinates[c][r];
                        // Each value is formatted with the decimal count NumberUtils reports for
                        // that value, not with a fixed count.
                        int dec = NumberUtils.countDecimals(dub);
                        HecDouble hd = new HecDouble(dub, dec);
                        ParameterValue pv = new ParameterValue();
                        pv.setValue(hd);
                        vals[r][c + 1] = pv.toString();
                    }
                }
                return vals;
            } else {
                HecDssText table = new HecDssText();
                // Provide the DssFile path
                table.setDSSFileName(dssFile);
                TextContainer textContainer = new TextContainer();
                textContainer.setName(pathname.toString());
                // Read the Dss file
                int status = table.read(textContainer);
                if (status != 0) {
                    // A non-zero status is only logged; any table that was read is still returned.
                    log.warning(() -> "Non-zero DSS status: " + status);
                }
                table.done();
                if (textContainer.hasTextTable()) {
                    return textContainer.getTextTable();
                }
            }
        } finally {
            lock.unlock();
        }
        return new String[][]{{}};
    }


    /**
     *
     * @return The requested column (index starts at 0)
     * Rows without that column give an empty string
     */
    public String[] getColumn(int col) {
        String[][] vals = readValues();
        String[] column = new String[vals.length];
        for (int r = 0; r < vals.length; r++) {
            String[] tmp = vals[r];
            column[r] = (col < tmp.length ? tmp[col] : "");
        }
        return column;
    }

    /**
     * Update the underlying data record and notify the UI of the change
     * @param values The associated table should have dimension Nx2
     */
    public int writeValues(String[][] values) {
        // An external record is never written; -1 is returned.
        if (useExternalDssFile) {
            return -1;
        }
        lock.lock();
        try {
            // The B to F parts are reset on every write, so a renamed table is stored under its
            // new name; the A part is kept.
            pathname.setBPart(tableName);
            pathname.setCPart(getType().getDefaultParameter());
            pathname.setDPart(" ");
            pathname.setEPart(" ");
            pathname.setFPart("TABLE");

            int status;
            // The old rows must be read before clearData deletes the record; comparing them with
            // the new rows decides whether listeners are told.
            String[][] oldVals = readValues();

            boolean dirty = !sameValues(oldVals, values);
            clearData();
            values = normalizeRows(values);
            // An all-blank table leaves the record deleted and returns 0 at this point, before any
            // listener is notified.
            if (values.length == 0) {
                return 0;
            }
            // Paired data uses X = 1..N and one Y curve, with each value parsed under the
            // project's decimal-separator mode.
            if (dataModel instanceof ModelParameter) {
                List<Double> ordinates = new ArrayList<>();
                List<Double> coordinates = new ArrayList<>();
                int i;
                for (i = 0; i < values.length; i++) {
                    ordinates.add((double)(i + 1));
                    ParameterValue v = new ParameterValue();
                    int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
                    v.setValue(values[i][1], separator);
                    coordinates.add(v.getDoubleValue());
                }
                PairedDataContainer pdc = new PairedDataContainer();
                pdc.setFullName(pathname.toString());
                pdc.setXType("UNT");
                pdc.setYType("UNT");
                if (unitSystem == 1) {
                    pdc.setYUnits(dataModel.getDescription());
                } else {
                    pdc.setYUnits(dataModel.getSource());
                }
                pdc.setStoreAsDoubles(true);
                double[] xOrdinates = ordinates.stream().mapToDouble(Double::doubleValue).toArray();
                double[][] yOrdinates = {coordinates.stream().mapToDouble(Double::doubleValue).toArray()};
                pdc.setValues(xOrdinates, yOrdinates);
                HecPairedData data = new HecPairedData();
                data.setDSSFileName(dssFile);
                status = data.write(pdc);
                data.done();
            } else {
                // The DSS file goes through FileMigrator before a text table is stored under the
                // Ordinate and Value labels.
                FileMigrator.forPath(dssFile).migrate();
                TextContainer container = new TextContainer();
                container.setFullName(pathname.toString());
                String[] labels = {"Ordinate", "Value"};
                container.setLabels(labels);
                container.setTextTable(values); // values will be Nx2
                HecDssText table = new HecDssText();
                table.setDSSFileName(dssFile);
                status = table.write(container);
                table.done();
            }
            if (dirty) {
                notifyDataWritten();
            }
            if (status != 0) {
                log.warning(() -> "Non-zero DSS status: " + status);
            }
            return status;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Keeps column 1 of each row, drops the first null, strips trailing blank values and renumbers
     * the rows 1..n. Every row needs at least two cells. For example, values 3, "", 5, "", " "
     * become rows {"1","3"}, {"2",""}, {"3","5"}: the interior blank stays.
     */
    private String[][] normalizeRows(String[][] values) {
        List<String> column = new ArrayList<>();
        for (String[] value : values) {
            column.add(value[1]);
        }
        column.remove(null);
        // Trim trailing blank cells by reversing the list
        Collections.reverse(column);
        while (!column.isEmpty() && column.get(0).isBlank()) {
            column.remove(0);
        }
        Collections.reverse(column);

        values = new String[column.size()][2];
        for (int i = 0; i < values.length; i++) {
            values[i][0] = String.valueOf(i + 1);
            values[i][1] = column.get(i);
        }
        return values;
    }

    /**
     * Compares only the value columns, in order. Ordinals and rows shorter than two cells are
     * ignored, and the first "" in each list is dropped. For example, a missing record {{"",""}}
     * against {{"1","4"}} compares [] with ["4"], so the tables differ.
     */
    private boolean sameValues(String[][] origValues, String[][] newValues) {
        List<String> origVector = new ArrayList<>();
        for (String[] arr : origValues) {
            if (arr.length >= 2) {
                origVector.add(arr[1]);
            }
        }
        List<String> newVector = new ArrayList<>();
        for (String[] arr : newValues) {
            if (arr.length >= 2) {
                newVector.add(arr[1]);
            }
        }
        origVector.remove("");
        newVector.remove("");
        return origVector.equals(newVector);
    }

    @Override
    public int compareValues(PairedData o1) {
        // Orders records by the table name followed by the type, using the shared collator.
        String a = getPatternName() + getType();
        String b = o1.getPatternName() + o1.getType();
        return DataUtil.getCollator().compare(a, b);
    }

    @Override
    public void writeTo(final PrintWriter writer) {
        lock.lock();
        try {
            writer.println("Table: " + tableName);
            writer.println("     Table Type: " + getType().toString());

            if ((description != null) && (description.length() > 0)) {
                writer.println("     Description: " + description);
            }

            super.printLastModified(writer);

            if (useExternalDssFile) {
                writer.println("     Use External DSS File: YES");
            } else {
                writer.println("     Use External DSS File: NO");
            }

            if (pathname.hasBeenSet()) {
                writer.println("     DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), dssFile));
                writer.println("     Pathname: " + pathname);
            }

            MethodCategory category = getDataModel().getType().getCategory();
            if (!category.equals(MethodCategory.UNDEFINED)) {
                if (dataModel instanceof ModelParameter) {
                    ParameterValue val = (ParameterValue)(dataModel.getValue());
                    if (val.getUnitSystem() == 1) {
                        writer.println("     Unit System: English");
                    } else {
                        writer.println("     Unit System: Metric");
                    }
                }
                writer.println("     Method Category: " + getDataModel().getType().getCategory());
                writer.println("     Method: " + getDataModel().getType());
                writer.println("     Parameter Name: " + getDataModel().getTypeName());
                writer.println("     Instance Number: " + getDataModel().getIndex());
            }
            writer.println("End:");
            writer.println();
        } finally {
            lock.unlock();
        }
    }


    /**
     * @param properties   Computation method information in Hms format
     * @param projectDir         Path to the top-level projectDirectory for the simulation
     * @param assignedNameMap   Table name map resolves internal dss files
     * @param mruSectionName         Passed on when resolving the DSS file name
     * @param isTest  If true the DSS file property is read even without an external DSS file
     * @return 0
     */

    @Override
    public int parseProperties(List<ParsedLine> properties, String projectDir, HashMap<String, String> assignedNameMap, String mruSectionName, boolean isTest) {
        // Order of keys matters. MethodCategory must come before Method, and Method and UnitSystem
        // before ParameterName, whose model they build. InstanceNumber applies to the model
        // already set. UseExternalDssFile must come before DssFile, or DssFile falls back to the
        // project file unless isTest is set. Lines already marked used are skipped, and each
        // handled line is marked used.
        String fn;
        MethodCategory category = MethodCategory.UNDEFINED;
        ModelMethod method = null;
        int sys = 0;

        // Allow parent to assign all properties
        setAutoTimestamp(false);
        super.loadLastModified(properties);

        ParameterValue pv = new ParameterValue();
        // Cycle through the properties
        for (ParsedLine line : properties) {
            if (line.used) {
                continue;
            }

            if (line.key.compareToIgnoreCase("Description") == 0) {
                setDescription(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("UseExternalDssFile") == 0) {
                setUseExternalFromText(line.value);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("DssFile") == 0) {
                if (isUseExternalDss() || isTest) {
                    if (line.value.length() > 0) {
                        // A mapped name gets a dss extension if it has none. An unmapped value has
                        // its separators normalized. Either way the result is joined to the
                        // project directory, and a missing file is reported but still loaded.
                        String tempname = assignedNameMap.get(line.value);
                        if (tempname != null) {
                            if (!tempname.toLowerCase().contains(".dss")) {
                                tempname = FileUtil.buildSafeFileName(tempname, "dss");
                            }
                            fn = FileUtil.joinPath(projectDir, tempname);
                        } else {
                            fn = FileUtil.joinPath(projectDir, FileUtil.normalizeSeparators(line.value, mruSectionName));
                        }
                        if (!new File(fn).exists()) {
                            ErrorProcessor.notifyError(
                                12467,
                                new Object[]{tableName, fn},
                                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        }
                        loadData(fn, true, false);
                    }
                } else {
                    setUseDss(true, false);
                }
                line.used = true;
            } else if (line.key.equalsIgnoreCase("DssPath") || line.key.equalsIgnoreCase("Pathname")) {
                readFrom(line.value, false);
                line.used = true;
            }else if (line.key.equalsIgnoreCase("UnitSystem")) {
                // Any value other than English, in any case, selects 2.
                if (line.value.equalsIgnoreCase("English")) {
                    sys = 1;
                } else {
                    sys = 2;
                }
                line.used = true;
            } else if (line.key.equalsIgnoreCase("MethodCategory")) {
                category = MethodCategory.fromName(line.value);
                line.used = true;
                if (category.equals(MethodCategory.UNDEFINED)) {
                    throw new IllegalArgumentException("computation method category is undefined");
                }
            } else if (line.key.equalsIgnoreCase("Method")) {
                method = ModelMethodFactory.createMethod(category, line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("ParameterName")) {
                setDataModel(ModelMethodFactory.createParameter(method, line.value, sys));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("InstanceNumber")) {
                pv.setValue(line.value, 2);
                int index = pv.getIntValue();
                getDataModel().setIndex(index);
                line.used = true;
            }
        }

        setAutoTimestamp(true);
        return 0;
    }

    /**
     * Cleanup when the table is closed: the record holds no open file, so only its listeners go.
     */
    @Override
    public void initialize() {
        detachListeners();
    }

    @Override
    public void clearData() {
        if (dssFile == null || dssFile.isBlank()) {
            return;
        }
        if (!pathname.hasBeenSet()) {
            return;
        }
        HecDSSUtilities hdu = new HecDSSUtilities();
        hdu.setDSSFileName(dssFile);
        hdu.delete(pathname.toString());
        hdu.done();
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) {
            return true;
        }
        if (o1 == null || getClass() != o1.getClass()) {
            return false;
        }
        DataRecord that = (DataRecord)o1;
        return tableName.equals(that.tableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName);
    }

    /**
     * The DSS file path reaches each view through setDescription.
     */
    private void notifyDssFileChanged(String dssFile) {
        notifyModified();
        super.getListeners().stream().filter(PairedDataView.class::isInstance)
                .map(PairedDataView.class::cast)
                .forEach(d -> d.setDescription(dssFile));
    }

    /**
     * Views are told to clearAll after the stored values change.
     */
    private void notifyDataWritten() {
        notifyModified();
        super.getListeners().stream().filter(PairedDataView.class::isInstance)
                .map(PairedDataView.class::cast)
                .forEach(PairedDataView::clearAll);
    }

    /**
     * The new pathname reaches each view through setUnits.
     */
    private void notifyPathnameChanged(String pathname) {
        notifyModified();
        super.getListeners().stream().filter(PairedDataView.class::isInstance)
                .map(PairedDataView.class::cast)
                .forEach(d -> d.setUnits(pathname));
    }

    private void notifyUseExternalChanged() {
        notifyModified();
        super.getListeners().stream().filter(PairedDataView.class::isInstance)
                .map(PairedDataView.class::cast)
                .forEach(d -> d.setEnabled(useExternalDssFile));
    }

    /**
     * Only TableListener views receive model changes.
     */
    private void notifyDataModelChanged(Parameter<?> oldModel, Parameter<?> newModel) {
        notifyModified();
        super.getListeners().stream().filter(TableListener.class::isInstance)
                .map(TableListener.class::cast)
                .forEach(d -> d.onModelChanged(oldModel, newModel));
    }

    private void notifyUnitSystemChanged(final int sys) {
        notifyModified();
        super.getListeners().stream().filter(PairedDataView.class::isInstance)
                .map(PairedDataView.class::cast)
                .forEach(d -> d.setUnitSystem(sys));
    }

    @Override
    public int compareTo(Object o1) {
        return compareValues((PairedData)o1);
    }
}
