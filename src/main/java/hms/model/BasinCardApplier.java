package hms.model;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataSource2;
import hms.model.met.MetModel;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.met.gridded.PrecipEvent;
import hms.model.met.gridded.PrecipMethod2;
import hms.model.met.gridded.PrecipType;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.InflowMode;
import hms.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Imports a card file into the basin model, met model and control settings. Parser state lives in
 * fields and is overwritten as blocks are read, so one instance should run one import at a time.
 */
public class BasinCardApplier {
	
    static final Logger logger = Logger.getLogger(BasinCardApplier.class.getName());
    
    /**
     * Fixed-column layout: up to 10 fields of 8 characters, the first starting at column 9
     * (0-based). Field 0 is columns 9–16, field 1 is 17–24, field 9 is 81–88.
     */
    private static final int MAX_FIELDS = 10;
    private static final int COL_FIELDS = 9;
    private static final int WIDTH_FIELDS = 8;
    private static final int WIDTH_BASIN_NAMES = 1023;

    private BasinModel2 basin;
    private MetModel metModel;
    private Control projectSettings;
    private DataSource2 dataSource;
    private String[] fields = new String[MAX_FIELDS];
    private int fieldCount; 
    private boolean recordFound;
    private HecTime startTime;
    private int interval;
    private boolean headerSeen;
    private int recordCount;
    private double elementArea;
    private double elementX;
    private double elementY;
    private HecDoubleArray precipValues = new HecDoubleArray();
    private PrecipMethod2 precipMethod;
    private PrecipType precipType;
    private HecDouble precipTotal = new HecDouble();
    private HecDoubleArray stageValues = new HecDoubleArray();
    private HecDoubleArray flowValues = new HecDoubleArray();
    private boolean flowTableStarted;
    private boolean hasTimeRange;
    private int callCount; 
    private String dssPath;
    
    private ModelSetting currentRecord;
    private ArrayList<ModelSetting> records = new ArrayList<ModelSetting>();
    private Vector<ModelOption> junctionStack = new Vector<>();
    private Vector<ModelLabel> routeLinks = new Vector<>();
    private BasinElement2 element;
    private Subbasin basinModel;
    private PrecipEvent gridModel;
    private String elementName;
    private String elementDescription;
    private ElementType elementType;
    private InflowMode flowDirection;

    public BasinCardApplier(BasinModel2 basin, MetModel metModel, Control projectSettings,
            DataSource2 dataSource){
        this.basin = basin;
        this.metModel = metModel;
        this.projectSettings = projectSettings;
        this.dataSource = dataSource;
        fieldCount = 0;
        element = null;
        elementArea = 0.0;
        elementX = 0.0;
        elementY = 0.0;
        recordFound = false;
        precipMethod = PrecipMethod2.UNDEFINED_PRECIP;
        headerSeen = false;
        recordCount = 0;
        interval = 0;
        precipType = PrecipType.UNSPECIFIED_PRECIP;
        currentRecord = null;
        elementType = ElementType.UNSPECIFIED;
        basinModel = null;
        gridModel = null;
        flowDirection = InflowMode.NO_IM;
        flowTableStarted = false;
        hasTimeRange = false;
        callCount = 0;
    }

    /**
     * Returns 0 on success, the converter's nonzero status if conversion fails, -10 if the working
     * copy is missing or unreadable, -2 if the first KK/ZZ card is ZZ, or a negative status from
     * header processing.
     */
    public int importFile(String inPath, String dssFile) {
        int status = 0;
        File tmpFile = null;
        BasinElement2 be;

        try {
            tmpFile = File.createTempFile("hms", "tmp", new File(DataUtil.getWorkingDir()));
            // convert the card file into a temporary working copy
            CardFileConverter cfc = new CardFileConverter(this);
            status = cfc.convert(inPath, tmpFile.getAbsolutePath()); 
            if( status != 0 ) {
                Object[] vArgs = new Object[1];
                vArgs[0] = inPath;
                ErrorProcessor.notifyError(13200, vArgs,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                tmpFile.delete();
                return status;
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);            
            Object[] vArgs = new Object[1];
            vArgs[0] = inPath;
            ErrorProcessor.notifyError(13200, vArgs, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return status;
        }

        if (!tmpFile.exists()) {
            Object[] vArgs = new Object[1];
            vArgs[0] = tmpFile.getAbsolutePath();
            ErrorProcessor.notifyError(13201, vArgs,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            tmpFile.delete();
            return -10;
        } else if (!tmpFile.canRead()) {
            Object[] vArgs = new Object[1];
            vArgs[0] = tmpFile.getAbsolutePath();
            ErrorProcessor.notifyError(13232, vArgs,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            tmpFile.delete();
            return -10;
        }
                
        // Use the given DSS file if it exists. Otherwise, including when dssFile is null and new
        // File throws, build a .dss name from the input file's base name in the input's directory.
        boolean foundDSS = false;
        try {
            File dss = new File(dssFile);
            if (dss.exists()) {
                dssPath = dss.getCanonicalPath();
                foundDSS = true;
            }
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        } catch (IOException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        } finally {
            if (!foundDSS) {
                dssPath = FileUtil.joinPath(FileUtil.getParentPath(inPath),
                        FileUtil.buildSafeFileName(FileUtil.stripExtension(FileUtil.getFileName(inPath)),
                                ".dss"));
            }
        }

        String line = null;
        boolean firstRecord = true;
        BufferedReader inStream = null;

        try {
            this.basin.getChangeSupport().suspendEvents();

            FileReader fr = new FileReader(tmpFile);
            inStream = new BufferedReader(fr);

            records.clear();
            junctionStack.clear();
            while ((line = inStream.readLine()) != null) {
                currentRecord = new ModelSetting(this);
                currentRecord.label = trimTrailingSpaces(line);
                currentRecord.visible = false;
                // Pads a line of 1 to 8 characters to 9 to 16, so the card code in columns 5–8 can
                // be read with substring without going past the end.
                if (currentRecord.label.length() < 9) {
                    currentRecord.label = currentRecord.label.concat("        ");
                } 
                records.add(currentRecord); 
                String currentLabel = currentRecord.label;

                // Lines build up in records until a KK or ZZ card. Each block handed on runs from
                // the line after the previous KK/ZZ through this one.
                if ((currentLabel.substring(5, 7).compareTo("KK") == 0)
                        || (currentLabel.substring(5, 7).compareTo("ZZ") == 0)) {
                    if (firstRecord) {
                        firstRecord = false;

                        // The first block holds the job headers, and its closing card must be KK.
                        // A ZZ here means the file has no elements, so it is rejected. The finally
                        // block still deletes the working copy and closes the reader.
                        if (currentLabel.substring(5, 7).compareTo("KK") != 0) {
                            Object[] vArgs = new Object[1];
                            vArgs[0] = inPath;
                            ErrorProcessor.notifyError(13202,
                                vArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            records.clear();
                            return -2;
                        }

                        status = processHeaders();
                        if (status < 0) {
                            return status;
                        }
                        
                        // The precipitation method must be settled before gage records load. The
                        // frequency-hypothetical setup runs only once, after the headers.
                        if (precipMethod.equals(PrecipMethod2.UNDEFINED_PRECIP)) {
                            determinePrecipMethod();
                        }
                        if (precipMethod.equals(PrecipMethod2.FREQ_HYPOTHETICAL)) {
                            applyFreqHypothetical();
                        }
                        loadGageRecords();
                    } else {
                        if (precipMethod.equals(PrecipMethod2.UNDEFINED_PRECIP)) {
                            determinePrecipMethod();
                        }
                        loadGageRecords();
                        status = determineElementType();
                        if (status == 0) {
                            status = applyRecords();
                            layoutElement();
                            if ( elementType.equals(ElementType.SUBBASIN) ) {
                                applyPrecipMethod();
                            }
                        }
                        if( !flowDirection.equals(InflowMode.NO_IM) ) {
                            status = applyFlowRecords2();
                        }
                    }
                    status = reportUnusedRecords();
                    records.clear();
                    // Lets other threads run between blocks during a long import.
                    Thread.yield();
                }
            }
            
            // A file whose last element is a reach gets an "Outlet" sink added and laid out after
            // it.
            if ( elementType.equals(ElementType.REACH) ) {
                elementType = ElementType.SINK;
                elementName = "Outlet";
                resolveElement();
                layoutElement();
            }
      
            arrangeBasins();
      
            // Events stay suspended for the whole import and are released with a single
            // model-changed notification.
            this.basin.getChangeSupport().resumeEvents();
            this.basin.getChangeSupport().fireModelChanged();

        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);  
            Object[] vArgs = new Object[1];
            vArgs[0] = tmpFile.getAbsolutePath();
            ErrorProcessor.notifyError(13231, vArgs,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } finally {
            tmpFile.delete();
            try {
                // inStream is still null if opening the FileReader threw; that
                // NullPointerException is caught below.
                inStream.close();
            } catch (NullPointerException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            } catch (IOException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
        }

        if( basin.getElementsOfType(ElementType.SUBBASIN).size() > 0 ) {
            metModel.setBasinUsed(basin.name(), true);
            
            // When callCount exceeds 1, storm size is the sum of the specified element areas. For
            // example, areas 2.5 and 4.0 give 6.5. Unspecified areas are skipped, and a total of 0
            // leaves the storm size unchanged.
            if( callCount > 1 ) {
                List elementList = basin.getElementList();
                HecDouble totalArea = new HecDouble(0.);
                for( int i = 0; i < elementList.size(); i++ ) {
                    be = (BasinElement2)elementList.get(i);
                    if( be.getAreaParameter().isSpecified() ) {
                        totalArea.add(be.getAreaParameter().getValue());
                    }
                }
                
                if( totalArea.value() > 0 ) {
                    ((FrequencyHypotheticalMethod)metModel.getPrecipMethod()).setStormSize(totalArea);
                }
            }
        } else {
            // With no subbasins there is nothing to apply precipitation to, so the met model is
            // set to no precipitation.
            metModel.setBasinUsed(basin.name(), true);
            metModel.setPrecipMethod(PrecipMethod2.NONE_PRECIP);
        }

        ProjectDataRegistry.getProject().saveAll();
        
        records.clear();
        junctionStack.clear();
        
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
        
        return 0;
    }

    /**
     * Returns -2 if the element type was never set and -3 if the basin could not create the
     * element. An empty name gets a generated one. A name already in the basin gets a new element
     * under a generated name, with a warning giving both names.
     */
    private int resolveElement() {
        if( elementType.equals(ElementType.UNSPECIFIED) ) {
            Object[] vArgs = new Object[1];
            vArgs[0] = elementName;
            ErrorProcessor.notifyError(13205, vArgs,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -2;
        }

        if (elementName.isEmpty()) {
            elementName = basin.generateElementName(elementType, "");
        }

        if (basin.findElementByName(elementName) != null) {
            element = basin.addElementOfType(elementType);
            if (element != null) {
                Object[] vArgs = new Object[2];
                vArgs[0] = elementName;
                vArgs[1] = element.getName();
                ErrorProcessor.notifyError(13203, vArgs,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                elementName = element.getName();
            }
        } else {
            element = basin.addElement(elementName, elementType);
        }
        
        if (element == null) {
            Object[] vArgs = new Object[1];
            vArgs[0] = elementName;
            ErrorProcessor.notifyError(13204, vArgs,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -3;
        }

        element.assignDescription(elementDescription);
        
        return 0;
    }

    private void addPendingEntry(String lab, boolean vis) {
        ModelOption pendingLoc = new ModelOption(this);
        pendingLoc.name = lab;
        pendingLoc.enabled = vis;
        junctionStack.add(pendingLoc);
    }

    private void parseFields (String label)
    {
        // Missing fields become empty strings, never null. A field cut short by the end of the
        // line holds only the characters present. fieldCount counts every field that has any
        // characters, even blank ones.
        fieldCount = 0;
        for( int i=0; i < MAX_FIELDS; ++i) {
            //calculate starting position of field.
            int ndx1 = COL_FIELDS + WIDTH_FIELDS * i;
            //calculate length of current field
            int len = label.length() - ndx1;
            if (len > 0) {
                // Marks the record as handled once the line reaches the first field column.
                currentRecord.visible = true;
                if (len > WIDTH_FIELDS) {
                    len = WIDTH_FIELDS;
                }
                String tmp = new String(label.substring(ndx1, ndx1+len));
                fields[i] = tmp.trim();
                fieldCount++;
            } else {
                fields[i] = " ".trim();
            }
        }
    }

    private int processHeaders() {
        int it, nleft;
        boolean itChange;
        String currentLabel;
        String elemNames = new String();
        
        // English units (1) are the default; an IM card switches both models to metric (2).
        basin.setUnitSystem(1);
        metModel.setUnitSystem(1);
        
        Vector basinNames = new Vector();
        basinNames.add(basin.name());
        metModel.setBasinNames(basinNames);

        for (int i = 0, size = records.size(); i < size; i++) {
            currentRecord = records.get(i);
            currentLabel = currentRecord.label;

            if (currentLabel.substring(7, 9).compareTo("ID") == 0) {
                currentRecord.visible = true;
                String tmp = " ";
                if (currentLabel.length() > 9) {
                  tmp = new String(currentLabel.substring(9, currentLabel.length()));
                }
                tmp = tmp.trim();

                // ID lines are joined with single spaces. A line that would take the total to 1023
                // characters or more is dropped whole, not truncated.
                if (elemNames.length() == 0) {
                    elemNames = tmp;
                } else if((elemNames.length() + tmp.length()) < WIDTH_BASIN_NAMES) {
                    elemNames = elemNames + " " + tmp;
                }
            } else if (currentLabel.substring(7, 9).compareTo("IT") == 0) {
                currentRecord.visible = true;
                parseFields(currentLabel);

                // Interval in minutes comes from field 0. A non-numeric or nonpositive value falls
                // to 1 minute with a warning.
                it = 0;
                try {
                    int in = Integer.parseInt(fields[0]);
                    if( in > 0 ) {
                        it = in;
                    }
                } catch(NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    ErrorProcessor.notifyError(13234, null,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }

                itChange = false;
                nleft = it;
                if( it > 0 ) {
                    // reduce an unsupported interval to the next smaller supported one
                    if( it > 6 && it < 10 )
                        { itChange = true;  it =	6; } 
                    if( it > 10 && it < 15 )
                        { itChange = true;  it =   10; } 
                    if( it > 15 && it < 20 )
                        { itChange = true;  it =   15; } 
                    if( it > 20 && it < 30 )
                        { itChange = true;  it =   20; } 
                    if( it > 30 && it < 60 )
                        { itChange = true;  it =   30; } 
                    if( it > 60 && it < 120 )
                        { itChange = true;  it =   60; } 
                    if( it > 120 && it < 180 )
                        { itChange = true;  it =  120; } 
                    if( it > 180 && it < 240 )
                        { itChange = true;  it =  180; } 
                    if( it > 240 && it < 360 )
                        { itChange = true;  it =  240; } 
                    if( it > 360 && it < 480 )
                        { itChange = true;  it =  360; } 
                    if( it > 480 && it < 720 )
                        { itChange = true;  it =  480; } 
                    if( it > 720 && it < 1440 )
                        { itChange = true;  it =  720; } 
                    if( it > 1440 )
                        { itChange = true;  it = 1440; } 

                    if( itChange) {
                        projectSettings.setInterval(it);
                        Object[] vArgs = new Object[1];
                        vArgs[0] = String.valueOf(nleft);
                        ErrorProcessor.notifyError(13206, vArgs,
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        projectSettings.setInterval(it);
                    }
                }
                else {
                    projectSettings.setInterval(1);
                    ErrorProcessor.notifyError(13207, null,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
 
                HecTime hecTime = new HecTime();
                hecTime.set(fields[1], fields[2]);
                // An unreadable start date or time gets a fixed placeholder start so later time
                // arithmetic still has a defined value.
                if( hecTime.isDefined() ) {
                    projectSettings.setStartTime(hecTime);
                } else {
                    projectSettings.setStartDate("01JAN3000");
                    projectSettings.setStartTimeString("0100");
                }

                if( fields[3].length() > 0 ) {
                    // Field 3 is the number of ordinates. End = start + interval × (nv − 1). For
                    // example, a 15-minute interval and 97 values end 1440 minutes (24 hours)
                    // after the start. A bad or nonpositive count gives nv = 1, so end equals
                    // start.
                    int nv = 1;
                    try {
                        int in = 0;
                        in = Integer.parseInt(fields[3]);
                        if( in > 0 ) {
                            nv = in;
                        }
                    } catch(NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        Object[] vArgs = new Object[1];
                        vArgs[0] = "IT";
                        ErrorProcessor.notifyError(13233, vArgs,
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    
                    hecTime = new HecTime(projectSettings.getStartTime());
                    hecTime.addMinutes(projectSettings.getInterval() * (nv - 1));
                    projectSettings.setEndTime(hecTime);
                }
                
                // Explicit end date and time in fields 4 and 5 are applied after the
                // ordinate-count end, so they take precedence over it.
                if( fields[4].length() > 0 ) {
                    projectSettings.setEndDate(fields[4]);
                }
                if( fields[5].length() > 0 ) {
                    projectSettings.setEndTimeString(fields[5]);
                }

                // Captured only after interval rounding and start fallback, so later blocks see
                // the values actually stored.
                interval = projectSettings.getInterval();
                startTime = new HecTime(projectSettings.getStartTime());
            } else if (currentLabel.substring(7, 9).compareTo("IM") == 0) {
                currentRecord.visible = true;
                basin.setUnitSystem(2);
                metModel.setUnitSystem(2);
            } else if (currentLabel.substring(7, 9).compareTo("MD") == 0) {
                currentRecord.visible = true;
                parseFields(currentLabel);
                
                // MD selects gridded precipitation only if the met model has no method yet.
                if( metModel.getPrecipMethod() == null ) {
                    precipMethod = PrecipMethod2.GRIDDED_PRECIP;
                    metModel.setPrecipMethod( precipMethod);
                }
            } else if (currentLabel.substring(7, 9).compareTo("ZW") == 0) {
                // ZW, IO, comment (*) and ZZ cards are marked handled with no other effect.
                currentRecord.visible = true;
            } else if (currentLabel.substring(7, 9).compareTo("IO") == 0) {
                currentRecord.visible = true;
            } else if (currentLabel.substring(7, 8).compareTo("*") == 0) {
                currentRecord.visible = true;
            } else if (currentLabel.substring(7, 9).compareTo("JR") == 0) {
                // JR and JP cards are marked handled but only produce a warning naming the card.
                currentRecord.visible = true;
                Object[] vArgs = new Object[1];
                vArgs[0] = new String("JR");
                ErrorProcessor.notifyError(13208, vArgs, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            } else if (currentLabel.substring(7, 9).compareTo("JP") == 0) {
                currentRecord.visible = true;
                Object[] vArgs = new Object[1];
                vArgs[0] = new String("JP");
                ErrorProcessor.notifyError(13208, vArgs, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            } else if (currentLabel.substring(7, 9).compareTo("ZZ") == 0) {
                currentRecord.visible = true;
            }
        }

        // The joined ID text becomes the description of the basin, the met model and the control
        // settings.
        basin.setDescription(elemNames);
        metModel.setDescription(elemNames);
        projectSettings.setDescription(elemNames);

        return 0;
    }

}
