/*
 * Applies user-chosen area reduction factor tables to precipitation depths, with one table name
 * per standard duration from 5 minutes to 10 days. Names are held as strings and resolved through
 * ProjectDataRegistry into DataObserver fields. setTableName clears the stored table when its name
 * changes, and findTable looks tables up again on every call. compute multiplies each depth by a
 * factor read at the storm area and rejects results that fall from one index to the next. getIndex
 * checks the tables against the area, readParams loads names from parsed lines, and prepare
 * replaces names that match a registry key.
 */
package hms.model.met.gridded;

import hec.heclib.dss.HecDataConversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.List;

/** User specified depth-area reduction method.  This class requires the user to specify
 * the Area reduction factor tables for the storm durations used in the calculation of DDF method. 
 * Otherwise, we do NOT do any correction to the hyetograph.
 */
public class UserDepthAreaReduction extends DepthAreaMethod {
/**
 * The names of the tables for each duration. 
 */
private String tableName5Min, tableName10Min, tableName15Min, tableName30Min, 
    tableName1Hr, tableName2Hr, tableName3Hr, tableName6Hr, tableName12Hr, tableName1Day, tableName2Day, tableName3Day, tableName4Day, tableName7Day, tableName10Day;
/**
 * Tables resolved from the names above. findTable overwrites each field it tries with the latest
 * lookup result, and setTableName nulls the field whose name changes.
 */
private DataObserver table5Min, table10Min, table15Min, table30Min, table1Hr, table2Hr, table3Hr, 
    table6Hr, table12Hr, table1Day, table2Day, table3Day, table4Day, table7Day, table10Day;

/**
 * Names start as the empty string rather than null, because getIndex calls isEmpty on them and
 * getTableName promises never to return null.
 */
public UserDepthAreaReduction(PrecipMethod method) {
    super(method);
    tableName5Min = "";
    tableName10Min = "";
    tableName15Min = "";
    tableName30Min = "";
    tableName1Hr = "";
    tableName2Hr = "";
    tableName3Hr = "";
    tableName6Hr = "";
    tableName12Hr = "";
    tableName1Day = "";
    tableName2Day = "";
    tableName3Day = "";
    tableName4Day = "";
    tableName7Day = "";
    tableName10Day = "";
}
/**
 * Only the names are copied from old; the table fields stay null until findTable resolves them
 * again.
 */
public UserDepthAreaReduction(UserDepthAreaReduction old, PrecipMethod n) {
    super(n);
    tableName5Min = old.getTableName(5.0);
    tableName10Min = old.getTableName(10.0);
    tableName15Min = old.getTableName(15.0);
    tableName30Min = old.getTableName(30.0);
    tableName1Hr = old.getTableName(60.0);
    tableName2Hr = old.getTableName(120.0);
    tableName3Hr = old.getTableName(180.0);
    tableName6Hr = old.getTableName(360.0);
    tableName12Hr = old.getTableName(720.0);
    tableName1Day = old.getTableName(1440.0);
    tableName2Day = old.getTableName(2880.0);
    tableName3Day = old.getTableName(4320.0);
    tableName4Day = old.getTableName(5760.0);
    tableName7Day = old.getTableName(10080.0);
    tableName10Day = old.getTableName(14400.0);
}    

/*
 * The storm the reduction applies to: its area is the storm area the reduction was handed
 * (setStormSize), in that value's unit system; it is named by its meteorologic model and its
 * precipitation method.
 */
private UserDepthAreaReduction getElement() {
    return this;
}

private ParameterValue getArea() {
    return getState();
}

private boolean hasArea() {
    // getIndex checks this before reading the area, but compute reads the area without it, so
    // compute needs the state to be set.
    return getState() != null && getState().isDefined();
}

/**
 * Unit system of the area value; getIndex compares it with 2 to choose KM2 over MI2 in its
 * message.
 */
private int getUnitSystem() {
    return getState().getUnitSystem();
}

private String getDescription() {
    // Type name of the context, appended after toString to label the storm in getIndex messages.
    return getContext().getTypeName();
}

@Override
public String toString() {
    return getContext().getName();
}

@Override
public void reset() {
    // Adds nothing to the base reset, so table names and stored tables are kept.
    super.reset();
    
}
/** Gets the depth-area reduction method type.
 * @return always USER_SPECIFIED.
 */
@Override
public DepthAreaMethodType getReduction() {
    return DepthAreaMethodType.USER_SPECIFIED;
}
/** Adjusts the depth values based on the area reduction factor.
 * @param durations the storm durations.
 * @param depths the depth values.
 * @return the adjusted depths, or null if the adjusted depths would cause a reversal in the order of the values.
 * The durations and depths are parallel arrays. 
 */
@Override public double[] compute(double durations[], double depths[]) {
    // Results go into a new array, and depths itself is not modified.
    double[] adjustedFlows = new double[depths.length];
    // The area is read once and used for every duration.
    double area = getElement().getArea().value();
    // This check runs only when assertions are enabled. The loops rely on the two arrays being
    // parallel.
    assert durations.length == depths.length;
    for (int i=0; i < depths.length; i++) {
        // If this duration's name does not resolve, findTable may return the table of a longer
        // duration.
        DataObserver t = findTable(durations[i]);
        if (t != null) {
            double max = t.getMaxX(2);
            double min = t.getMinX(2);
            // Three cases choose the factor. Above the table's largest area the last y value is
            // used, within its area range the factor is interpolated, and below its smallest area
            // it stays 1.0. For example, with areas 10 to 100, an area of 150 takes the last
            // factor and an area of 5 keeps the depth.
            double factor = 1.0;
            if (area > max)
                factor = t.getLastY(2);
            else if (area >= min)
                factor = t.interpolate(area, 2);
            // For example, a depth of 50 with factor 0.9 gives 45.
            adjustedFlows[i] = depths[i] * factor;
        } else {
            // With no table at or after this duration, the depth passes through unchanged.
            adjustedFlows[i] = depths[i];
        }
    }
    //validate array
    for (int i=0; i < adjustedFlows.length-1; i++) {
        // Each adjusted depth must not exceed the next one. The first pair that breaks this, such
        // as 2.0 followed by 1.8, is reported as error 20050 and the whole result is discarded.
        if (adjustedFlows[i] > adjustedFlows[i+1]) {
            Object[] args = new Object[5];
            args[0] = getDurationLabel(durations[i]);
            args[3] = getDurationLabel(durations[i+1]);
            // With unit system 2, millimetres are reported as computed. Otherwise values are
            // divided by 25.4 and shown in inches, so the depths are taken to be in millimetres;
            // for example, 50.8 is reported as 2.0 in.
            if (getContext().getUnitSystem() == 2) {
                args[1] = adjustedFlows[i];                
                args[2] = "mm";
                args[4] = adjustedFlows[i+1];
            } else {
                args[1] = adjustedFlows[i] / 25.4;
                args[2] = "in";
                args[4] = adjustedFlows[i+1] / 25.4;
            }
            ErrorProcessor.notifyError(20050, args,
                                       ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            // Null tells the caller that validation failed, in place of an array with a reversal
            // in it.
            return null;
        }
    }
    return adjustedFlows;
}
// When no table is found for a duration, the cases fall through to the next longer duration.
private DataObserver findTable(double duration) {
    // The duration is cast to int, so fractional values are truncated, and an unlisted duration
    // skips every case and returns null. A listed duration starts at its own case and falls
    // through to each longer one, trying the registry at each step. Each step stores its lookup
    // result in its field before testing it, so a failed lookup leaves that field null.
    switch ((int)duration) {
    // A duration of 1 starts at the 5-minute table.
    case 1:
    case 5:
        table5Min = ProjectDataRegistry.getTypedElement(getTableName(5.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table5Min != null)
            return table5Min;
    case 10:
        table10Min = ProjectDataRegistry.getTypedElement(getTableName(10.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table10Min != null)
            return table10Min;
    case 15:
        table15Min = ProjectDataRegistry.getTypedElement(getTableName(15.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table15Min != null)
            return table15Min;
    case 30:
        table30Min = ProjectDataRegistry.getTypedElement(getTableName(30.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table30Min != null)
            return table30Min;
    case 60:
        table1Hr = ProjectDataRegistry.getTypedElement(getTableName(60.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table1Hr != null)
            return table1Hr;
    case 120:
        table2Hr = ProjectDataRegistry.getTypedElement(getTableName(120.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table2Hr != null)
            return table2Hr;
    case 180:
        table3Hr = ProjectDataRegistry.getTypedElement(getTableName(180.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table3Hr != null)
            return table3Hr;
    case 360: 
        table6Hr = ProjectDataRegistry.getTypedElement(getTableName(360.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table6Hr != null)
            return table6Hr;
    case 720: 
        table12Hr = ProjectDataRegistry.getTypedElement(getTableName(720.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table12Hr != null)
            return table12Hr;
    case 1440: 
        table1Day = ProjectDataRegistry.getTypedElement(getTableName(1440.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table1Day != null)
            return table1Day;
    case 2880: 
        table2Day = ProjectDataRegistry.getTypedElement(getTableName(2880.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table2Day != null)
            return table2Day;
    case 4320: 
        table3Day = ProjectDataRegistry.getTypedElement(getTableName(4320.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table3Day != null)
            return table3Day;
    case 5760: 
        table4Day = ProjectDataRegistry.getTypedElement(getTableName(5760.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table4Day != null)
            return table4Day;
    case 10080: 
        table7Day = ProjectDataRegistry.getTypedElement(getTableName(10080.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table7Day != null)
            return table7Day;
    case 14400: 
        table10Day = ProjectDataRegistry.getTypedElement(getTableName(14400.0), PairedDataType.AREA_REDUCTION_FACTOR);
        if (table10Day != null)
            return table10Day;        
    }
    // Reached for unlisted durations, and when no table from the starting duration through 10 days
    // resolves.
    return null;
}

/**
 * Gets the name of the area reduction factors table for the specified duration.
 * @param duration the duration. Values can be 5, 10, 15, 30, 60 (1Hr), 120 (2Hr), 180 (3Hr), 360 (6Hr), 720 (12Hr)...
 * @return the table name or the empty string, never null.
 */
public synchronized String getTableName(double duration) {
    // The duration is truncated to int. For example, 5.9 gives the 5-minute name, while 45.0 is
    // not listed and gives the empty string.
    switch ((int)duration) {
    case 5: return tableName5Min;
    case 10: return tableName10Min;
    case 15: return tableName15Min;
    case 30: return tableName30Min;
    case 60: return tableName1Hr;
    case 120: return tableName2Hr;
    case 180: return tableName3Hr;
    case 360: return tableName6Hr;
    case 720: return tableName12Hr;
    case 1440: return tableName1Day;
    case 2880: return tableName2Day;
    case 4320: return tableName3Day;
    case 5760: return tableName4Day;
    case 10080: return tableName7Day;
    case 14400: return tableName10Day;
    default: return "";
    }
}
/** Sets the table name for the specified storm duration.
 * @param name the new table name or an empty string.  should not be null.
 * @param duration the duration.  Values need to be one of the durations in
 * {@link ReductionDurations#DURATIONS}.
 */
public synchronized void setTableName(String name, double duration) {
    // Names are compared with the project collator. A name the collator counts as equal to the
    // current one leaves both the name and its stored table untouched. Otherwise the stored table
    // is cleared so the next lookup uses the new name. Durations outside the list are ignored
    // without notice.
    switch ((int)duration) {
    case 5:
        if (DataUtil.getCollator().equals(name, tableName5Min))
            return;
        tableName5Min = name;
        table5Min = null;
        break;
    case 10:
        if (DataUtil.getCollator().equals(name, tableName10Min))
            return;
        tableName10Min = name;
        table10Min = null;
        break;
    case 15:
        if (DataUtil.getCollator().equals(name, tableName15Min))
            return;
        tableName15Min = name;
        table15Min = null;
        break;
    case 30:
        if (DataUtil.getCollator().equals(name, tableName30Min))
            return;
        tableName30Min = name;
        table30Min = null;
        break;
    case 60:
        if (DataUtil.getCollator().equals(name, tableName1Hr))
            return;
        tableName1Hr = name;
        table1Hr = null;
        break;
    case 120:
        if (DataUtil.getCollator().equals(name, tableName2Hr))
            return;
        tableName2Hr = name;
        table2Hr = null;
        break;
    case 180:
        if (DataUtil.getCollator().equals(name, tableName3Hr))
            return;
        tableName3Hr = name;
        table3Hr = null;
        break;
    case 360: 
        if (DataUtil.getCollator().equals(name, tableName6Hr))
            return;
        tableName6Hr = name;
        table6Hr = null;
        break;
    case 720: 
        if (DataUtil.getCollator().equals(name, tableName12Hr))
            return;
        tableName12Hr = name;
        table12Hr = null;
        break;
    case 1440: 
        if (DataUtil.getCollator().equals(name, tableName1Day))
            return;
        tableName1Day = name;
        table1Day = null;
        break;
    case 2880: 
        if (DataUtil.getCollator().equals(name, tableName2Day))
            return;
        tableName2Day = name;
        table2Day = null;
        break;
    case 4320: 
        if (DataUtil.getCollator().equals(name, tableName3Day))
            return;
        tableName3Day = name;
        table3Day = null;
        break;
    case 5760: 
        if (DataUtil.getCollator().equals(name, tableName4Day))
            return;
        tableName4Day = name;
        table4Day = null;
        break;
    case 10080: 
        if (DataUtil.getCollator().equals(name, tableName7Day))
            return;
        tableName7Day = name;
        table7Day = null;
        break;
    case 14400: 
        if (DataUtil.getCollator().equals(name, tableName10Day))
            return;
        tableName10Day = name;
        table10Day = null;
        break;
    }
}


/**
 * After the method type, one line is written for each duration in
 * FrequencyHypotheticalMethod.DURATIONS_MINUTES, including durations whose name is empty.
 */
@Override public void writeOutput(PrintWriter writer) {
    writer.println("     Depth-Area Reduction Method: " + getReduction());
    for (int i : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
        writer.println("     Reduction Table Name (" + getDurationLabel(i) + "): " + getTableName(i));
    }
}
/**
 * Maps a duration in minutes to its localized label from Messages, with the empty string for
 * unlisted durations. These labels also form the keys readParams matches and the names shown in
 * error messages.
 */
private String getDurationLabel(double duration) {
    String label = "";
    switch ((int)duration) {
    case 5:
        label = Messages.getString("Frequency_Depth_5min"); break;
    case 10:
        label = Messages.getString("Frequency_Depth_10min"); break;
    case 15:
        label = Messages.getString("Frequency_Depth_15min"); break;
    case 30:
        label = Messages.getString("Frequency_Depth_30min"); break;
    case 60:
        label = Messages.getString("Frequency_Depth_1hr"); break;
    case 120:
        label = Messages.getString("Frequency_Depth_2hr"); break;
    case 180:
        label = Messages.getString("Frequency_Depth_3hr"); break;
    case 360: 
        label = Messages.getString("Frequency_Depth_6hr"); break;
    case 720: 
        label = Messages.getString("Frequency_Depth_12hr"); break;
    case 1440: 
        label = Messages.getString("Frequency_Depth_1day"); break;
    case 2880: 
        label = Messages.getString("Frequency_Depth_2day"); break;
    case 4320: 
        label = Messages.getString("Frequency_Depth_3day"); break;
    case 5760: 
        label = Messages.getString("Frequency_Depth_4day"); break;
    case 10080: 
        label = Messages.getString("Frequency_Depth_7day"); break;
    case 14400: 
        label = Messages.getString("Frequency_Depth_10day"); break;
    }
    return label;
}
/**
 * Lines already marked used are skipped. Every other key is searched, as it is, for a duration's
 * label with whitespace removed, lower-cased and wrapped in parentheses. Tests run from shortest
 * to longest duration and the first match wins, so a key holding two labels sets the shorter
 * duration. A matched line is marked used, and a key equal to End in any case stops reading.
 */
@Override public void readParams(List<ParsedLine> lines) {
    for(ParsedLine line : lines) {
        if (line.used)
            continue;
        if (line.key.contains("(" + getDurationLabel(5.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 5);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(10.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 10);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(15.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 15);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(30.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 30);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(60.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 60);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(120.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 120);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(180.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 180);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(360.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 360);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(720.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 720);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(1440.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 1440);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(2880.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 2880);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(4320.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 4320);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(5760.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 5760);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(10080.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 10080);
            line.used = true;
        }
        else if (line.key.contains("(" + getDurationLabel(14400.0).replaceAll("\\s", "").toLowerCase() + ")")) {
            setTableName(line.value, 14400);
            line.used = true;
        }
        else if (line.key.equalsIgnoreCase("End"))
            break;
    }    
}
@Override public int getIndex(MessageLog log) {
    // Counts errors across every standard duration; warnings are logged but not counted.
    int numErrors = 0;
    for (double d : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
        String name = getTableName(d);
        // A named duration is looked up by its own name. A duration with an empty name uses findTable,
        // which falls through to longer durations, so it can still validate a longer duration's table.
        DataObserver ds = name.isEmpty() ? findTable(d)
            : ProjectDataRegistry.getTypedElement(name, PairedDataType.AREA_REDUCTION_FACTOR);
        // A named table the registry cannot resolve adds one error, and the other checks for that
        // duration are skipped.
        if (!name.isEmpty() && ds == null) {
            log.addMessage(23505, new Object[]{getDurationLabel(d)},
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
            continue;
        } else if (ds != null) {
            // The table's own validate count is added first. The table must then pass
            // isMonotonic(2, 0), otherwise error 23502 is logged and counted.
            numErrors += ds.validate();
            if (!ds.isMonotonic(2, 0)) {
                log.addMessage(23502, new Object[]{ name },
                                         ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
            // For an area below the smallest table area, compute leaves the depth unchanged. This
            // case is logged as warning 23504 and does not add to the count.
            double min = ds.getMinX(2);
            if (getElement().hasArea() && getElement().getArea().value() < min) {
                log.addMessage(23504, new Object[]{name, getElement().toString() + " " + getElement().getDescription() },
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            
            // An area above the largest table area is error 23503 and is counted. The message
            // shows the table's largest area with at most four fraction digits.
            double max = ds.getMaxX(2);
            if (getElement().hasArea() && getElement().getArea().value() > max) {
                StringBuilder areaStr = new StringBuilder();
                NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getLocale());
                nf.setMaximumFractionDigits(4);
                if (getElement().getUnitSystem() == 2) {
                    areaStr.append(nf.format(max));
                    areaStr.append(" KM2");                    
                } else {
                    // The largest area is multiplied by the square of a length conversion factor
                    // and labelled MI2; squaring turns a length factor into an area factor.
                    double factor = HecDataConversion.conversionFactor(103, 203);
                    areaStr.append(nf.format(max * factor * factor));
                    areaStr.append(" MI2");                    
                }
                log.addMessage(23503, new Object[]{name, getElement().toString() + " " + getElement().getDescription(), 
                        areaStr.toString() },
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
    
        }
            
    }
    // Zero means no errors were found, although warnings may still have been logged.
    return numErrors;
}

@Override public int prepare(String key, String value, PairedDataType type) {
    // The base class count is kept, and each matching table name found below adds one to it.
    int numLoaded = super.prepare(key, value, type);
    // Only area reduction factor tables are matched; other types return the base count unchanged.
    if (type.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
        for (double d : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
            String name = getTableName(d);
            // Empty names never match. Every duration whose name equals key under the collator
            // takes value as its new name. For example, if the 1-hour and 1-day tables both use
            // key, both change and the count rises by two.
            if (!name.isEmpty() && DataUtil.getCollator().equals(key, name)) {
                setTableName(value, d);
                numLoaded++;
            }
        }
    }
    return numLoaded;
}
}
