/*
 * Imports a fixed-column card file into the given basin model, met model and project control
 * settings. importFile converts the input to a temporary copy and reads it line by line into
 * records. Each block of records that ends at a KK or ZZ marker goes either to processHeaders (the
 * first block) or through determineElementType, applyRecords, layoutElement and the precipitation
 * and observed-flow handlers. Every step shares the records list, the fields array that
 * parseFields refills, currentRecord and per-element state such as elementName and elementType, so
 * the call order matters. junctionStack, diversionLinks, gridModel and previousSubbasin carry
 * links and defaults from one element block to the next.
 */
package hms.model;

import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.ExponentialLoss;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.InitialVariable;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.NaChannel;
import hms.model.basin.transform.NaPlane;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.Transform;
import hms.model.data.TimeStepPatternData;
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
import hms.model.met.gridded.PrecipMethodType;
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
import hms.model.data.DataObserver;
import hms.model.data.PairedDataContainer2;
import hms.model.met.gridded.PrecipMethod;
import hms.model.met.gridded.WeightedGagesMethod;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.hydraulics.SpillwayRatingCurve;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.hydraulics.AbutmentType;
import hms.model.basin.hydraulics.BreachBase;
import hms.model.basin.hydraulics.BroadCrestedSpillway;
import hms.model.basin.hydraulics.DamTopElement;
import hms.model.basin.hydraulics.DamTopOutletBase;
import hms.model.basin.hydraulics.NonLevelDamTop;
import hms.model.basin.hydraulics.OgeeSpillway;
import hms.model.basin.hydraulics.Orifice;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ReservoirVariable;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.TableType;
import hms.model.basin.routing.TrapezoidSection;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;
import hms.model.basin.routing.StraddleStaggerRoute;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.data.PairedDataType;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.Heclib;
import hms.model.basin.Diversion;
import hms.model.basin.SourceBasin;
import hms.model.basin.FlowMethod;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.InflowDiversionDiverter;
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryCopier;
import hms.model.data.gage.GageType;
import hms.model.data.entry.EntryType;
import hms.model.data.variant.TimeWindow;
import hms.model.data.ComputationCategory;
import hms.model.met.MetComponentType;
import hms.model.met.gridded.GageWeight;
import hms.model.met.gridded.SpecifiedAverageMethod;
import hms.model.met.gridded.StandardProjectStorm;
import hms.model.met.gridded.TransposedPrecipMethod;
import hms.model.met.gridded.WeightedGagesMet;
import java.util.Enumeration;
import hms.model.data.ValueRange;
import hms.model.met.SubbasinMet;
import hms.model.met.MetComponent2;
import hms.model.met.gridded.SpecifiedAveragePrecip;

/**
 * One instance serves one import. importFile clears only records and junctionStack, while the
 * layout positions, diversionLinks, gridModel, previousSubbasin and the precipitation arrays keep
 * whatever the last call left in them, so a second call on the same instance starts from that
 * state.
 */
public class BasinCardApplier {
	
    static final Logger logger = Logger.getLogger(BasinCardApplier.class.getName());
    
    /**
     * Record layout used by parseFields: up to ten fields, each eight characters wide, with the
     * first starting at column 9. Field i therefore starts at column 9 + 8*i, so field 9 starts at
     * column 81.
     */
    private static final int MAX_FIELDS = 10;
    private static final int COL_FIELDS = 9;
    private static final int WIDTH_FIELDS = 8;
    /**
     * Length bound for the joined ID text and for KM descriptions. A further line is appended only
     * while the combined length stays below it.
     */
    private static final int WIDTH_BASIN_NAMES = 1023;

    private BasinModel2 basin;
    private MetModel metModel;
    private Control projectSettings;
    private DataSource2 dataSource;
    /**
     * parseFields fills this array. Each call overwrites all ten slots and blank slots become
     * empty strings, so a caller must read the values it needs before the next parseFields call.
     */
    private String[] fields = new String[MAX_FIELDS];
    /**
     * Counts the slots whose start column lies inside the label, blank ones included. For example,
     * a 30-character label gives 3, because fields start at columns 9, 17 and 25.
     */
    private int fieldCount; 
    private boolean recordFound;
    /**
     * Start of the series window used when gathered values are written. It is copied from the IT
     * header and may be changed by an IN record in parseTimeWindow.
     */
    private HecTime startTime;
    /**
     * Series time step in minutes. It is copied from the IT header and can be replaced by an IN
     * record.
     */
    private int interval;
    /**
     * True only when the last IN record gave an allowed interval and a start that differ from the
     * project settings. In that case the flow and stage writers use startTime and interval instead
     * of the project values.
     */
    private boolean headerSeen;
    private int recordCount;
    private double elementArea;
    private double elementX;
    private double elementY;
    /**
     * Precipitation ordinates gathered from PI and PC records. The array is a field and outlives a
     * block, so it is cleared only by the reset conditions in loadGageRecords and
     * applyPrecipRecords.
     */
    private HecDoubleArray precipValues = new HecDoubleArray();
    /**
     * Precipitation method for the whole import. Once it leaves UNDEFINED_PRECIP it stays for
     * later blocks, because determinePrecipMethod is called only while it is undefined.
     */
    private PrecipMethodType precipMethod;
    private PrecipType precipType;
    private HecDouble precipTotal = new HecDouble();
    /**
     * HE stage values and HQ flow values of the current block. applyRecords stores them as one
     * stage-flow table when both were present.
     */
    private HecDoubleArray stageValues = new HecDoubleArray();
    private HecDoubleArray flowValues = new HecDoubleArray();
    /**
     * Each flag is set on the first HQ (or HE) record of a block. Setting it there clears values
     * left over from an earlier block, and applyRecords resets the flag at the start of every
     * block.
     */
    private boolean flowTableStarted;
    private boolean hasTimeRange;
    /**
     * Counts applyFreqHypothetical calls. When the count is above one, importFile sets the storm
     * size from the summed element areas.
     */
    private int callCount; 
    /**
     * DSS file that outside-record links point to. importFile sets it once, before any record is
     * read.
     */
    private String dssPath;
    
    /**
     * Record being handled. parseFields marks it as used, so every handler assigns it before
     * parsing.
     */
    private ModelSetting currentRecord;
    /**
     * Records of the block being read. It is cleared after each block is handled, and the marker
     * record that closes a block is part of that block.
     */
    private ArrayList<ModelSetting> records = new ArrayList<ModelSetting>();
    /**
     * Names of upstream elements waiting to be connected. layoutElement uses it as a stack, and an
     * entry's enabled flag makes the link a diversion connection instead of a normal downstream
     * one.
     */
    private Vector<ModelOption> junctionStack = new Vector<>();
    private Vector<ModelLabel> routeLinks = new Vector<>();
    /**
     * Element that resolveElement created for the current block. Until that call it still points
     * at the previous block's element, which determineElementType relies on to detect two reaches
     * in a row.
     */
    private BasinElement2 element;
    private Subbasin basinModel;
    /**
     * Met component of the last subbasin a precipitation handler filled. A following subbasin that
     * has no records of its own copies settings from it.
     */
    private PrecipEvent gridModel;
    /**
     * Name and description from the KK record. DT and DR records or a name clash in resolveElement
     * can replace the name.
     */
    private String elementName;
    private String elementDescription;
    private ElementType elementType;
    /**
     * Observed-data mode set by QO, QS, ZR or DR records. Any value other than NO_IM makes
     * importFile call applyFlowRecords2.
     */
    private InflowMode flowDirection;

    /**
     * Set when a KO or DT record added an entry to diversionLinks. layoutElement then writes
     * elementName into that entry's value and clears the flag.
     */
    private boolean hasDiversionLinks;
    /**
     * Current horizontal canvas position used by layoutElement. Subbasins move it right, junctions
     * move it back left, and it never goes below MIN_POS at a junction.
     */
    private double areaSum;
    /**
     * Each entry holds a key (the name of an element whose block had a KO or DT record) and a
     * value (the name that a later DR or BI record naming that key connects from).
     */
    private Vector<ModelLabel> diversionLinks = new Vector<ModelLabel>();
    /**
     * Canvas steps for layoutElement: subbasins move 40 right and 60 up, and other elements move
     * 60 down. Junctions use the divergent steps, and MIN_POS is the lower bound for both
     * coordinates.
     */
    private static final double NODE_X_STEP = 40.;
    private static final double NODE_Y_STEP = 60.;
    private static final double DIVERGENT_X_STEP = 50.;
    private static final double DIVERGENT_Y_STEP = 70.;
    private static final double MIN_POS = 10.;
    /**
     * Number of upstream hydrographs a junction combines. An HC record sets it, with 2 used when
     * the record gives no usable count, and layoutElement pops that many stack entries.
     */
    private int hydrographCount;
    /**
     * Vertical canvas position of the last element placed.
     */
    private double posY;
    /**
     * Holds the largest y reached so far. Junctions are placed DIVERGENT_Y_STEP below it, and
     * arrangeBasins mirrors y about it plus a margin.
     */
    private double depthSum; // used to layout nodes in the basin map
    private double subbasinArea;
    /**
     * Total depth of a subbasin's specified-average component, read when PB records were seen. It
     * persists across blocks, so a later subbasin without PB can still be scaled by it.
     */
    private HecDouble basinDepth = new HecDouble();

    /**
     * Only stores the collaborators and sets the starting state; importFile does the work.
     */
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
        precipMethod = PrecipMethodType.UNDEFINED_PRECIP;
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
     * copy cannot be made, is missing or unreadable, -2 if the first KK/ZZ card is ZZ, or a negative status from
     * header processing.
     */
    public int importFile(String inPath, String dssFile) {
        // status holds the converter result and later the header and block statuses. Only the
        // early returns pass it back.
        int status = 0;
        File tmpFile = null;
        BasinElement2 be;

        try {
            // The working copy goes in the data working directory. Every exit from this method
            // deletes it: directly on the early returns, or in the finally block.
            tmpFile = File.createTempFile("hms", "tmp", new File(DataUtil.getWorkingDir()));
            // convert the card file into a temporary working copy
            CardFileConverter cfc = new CardFileConverter(this);
            // A nonzero converter status is returned unchanged after an error naming the input
            // path has been reported.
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
            // Failing to create or convert the working copy returns -10, after the same error
            // naming the input path.
            logger.log(Level.WARNING, e, e::getMessage);            
            Object[] vArgs = new Object[1];
            vArgs[0] = inPath;
            ErrorProcessor.notifyError(13200, vArgs, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            if (tmpFile != null) {
                tmpFile.delete();
            }
            return -10;
        }

        // The converter may leave no copy or an unreadable one. Both cases report the copy's path
        // and return -10.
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
                
        // Outside-record links use dssFile's canonical path when that file exists. Otherwise,
        // including a null dssFile (which new File rejects with a NullPointerException) or a
        // failed path lookup, they use a .dss file in the input's folder, named from the input
        // file name without its extension.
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
            // Every exit from this try reaches the finally block, including the returns of -2 and
            // of a failed header status, so endModelEdit always pairs with this call.
            this.basin.beginModelEdit();

            FileReader fr = new FileReader(tmpFile);
            inStream = new BufferedReader(fr);

            // The record and stack state from any earlier call is dropped before reading.
            records.clear();
            junctionStack.clear();
            while ((line = inStream.readLine()) != null) {
                currentRecord = new ModelSetting(this);
                // Trailing blanks are dropped so that the label length tells parseFields how many
                // fields the record has.
                currentRecord.label = trimTrailingSpaces(line);
                // A record starts as unused. Handlers mark the records they understand, and
                // reportUnusedRecords warns about the rest.
                currentRecord.visible = false;
                // Lines shorter than 9 characters get eight blanks appended, so that the column
                // slices taken below reach past their end.
                if (currentRecord.label.length() < 9) {
                    currentRecord.label = currentRecord.label.concat("        ");
                } 
                // The record is added before the block test, so the marker record belongs to the
                // block it closes.
                records.add(currentRecord); 
                String currentLabel = currentRecord.label;

                // A record whose columns 5-7 hold KK or ZZ closes the current block. Columns 7-9
                // hold the record's own type.
                if ((currentLabel.substring(5, 7).compareTo("KK") == 0)
                        || (currentLabel.substring(5, 7).compareTo("ZZ") == 0)) {
                    // The first block is the job header, which sets the time window, unit system
                    // and descriptions before any element exists.
                    if (firstRecord) {
                        firstRecord = false;

                        // If the first marker is ZZ, the file has no element block, so the import
                        // stops with -2 after reporting the input path.
                        if (currentLabel.substring(5, 7).compareTo("KK") != 0) {
                            Object[] vArgs = new Object[1];
                            vArgs[0] = inPath;
                            ErrorProcessor.notifyError(13202,
                                vArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            records.clear();
                            return -2;
                        }

                        // A negative header status ends the import here, and the finally block
                        // still closes the edit and deletes the copy.
                        status = processHeaders();
                        if (status < 0) {
                            return status;
                        }
                        
                        // An MD header record may already have chosen gridded precipitation.
                        // Otherwise the header block's own precipitation records decide the
                        // method.
                        if (precipMethod.equals(PrecipMethodType.UNDEFINED_PRECIP)) {
                            determinePrecipMethod();
                        }
                        if (precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL)) {
                            applyFreqHypothetical();
                        }
                        // PG records in the header become met-model gages that later subbasins can
                        // refer to.
                        loadGageRecords();
                    } else {
                        // In element blocks, determinePrecipMethod runs before
                        // determineElementType. Its gridded check therefore sees the previous
                        // block's element and type.
                        if (precipMethod.equals(PrecipMethodType.UNDEFINED_PRECIP)) {
                            determinePrecipMethod();
                        }
                        loadGageRecords();
                        // Only a block that resolves to an element is applied and laid out. A
                        // failed block skips both, but its observed-flow records are still handled
                        // whenever flowDirection was set.
                        status = determineElementType();
                        if (status == 0) {
                            status = applyRecords();
                            layoutElement();
                            if ( elementType.equals(ElementType.SUBBASIN) ) {
                                // Precipitation is applied after layoutElement, and only to
                                // subbasins.
                                applyPrecipMethod();
                            }
                        }
                        if( !flowDirection.equals(InflowMode.NO_IM) ) {
                            status = applyFlowRecords2();
                        }
                    }
                    // Records no handler used are reported before the block is discarded.
                    status = reportUnusedRecords();
                    records.clear();
                    // Gives other threads a turn between blocks.
                    Thread.yield();
                }
            }
            
            // If the last element was a reach, a sink named Outlet is added and laid out, so
            // layoutElement connects the reach to it. resolveElement may rename it on a clash.
            if ( elementType.equals(ElementType.REACH) ) {
                elementType = ElementType.SINK;
                elementName = "Outlet";
                resolveElement();
                layoutElement();
            }
      
            // Positions are rescaled to the basin view only once every element exists.
            arrangeBasins();
      
            // Events stay suspended for the whole import and are released in the finally block
            // with a single model-changed notification.

        } catch (IOException e) {
            // A read failure reports the working copy's path. The blocks already applied stay in
            // the model.
            logger.log(Level.WARNING, e, e::getMessage);  
            Object[] vArgs = new Object[1];
            vArgs[0] = tmpFile.getAbsolutePath();
            ErrorProcessor.notifyError(13231, vArgs,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } finally {
            // Closing the edit here releases the suspended model events once, whether the import
            // ended normally or not.
            this.basin.endModelEdit();
            tmpFile.delete();
            try {
                // inStream is still null when FileReader failed, which is why the
                // NullPointerException is caught.
                inStream.close();
            } catch (NullPointerException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            } catch (IOException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
        }

        // With at least one subbasin, the met model is marked as used for this basin. Without any,
        // it is also marked used, but its precipitation method is set to none.
        if( basin.getElementsOfType(ElementType.SUBBASIN).size() > 0 ) {
            metModel.setBasinUsed(basin.name(), true);
            
            // A count above one means applyFreqHypothetical ran more than once. The storm size
            // then becomes the sum of all specified element areas; for example, subbasins of 2.5
            // and 4.0 give 6.5. Elements without an area are skipped, and a zero total changes
            // nothing.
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
            metModel.setBasinUsed(basin.name(), true);
            metModel.setPrecipMethod(PrecipMethodType.NONE_PRECIP);
        }

        // All project data, including the gages and tables written during the import, is saved
        // before returning.
        ProjectDataRegistry.getProject().saveAll();
        
        records.clear();
        junctionStack.clear();
        
        // The finally block has already deleted the copy. This only retries if that delete left
        // the file in place.
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
        
        // Reaching this line returns 0 even when some blocks failed. Those failures show only as
        // reported errors.
        return 0;
    }

    /**
     * Creates the element for the current block and stores it in element. Returns -2 when no type
     * was found and -3 when the basin refuses the element; on success, the KK description is set
     * and 0 is returned.
     */
    private int resolveElement() {
        if( elementType.equals(ElementType.UNSPECIFIED) ) {
            Object[] vArgs = new Object[1];
            vArgs[0] = elementName;
            ErrorProcessor.notifyError(13205, vArgs,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -2;
        }

        // An empty name, such as a KK record without text, is replaced by a name the basin
        // generates for the type.
        if (elementName.isEmpty()) {
            elementName = basin.generateElementName(elementType, "");
        }

        // On a name clash the basin adds an element with a generated name. A warning pairs the old
        // and new names, and elementName takes the new name so that links and table names use it.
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

        // The KK description is set here, and KM records in applyRecords append to it.
        element.setDescription(elementDescription);
        
        return 0;
    }

    /**
     * Pushes a pending upstream name. vis true makes layoutElement connect it as a diversion, and
     * false makes it a normal downstream link.
     */
    private void addPendingEntry(String lab, boolean vis) {
        ModelOption pendingLoc = new ModelOption(this);
        pendingLoc.name = lab;
        pendingLoc.enabled = vis;
        junctionStack.add(pendingLoc);
    }

    /**
     * Splits a label into up to ten trimmed 8-column fields starting at column 9. For example, a
     * 30-character label fills fields 0-2 from columns 9-16, 17-24 and 25-29, sets fieldCount to
     * 3, and leaves fields 3-9 empty. Any field present marks currentRecord as used, so callers
     * must set currentRecord to the record being parsed first.
     */
    private void parseFields (String label)
    {
        fieldCount = 0;
        for( int i=0; i < MAX_FIELDS; ++i) {
            //calculate starting position of field.
            int ndx1 = COL_FIELDS + WIDTH_FIELDS * i;
            //calculate length of current field
            int len = label.length() - ndx1;
            // A field that starts inside the label but would run past its end is cut at the end.
            if (len > 0) {
                currentRecord.visible = true;
                if (len > WIDTH_FIELDS) {
                    len = WIDTH_FIELDS;
                }
                String tmp = new String(label.substring(ndx1, ndx1+len));
                fields[i] = tmp.trim();
                fieldCount++;
            } else {
                // Slots past the label are emptied, so no value leaks into this record from a
                // longer earlier one.
                fields[i] = " ".trim();
            }
        }
    }

    /**
     * Applies the header block. It sets the unit system (1 unless an IM record gives 2), joins ID
     * lines into the descriptions, reads the IT time window, lets MD select gridded precipitation,
     * and warns about JR and JP. Known header records are marked used. Returns 0.
     */
    private int processHeaders() {
        int it, nleft;
        boolean itChange;
        String currentLabel;
        String elemNames = new String();
        
        // Unit system 1 is the default for both models until an IM record switches them to 2.
        basin.setUnitSystem(1);
        metModel.setUnitSystem(1);
        
        // The met model is told that only this basin uses it.
        Vector basinNames = new Vector();
        basinNames.add(basin.name());
        metModel.setBasinNames(basinNames);

        for (int i = 0, size = records.size(); i < size; i++) {
            currentRecord = records.get(i);
            currentLabel = currentRecord.label;

            // ID text from column 9 onward is trimmed and joined with single spaces.
            if (currentLabel.substring(7, 9).compareTo("ID") == 0) {
                currentRecord.visible = true;
                String tmp = " ";
                if (currentLabel.length() > 9) {
                  tmp = new String(currentLabel.substring(9, currentLabel.length()));
                }
                tmp = tmp.trim();

                if (elemNames.length() == 0) {
                    elemNames = tmp;
                } else if((elemNames.length() + tmp.length()) < WIDTH_BASIN_NAMES) {
                    elemNames = elemNames + " " + tmp;
                }
            } else if (currentLabel.substring(7, 9).compareTo("IT") == 0) {
                currentRecord.visible = true;
                parseFields(currentLabel);

                // it stays 0 when field 0 is not a positive integer. A blank or non-numeric field
                // fails to parse and also warns.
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
                // Intervals 1 to 6 and the listed steps are used as given. The others drop to the
                // next smaller allowed step.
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
                    // Above 1440 minutes the step is capped at one day. For example, IT 45 becomes
                    // 30 and IT 7 becomes 6, each with a warning naming the value as given.
                    if( it > 1440 )
                        { itChange = true;  it = 1440; } 

                    // Both branches store the interval, and only the changed one warns.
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
                    // Without a positive interval the step becomes one minute, with a warning.
                    projectSettings.setInterval(1);
                    ErrorProcessor.notifyError(13207, null,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
 
                // Fields 1 and 2 are the start date and time. If together they give no defined
                // time, the start is set to 01JAN3000 at 0100.
                HecTime hecTime = new HecTime();
                hecTime.set(fields[1], fields[2]);
                if( hecTime.isDefined() ) {
                    projectSettings.setStartTime(hecTime);
                } else {
                    projectSettings.setStartDate("01JAN3000");
                    projectSettings.setStartTimeString("0100");
                }

                // Field 3 is the number of ordinates, and the end is start + interval * (count -
                // 1). For example, a 15-minute step with 97 ordinates ends 1440 minutes after the
                // start. A blank, bad or non-positive count gives an end equal to the start.
                if( fields[3].length() > 0 ) {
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
                
                // An explicit end date in field 4 and end time in field 5 each override the
                // computed end on their own.
                if( fields[4].length() > 0 ) {
                    projectSettings.setEndDate(fields[4]);
                }
                if( fields[5].length() > 0 ) {
                    projectSettings.setEndTimeString(fields[5]);
                }

                // Copies kept for series writing, because parseTimeWindow may later change them
                // without touching the project settings.
                interval = projectSettings.getInterval();
                startTime = new HecTime(projectSettings.getStartTime());
            } else if (currentLabel.substring(7, 9).compareTo("IM") == 0) {
                currentRecord.visible = true;
                // IM switches both models to unit system 2. Later table and series writers pick
                // metric units from this value.
                basin.setUnitSystem(2);
                metModel.setUnitSystem(2);
            } else if (currentLabel.substring(7, 9).compareTo("MD") == 0) {
                currentRecord.visible = true;
                // The MD fields are parsed only to mark the record used; their values are not
                // read.
                parseFields(currentLabel);
                
                // MD selects gridded precipitation only if the met model has no method yet (None).
                if( metModel.getPrecipMethodType() == PrecipMethodType.NONE_PRECIP ) {
                    precipMethod = PrecipMethodType.GRIDDED_PRECIP;
                    metModel.setPrecipMethod( precipMethod);
                }
            } else if (currentLabel.substring(7, 9).compareTo("ZW") == 0) {
                currentRecord.visible = true;
            } else if (currentLabel.substring(7, 9).compareTo("IO") == 0) {
                currentRecord.visible = true;
            } else if (currentLabel.substring(7, 8).compareTo("*") == 0) {
                currentRecord.visible = true;
            } else if (currentLabel.substring(7, 9).compareTo("JR") == 0) {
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
        // alike.
        basin.setDescription(elemNames);
        metModel.setDescription(elemNames);
        projectSettings.setDescription(elemNames);

        return 0;
    }

	/**
	 * Scans the block to decide elementName, elementDescription, elementType and flowDirection,
	 * then creates the element through resolveElement. Later records override earlier ones except
	 * where noted, so the record order matters. Returns resolveElement's status, or -1 when no
	 * record implies a type.
	 */
	private int determineElementType() {
		// The per-block element state is reset here. element itself is kept, so that a previous
		// reach can be detected.
		this.elementName = "";
		this.elementDescription = "";
		this.elementType = ElementType.UNSPECIFIED;
		this.flowDirection = InflowMode.NO_IM;

		int n = this.records.size();
		for (int i = 0; i < n; ++i) {
			this.currentRecord = this.records.get(i);
			String line = this.currentRecord.label;
			// A KK record gives the name from columns 9-16 and the description from the rest of
			// the line. For example, text 'SUB1    Upper creek' after column 9 gives name SUB1 and
			// description 'Upper creek'.
			if (line.substring(7, 9).compareTo("KK") == 0) {
				this.currentRecord.visible = true;
				if (line.length() > 9) {
					line = line.substring(9);
					if (line.length() > 8) {
						this.elementName = line.substring(0, 8).trim();
						this.elementDescription = line.substring(8).trim();
					}
					else this.elementName = line.trim();
				}
				else this.elementName = "";
			}
			else if (line.substring(7, 9).compareTo("BA") == 0) {
				// A BA record whose columns 5-7 hold ZR makes a source. Any other BA record, and
				// every U record, BS or UM record, makes a subbasin.
				if (line.substring(5, 7).compareTo("ZR") == 0) this.elementType = ElementType.SOURCE;
				else this.elementType = ElementType.SUBBASIN;
			}
			else if (line.substring(7, 8).compareTo("U") == 0 && line.substring(7, 9).compareTo("UM") != 0)
				this.elementType = ElementType.SUBBASIN;
			else if (line.substring(7, 9).compareTo("BS") == 0 || line.substring(7, 9).compareTo("UM") == 0)
				this.elementType = ElementType.SUBBASIN;
			else if (line.substring(7, 8).compareTo("R") == 0 && line.substring(7, 9).compareTo("RS") != 0) {
				// An R record other than RS does not override a block already typed as subbasin. A
				// subbasin's kinematic-wave RK and RD records therefore keep it a subbasin.
				if (!this.elementType.equals(ElementType.SUBBASIN)) this.elementType = ElementType.REACH;
			}
			else if (line.substring(7, 9).compareTo("RS") == 0) {
				// RS field 0 equal to 1 makes a reservoir. Any other value makes a reach, which
				// applyRoutingCards builds as modified Puls.
				this.parseFields(line);
				if (this.fields[0].compareTo("1") == 0) this.elementType = ElementType.RESERVOIR;
				else this.elementType = ElementType.REACH;
			}
			else if (line.substring(7, 9).compareTo("SA") == 0 || line.substring(7, 9).compareTo("SE") == 0
					|| line.substring(7, 9).compareTo("SL") == 0 || line.substring(7, 9).compareTo("SS") == 0
					|| line.substring(7, 9).compareTo("ST") == 0 || line.substring(7, 9).compareTo("SW") == 0
					|| line.substring(7, 9).compareTo("SG") == 0 || line.substring(7, 9).compareTo("SB") == 0)
				this.elementType = ElementType.RESERVOIR;
			else if (line.substring(7, 9).compareTo("DT") == 0) {
				// A diversion takes its name from DT field 0 when that field is given, overriding
				// the KK name.
				this.elementType = ElementType.DIVERSION;
				this.parseFields(line);
				if (this.fields[0].length() > 0) this.elementName = this.fields[0];
			}
			else if (line.substring(7, 9).compareTo("QI") == 0) this.elementType = ElementType.SOURCE;
			else if (line.substring(7, 9).compareTo("QO") == 0) {
				// QO and QS in one block conflict. A warning is given and the later record wins.
				if (this.flowDirection.equals(InflowMode.OBSERVED_STAGE))
				ErrorProcessor.notifyError(13245, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				this.flowDirection = InflowMode.OBSERVED_HYDROGRAPH;
			}
			else if (line.substring(7, 9).compareTo("QS") == 0) {
				if (this.flowDirection.equals(InflowMode.OBSERVED_HYDROGRAPH))
				ErrorProcessor.notifyError(13245, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				this.flowDirection = InflowMode.OBSERVED_STAGE;
			}
			else if (line.substring(7, 9).compareTo("HC") == 0) this.elementType = ElementType.JUNCTION;
			else if (line.substring(7, 9).compareTo("DR") == 0) {
				// DR reads its name from column 11 onward, which replaces the KK name when the
				// line is long enough.
				this.currentRecord.visible = true;
				// the diversion name is looked up among the names recorded from KO records
				if (line.length() > 11) this.elementName = line.substring(11, line.length()).trim();
				// The name is matched against diversionLinks keys regardless of case. The first
				// match pushes that entry's value as a diversion link, so layoutElement connects
				// from it through connectDiversion.
				boolean found = false;

				int m = this.diversionLinks.size();
				for (int k = 0; k < m; ++k) {
					ModelLabel ml = this.diversionLinks.get(k);
					if (ml.key.compareToIgnoreCase(this.elementName) == 0) {
						this.addPendingEntry(ml.value, true);
						found = true;
						break;
					}
				}
				// if not found, then make it a source inflow
				if (found == true) {
					// A matched DR sets the diversion-inflow mode only when nothing else typed the
					// block so far. The type itself stays as it is.
					if (this.elementType.equals(ElementType.UNSPECIFIED)) {
						this.flowDirection = InflowMode.DIVERSION_INFLOW;
					}
				}
				else {
					// An unmatched DR name warns and turns the block into a source.
					ErrorProcessor.notifyError(13213, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					this.elementType = ElementType.SOURCE;
				}
			}

			else if (line.substring(7, 9).compareTo("BI") == 0) this.elementType = ElementType.SOURCE;
			else if (line.substring(7, 9).compareTo("ZR") == 0) {
				// junction type: receiving inflows (=QI), observed flow (=QO) or observed stage (=QS)
				this.currentRecord.visible = true;
				// Columns 9-14, trimmed, choose the case. Any other value leaves the type and
				// direction as they were.
				String junctionType = line.substring(9, 15).trim();
				if (junctionType.compareTo("=QI") == 0) this.elementType = ElementType.SOURCE;
				else if (junctionType.compareTo("=QO") == 0) this.flowDirection = InflowMode.OBSERVED_HYDROGRAPH;
				else if (junctionType.compareTo("=QS") == 0) this.flowDirection = InflowMode.OBSERVED_STAGE;
			}
		}

		// two reaches in a row: insert a junction between them
		if (this.elementType.equals(ElementType.REACH) && this.element != null
				&& this.element.getElementType().equals(ElementType.REACH)) {
			// The junction gets a generated name and one upstream hydrograph and is created and
			// laid out at once. The reach name and type are then restored for the normal
			// resolveElement call below.
			this.elementType = ElementType.JUNCTION;
			String name = this.elementName;
			this.elementName = "";
			this.hydrographCount = 1;
			this.resolveElement();
			this.layoutElement();
			this.elementType = ElementType.REACH;
			this.elementName = name;
		}

		if (!this.elementType.equals(ElementType.UNSPECIFIED)) return this.resolveElement();
		return -1;
	}

	/**
	 * Picks precipMethod from the first precipitation record in the block and installs it in the
	 * met model. PR, PT and PG give weighted gages, PB and PM specified average, PH frequency
	 * hypothetical, and PS standard project. Failing those, PI or PC data, a ZR =PI/=PC link or a
	 * BA record give specified average. Returns 0 when a method was set, -2 when the met model
	 * gives no method object, and -1 when nothing matched.
	 */
	private int determinePrecipMethod() {
		// for gridded models, the precipitation records are ignored
		if (this.elementType.equals(ElementType.SUBBASIN) && ((Subbasin) this.element).isGridded()) {
			// The gridded check uses elementType and element as they stand. When importFile calls
			// this method, those still describe the previous block.
			this.precipMethod = PrecipMethodType.GRIDDED_PRECIP;
			this.metModel.setPrecipMethod(this.precipMethod);
			return 0;
		}

		// Data records only choose a method when no method record appears anywhere in the block.
		boolean inputPrecipFound = false, calcPrecipFound = false;

		int n = this.records.size();
		for (int i = 0; i < n; ++i) {
			this.currentRecord = this.records.get(i);
			String line = this.currentRecord.label;
			// The first method record in block order decides, and break ends the scan there.
			if (line.substring(7, 9).compareTo("PR") == 0) {
				this.precipMethod = PrecipMethodType.WEIGHTED_GAGES;
				break;
			}
			else if (line.substring(7, 9).compareTo("PT") == 0) {
				this.precipMethod = PrecipMethodType.WEIGHTED_GAGES;
				break;
			}
			else if (line.substring(7, 9).compareTo("PG") == 0) {
				this.precipMethod = PrecipMethodType.WEIGHTED_GAGES;
				break;
			}
			else if (line.substring(7, 9).compareTo("PB") == 0) {
				this.precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
				break;
			}
			else if (line.substring(7, 9).compareTo("PH") == 0) {
				this.precipMethod = PrecipMethodType.FREQ_HYPOTHETICAL;
				break;
			}
			else if (line.substring(7, 9).compareTo("PS") == 0) {
				this.precipMethod = PrecipMethodType.STANDARD_PROJECT;
				break;
			}
			else if (line.substring(7, 9).compareTo("PM") == 0) {
				// PM warns with its name and is handled as specified average.
				Object[] args = new Object[1];
				args[0] = new String("PM");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				this.precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
				break;
			}
			else if (line.substring(7, 9).compareTo("PI") == 0) inputPrecipFound = true;
			else if (line.substring(7, 9).compareTo("PC") == 0) inputPrecipFound = true;
			else if (line.substring(7, 9).compareTo("BA") == 0) calcPrecipFound = true;
			else if (line.substring(7, 9).compareTo("ZR") == 0) {
				// Columns 9-14, trimmed, tell whether the ZR link supplies precipitation data.
				this.currentRecord.visible = true;
				String avgType = line.substring(9, 15).trim();
				if (avgType.compareTo("=PI") == 0) inputPrecipFound = true;
				else if (avgType.compareTo("=PC") == 0) inputPrecipFound = true;
			}
		}
		if (this.precipMethod.equals(PrecipMethodType.UNDEFINED_PRECIP)) {
			if (inputPrecipFound) this.precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
			else if (calcPrecipFound) this.precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
		}
		if (!this.precipMethod.equals(PrecipMethodType.UNDEFINED_PRECIP)) {
			// The met model returns the installed method object, and a null means the method could
			// not be set.
			PrecipMethod m = this.metModel.setPrecipMethod(this.precipMethod);
			if (m == null) return -2;
			// Weighted gages read from card records use the HEC-1 weighting scheme flag.
			if (this.precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES)) {
				((WeightedGagesMethod) m).setUseHec1Scheme(true);
			}
			return 0;
		}
		return -1;
	}

	/**
	 * Applies the records common to all element types: the KM description, KO diversion links, BA
	 * area, HC hydrograph count and the HQ/HE stage-flow table. Records without support are marked
	 * used with a warning. It then dispatches by elementType to applyRecords2, applyRoutingCards,
	 * applyDiversionRecords or applyFlowRecords. Returns 0.
	 */
	private int applyRecords() {
		// Both flags are reset per block, so the first HQ and HE records of this block clear
		// values left from earlier blocks.
		this.flowTableStarted = false;
		this.hasTimeRange = false;

		// process over all records
		int n = this.records.size();
		for (int i = 0; i < n; ++i) {
			this.currentRecord = this.records.get(i);
			String line = this.currentRecord.label;

			if (line.substring(7, 9).compareTo("KK") == 0) {
				// reading of element name handled in determineElementType()
			}
			
			else if (line.substring(7, 9).compareTo("KM") == 0) {
				this.currentRecord.visible = true;
				// KM text from column 11 onward becomes the description, or is appended after a
				// space while the total stays under 1023.
				if (line.length() > 11) {
					line = line.substring(11, line.length()).trim();
					String desc = this.element.getDescription();
					if (desc.length() == 0) {
						this.element.setDescription(line);
					}
					else if ((desc.length() + line.length()) < 1023) {
						line = desc + " " + line;
						this.element.setDescription(line);
					}
				}
			}
			
			else if (line.substring(7, 9).compareTo("KO") == 0) {
				// KO registers this element as a diversion origin. Key and value both start as
				// elementName, and a later DR or BI record that names the key connects from the
				// value.
				this.currentRecord.visible = true;
				ModelLabel m = new ModelLabel(this);
				m.key = this.elementName;
				m.value = this.elementName;
				this.diversionLinks.add(m);
				this.hasDiversionLinks = true;
			}
			
			else if (line.substring(7, 9).compareTo("BA") == 0) {
				this.currentRecord.visible = true;
				this.parseFields(line);
				// Field 0 is the area. A positive field 2 turns on flow ratios for the whole
				// basin, and applyRecords2 stores that ratio on subbasins.
				this.element.setArea(this.fields[0]);
				if (fieldCount > 2) {
					HecDouble ratio = new HecDouble();
					ratio.set(fields[2]);
					if (ratio.greaterThan(new HecDouble(0.0)))
						this.basin.setFlowRatioEnabled(true);
				}
			}
			
			else if (line.substring(7, 9).compareTo("HC") == 0) {
				this.currentRecord.visible = true;
				this.parseFields(line);
				// Without a usable count a junction combines two hydrographs, and a count of 1 or
				// less also gives two. For example, HC 3 combines three. A blank field with other
				// text on the line fails to parse, warns and keeps 2.
				if (this.fieldCount > 0) {
					this.hydrographCount = 2;
					try {
						boolean errorFlag = false;
						int n1 = Integer.parseInt(this.fields[0]);
						if (n1 > 1) this.hydrographCount = n1;
					}
					catch (NumberFormatException exc) {
						logger.log(Level.WARNING, exc, exc::getMessage);
						Object[] args = new Object[1];
						args[0] = elementName;
						ErrorProcessor.notifyError(13235, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				else this.hydrographCount = 2;
			}
			
			else if (line.substring(7, 9).compareTo("HQ") == 0) {
				this.currentRecord.visible = true;
				// only the first table is kept
				if (this.flowTableStarted == false) {
					this.flowTableStarted = true;
					// Clearing on the first HQ of the block drops flows left from an earlier
					// block. Later HQ records of the block append to the array.
					this.flowValues.setSize(0);
				}
				// Values are appended in record order, fieldCount at a time.
				this.parseFields(line);
				int n1 = this.flowValues.numberElements();
				this.flowValues.resize(n1 + this.fieldCount);
				for (int j = 0; j < fieldCount; ++j) {
					this.flowValues.element(n1++).set(this.fields[j]);
				}
			}
			
			else if (line.substring(7, 9).compareTo("HE") == 0) {
				this.currentRecord.visible = true;
				// HE uses hasTimeRange as its started flag, in the same way as HQ uses
				// flowTableStarted.
				if (!this.hasTimeRange) {
					this.hasTimeRange = true;
					this.stageValues.setSize(0);
				}
				this.parseFields(line);
				int n1 = this.stageValues.numberElements();
				this.stageValues.resize(n1 + this.fieldCount);
				for (int j = 0; j < this.fieldCount; ++j) {
					this.stageValues.element(n1++).set(this.fields[j]);
				}
			}
			
			else if (line.substring(7, 9).compareTo("KP") == 0) {
				// KP, W*, LH, HB, HS, RL and UA records are marked used but only warn, naming the
				// record type.
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("KP");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 8).compareTo("W") == 0) {
				// Any record type whose first letter is W is reported this way, naming just W.
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = line.substring(7, 8);
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("LH") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("LH");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("HB") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("HB");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("HS") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("HS");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("RL") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("RL");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("UA") == 0) {
				this.currentRecord.visible = true;
				Object[] args = new Object[1];
				args[0] = new String("UA");
				ErrorProcessor.notifyError(13208, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			else if (line.substring(7, 9).compareTo("ZW") == 0) this.currentRecord.visible = true;
			
			else if (line.substring(7, 9).compareTo("IO") == 0) this.currentRecord.visible = true;
			
			else if (line.substring(7, 8).compareTo("*") == 0) this.currentRecord.visible = true;
			
			else if (line.substring(7, 9).compareTo("ZZ") == 0) this.currentRecord.visible = true;
		}

		// load the stage-flow table into the project if we got one
		if (this.flowTableStarted && this.hasTimeRange) {
			PairedDataContainer2 p = ProjectDataRegistry.getPairedDataContainer();
			String tname = this.elementName + "(" + this.basin.name() + ")";
			DataObserver d = p.getPairedData(tname, PairedDataType.STAGE_FLOW_TABLE);
			if (d == null) {
				tname = p.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
				d = p.addPairedData(tname, PairedDataType.STAGE_FLOW_TABLE);
			}
			// Unit system 2 stores meters and cubic meters per second, and any other value stores
			// feet and cubic feet per second.
			if (this.basin.getUnitSystem() == 2) d.setUnits("M", "M3/S", false);
			else d.setUnits("FT", "CFS", false);
			d.setEnabled(false);
			d.writeOrdinates(this.stageValues, this.flowValues);
			this.element.setStageFlowTableName(tname);
		}

		// separate processing for certain element types
		if (this.elementType.equals(ElementType.SUBBASIN)) applyRecords2();
		else if (this.elementType.equals(ElementType.REACH) || this.elementType.equals(ElementType.RESERVOIR))
			applyRoutingCards();
		else if (this.elementType.equals(ElementType.DIVERSION)) applyDiversionRecords();
		else if (this.elementType.equals(ElementType.SOURCE)) applyFlowRecords();

		// Returns 0 whatever the type handlers did, since their problems are reported as warnings.
		return 0;
	}

	/**
	 * Applies the routing (R*) and storage/structure (S*) cards of the current element.
	 */
	private void applyRoutingCards() {
		Route route = null;
		Object model = null;
		Object receiver = null;
		Object dataSource2 = null;
		Object model2 = null;
		Object model3 = null;

		// With no usable RS initial value the reservoir ends up with outflow equal to inflow.
		ReservoirVariable reservoirVariable = ReservoirVariable.UNSPECIFIED_VARIABLE;

		// Text of the RS initial value, stored as outflow, elevation or storage according to
		// reservoirVariable.
		String outflowName = new String();
		// Dam top elevation text from ST field 0. A later SB breach uses it as its top elevation,
		// and it stays empty without an ST record.
		String topName = new String();
		HecDoubleArray storage = new HecDoubleArray();
		HecDoubleArray area = new HecDoubleArray();
		HecDoubleArray outflow = new HecDoubleArray();
		HecDoubleArray elevation = new HecDoubleArray();
		HecDoubleArray elevationDataSource = new HecDoubleArray();
		// Records which table each SE line pairs with: slot 0 for the first and slot 1 for the
		// second SV, SQ or SA record whose columns 5-7 hold SE. sourceCount is the next slot.
		String[] elevationSource = {"", ""};
		int sourceCount = 0;
		HecDoubleArray stations = new HecDoubleArray();
		HecDoubleArray stationDataSource = new HecDoubleArray();
		HecDoubleArray spillwayElevation = new HecDoubleArray();
		HecDoubleArray outflowDestination = new HecDoubleArray();
		HecDoubleArray stageDataSource = new HecDoubleArray();
		// Value counts gathered so far: series for SV storage, areas for SA, flows for SQ,
		// elevations and secondElevations for the first and second SE columns, and flowsDead and
		// tailwaterStages for the tailwater rating.
		int series = 0;
		int areas = 0;
		int elevations = 0;
		int secondElevations = 0;
		int flows = 0;
		int flowsDead = 0;
		int tailwaterStages = 0;
		int rdDefined = 0; // set once an RD card was read
		boolean tailwaterSet = false;
		int spillwayElevations = 0;
		// The text -1.0 means no initial storage was given by an RS STOR record.
		String initialStorage = "-1.0";
		// 0: storage tables, 1: tailwater rating after SG, 2: dam top profile after ST
		int tableTarget = 0;

		int nCards = records.size();
		for (int card = 0; card < nCards; card++) {
			currentRecord = records.get(card);
			String cardTitle = currentRecord.label;
			// RN removes routing. A ClassCastException from an element that is not a BasinModel is
			// logged, and route keeps its earlier value.
			if (cardTitle.substring(7, 9).compareTo("RN") == 0) { /*RNcard*/
				currentRecord.visible = true;
				try {
					route = ((BasinModel) element).createRoute(RouteMethod.ROUTE_NONE);
				} catch (ClassCastException e) {
					logger.log(Level.WARNING, e, e::getMessage);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RD") == 0) { /*RDcard*/
				currentRecord.visible = true;
				rdDefined = 1;
				parseFields(cardTitle);
				// With fields present and a Manning's n in field 2, a prismatic channel is built.
				// Field 4 starting with C or c gives a circular section and anything else a
				// trapezoid; field 0 goes to setPrimaryFromString and field 1 to
				// setEnergySlopeFromString.
				if ((fieldCount != 0) && (fields[2].length() != 0)) {
					route = ((BasinModel) element).createRoute(RouteMethod.MUSKINGUM_CUNGE);
					if (fields[4].startsWith("C") || fields[4].startsWith("c")) {
						((hms.model.basin.routing.MuskingumCungeRoute) route)
								.setChannelType(ChannelShape.CIRCULAR);
					} else {
						((hms.model.basin.routing.MuskingumCungeRoute) route)
								.setChannelType(ChannelShape.TRAPEZOID);
					}
					hms.model.basin.routing.BasinElement channel =
							((hms.model.basin.routing.MuskingumCungeRoute) route).getChannel();
					channel.setPrimaryFromString(fields[0]);
					channel.setEnergySlopeFromString(fields[1]);
					if (channel.getShape().equals(ChannelShape.TRAPEZOID)) {
						((TrapezoidSection) channel).setManningsN(fields[2]); // Manning's n
						((TrapezoidSection) channel).setBottomWidth(fields[5]); // width
						((TrapezoidSection) channel).setSideSlope(fields[6]);
					} else if (channel.getShape().equals(ChannelShape.CIRCULAR)) {
						((hms.model.basin.routing.CircularSection) channel).setManningsN(fields[2]); // Manning's n
						((hms.model.basin.routing.CircularSection) channel).setDiameterByName(fields[5]);
					}
				} else {
					// no channel data given: eight-point cross section
					route = ((BasinModel) element).createRoute(RouteMethod.MUSKINGUM_CUNGE);
					((hms.model.basin.routing.MuskingumCungeRoute) route)
							.setChannelType(ChannelShape.EIGHT_POINT);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RC") == 0) { /*RCcard*/
				currentRecord.visible = true;
				// RC without an earlier RD in the block only warns, and still builds the
				// eight-point section.
				if (rdDefined == 0) {
					ErrorProcessor.notifyError(
							13244,
							null,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				// Each RC record replaces the route with a new Muskingum-Cunge eight-point route.
				// Its station and elevation table is attached after the loop.
				route = ((BasinModel) element).createRoute(RouteMethod.MUSKINGUM_CUNGE);
				((hms.model.basin.routing.MuskingumCungeRoute) route)
						.setChannelType(ChannelShape.EIGHT_POINT);
				hms.model.basin.routing.EightPointCrossSection t =
						(hms.model.basin.routing.EightPointCrossSection)
								 ((hms.model.basin.routing.MuskingumCungeRoute) route).getChannel();
				parseFields(cardTitle);
				t.setLeftManningsN(fields[0]);  /* Left over bank Manning's n	*/
				t.setMainManningsN(fields[1]);  /* Main channel Manning's n		*/
				t.setRightManningsN(fields[2]);  /* Right over bank Manning's n  */
				t.setLength(fields[3]);
				t.setSlope(fields[4]);
				// A value in field 5 is not used and only warns, naming ELMAX.
				if (fields[5].length() > 0) {
					Object[] args = new Object[3];
					args[0] = new String("ELMAX");
					args[1] = new String("RC");
					args[2] = element.getName();
					ErrorProcessor.notifyError(
							13210,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RX") == 0) { /*RXcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				// Stations are written from index 0 on each RX record, so a second RX record
				// overwrites the first one's values instead of appending. The same holds for RY
				// elevations.
				for (int i = 0; i < fieldCount; i++) {
					stations.element(i).set(fields[i]);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RY") == 0) { /*RYcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				for (int i = 0; i < fieldCount; i++) {
					elevation.element(i).set(fields[i]);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RM") == 0) { /*RMcard*/
				currentRecord.visible = true;
				// The three RM fields (NSTEPS, AMSKK, X) follow one rule. A non-number warns and
				// stores empty text; a negative value warns and stores its absolute value unless
				// written as -1, -1. or -1.0; otherwise the text is stored as given. For example,
				// NSTEPS -3 stores 3.0 with a warning.
				route = ((BasinModel) element).createRoute(RouteMethod.MUSKINGUM);
				parseFields(cardTitle);

				String field = fields[0]; // NSTEPS
				double d = 0.0;
				try {
					d = Double.parseDouble(field);
				} catch (NumberFormatException e) {
					logger.log(Level.WARNING, e, e::getMessage);

					field = "";
					Object[] args = new Object[3];
					args[0] = new String("NSTEPS");
					args[1] = new String("RM");
					args[2] = element.getName();
					ErrorProcessor.notifyError(
							13229,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				// A field that failed to parse has d at 0.0 and empty text, so it takes the else
				// branch and stores empty text.
				if (d < 0.0) {
					if ((!field.equals("-1"))
							&& (!field.equals("-1."))
							&& (!field.equals("-1.0"))) {
						// only set non -1 value
						((hms.model.basin.routing.MuskingumRoute) route)
								.setStepsText(String.valueOf(d * -1.0));
					}
					Object[] args = new Object[2];
					args[0] = new String("NSTPS");
					args[1] = element.getName();
					ErrorProcessor.notifyError(
							13209,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				} else {
					((hms.model.basin.routing.MuskingumRoute) route).setStepsText(field);
				}
				// AMSKK follows the same rule as NSTEPS.
				field = fields[1]; // AMSKK
				d = 0.0;
				try {
					d = Double.parseDouble(field);
				} catch (NumberFormatException e) {
					logger.log(Level.WARNING, e, e::getMessage);

					field = "";
					Object[] args = new Object[3];
					args[0] = new String("AMSKK");
					args[1] = new String("RM");
					args[2] = element.getName();
					ErrorProcessor.notifyError(
							13229,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				if (d < 0.0) {
					if ((!field.equals("-1"))
							&& (!field.equals("-1."))
							&& (!field.equals("-1.0"))) {
						((hms.model.basin.routing.MuskingumRoute) route)
								.setKText(String.valueOf(d * -1.0));
					}
					Object[] args = new Object[2];
					args[0] = new String("AMSKK");
					args[1] = element.getName();
					ErrorProcessor.notifyError(
							13209,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				} else {
					((hms.model.basin.routing.MuskingumRoute) route).setKText(field);
				}
				// X follows the same rule, and its warning names X.
				field = fields[2];
				d = 0.0;
				try {
					d = Double.parseDouble(field);
				} catch (NumberFormatException e) {
					logger.log(Level.WARNING, e, e::getMessage);

					field = "";
					Object[] args = new Object[3];
					args[0] = new String("X");
					args[1] = new String("RM");
					args[2] = element.getName();
					ErrorProcessor.notifyError(
							13229,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				if (d < 0.0) {
					if ((!field.equals("-1"))
							&& (!field.equals("-1."))
							&& (!field.equals("-1.0"))) {
						((hms.model.basin.routing.MuskingumRoute) route)
								.setXText(String.valueOf(d * -1.0));
					}
					Object[] args = new Object[2];
					args[0] = new String("X");
					args[1] = element.getName();
					ErrorProcessor.notifyError(
							13209,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				} else
					((hms.model.basin.routing.MuskingumRoute) route).setXText(field);
			} else if (cardTitle.substring(7, 9).compareTo("RK") == 0) { /*RKcard*/
				currentRecord.visible = true;
				// RK builds a kinematic-wave route. Fields 3, 7 and 8 are not read.
				route = ((BasinModel) element).createRoute(RouteMethod.KINEMATIC_WAVE_ROUTE);
				parseFields(cardTitle);

				((KWaveOwner) route).setLengthFromString(fields[0]);  /* Plane Length		*/
				((KWaveOwner) route).setWidthFromString(fields[1]);  /* Plane Width		*/
				((KWaveOwner) route).setFlowFromString(fields[2]);  /* Design Flow		*/
				((KWaveOwner) route).setCelerityFromString(fields[5]); /* Initial Celerity	*/
				((KWaveOwner) route).setInvertFromString(fields[6]); /* Plane Inverts		*/
				// An empty field 9 falls back to 5 steps.
				if ((fields[9].length() == 0))
					((KWaveOwner) route).setStepsFromString("5");  /* Iterations		*/
				else
					((KWaveOwner) route).setStepsFromString(fields[9]);

				/* DEEP, CIRC, anything else is TRAP				*/
				if (fields[4].compareTo("DEEP") == 0)
					((KWaveOwner) route).setShape("DEEP");
				else if (fields[4].compareTo("CIRC") == 0)
					((KWaveOwner) route).setShape("CIRC");
				else
					((KWaveOwner) route).setShape("TRAP");
			} else if (cardTitle.substring(7, 9).compareTo("RT") == 0) { /*RTcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				int routingType = 0; /* straddle stagger == 1, lag == 0	*/
				/*
				 * If NSTDL is not an integer, lag routing is assumed.
				 */
				try {
					int nstdl = 0;
					// Only NSTDL exactly 1 selects straddle-stagger, so any other integer gives
					// lag routing. A blank field fails to parse, warns and also gives lag routing.
					if ((nstdl = Integer.parseInt(fields[0])) == 1)
						routingType = 1;
					else
						;
				} catch (NumberFormatException e) {
					logger.log(Level.WARNING, e, e::getMessage);
					Object[] args = new Object[1];
					args[0] = elementName;
					ErrorProcessor.notifyError(
							13238,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				if (routingType == 1) { /* straddle stagger routing	*/
					route = ((BasinModel) element).createRoute(RouteMethod.STRADDLE_STAGGER);
					// Counts given in intervals become minutes: count times the project interval.
					// For example, 3 at a 15-minute interval gives 45.0. A -1 in any written form
					// skips the value with a warning, and a zero, negative or non-integer count
					// becomes 1.
					if ((fields[1].compareTo("-1") != 0)
							&& (fields[1].compareTo("-1.") != 0)
							&& (fields[1].compareTo("-1.0") != 0)) {
						int nthdl = 1;
						try {
							int nstdl = 0;
							if ((nthdl = Integer.parseInt(fields[1])) > 0)
								;
							else
								nthdl = 1;
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);
							Object[] args = new Object[1];
							args[0] = elementName;  // element name
							ErrorProcessor.notifyError(
									13237,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						// The minutes are passed as text to spanIndexOf.
						double d = (nthdl * projectSettings.getInterval());
						((StraddleStaggerRoute) route).spanIndexOf(String.valueOf(d));
					} else {
						Object[] args = new Object[2];
						args[0] = new String("NSTDL");
						args[1] = element.getName();
						ErrorProcessor.notifyError(
								13209,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					// The lag in field 2 follows the same count rule, passed to lagIndexOf.
					if ((fields[2].compareTo("-1") != 0)
							&& (fields[2].compareTo("-1.") != 0)
							&& (fields[2].compareTo("-1.0") != 0)) {
						int nlag = 1;
						try {
							int nstdl = 0;
							if ((nlag = Integer.parseInt(fields[2])) > 0)
								;
							else
								nlag = 1;
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);
							Object[] args = new Object[1];
							args[0] = elementName;
							ErrorProcessor.notifyError(
									13237,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						double d = (nlag * projectSettings.getInterval());
						((StraddleStaggerRoute) route).lagIndexOf(String.valueOf(d));
					} else {
						Object[] args = new Object[2];
						args[0] = new String("LAG");
						args[1] = element.getName();
						ErrorProcessor.notifyError(
								13209,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				} else if (routingType == 0) { /* lag routing	*/
					// Lag routing reads field 2 with the same count rule. For example, 2 at a
					// 30-minute interval gives a lag of 60.0.
					route = ((BasinModel) element).createRoute(RouteMethod.LAG);
					if ((fields[2].compareTo("-1") != 0)
							&& (fields[2].compareTo("-1.") != 0)
							&& (fields[2].compareTo("-1.0") != 0)) {
						int nlag = 1;
						try {
							int nstdl = 0;
							if ((nlag = Integer.parseInt(fields[2])) > 0)
								;
							else
								nlag = 1;
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);
							Object[] args = new Object[1];
							args[0] = elementName;
							ErrorProcessor.notifyError(
									13237,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						double d = (nlag * projectSettings.getInterval());
						((hms.model.basin.routing.LagRoute) route).setLagFromText(String.valueOf(d));
					} else {
						Object[] args = new Object[2];
						args[0] = new String("LAG");
						args[1] = element.getName();
						ErrorProcessor.notifyError(
								13209,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				} else {
					route = ((BasinModel) element).createRoute(RouteMethod.ROUTE_NONE);
					Object[] args = new Object[2];
					args[0] = new String("tatum routing");
					args[1] = element.getName();

					ErrorProcessor.notifyError(
							13212,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RS") == 0) { /*RScard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.REACH)) {
					// A reach RS builds modified Puls. Field 0 gives the number of routing steps
					// (blank gives 1), and fields 1-2 choose the initial condition.
					route = ((BasinModel) element).createRoute(RouteMethod.MODIFIED_PULS);
					ModifiedPulsReach m = (ModifiedPulsReach) route;
					if ((fields[0] != null) && (fields[0].length() > 0))
						m.findNumberStepsIndex(fields[0]); /* # of Routing steps	*/
					else
						m.findNumberStepsIndex("1");
					// A field 2 of -1 in any written form means combined inflow. Otherwise field 1
					// decides: STOR keeps field 2 so that the outflow is interpolated after the
					// tables are read, ELEV warns and uses combined inflow, FLOW uses field 2 as
					// the initial outflow, and anything else uses combined inflow.
					if ((fields[2].compareTo("-1") == 0)
							|| (fields[2].compareTo("-1.") == 0)
							|| (fields[2].compareTo("-1.0") == 0))
						m.setVariableType(VariableType.COMBINED_INFLOW);
					else /* record starting storage or flow	*/ {
						if (fields[1].compareTo("STOR") == 0)
							initialStorage = fields[2];
						else if (fields[1].compareTo("ELEV") == 0) {
							m.setVariableType(VariableType.COMBINED_INFLOW);
							Object[] args = new Object[3];
							args[0] = new String("ITYP");
							args[1] = new String("ELEV");
							args[2] = element.getName();
							ErrorProcessor.notifyError(
									13211,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						} else if (fields[1].compareTo("FLOW") == 0) {
							m.setVariableType(VariableType.SPECIFIED_OUTFLOW);
							m.setInitialOutflow(fields[2]);
						} else
							m.setVariableType(VariableType.COMBINED_INFLOW);
					}
					// A positive field 3 is not supported and only warns. A non-number there is
					// logged and ignored.
					if ((fields[3] != null) && (fields[3].length() > 0)) {
						/*
						 * Doesn't matter if an integer
						 * or a real #
						 */
						double d = 0.0;
						try {
							d = Double.parseDouble(fields[3]);
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);
						}
						if (d > 0) {
							Object[] args = new Object[2];
							args[0] = new String("working r&d routing");
							args[1] = element.getName();
							ErrorProcessor.notifyError(
									13212,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					}
				} else if (elementType.equals(ElementType.RESERVOIR)) {
					// For a reservoir, field 0 is parsed only when field 1 is present, and any
					// value other than 1 warns.
					int keyLabel = 1;
					try {
						if (fields[1].length() > 0)
							keyLabel = Integer.parseInt(fields[0]);
					} catch (NumberFormatException e) {
						logger.log(Level.WARNING, e, e::getMessage);
					}
					if (keyLabel != 1) {
						Object[] args = new Object[1];
						args[0] = element.getName(); // element name
						ErrorProcessor.notifyError(
								13246,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					// Field 2 is the initial value. -1 means outflow equals inflow, and any other
					// negative value warns and leaves the state unspecified. Otherwise field 1
					// says what the value is: FLOW, ELEV, or anything else for storage. For
					// example, 'RS 1 ELEV 512.5' gives an initial elevation of 512.5. A non-number
					// warns and is stored as empty text.
					String field = fields[2];
					if ((field != null) && (field.length() >= 1)) {
						double d = 0.0;
						try {
							d = Double.parseDouble(field);
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);

							field = "";
							Object[] args = new Object[3];
							args[0] = new String("RSVRIC");
							args[1] = new String("RS");
							args[2] = element.getName();
							ErrorProcessor.notifyError(
									13229,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						if (d == -1.0)
							reservoirVariable = ReservoirVariable.OUTFLOW_EQUALS_INFLOW;
						else if (d < 0.0) {
							reservoirVariable = ReservoirVariable.UNSPECIFIED_VARIABLE;

							Object[] args = new Object[1];
							args[0] = element.getName();
							ErrorProcessor.notifyError(
									13240,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						} else if (fields[1].compareTo("FLOW") == 0) {
							reservoirVariable = ReservoirVariable.OUTFLOW;
							outflowName = field;
						} else if (fields[1].compareTo("ELEV") == 0) {
							reservoirVariable = ReservoirVariable.ELEVATION;
							outflowName = field;
						} else {
							reservoirVariable = ReservoirVariable.STORAGE;
							outflowName = field;
						}
					} else {
						// A blank field 2 leaves the state unspecified and warns, naming field 1.
						reservoirVariable = ReservoirVariable.UNSPECIFIED_VARIABLE;
						Object[] args = new Object[2];
						args[0] = fields[1];
						args[1] = element.getName();
						ErrorProcessor.notifyError(
								13239,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("SL") == 0) { /*SLcard*/
				// SL adds an orifice outlet to a controlled-outflow reservoir. Fields 0-2 are
				// center elevation, area and discharge coefficient, and a field 3 only warns.
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = (Reservoir) element;
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					// Each structure record switches the reservoir to controlled outflow and works
					// on the route object returned.
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					Orifice conduit =
							(Orifice) ((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setConduit(StructureType.ORIFICE, -1);
					if (conduit != null) {
						conduit.setCenterElevation(fields[0]);
						conduit.setCrossSectionArea(fields[1]);
						conduit.setDischargeCoefficient(fields[2]);
					}
					if (fields[3].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("EXPL");
						args[1] = new String("SL");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("SS") == 0) { /*SScard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = (Reservoir) element;
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					// Columns 5-7 holding SG select an ogee spillway, and anything else a
					// broad-crested one. Fields 0 and 1 are crest elevation and length, and field
					// 2 is the top width, used only for broad-crested.
					AbstractSpillway conduit;
					if (cardTitle.substring(5, 7).compareTo("SG") == 0) /* ogee spillway?		*/
						conduit = ((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setSpillway(
								StructureType.OGEE_SPILLWAY,
								-1);
					else
						conduit = ((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setSpillway(
								StructureType.BROAD_CRESTED_SPILLWAY,
								-1);
					if (conduit != null) {
						conduit.setCrestElevation(fields[0]);
						conduit.setCrestLength(fields[1]);
						if (conduit.getStructureType().equals(StructureType.BROAD_CRESTED_SPILLWAY))
							((BroadCrestedSpillway) conduit).setTopWidthText(fields[2]);
					}
					if (fields[3].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("EXPL");
						args[1] = new String("SS");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("ST") == 0) { /*STcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = (Reservoir) element;
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					DamTopOutletBase conduit;
					// Columns 5-7 holding SW or SE select a non-level dam top, whose profile comes
					// from later SW and SE records. Otherwise a level top takes its elevation and
					// length from fields 0 and 1. Field 2 goes to decorateName in both cases.
					if ((cardTitle.substring(5, 7).compareTo("SW") == 0)
							|| (cardTitle.substring(5, 7).compareTo("SE") == 0))
						conduit = ((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setDamTop(
								StructureType.NON_LEVEL_DAM_TOP, -1);  /* dam top */
					else
						conduit = ((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setDamTop(
								StructureType.LEVEL_DAM_TOP, -1);
					if (conduit != null) {
						// Field 0 is kept for a later SB breach, even for a non-level top.
						topName = fields[0];
						if (conduit.getStructureType().equals(StructureType.LEVEL_DAM_TOP)) {
							((DamTopElement) conduit).setTopElevationExpression(fields[0]);
							((DamTopElement) conduit).setTopLengthExpression(fields[1]);
						}
						conduit.decorateName(fields[2]);
					}
					if (fields[3].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("EXPL");
						args[1] = new String("ST");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					tableTarget = 2; /* following SE card holds the dam top elevations	*/
				}
			} else if (cardTitle.substring(7, 9).compareTo("SG") == 0) { /*SGcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = (Reservoir) element;
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					// Only field 4 equal to 0 configures spillway 1 as ogee. Field 0 of 10 gives a
					// concrete abutment and any other value earth; fields 5-9 are design head,
					// apron elevation, apron width, approach loss and approach depth.
					if (fields[4].equalsIgnoreCase("0"))
					{
						AbstractSpillway conduit;
						conduit = ((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).getSpillway(
								1);
						if (conduit != null) {
							if (fields[0].equalsIgnoreCase("10"))
								((OgeeSpillway) conduit).setAbutmentType(
										AbutmentType.CONCRETE);
							else
								((OgeeSpillway) conduit).setAbutmentType(
										AbutmentType.EARTH);
							((OgeeSpillway) conduit).setDesignHead(fields[5]);
							((OgeeSpillway) conduit).setApronElevation(fields[6]);
							((OgeeSpillway) conduit).setApronWidth(fields[7]);
							((OgeeSpillway) conduit).setApproachLoss(fields[8]);
							((OgeeSpillway) conduit).setApproachDepth(fields[9]);
						}
					}
					if (fields[1].compareTo("0") == 0) {
						tableTarget = 1; /* following SQ/SE cards hold the tailwater rating	*/
					}
					// Fields 2 and 3 are not supported and only warn.
					if (fields[2].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("ISPCTW");
						args[1] = new String("SG");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					if (fields[3].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("NGATES");
						args[1] = new String("SG");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("SB") == 0) { /*SBcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = ((Reservoir) element);
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					BreachBase conduit;
					conduit = ((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setBreach(
							StructureType.OVERTOP_BREACH);
					if (conduit != null) {
						// Fields 0-4 are crest elevation, width, one side slope used for both left
						// and right, development duration and trigger elevation.
						conduit.setCrestElevation(fields[0]);
						conduit.setBreachWidth(fields[1]);
						conduit.setLeftSlope(fields[2]);
						conduit.setRightSlope(fields[2]);
						conduit.setDevelopmentDuration(fields[3]);
						conduit.setTriggerElevation(fields[4]);
						// The top elevation comes from the last ST field 0 read before this
						// record.
						conduit.setTopElevationFromString(topName);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("SV") == 0) { /*SVcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				// SV values append to storage across records.
				storage.resize(series + fieldCount);
				for (int i = 0; i < fieldCount; i++) {
					storage.element(series++).set(fields[i]);
				}
				// A SV record whose columns 5-7 hold SE claims the next elevation slot for
				// storage.
				if (cardTitle.substring(5, 7).compareTo("SE") == 0)
					elevationSource[sourceCount++] = "SV";
			} else if (cardTitle.substring(7, 9).compareTo("SQ") == 0) { /*SQcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				// With target 0, SQ flows append to outflow. Target 1 appends them to the
				// tailwater rating instead, and with target 2 the values are read but kept
				// nowhere.
				if (tableTarget == 0) {
					outflow.resize(flows + fieldCount);
					for (int i = 0; i < fieldCount; i++) {
						outflow.element(flows++).set(fields[i]);
					}
					if (cardTitle.substring(5, 7).compareTo("SE") == 0)
						elevationSource[sourceCount++] = "SQ";
				} else if (tableTarget == 1) {
					outflowDestination.resize(flowsDead + fieldCount);
					for (int i = 0; i < fieldCount; i++) {
						outflowDestination.element(
								flowsDead++).set(fields[i]);
					}
					tailwaterSet = true;
				}
			} else if (cardTitle.substring(7, 9).compareTo("SA") == 0) { /*SAcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				area.resize(areas + fieldCount);
				for (int i = 0; i < fieldCount; i++) {
					area.element(areas++).set(fields[i]);
				}
				// A SA record whose columns 5-7 hold SE claims the next elevation slot for area.
				if (cardTitle.substring(5, 7).compareTo("SE") == 0)
					elevationSource[sourceCount++] = "SA";
			} else if (cardTitle.substring(7, 9).compareTo("SE") == 0) { /*SEcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				// With target 0, SE values append to the first elevation column while one source
				// slot is claimed, and to the second column once two are. With no slot claimed the
				// values are dropped.
				if (tableTarget == 0) {
					if (sourceCount == 1) {
						elevation.resize(elevations + fieldCount);
						for (int i = 0; i < fieldCount; i++) {
							elevation.element(elevations++).set(fields[i]);
						}
					} else if (sourceCount == 2) {
						elevationDataSource.resize(secondElevations + fieldCount);
						for (int i = 0; i < fieldCount; i++) {
							elevationDataSource.element(secondElevations++).set(fields[i]);
						}
					}
				} else if (tableTarget == 1) {
					// Target 1 gathers tailwater stages, which pair with the SQ flows read under
					// the same target.
					stageDataSource.resize(tailwaterStages + fieldCount);
					for (int i = 0; i < fieldCount; i++) {
						stageDataSource.element(
								tailwaterStages++).set(fields[i]);
					}
					tailwaterSet = true;
				} else if (tableTarget == 2) {
					// Target 2 replaces the dam top profile elevations, so only the last SE line
					// is kept.
					spillwayElevation.resize(fieldCount);
					for (int i = 0; i < fieldCount; i++) {
						spillwayElevation.element(i).set(fields[i]);
					}
					spillwayElevations = 1;
				}
			} else if (cardTitle.substring(7, 9).compareTo("SW") == 0) { /*SWcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				// SW gives the dam top profile stations. Each SW replaces the earlier ones, and
				// the profile is stored after the loop.
				stationDataSource.resize(fieldCount);
				for (int i = 0; i < fieldCount; i++) {
					stationDataSource.element(i).set(fields[i]);
				}
				spillwayElevations = 1;
			}
		}

		// For a reach, SV and SQ values become the modified Puls storage-outflow table. Only a
		// route created in this block with storage values present starts this step.
		if (elementType.equals(ElementType.REACH)) { /*set data for modified puls reach*/
			PairedDataContainer2 c = ProjectDataRegistry.getPairedDataContainer();
			if ((series > 0) && (route != null)) {
				// The element's current route is used, which is the last route the block created.
				route = ((BasinModel) element).getRoute();

				if (route.getMethod().equals(RouteMethod.MODIFIED_PULS)) {
					String s = elementName + "(" + basin.name() + ")";
					// addPendingEntry is not involved here. A null from addPairedData means the
					// name could not be added, so a generated unique name is tried; every table
					// below follows the same pattern.
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.STORAGE_OUTFLOW_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.STORAGE_OUTFLOW_TABLE, "");
						nameEvent = c.addPairedData(s, PairedDataType.STORAGE_OUTFLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent.setUnits("THOU M3", "M3/S", false);
					else
						nameEvent.setUnits("ACRE-FT", "CFS", false);
					nameEvent.setEnabled(false);

					nameEvent.writeOrdinates(storage, outflow);

					ModifiedPulsReach m = (ModifiedPulsReach) route;
					m.setStorageOutflowTable(s);

					// An initial storage from RS STOR becomes a static outflow by linear
					// interpolation in the table. For example, storage 0, 100, 200 with outflow 0,
					// 50, 150 and an initial storage of 150 gives an outflow of 100.
					if ((initialStorage.compareTo("-1.0") != 0)
							&& (initialStorage.compareTo("-1.") != 0)
							&& (initialStorage.compareTo("-1") != 0)) {
						try {
							double intialStage = Double.parseDouble(initialStorage);
							UnivariateInterpolator i = new LinearInterpolator();
							UnivariateFunction f = i.interpolate(storage.getDoubleArray(), outflow.getDoubleArray());
							try {
								double derivedFlow = f.value(intialStage);
								m.setVariableType(VariableType.SPECIFIED_OUTFLOW);
								m.setStaticOutflow(new HecDouble(derivedFlow, 4));
							} catch (IllegalArgumentException e) { // storage is not in table
								logger.log(Level.WARNING, e, e::getMessage);
							}
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);

							Object[] args = new Object[3];
							args[0] = initialStorage;
							args[1] = new String("STOR");
							args[2] = element.getName();
							ErrorProcessor.notifyError(
									13211,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

							// An unparsable initial storage warns and falls back to combined
							// inflow.
							m.setVariableType(VariableType.COMBINED_INFLOW);
						}
					}
				}
			}
			// An eight-point channel gets a distance-elevation table from the RX stations and RY
			// elevations.
			if ((route != null)
					&& (route.getMethod().equals(RouteMethod.MUSKINGUM_CUNGE))
					&& ((hms.model.basin.routing.MuskingumCungeRoute) route)
					.getChannel()
					.getShape().equals(ChannelShape.EIGHT_POINT)) {
				String s = elementName + "(" + basin.name() + ")";
				DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.DISTANCE_ELEVATION_TABLE);
				if (nameEvent2 == null) {
					s = c.uniqueName(PairedDataType.DISTANCE_ELEVATION_TABLE, "");
					nameEvent2 = c.addPairedData(s, PairedDataType.DISTANCE_ELEVATION_TABLE);
				}
				if (basin.getUnitSystem() == 2)
					nameEvent2.setUnits("M", "M", false);
				else
					nameEvent2.setUnits("FT", "FT", false);
				nameEvent2.setEnabled(false);
				nameEvent2.writeOrdinates(stations, elevation);
				((hms.model.basin.routing.EightPointCrossSection) ((hms.model.basin.routing.MuskingumCungeRoute)
						((BasinModel) element)
								.getRoute())
						.getChannel())
						.setTableName(s);
			}
		} else if (elementType.equals(ElementType.RESERVOIR)) { /*set data for reservoir*/
			// The reservoir table layout follows which value kinds were gathered: storage and
			// outflow only; elevation, storage and outflow; elevation, area and outflow; elevation
			// and storage; or elevation and area. Any other mix stores no table.
			Reservoir basinElement = (Reservoir) element;
			ReservoirEvent controlledOutflowCard = basinElement.getRouteElement();
			PairedDataContainer2 c = ProjectDataRegistry.getPairedDataContainer();
			// Storage and outflow only give a storage-outflow table that is also the primary
			// table.
			if ((flows > 0) && (series > 0) && (elevations == 0) && (areas == 0)) { /*stor/flow*/
				controlledOutflowCard.setTableType(TableType.STORAGE_OUTFLOW);
				String s = elementName + "(" + basin.name() + ")";
				DataObserver nameEvent = c.addPairedData(s, PairedDataType.STORAGE_OUTFLOW_TABLE);
				if (nameEvent == null) {
					s = c.uniqueName(PairedDataType.STORAGE_OUTFLOW_TABLE, "");
					nameEvent = c.addPairedData(s, PairedDataType.STORAGE_OUTFLOW_TABLE);
				}
				if (basin.getUnitSystem() == 2)
					nameEvent.setUnits("THOU M3", "M3/S", false);
				else
					nameEvent.setUnits("ACRE-FT", "CFS", false);
				nameEvent.setEnabled(false);
				if ((series > 0) && (flows > 0))
					nameEvent.writeOrdinates(storage, outflow);

				controlledOutflowCard.setStorageOutflowTable(s);
				controlledOutflowCard.setPrimaryTable(PairedDataType.STORAGE_OUTFLOW_TABLE);
				controlledOutflowCard.setTableType(TableType.STORAGE_OUTFLOW);
			} else if ((flows > 0) && (series > 0) && (elevations > 0) && (areas == 0)) { /*elev/stor/flow*/
				// The routing mode chooses between a combined elevation-storage-outflow layout and
				// an elevation-storage layout with separate outflow.
				if (controlledOutflowCard
						.getRouteMode().equals(
								hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
					controlledOutflowCard.setTableType(
							TableType.ELEVATION_STORAGE_OUTFLOW);
				else
					controlledOutflowCard.setTableType(
							TableType.ELEVATION_STORAGE);
				String s = elementName + "(" + basin.name() + ")";
				// With two SE columns, the source slots tell which elevation column pairs with
				// storage and which with outflow. For example, SV then SE followed by SQ then SE
				// puts the first column with storage and the second with outflow.
				if ((elevations > 0) && (secondElevations > 0)) {
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.ELEVATION_STORAGE_TABLE, "");
						nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent.setUnits("M", "THOU M3", false);
					else
						nameEvent.setUnits("FT", "ACRE-FT", false);
					nameEvent.setEnabled(false);

					if (elevationSource[0].compareTo("SV") == 0) { /* Elev/Stor pairs	*/
						if ((elevations > 0) && (series > 0))
							nameEvent.writeOrdinates(elevation, storage);
					} else if (elevationSource[1].compareTo("SV") == 0) {
						if ((secondElevations > 0) && (series > 0))
							nameEvent.writeOrdinates(elevationDataSource, storage);
					} else {
						if ((elevations > 0) && (series > 0))
							nameEvent.writeOrdinates(elevation, storage);
					}
					controlledOutflowCard.setElevationStorageTable(s);

					// The stage-flow table reuses the name s that the storage table ended up with.
					DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					if (nameEvent2 == null) {
						s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");

						nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent2.setUnits("M", "M3/S", false);
					else
						nameEvent2.setUnits("FT", "CFS", false);
					nameEvent2.setEnabled(false);

					if (elevationSource[0].compareTo("SQ") == 0) { /* Stage/Flow pairs	*/
						if ((elevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevation, outflow);
					} else if (elevationSource[1].compareTo("SQ") == 0) {
						if ((secondElevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevationDataSource, outflow);
					} else {
						if ((elevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevation, outflow);
					}
					// Under modified Puls the stage-flow table is attached directly. Under
					// controlled outflow it becomes a rating-curve spillway.
					if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
						controlledOutflowCard.setStageFlowTable(s);
					else if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW)) {
						((SpillwayRatingCurve) (((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setSpillway(
								StructureType.RATING_CURVE_SPILLWAY,
								-1))).setRatingCurveName(s);
					}
					// The primary table follows the longer elevation column, and a tie favors the
					// first.
					if (elevations >= secondElevations) { /* use first elev col	*/
						if (elevationSource[0].compareTo("SV") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
						else if (elevationSource[0].compareTo("SQ") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
						else
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
					} else /* use 2nd elev col */ {
						if (elevationSource[1].compareTo("SV") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
						else if (elevationSource[1].compareTo("SQ") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
						else
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
					}
				} else {
					// A single SE column pairs with both storage and outflow, and the storage
					// table is primary.
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.ELEVATION_STORAGE_TABLE, "");

						nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent.setUnits("M", "THOU M3", false);
					else
						nameEvent.setUnits("FT", "ACRE-FT", false);
					nameEvent.setEnabled(false);

					if ((elevations > 0) && (series > 0))
						nameEvent.writeOrdinates(elevation, storage);
					controlledOutflowCard.setElevationStorageTable(s);

					DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					if (nameEvent2 == null) {
						s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
						nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent2.setUnits("M", "M3/S", false);
					else
						nameEvent2.setUnits("FT", "CFS", false);
					nameEvent2.setEnabled(false);

					if ((elevations > 0) && (flows > 0))
						nameEvent2.writeOrdinates(elevation, outflow);
					if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
						controlledOutflowCard.setStageFlowTable(s);
					else if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW)) {
						((SpillwayRatingCurve) (((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setSpillway(
								StructureType.RATING_CURVE_SPILLWAY,
								-1))).setRatingCurveName(s);
					}
					controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
				}
				if (controlledOutflowCard
						.getRouteMode().equals(
								hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
					controlledOutflowCard.setTableType(TableType.ELEVATION_STORAGE_OUTFLOW);
				else
					controlledOutflowCard.setTableType(TableType.ELEVATION_STORAGE);
			} else if ((flows > 0) && (series == 0) && (elevations > 0) && (areas > 0)) { /*elev/area/flow*/
				// The same layout as above, with area in place of storage.
				if (controlledOutflowCard
						.getRouteMode().equals(
								hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
					controlledOutflowCard.setTableType(TableType.ELEVATION_AREA_OUTFLOW);
				else
					controlledOutflowCard.setTableType(TableType.ELEVATION_AREA);
				String s = elementName + "(" + basin.name() + ")";
				if ((elevations > 0) && (secondElevations > 0)) {
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.ELEVATION_AREA_TABLE, "");
						nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
					}
					// In unit system 2, each area value is divided by 10 before it is written. For
					// example, 250 becomes 25.
					if (basin.getUnitSystem() == 2) {
						nameEvent.setUnits("M", "THOU M2", false);

						for (int i = 0; i < area.numberElements(); i++) {
							area.element(i).divide(10.0);
						}
					} else
						nameEvent.setUnits("FT", "ACRE", false);
					nameEvent.setEnabled(false);

					if (elevationSource[0].compareTo("SA") == 0) { /* Elev/Area pairs	*/
						if ((elevations > 0) && (areas > 0))
							nameEvent.writeOrdinates(elevation, area);
					} else if (elevationSource[1].compareTo("SA") == 0) {
						if ((secondElevations > 0) && (areas > 0))
							nameEvent.writeOrdinates(elevationDataSource, area);
					} else {
						if ((elevations > 0) && (areas > 0))
							nameEvent.writeOrdinates(elevation, area);
					}
					controlledOutflowCard.setElevationAreaTable(s);

					DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					if (nameEvent2 == null) {
						s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
						nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent2.setUnits("M", "M3/S", false);
					else
						nameEvent2.setUnits("FT", "CFS", false);
					nameEvent2.setEnabled(false);

					if (elevationSource[0].compareTo("SQ") == 0) { /* Stage/Flow pairs	*/
						if ((elevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevation, outflow);
					} else if (elevationSource[1].compareTo("SQ") == 0) {
						if ((secondElevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevationDataSource, outflow);
					} else {
						if ((elevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevation, outflow);
					}
					if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
						controlledOutflowCard.setStageFlowTable(s);
					else if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW)) {
						((SpillwayRatingCurve) (((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setSpillway(
								StructureType.RATING_CURVE_SPILLWAY,
								-1))).setRatingCurveName(s);
					}
					if (elevations >= secondElevations) { /* use first elev col	*/
						if (elevationSource[0].compareTo("SA") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
						else if (elevationSource[0].compareTo("SQ") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
						else
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
					} else /* use 2nd elev col */ {
						if (elevationSource[1].compareTo("SA") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
						else if (elevationSource[1].compareTo("SQ") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
						else
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
					}
				} else {
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.ELEVATION_AREA_TABLE, "");

						nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
					}
					if (basin.getUnitSystem() == 2) {
						nameEvent.setUnits("M", "THOU M2", false);

						for (int i = 0; i < area.numberElements(); i++) {
							area.element(i).divide(10.0);
						}
					} else
						nameEvent.setUnits("FT", "ACRE", false);
					nameEvent.setEnabled(false);

					if ((elevations > 0) && (areas > 0))
						nameEvent.writeOrdinates(elevation, area);
					controlledOutflowCard.setElevationAreaTable(s);

					DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					if (nameEvent2 == null) {
						s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
						nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent2.setUnits("M", "M3/S", false);
					else
						nameEvent2.setUnits("FT", "CFS", false);
					nameEvent2.setEnabled(false);

					if ((elevations > 0) && (flows > 0))
						nameEvent2.writeOrdinates(elevation, outflow);
					if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
						controlledOutflowCard.setStageFlowTable(s);
					else if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW)) {
						((SpillwayRatingCurve) (((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).setSpillway(
								StructureType.RATING_CURVE_SPILLWAY,
								-1))).setRatingCurveName(s);
					}
					controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
				}
				if (controlledOutflowCard
						.getRouteMode().equals(
								hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
					controlledOutflowCard.setTableType(TableType.ELEVATION_AREA_OUTFLOW);
				else
					controlledOutflowCard.setTableType(TableType.ELEVATION_AREA);
			} else if ((flows == 0) && (series > 0) && (elevations > 0) && (areas == 0)) { /*elev/stor*/
				// Elevation and storage without outflow give an elevation-storage table as
				// primary.
				controlledOutflowCard.setTableType(TableType.ELEVATION_STORAGE);
				String s = elementName + "(" + basin.name() + ")";
				DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
				if (nameEvent == null) {
					s = c.uniqueName(PairedDataType.ELEVATION_STORAGE_TABLE, "");
					nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
				}
				if (basin.getUnitSystem() == 2)
					nameEvent.setUnits("M", "THOU M3", false);
				else
					nameEvent.setUnits("FT", "ACRE-FT", false);
				nameEvent.setEnabled(false);

				if ((elevations > 0) && (series > 0))
					nameEvent.writeOrdinates(elevation, storage);
				controlledOutflowCard.setElevationStorageTable(s);

				controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
				controlledOutflowCard.setTableType(TableType.ELEVATION_STORAGE);
			} else if ((flows == 0) && (series == 0) && (elevations > 0) && (areas > 0)) { /*elev/area*/
				// Elevation and area without outflow give an elevation-area table as primary, with
				// the same metric division of areas by 10.
				controlledOutflowCard.setTableType(TableType.ELEVATION_AREA);
				String s = elementName + "(" + basin.name() + ")";
				DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
				if (nameEvent == null) {
					s = c.uniqueName(PairedDataType.ELEVATION_AREA_TABLE, "");
					nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
				}
				if (basin.getUnitSystem() == 2) {
					nameEvent.setUnits("M", "THOU M2", false);

					for (int i = 0; i < area.numberElements(); i++) {
						area.element(i).divide(10.0);
					}
				} else
					nameEvent.setUnits("FT", "ACRE", false);
				nameEvent.setEnabled(false);

				if ((elevations > 0) && (areas > 0))
					nameEvent.writeOrdinates(elevation, area);
				controlledOutflowCard.setElevationAreaTable(s);

				controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
				controlledOutflowCard.setTableType(TableType.ELEVATION_AREA);
			}

			// An unspecified initial state, which includes the case of no RS record, also gives
			// outflow equal to inflow.
			if ((reservoirVariable.equals(ReservoirVariable.OUTFLOW_EQUALS_INFLOW))
					|| (reservoirVariable.equals(ReservoirVariable.UNSPECIFIED_VARIABLE)))
				controlledOutflowCard.setOutflowEqualsInflow(true); /* outflow=inflow */
			else if (reservoirVariable.equals(ReservoirVariable.OUTFLOW)) /* initial flow */
				controlledOutflowCard.setInitialValueFromString(
						ReservoirVariable.OUTFLOW,
						outflowName);
			else if (reservoirVariable.equals(ReservoirVariable.ELEVATION)) /* initial elevation */
				controlledOutflowCard.setInitialValueFromString(
						ReservoirVariable.ELEVATION,
						outflowName);
			else if (reservoirVariable.equals(ReservoirVariable.STORAGE)) /* initial storage */
				controlledOutflowCard.setInitialValueFromString(
						ReservoirVariable.STORAGE,
						outflowName);
			// A dam top profile from SW and SE records is attached only when spillway 1 of the
			// controlled-outflow route has a dam top.
			if (spillwayElevations == 1) {
				Reservoir common_element = ((Reservoir) element);
				hms.model.basin.reservoir.RouteMethod mode = hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
				ReservoirEvent e = common_element.setRouteMethod(mode);
				DamTopOutletBase d = ((hms.model.basin.reservoir.ControlledOutflowRoute) e).getDamTop(1);
				if (d != null) {
					String tempName = elementName + "(" + basin.name() + ")";
					DataObserver nameEvent = c.addPairedData(tempName, PairedDataType.DISTANCE_ELEVATION_TABLE);
					if (nameEvent == null) {
						tempName = c.uniqueName(PairedDataType.DISTANCE_ELEVATION_TABLE, "");
						nameEvent = c.addPairedData(tempName, PairedDataType.DISTANCE_ELEVATION_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent.setUnits("M", "M", false);
					else
						nameEvent.setUnits("FT", "FT", false);
					nameEvent.setEnabled(false);

					// Stations and elevations are paired by index.
					nameEvent.writeOrdinates(stationDataSource, spillwayElevation);
					((NonLevelDamTop) d).setTopCrossSection(tempName);
				}
			}
			// SQ and SE values gathered after an SG record with field 1 of 0 form the tailwater
			// rating. It is stored under 'element-tailwater(basin)', and the tailwater condition
			// is set from it.
			if (tailwaterSet) {
				String s = elementName + "-tailwater" + "(" + basin.name() + ")";
				DataObserver nameEvent = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
				if (nameEvent == null) {
					s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
					nameEvent = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
				}
				if (basin.getUnitSystem() == 2)
					nameEvent.setUnits("M", "M3/S", false);
				else
					nameEvent.setUnits("FT", "CFS", false);
				nameEvent.setEnabled(false);

				nameEvent.writeOrdinates(stageDataSource, outflowDestination);
				hms.model.basin.reservoir.Tailwater tailwater =
						((hms.model.basin.reservoir.ControlledOutflowRoute) controlledOutflowCard).getTailwater();
				tailwater.setCondition(hms.model.basin.reservoir.OutflowControlType.OUTFLOW);
				tailwater.setTableName(s);
			}
		}
	}

	/**
	 * Copies the entry's DSS pathname, applies setPathnameParts with the given record text, and
	 * returns the result. Callers pass the ZR record label with an E= part appended when it had
	 * none.
	 */
	private static String pathnameFor(DataEntry dataEntry, String fPart)
	{
		DSSPathname dssPathName = new DSSPathname(dataEntry.getPathname().getDssPathname());
		dssPathName.setPathnameParts(fPart);
		return dssPathName.pathname();
	}

	/**
	 * Sets up a source element's inflow. QI ordinates become a manually entered flow gage series,
	 * a ZR =QI or =QO record links the gage to an outside DSS record instead, and a BI record
	 * connects the source from a recorded diversion.
	 */
	private void applyFlowRecords()
	{
		int idx = 0;
		HecDoubleArray xVals = new HecDoubleArray();
		DataEntry srcEntry;
		DataEntryCopier copier;
		// The element was created as a source, since this handler is called only for
		// ElementType.SOURCE.
		SourceBasin source = (SourceBasin) element;
		String lbl, typeStr;

		int count = records.size();
		for (int i = 0; i < count; i++)
		{
			// load ordinates
			currentRecord = records.get(i);
			lbl = currentRecord.label;
			typeStr = lbl.substring(7, 9);

			if (typeStr.compareTo("QI") == 0)
			{
				currentRecord.visible = true;

				// QI values append across records in block order.
				parseFields(lbl);
				xVals.resize(idx + fieldCount);
				for (int y = 0; y < fieldCount; y++)
				{
					xVals.element(idx++).set(fields[y]);

				}
			}
			else if (typeStr.compareTo("ZR") == 0)
			{
				currentRecord.visible = true;

				String tmpStr = new String(lbl.substring(9, 15)).trim();
				// The flow series is named after the source, and a missing entry only warns.
				if (tmpStr.compareTo("=QI") == 0 || tmpStr.compareTo("=QO") == 0)
				{
					// create DSS entry
					if (dataSource != null)
					{
						srcEntry = dataSource.addSeries(source.getName(), "",
								GageType.FLOW_GAGE);
						if (srcEntry == null)
						{
							ErrorProcessor.notifyError(
									13214,
									new Object[] { source.getName() },
									ErrorLevel.WARNING,
									ErrorDestination.DISPLAYLIST);
						}
						else
						{
							srcEntry.setPathPart(EntryType.EXTERNAL_DSS);
							// set DSS file and path
							if (lbl.indexOf("E=") < 0)
							{ // append the E part for the time interval
								int[] status = new int[1];
								// Without an E= part in the label, one is built from the current
								// interval through Heclib.
								lbl = lbl.concat(" E=" + Heclib.getEPartFromInterval(interval, status));
							}
							srcEntry.setDirectoryPath(dssPath);
							srcEntry.setRelativePath(
									pathnameFor(srcEntry, lbl));

							// Set time window of interest
							ProjectDataRegistry.getGageData().updateWindow(
									srcEntry,
									TimeWindow.of(projectSettings.getStartTime(),
											projectSettings.getEndTime()));
							// The source then takes its flow from that gage.
							source.selectFlowMethod(FlowMethod.GAGE_FLOW);
							((FlowGageMethod) source.getFlowMethod())
									.setGageName(srcEntry.getName());
						}
					} // DSS data source exists
				} // copy gage flows to flow gage
			}
			else if (typeStr.compareTo("BI") == 0)
			{
				currentRecord.visible = true;

				// BI matches diversionLinks keys by exact case, unlike DR, and pushes a normal
				// link rather than a diversion link.
				boolean kcp = false;
				int size = diversionLinks.size();
				for (int j = 0; j < size; j++)
				{
					String key = diversionLinks.get(j).key;

					if (key.compareTo(elementName) == 0)
					{
						ModelLabel obj = diversionLinks.get(j);
						addPendingEntry(obj.value, false);
						kcp = true;
						break;
					}
				}

				// No matching key only warns, and the source stays unconnected.
				if (!kcp)
				{
					ErrorProcessor.notifyError(13213, null,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
			}
		} // foreach record

		// Gathered QI values are written as a manually entered series, after any ZR link of the
		// same block.
		if (idx > 0)
		{ // flow ordinates have been gathered
			if (dataSource != null)
			{
				srcEntry = dataSource.addSeries(source.getName(), "",
						GageType.FLOW_GAGE);
				copier = DataEntryCopier.create(srcEntry);

				if (srcEntry == null)
				{
					ErrorProcessor.notifyError(13214,
							new Object[] { source.getName() },
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				else
				{
					srcEntry.setPathPart(EntryType.MANUAL_ENTRY);

					// After an IN record changed the window, its start and interval are used;
					// otherwise the project's. The end is start + (count - 1) * interval, so 25
					// hourly values from 00:00 end 24 hours later.
					if (headerSeen)
					{
						HecTime eTime = new HecTime(startTime);
						eTime.addMinutes((xVals.numberElements() - 1) * interval);
						copier.writeArray(startTime, eTime, interval, xVals);
					}
					else
					{
						HecTime eTime = new HecTime(projectSettings.getStartTime());
						eTime.addMinutes((xVals.numberElements() - 1) * projectSettings.getInterval());
						copier.writeArray(projectSettings.getStartTime(), eTime,
								projectSettings.getInterval(), xVals);
					}
					// Unit system 1 is written as CFS and any other value as M3/S, onto the records just written.
					if (basin.getUnitSystem() == 1)
					{
						copier.setUnits("CFS");
					}
					else
					{
						copier.setUnits("M3/S");
					}
					// The source then takes its flow from the gage named after it.
					source.selectFlowMethod(FlowMethod.GAGE_FLOW);
					((FlowGageMethod) source.getFlowMethod()).setGageName(srcEntry.getName());
				}
			} // DSS data source exists
		} // copy gage flows to flow gage
	}

	/**
	 * Builds an inflow-diversion table from DI inflow and DQ diverted-flow ordinates. DT records
	 * register the diversion in diversionLinks and set the two label texts from fields 1 and 2.
	 * Unequal counts warn, but the table is still written.
	 */
	private void applyDiversionRecords()
	{
		int i, idxOne = 0, idxTwo = 0, size;
		HecDoubleArray xIn = new HecDoubleArray();
		HecDoubleArray xOut = new HecDoubleArray();
		PairedDataContainer2 container;
		String typeStr;

		Diversion div = (Diversion) element;
		// The diverter is set to the inflow-diversion type before any record is read.
		div.setDiverterType(DiversionCapEvent.INFLOW_DIVERSION);

		size = records.size();
		for (i = 0; i < size; i++)
		{
			currentRecord = records.get(i);
			typeStr = currentRecord.label.substring(7, 9);
			if (typeStr.compareTo("DT") == 0)
			{ // diversion table text
				currentRecord.visible = true;
				parseFields(currentRecord.label);
				// put diver name / label pair in cache
				ModelLabel ml = new ModelLabel(this);
				// Key and value are the diversion name, so a later DR naming it connects from this
				// diversion.
				ml.key = elementName;
				ml.value = ml.key;
				diversionLinks.add(ml);
				hasDiversionLinks = true;
				// Store diversion labels
				if (fields[1].length() > 0)
					div.getDiverter().setFirstText(fields[1]);
				if (fields[2].length() > 0)
					div.getDiverter().setSecondText(fields[2]);
			}
			else if (typeStr.compareTo("DI") == 0)
			{
				currentRecord.visible = true;
				parseFields(currentRecord.label);
				// copy ordinates
				xIn.resize(idxOne + fieldCount);
				// DI and DQ values each append across records. The two arrays are paired by index
				// when written.
				for (int x = 0; x < fieldCount; x++)
					xIn.element(idxOne++).set(fields[x]);
			}
			else if (typeStr.compareTo("DQ") == 0)
			{
				currentRecord.visible = true;
				parseFields(currentRecord.label);
				// copy ordinates
				xOut.resize(idxTwo + fieldCount);
				for (int x = 0; x < fieldCount; x++)
					xOut.element(idxTwo++).set(fields[x]);
			}
		} // foreach record

		if (idxOne > 0 || idxTwo > 0)
		{
			if (idxOne != idxTwo)
			{
				ErrorProcessor.notifyError(13215, 
						new Object[] {element.getName()}, ErrorLevel.WARNING, 
						ErrorDestination.DISPLAYLIST);
			}

			container = ProjectDataRegistry.getPairedDataContainer();
			// The table name is 'element(basin)', or a generated unique name when that one cannot
			// be added.
			String baseName = elementName + "(" + basin.name()
					+ ")";
			DataObserver observer = 
					container.addPairedData(baseName, PairedDataType.INFLOW_DIVERSION_TABLE);
			if (observer == null)
			{
				baseName = container.uniqueName(PairedDataType.INFLOW_DIVERSION_TABLE, "");
				observer = container.addPairedData(baseName, PairedDataType.INFLOW_DIVERSION_TABLE);
			}
			if (basin.getUnitSystem() == 2)
			{
				observer.setUnits("M3/S", "M3/S", false);
			}
			else
			{
				observer.setUnits("CFS", "CFS", false);
			}
			observer.setEnabled(false);

			observer.writeOrdinates(xIn, xOut);

			InflowDiversionDiverter casted = 
				(InflowDiversionDiverter) ((Diversion) element).getDiverter();
			casted.setTableName(baseName);
		} // valid diversion table
	}

	// Parses the interval and start date/time fields of a record and
	// compares them with the project settings
	private void parseTimeWindow(String line)
	{
		int i;

		// Field 0 is the interval, and fields 1 and 2 are the start date and time.
		parseFields(line);

		// The interval must be a positive integer. Otherwise it is left at 0, and the project's
		// interval is taken below.
		if (fieldCount >= 1)
		{ // set time interval
			interval = 0;
			try
			{
				i = 0;
				i = Integer.parseInt(fields[i]);
				if (i > 0)
				{
					interval = i;
				}
			}
			catch (NumberFormatException ex)
			{
				logger.log(Level.WARNING, ex, ex::getMessage);
				ErrorProcessor.notifyError(13233, new Object[] { "IN" }, 
						ErrorLevel.WARNING, 
						ErrorDestination.DISPLAYLIST);
			}
		}

		// An undefined date and time leave startTime as it was.
		if (fieldCount >= 3)
		{ // set start date and time
			HecTime tcp = new HecTime(1);
			tcp.setDate(fields[1]);
			tcp.setTime(fields[2]);
			if (tcp.isDefined())
				startTime.set(tcp);
		}

		// headerSeen is recomputed for each IN record.
		headerSeen = false;
		// An unusable interval or start falls back to the project's, with a warning that gives
		// both values.
		if ((interval <= 0) || !startTime.isDefined())
		{
			interval = projectSettings.getInterval();
			startTime = new HecTime(projectSettings.getStartTime());
			ErrorProcessor.notifyError(13218,
					new Object[] { 
						DataUtil.formatDateTime(startTime, false),
						Integer.toString(interval) },
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		else
		{
			boolean kcp = false;
			// Only the listed step lengths are allowed. Any other value, such as 45, warns and
			// takes the project interval while keeping the record's start.
			switch (interval)
			{ // test allowable time intervals
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 10:
			case 15:
			case 20:
			case 30:
			case 60:
			case 120:
			case 180:
			case 240:
			case 360:
			case 480:
			case 720:
			case 1440:
				kcp = true;
				break;
			}
			if (!kcp)
			{ // report invalid interval
				interval = projectSettings.getInterval();
				ErrorProcessor.notifyError(13219,
						new Object[] { Integer.toString(projectSettings.getInterval()) },
						ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}

			// are project start/time settings the same?
			if (interval != projectSettings.getInterval()
					|| startTime.notEqualTo(projectSettings.getStartTime()))
			{
				// The window counts as changed when the interval or start differs from the project
				// settings.
				headerSeen = true;
			}
		}
	}

	/**
	 * Places the current element on the canvas and connects it to the upstream names waiting on
	 * junctionStack. Subbasins, sources and kinematic-wave subbasins without upstream routing step
	 * right and up. Junctions step back left and go below the lowest element, and other elements
	 * step down. Each element then connects from the stack and pushes or replaces an entry for
	 * itself.
	 */
	private void layoutElement()
	{
		int i;
		boolean kcp = false;
		// A local copy, so that the layout type can differ from the element's type.
		ElementType eType = elementType;

		// A kinematic-wave subbasin that routes upstream flow is laid out and connected like a
		// reach.
		if (eType.equals(ElementType.SUBBASIN))
		{ // check if this subbasin is a kinematic wave reach
			Subbasin basin2D = (Subbasin) element;
			if (basin2D.getTransformMethod()
					.equals(TransformMethod.KINEMATIC_WAVE))
			{
				KinematicWave kWave = (KinematicWave) basin2D.getTransform();
				if (kWave.isRouteUpstream())
				{
					eType = ElementType.REACH;
				}
			}
		}
		else if (eType.equals(ElementType.SOURCE))
		{ // sources are laid out like subbasins
			eType = ElementType.SUBBASIN;
		}
		if (eType.equals(ElementType.SUBBASIN))
		{
			areaSum += NODE_X_STEP;
			posY -= NODE_Y_STEP;
			if (posY < MIN_POS)
				posY = MIN_POS;
		}
		else if (eType.equals(ElementType.JUNCTION))
		{
			// A junction moves left by half of 50 per extra hydrograph. For example, with three
			// hydrographs it moves 50.
			areaSum -= (DIVERGENT_X_STEP * (hydrographCount - 1) / 2);
			if (areaSum < MIN_POS)
				areaSum = MIN_POS;
			// The junction sits DIVERGENT_Y_STEP below the deepest element so far.
			posY = depthSum + DIVERGENT_Y_STEP;
		}
		else
		{
			posY += NODE_Y_STEP;
		}
		// depthSum keeps the largest y placed so far.
		element.getLocation().setCanvasPosition(areaSum, posY);
		if (posY > depthSum)
			depthSum = posY;
		// connect the element to the elements upstream of it

		kcp = false;
		// A subbasin pushes itself as a normal link for the element below it.
		if (eType.equals(ElementType.SUBBASIN))
		{
			addPendingEntry(elementName, false);
		}
		else if (eType.equals(ElementType.REACH)
				|| eType.equals(ElementType.RESERVOIR)
				|| eType.equals(ElementType.SINK)
				|| eType.equals(ElementType.DIVERSION))
		{

			// take last stacked record
			if (!junctionStack.isEmpty())
			{
				// A reach, reservoir, sink or diversion connects from the top entry, using a
				// diversion link if that entry's flag is set. The entry then becomes this element
				// as a normal link, so the next element connects from here.
				ModelOption obj = junctionStack.lastElement();
				if (obj.enabled)
				{ // Diversion
					basin.connectDiversion(obj.name,
							elementName, true);
					kcp = true;
				}
				else
				{ // Not diverted
					basin.connectDownstream(obj.name,
							elementName, true);
				}
				obj.name = elementName;
				obj.enabled = false;
			}
		}
		else if (eType.equals(ElementType.JUNCTION))
		{ // connect the stacked upstream elements
			// A junction pops hydrographCount entries, connecting each one. An empty stack warns
			// and stops early, and the junction then pushes itself.
			for (i = 0; i < hydrographCount; i++)
			{
				ModelOption btp;
				if (junctionStack.isEmpty())
				{ // report missing upstream element
					ErrorProcessor.notifyError(13220,
							new Object[] { elementName },
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					break;
				}
				btp = junctionStack.remove(junctionStack.size() - 1);
				if (btp.enabled)
				{ // Diverted
					basin.connectDiversion(btp.name, elementName,
							true);
					kcp = true;
				}
				else
				{ // Not diverted
					basin.connectDownstream(btp.name, elementName,
							true);
				}
				btp = null;
			}
			addPendingEntry(elementName, false);
		}
		// A diversion link was made and the element sits within 10 of areaSum horizontally, so it
		// is shifted 15 to the right.
		if (kcp && (Math.abs(element.getLocation().getX() - areaSum) < 10.))
		{ // set downstream position for display
			areaSum += 15.;
			element.getLocation().setCanvasPosition(areaSum, posY);
		}
		// The diversionLinks entry added in this block takes this element's name as the source to
		// connect from.
		if (hasDiversionLinks)
		{
			diversionLinks.lastElement().value = elementName;
			hasDiversionLinks = false;
		}
	}

	/**
	 * Reads a block's precipitation gage records into met-model gages and the data source. PG
	 * creates or fetches a gage, as RECORDING when data follows or no total depth is given and as
	 * TOTAL_STORM otherwise. PI and PC ordinates become a manual series for the last PG gage, a ZR
	 * =PI or =PC record links that gage to an outside DSS record, and IN records set the time
	 * window.
	 */
	private void loadGageRecords()
	{
		// The gage from the last PG record. PI, PC and ZR records that follow act on it.
		hms.model.data.DataSeriesModel pairedData = null;
		for (int i = 0, ii = records.size(); i < ii; i++)
		{
			currentRecord = records.get(i);
			String row = currentRecord.label;
			// A record whose columns 5-7 hold PI while its own type differs clears precipType and
			// precipValues, so older values do not join the series that follows. PC is handled the
			// same way below.
			if (row.substring(5, 7).compareTo("PI") == 0)
			{
				if (row.substring(7, 9).compareTo("PI") != 0)
				{
					this.precipType = PrecipType.UNSPECIFIED_PRECIP;
					this.precipValues.setSize(0);
				}
			}
			if (row.substring(5, 7).compareTo("PC") == 0)
			{
				if (row.substring(7, 9).compareTo("PC") != 0)
				{
					this.precipType = PrecipType.UNSPECIFIED_PRECIP;
					this.precipValues.setSize(0);
				}
			}
			if (row.substring(7, 9).compareTo("PG") == 0)
			{
				this.currentRecord.visible = true;
				parseFields(row);
				// A PG record whose columns 5-7 hold PI, PC or ZR is a recording gage.
				ComputationCategory gageCategory = ComputationCategory.TOTAL_STORM;
				if ((row.substring(5, 7).compareTo("PI") == 0) || (row.substring(5, 7).compareTo("PC") == 0) || (row.substring(5, 7).compareTo("ZR") == 0)) {
					gageCategory = ComputationCategory.RECORDING;
				}
				// A PG record whose columns 5-7 hold IN looks one record further. If that record's
				// columns 5-7 hold PI or PC, the gage is recording.
				if (row.substring(5, 7).compareTo("IN") == 0)
				{
					ModelSetting baseGageLine = records.get(i + 1);
					String nextRow = baseGageLine.label;
					if ((nextRow.substring(5, 7).compareTo("PI") == 0) || (nextRow.substring(5, 7).compareTo("PC") == 0)) {
						gageCategory = ComputationCategory.RECORDING;
					}
				}
				HecDouble depth;
				// Field 1 is the total depth, and a zero depth also makes the gage recording.
				if (this.fieldCount < 2) {
					depth = new HecDouble("0.0");
				} else {
					depth = new HecDouble(this.fields[1]);
				}
				if (depth.equals(new HecDouble(0.0))) {
					gageCategory = ComputationCategory.RECORDING;
				}
				// Recording gages also get a precipitation series in the data source.
				if (gageCategory.equals(ComputationCategory.RECORDING) && (this.dataSource != null)) {
					this.dataSource.addSeries(this.fields[0], "", GageType.PRECIP_GAGE);
				}
				// The gage is looked up or created by name from field 0, with the category chosen
				// above.
				pairedData = this.metModel.getGageData().getOrCreateGage(this.fields[0], gageCategory);
				// A positive total depth is stored on the gage. It also makes the weighted or
				// specified-average method use total depths.
				if ((depth.greaterThan(new HecDouble(0.0))) && (pairedData != null))
				{
					pairedData.setTotal(depth);
					if (this.metModel.getPrecipMethodType().equals(PrecipMethodType.WEIGHTED_GAGES))
					{
						WeightedGagesMethod weightedMethod = (WeightedGagesMethod)this.metModel.getPrecipMethod();
						weightedMethod.setUseTotalDepth(true);
					}
					else if (this.metModel.getPrecipMethodType().equals(PrecipMethodType.SPECIFIED_AVERAGE))
					{
						SpecifiedAverageMethod averageMethod = (SpecifiedAverageMethod)this.metModel.getPrecipMethod();
						averageMethod.setUseTotalDepth(true);
					}
				}
				// A positive field 2 is stored as the gage index.
				if (this.fieldCount >= 3)
				{
					HecDouble indexValue = new HecDouble(this.fields[2]);
					if ((indexValue.greaterThan(new HecDouble(0.0))) && (pairedData != null)) {
						pairedData.setIndex(indexValue);
					}
				}
			}
			else if (row.substring(7, 9).compareTo("IN") == 0)
			{
				parseTimeWindow(row);
				this.currentRecord.visible = true;
			}
			else if ((row.substring(7, 9).compareTo("PI") == 0) || (row.substring(7, 9).compareTo("PC") == 0))
			{
				this.currentRecord.visible = true;
				if (row.substring(7, 9).compareTo("PI") == 0) {
					this.precipType = PrecipType.INCREMENTAL_PRECIP;
				} else {
					this.precipType = PrecipType.CUMULATIVE_PRECIP;
				}
				parseFields(row);
				
				// PI and PC values append across records, and the last record's type decides
				// incremental or cumulative.
				int offset = this.precipValues.numberElements();
				this.precipValues.resize(offset + this.fieldCount);
				for (int k = 0; k < this.fieldCount; k++) {
					this.precipValues.element(offset++).set(this.fields[k]);
				}
				// Only a PI or PC record whose columns 5-7 hold something other than PI or PC
				// writes the series, after all its values are gathered. A non-recording gage is
				// first replaced by a recording one of the same name.
				if ((row.substring(5, 7).compareTo("PI") != 0) && (row.substring(5, 7).compareTo("PC") != 0) && (pairedData != null))
				{
					if (!pairedData.getKind().equals(ComputationCategory.RECORDING))
					{
						String seriesName = pairedData.getName();
						this.metModel.getGageData().removeGage(seriesName);
						if (this.dataSource != null) {
							this.dataSource.addSeries(seriesName, "", GageType.PRECIP_GAGE);
						}
						pairedData = this.metModel.getGageData().getOrCreateGage(seriesName, ComputationCategory.RECORDING);
					}
					// Incremental values start one interval after startTime. For example, with a
					// start of 00:00, an interval of 60 and 24 values, the series spans 01:00 to
					// 24:00.
					HecTime recordStart = new HecTime(this.startTime);
					recordStart.addMinutes(this.interval);
					if (this.dataSource != null)
					{
						DataEntry gageData = this.dataSource.getSeries(pairedData.getName(), GageType.PRECIP_GAGE);
						if (gageData == null)
						{
							Object[] messages = { pairedData.getName() };
							ErrorProcessor.notifyError(13221, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						else
						{
							DataEntryCopier precipCopier = DataEntryCopier.create(gageData);
							// The entry is marked as manual entry before the values are written.
							gageData.setEntryType(EntryType.MANUAL_ENTRY);
							precipCopier.setType(this.precipType);
							HecTime localEndTime = new HecTime(recordStart);
							localEndTime.addMinutes((this.precipValues.numberElements() - 1) * this.interval);
							HecDoubleArray values = this.precipValues;
							if (this.precipType.equals(PrecipType.CUMULATIVE_PRECIP)) {
								// The mass curve rises from none at the start time, one interval before its first value.
								values = new HecDoubleArray(values);
								values.resize(values.numberElements() + 1, 0, 1);
								values.set(0, 0.0);
								// The start moves back one interval, for example from 01:00 to
								// 00:00, while the end stays put. The series thus gains the
								// leading zero.
								recordStart.subtractMinutes(this.interval);
							}
							precipCopier.writeArray(recordStart, localEndTime, this.interval, values);
							// Unit system 1 writes inches, any other value millimetres, onto the records just written.
							if (this.metModel.getUnitSystem() == 1) {
								precipCopier.setUnits("IN");
							} else {
								precipCopier.setUnits("MM");
							}
							pairedData.setDataSet(gageData);
						}
					}
				}
			}
			else if (row.substring(7, 9).compareTo("ZR") == 0)
			{
				String seriesName = new String(row.substring(9, 15)).trim();
				if ((seriesName.compareTo("=PI") == 0) || (seriesName.compareTo("=PC") == 0))
				{
					// A ZR link needs a gage from an earlier PG record in the block. Without one,
					// the record stays unused and is reported.
					if (pairedData != null)
					{
						if (!pairedData.getKind().equals(ComputationCategory.RECORDING))
						{
							String gageName = pairedData.getName();
							this.metModel.getGageData().removeGage(gageName);
							pairedData = this.metModel.getGageData().getOrCreateGage(gageName, ComputationCategory.RECORDING);
						}
						if (this.dataSource != null)
						{
							// The gage's series points to the outside DSS record instead of manual
							// values.
							DataEntry gageData = this.dataSource.addSeries(pairedData.getName(), "", GageType.PRECIP_GAGE);
							if (gageData == null)
							{
								Object[] messages = { pairedData.getName() };
								ErrorProcessor.notifyError(13221, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
							}
							else
							{
								gageData.setEntryType(EntryType.EXTERNAL_DSS);
								if (seriesName.compareTo("=PI") == 0) {
									this.precipType = PrecipType.INCREMENTAL_PRECIP;
								} else {
									this.precipType = PrecipType.CUMULATIVE_PRECIP;
								}
								DataEntryCopier precipCopier = DataEntryCopier.create(gageData);
								precipCopier.setType(this.precipType);
								// Without an E= part in the label, one is built from the current
								// interval.
								if (row.indexOf("E=") < 0)
								{
									int[] eparts = new int[1];
									row = row.concat(" E=" + Heclib.getEPartFromInterval(this.interval, eparts));
								}
								gageData.setDssFile(this.dssPath);
								String pathname = pathnameFor(gageData, row);
								gageData.setPathname(gageData.getPathname().withDssPathname(pathname));
								// The outside record is read for the project's start-to-end
								// window, not the IN window.
								ProjectDataRegistry.getGageManager().setTimeWindow(gageData, TimeWindow.create(this.projectSettings.getStartTime(), this.projectSettings.getEndTime()));
								pairedData.setDataSet(gageData);
							}
						}
						this.currentRecord.visible = true;
					}
				}
			}
		}
	}

	/**
	 * Sends the current subbasin's precipitation to the handler for precipMethod, first trying to
	 * determine the method when it is still undefined. Nothing happens when it stays undefined or
	 * is gridded.
	 */
	private void applyPrecipMethod()
	{
		if (this.precipMethod.equals(PrecipMethodType.UNDEFINED_PRECIP))
		{
			determinePrecipMethod();
			if (this.precipMethod.equals(PrecipMethodType.UNDEFINED_PRECIP)) {
				return;
			}
		}
		if (this.precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL)) {
			applyFreqHypothetical();
		} else if (this.precipMethod.equals(PrecipMethodType.STANDARD_PROJECT)) {
			applyStandardProject();
		} else if (this.precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES)) {
			applyWeightedGages();
		} else if (this.precipMethod.equals(PrecipMethodType.SPECIFIED_AVERAGE)) {
			applyPrecipRecords();
		}
	}

	/**
	 * Fills the frequency-hypothetical method from PH records. The first gives field 0 to
	 * setFrequency, field 1 as the storm area and fields 2-9 as depths, and the following PH
	 * records add more depths. Depths pair in order with the durations 5 minutes through 14400
	 * minutes. Each call raises callCount.
	 */
	private void applyFreqHypothetical()
	{
		boolean headerFound = false;
		HecDoubleArray depths = new HecDoubleArray();
		int index = 0;
		// Depth positions count from 1, so the durations index is position - 1. Field i3 of the
		// first PH is position i3 - 1, and field i2 of a later PH is position i2 + 9.
		int lastDepthPos = 0;
		int firstDepthPos = 1;
		this.callCount += 1;
		int[] durations = { 5, 15, 60, 120, 180, 360, 720, 1440, 2880, 5760, 10080, 14400 };
		// Returns without changes when the met model has no method object.
		FrequencyHypotheticalMethod freqHypo = (FrequencyHypotheticalMethod)this.metModel.getPrecipMethod();
		if (freqHypo == null) {
			return;
		}
		for (int i = 0, ii = records.size(); i < ii; i++)
		{
			this.currentRecord = records.get(i);
			String row = this.currentRecord.label;
			if (row.substring(7, 9).compareTo("PH") == 0)
			{
				this.currentRecord.visible = true;
				parseFields(row);
				if (!headerFound)
				{
					double stationArea;
					// A blank field 0 warns and uses 1.0, and so does a non-number.
					if (this.fields[0].length() > 0) {
						try
						{
							String str = this.fields[0];
							// A leading dot gets a 0 in front, so .2 is parsed as 0.2.
							if (str.substring(0, 1).compareTo(".") == 0) {
								str = "0" + str;
							}
							stationArea = Double.parseDouble(str);
						}
						catch (NumberFormatException nfe)
						{
						  logger.log(Level.WARNING, nfe, nfe::getMessage);
						  stationArea = 1.0;
						  Object[] messages = { elementName };
						  ErrorProcessor.notifyError(13230, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					} else {
						stationArea = 1.0;
						Object[] messages = { this.elementName };
						ErrorProcessor.notifyError(13222, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					freqHypo.setFrequency(new HecDouble(stationArea));
					// Only the exact values 10, 20 or 50 mark a standard frequency.
					if ((stationArea == 10.0) || (stationArea == 20.0) || (stationArea == 50.0)) {
						freqHypo.setStandardFrequency(true);
					} else {
						freqHypo.setStandardFrequency(false);
					}
					// A zero storm area is replaced by the area of basinModel when that is set.
					HecDouble selectedStorm = new HecDouble(this.fields[1]);
					if ((selectedStorm.equals(new HecDouble(0.0))) && (this.basinModel != null)) {
						selectedStorm = basinModel.getArea().getValue();
					}
					freqHypo.setStormArea(selectedStorm);
					// The intensity position is fixed at 50.
					freqHypo.setIntensityPosition("50");
					for (int i3 = 2; i3 < this.fieldCount; i3++)
					{
						if (this.fields[i3].length() == 0)
						{
							// Blanks before the first given depth store 0.0 and move firstDepthPos
							// onto the first given position. lastDepthPos tracks the last given
							// one. For example, a first PH with depths in fields 4 to 9 gives
							// positions 3 to 8, that is 60 to 1440 minutes.
							if (lastDepthPos == 0) {
								firstDepthPos = i3;
							}
							depths.element(index++).set("0.0");
						}
						else
						{
							lastDepthPos = i3 - 1;
							depths.element(index++).set(this.fields[i3]);
						}
					}
					headerFound = true;
				}
				else
				{
					for (int i2 = 0; i2 < this.fieldCount; i2++) {
						if (this.fields[i2].length() == 0)
						{
							if (lastDepthPos == 0) {
								// The same tracking continues on later PH records. Field 0 there
								// is position 9, 2880 minutes.
								firstDepthPos = i2 + 10;
							}
							depths.element(index++).set("0.0");
						}
						else
						{
							lastDepthPos = i2 + 9;
							depths.element(index++).set(this.fields[i2]);
						}
					}
				}
			}
		}
		// The intensity duration is the duration of the first given depth, and the storm duration
		// that of the last. Positions outside 1 to 12 leave them unset.
		if ((firstDepthPos > 0) && (firstDepthPos < 13)) {
			freqHypo.setIntensityDuration(String.valueOf(durations[(firstDepthPos - 1)]));
		}
		if ((lastDepthPos > 0) && (lastDepthPos < 13)) {
			freqHypo.setStormDuration(String.valueOf(durations[(lastDepthPos - 1)]));
		}
		// Each of the twelve durations is paired by index with the depth gathered at that index.
		if (index > 0) {
			for (int i = 0; i < durations.length; i++)
			{
				HecDouble depth = depths.element(i);
				freqHypo.setDepth(durations[i], depth);
			}
		}
	}

	/**
	 * Fills the standard project storm for the current subbasin from PS records. Field 0 is the
	 * index precipitation and field 1 the transposition. Field 2 is the storm area, where a
	 * missing or non-positive value gives the subbasin's area. Any form of yes in field 3 marks
	 * the storm reduced.
	 */
	private void applyStandardProject()
	{
		boolean stormImagesFound = false;
		TransposedPrecipMethod transposition;
		StandardProjectStorm standardProject;
		try
		{
			// Any other method type is logged and ignored.
			standardProject = (StandardProjectStorm)this.metModel.getPrecipMethod();
			if (standardProject == null) {
				return;
			}
		}
		catch (ClassCastException cce)
		{
		  logger.log(Level.WARNING, cce, cce::getMessage);
			return;
		}
		// The subbasin's station supplies its part of the method, and a missing part warns and
		// stops.
		transposition = (TransposedPrecipMethod)this.metModel.getStation(this.elementName).getMethodInstance(standardProject);
		if (transposition == null)
		{
			Object[] messages = { this.elementName };
			ErrorProcessor.notifyError(13216, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return;
		}
		for (int i = 0, ii = records.size(); i < ii; i++)
		{
			this.currentRecord = records.get(i);
			String row = this.currentRecord.label;
			if (row.substring(7, 9).compareTo("PS") == 0)
			{
				this.currentRecord.visible = true;
				stormImagesFound = true;
				parseFields(row);
				standardProject.setIndexPrecip(this.fields[0]);
				transposition.setTransposition(this.fields[1]);
				if (this.fieldCount >= 3)
				{
					HecDouble stormArea = new HecDouble(this.fields[2]);
					if (stormArea.greaterThan(new HecDouble(0.0))) {
						standardProject.setStormArea(stormArea);
					} else {
						standardProject.setStormArea(((Subbasin) this.element).getArea().getValue());
					}
				}
				else
				{
					standardProject.setStormArea(((Subbasin) this.element).getArea().getValue());
				}
				if ((this.fieldCount >= 4) && 
					(this.fields[3].toLowerCase().indexOf("yes") > -1)) {
					standardProject.setReduced(true);
				}
			}
		}
		// Without PS cards the transposition of the previous element is carried over
		if ((!stormImagesFound) && (this.gridModel != null))
		{
			// The previous transposition is copied through its text form.
			HecDouble trans = new HecDouble();
			trans.set(((TransposedPrecipMethod) this.gridModel).copyTransposition().toString());
			transposition.setTranspositionValue(trans);
		}
		// This component becomes gridModel, for the next subbasin to copy from.
		this.gridModel = transposition;
	}

	/**
	 * Fills the subbasin's weighted-gage component. PR records list time-pattern gages and PT
	 * records total-depth gages, and both give equal weights unless a PW record follows. PW
	 * records give explicit weights by position, and a positive BA field 1 sets the component's
	 * area.
	 */
	private void applyWeightedGages()
	{
		// Mirrors the gages of the last PR or PT record by position, so the fields of a following
		// PW line up with them.
		GageWeight[] gageWeights = new GageWeight[10];
		boolean isMAPTotal = false;
		boolean weightsFound = false;
		for (int i = 0; i < gageWeights.length; i++) {
			gageWeights[i] = null;
		}
		WeightedGagesMethod weightedGages;
		try
		{
			weightedGages = (WeightedGagesMethod)this.metModel.getPrecipMethod();
			if (weightedGages == null) {
				return;
			}
		}
		catch (ClassCastException cce)
		{
		  logger.log(Level.WARNING, cce, cce::getMessage);
			return;
		}
		// A missing station is added under the element name.
		SubbasinMet station = this.metModel.getStation(this.elementName);
		if (station == null)
			station = this.metModel.addStation(this.elementName);
		WeightedGagesMet weightedInstance = (WeightedGagesMet)station.getMethodInstance(weightedGages);
		if (weightedInstance == null)
		{
			Object[] messages = { this.elementName };
			ErrorProcessor.notifyError(13216, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return;
		}
		// A shared value object. It is reset to 1/n for every PR or PT record and passed to each
		// weight.
		HecDouble gageSelected = new HecDouble(1.0);
		for (int i = 0, ii = records.size(); i < ii; i++)
		{
			this.currentRecord = records.get(i);
			String row = this.currentRecord.label;
			// PR weights feed the time pattern.
			if (row.substring(7, 9).compareTo("PR") == 0)
			{
				this.currentRecord.visible = true;
				weightsFound = true;
				isMAPTotal = false;
				parseFields(row);
				for (int k = 0; k < this.fieldCount; k++) {
					gageWeights[k] = weightedInstance.createGageWeight(this.fields[k]);
				}
				// When the record's columns 5-7 do not hold PW, each listed gage gets an equal
				// share. For example, four gages each get 0.25; a name the component cannot find
				// warns.
				if ((row.substring(5, 7).compareTo("PW") != 0) && (this.fieldCount > 0))
				{
					gageSelected.set(1.0 / this.fieldCount);
					for (int k = 0; k < this.fieldCount; k++)
					{
						GageWeight gageWeight = weightedInstance.getGageWeight(fields[k]);
						if (gageWeight != null) {
							gageWeight.setTimeWeight(gageSelected);
						} else {
							Object[] messages = { this.fields[k], weightedInstance.getName() };
							ErrorProcessor.notifyError(13247, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					}
				}
			}
			else if (row.substring(7, 9).compareTo("PT") == 0)
			{
				this.currentRecord.visible = true;
				// PT weights feed the total depth, and a following PW sets total weights.
				isMAPTotal = true;
				parseFields(row);
				for (int k = 0; k < this.fieldCount; k++) {
					gageWeights[k] = weightedInstance.createGageWeight(this.fields[k]);
				}
				if ((row.substring(5, 7).compareTo("PW") != 0) && (this.fieldCount > 0))
				{
					gageSelected.set(1.0 / this.fieldCount);
					for (int k = 0; k < this.fieldCount; k++)
					{
						GageWeight gageWeight = weightedInstance.getGageWeight(fields[k]);
						if (gageWeight != null) {
							gageWeight.setTotalWeight(gageSelected);
						} else {
							Object[] messages = { this.fields[k], weightedInstance.getName() };
							ErrorProcessor.notifyError(13247, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					}
				}
			}
			else if (row.substring(7, 9).compareTo("PW") == 0)
			{
				this.currentRecord.visible = true;
				parseFields(row);
				// PW fields match gageWeights by position. Slots beyond the last PR or PT list are
				// skipped.
				if (isMAPTotal) {
					for (int k = 0; k < this.fieldCount; k++)
					{
						if (gageWeights[k] != null) {
							gageWeights[k].setTotalWeightText(this.fields[k]);
						}
					}
				} else {
					for (int k = 0; k < this.fieldCount; k++)
					{
						if (gageWeights[k] != null) {
							gageWeights[k].setTimeWeightText(this.fields[k]);
						}
					}
				}
			}
			else if (row.substring(7, 9).compareTo("BA") == 0)
			{
				parseFields(row);
				if (this.fieldCount >= 2)
				{
					// A positive BA field 1 becomes the component's area.
					HecDouble stationArea = new HecDouble(this.fields[1]);
					if (stationArea.greaterThan(new HecDouble(0.0))) {
						weightedInstance.setArea(stationArea);
					}
				}
			}
		}
		// Without PR cards the positive weights of the previous element are carried over
		if ((!weightsFound) && (this.gridModel != null) &&
				(this.gridModel.getComponentType().equals(MetComponentType.WEIGHTED_GAGES)))
		{
			// Only gages with a positive time or total weight are copied, and their weights are
			// set again on this component's copies.
			WeightedGagesMet priorModel = (WeightedGagesMet)this.gridModel;
			Enumeration weightedGageEnumeration = priorModel.getGageWeights().elements();
			while (weightedGageEnumeration.hasMoreElements())
			{
				GageWeight subBasinGageWeight = (GageWeight)weightedGageEnumeration.nextElement();
				HecDouble weightedPrecip = subBasinGageWeight.getTimeWeight().getValue();
				HecDouble weightedSnow = subBasinGageWeight.getTotalWeight().getValue();
				if ((weightedPrecip.value() > 0.0) || (weightedSnow.value() > 0.0))
				{
					weightedInstance.addGageWeight(subBasinGageWeight);
					GageWeight thisGageWeight = weightedInstance.getGageWeight(subBasinGageWeight.getGage().getName());
					if (thisGageWeight != null)
					{
						HecDouble thisWeightedPrecip = subBasinGageWeight.getTimeWeight().getValue();
						HecDouble thisWeightedSnow = subBasinGageWeight.getTotalWeight().getValue();
						thisGageWeight.setTimeWeight(thisWeightedPrecip);
						thisGageWeight.setTotalWeight(thisWeightedSnow);
					}
				}
			}
		}
		Vector weightsVector = weightedInstance.getGageWeights();
		Enumeration weightsEnumeration = weightsVector.elements();
		HecDouble defaultValue = new HecDouble(1.0);
		// Two passes are needed because the default depends on every gage. One total weight
		// given (a PT card) makes it 0.0, otherwise it is 1.0. The second pass writes it only
		// over total weights that are missing. So without PT the recording gages weigh equally
		// in the total as well, and with PT a gage it leaves out adds nothing to the total.
		while (weightsEnumeration.hasMoreElements())
		{
			// The first non-missing total weight sets the default to 0.0, which ends the first
			// pass.
			GageWeight gageWeight = (GageWeight)weightsEnumeration.nextElement();
			if (!gageWeight.getTotalWeight().isMissing())
			{
				defaultValue.set(0.0);
				break;
			}
		}
		weightsEnumeration = weightsVector.elements();
		while (weightsEnumeration.hasMoreElements())
		{
			GageWeight gageWeight = (GageWeight)weightsEnumeration.nextElement();
			if (gageWeight.getTotalWeight().isMissing()) {
				gageWeight.setTotalWeight(defaultValue);
			}
		}
		// This component becomes gridModel for the next subbasin.
		this.gridModel = weightedInstance;
	}

	/**
	 * Fills the subbasin's specified-average component. PB adds to the total depth, and PI and PC
	 * ordinates become a manual series, scaled when a total depth applies. A ZR =PI or =PC record
	 * links an outside record instead. When no data is given, the gage and depth of the previous
	 * subbasin's component carry over.
	 */
	private void applyPrecipRecords()
	{
		HecDoubleArray adjustedValues = new HecDoubleArray();
		// Set by a PB record, or by an earlier block's depth used below. The written series is
		// then the scaled copy.
		boolean useAdjusted = false;
		// Stays true while no record in this call had PI or PC in columns 5-7.
		boolean firstTime = true;
		// Set when a ZR record linked the gage to an outside record, so no manual series is
		// written.
		boolean externalPattern = false;
		SpecifiedAveragePrecip subbasinComponent;

		SpecifiedAverageMethod method;
		try
		{
			// Any other method type is logged and ignored.
			method = (SpecifiedAverageMethod) metModel.getPrecipMethod();
			if (method == null) return;
		}
		catch (ClassCastException ex)
		{
			logger.log(Level.WARNING, ex, ex::getMessage);
			return;
		}

		SubbasinMet subbasin = metModel.getStation(elementName);
		if (subbasin == null)
			subbasin = metModel.addStation(elementName);
		// The station's precipitation is attached for this method, and a null warns and stops.
		subbasinComponent = (SpecifiedAveragePrecip) subbasin.attachPrecipitation(method);
		if (subbasinComponent == null)
		{
			Object[] replacements = new Object[1];
			replacements[0] = elementName;
			ErrorProcessor.notifyError(13216, replacements, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return;
		}

		int size = records.size();
		for (int i = 0; i < size; i++)
		{
			currentRecord = records.get(i);

			String label = currentRecord.label;
			// The first record whose columns 5-7 hold PI or PC clears values left from earlier
			// calls, once per call.
			if ((label.substring(5, 7).compareTo("PI") == 0
				|| label.substring(5, 7).compareTo("PC") == 0)
				&& (label.substring(7, 9).compareTo("PI") != 0
				|| label.substring(7, 9).compareTo("PC") != 0)
				&& firstTime)
			{
				firstTime = false;
				precipType = PrecipType.UNSPECIFIED_PRECIP;
				precipValues.setSize(0);
			}

			if (label.substring(7, 9).compareTo("PB") == 0)
			{
				currentRecord.visible = true;
				useAdjusted = true;
				parseFields(label);
				// A positive PB field 0 is added to the component's total depth.
				if (fieldCount > 0)
				{
					HecDouble dtemp = new HecDouble(fields[0]);
					if (dtemp.greaterThan(new HecDouble(0.0)))
					{
						subbasinComponent.accumulateDepths(dtemp);
					}
				}
			}
			else if (label.substring(7, 9).compareTo("IN") == 0)
			{
				parseTimeWindow(label);
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("PI") == 0
				|| label.substring(7, 9).compareTo("PC") == 0)
			{
				currentRecord.visible = true;
				if (label.substring(7, 9).compareTo("PI") == 0)
					precipType = PrecipType.INCREMENTAL_PRECIP;
				else
					precipType = PrecipType.CUMULATIVE_PRECIP;

				parseFields(label);
				// PI and PC values append across records, and the last record's type decides
				// incremental or cumulative.
				int index = precipValues.numberElements();
				precipValues.resize(index + fieldCount);
				for (int j = 0; j < fieldCount; j++)
					precipValues.element(index++).set(fields[j]);
			}
			else if (label.substring(7, 9).compareTo("ZR") == 0)
			{
				currentRecord.visible = true;
				// Columns 9-14, trimmed, tell whether the record links precipitation data.
				String subdata = label.substring(9, 15).trim();
				if (subdata.compareTo("=PI") == 0
					|| subdata.compareTo("=PC") == 0)
				{
					if (dataSource != null)
					{
						// The series is named after the subbasin, and a missing entry warns,
						// naming the component's gage.
						DataEntry dtsd = dataSource.addSeries(elementName, "", GageType.PRECIP_GAGE);
						if (dtsd == null)
						{
							Object[] replacements = new Object[1];
							replacements[0] = subbasinComponent.getGageName();
							ErrorProcessor.notifyError(13223,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
						}
						else
						{
							dtsd.setPathPart(EntryType.EXTERNAL_DSS);
							if (subdata.compareTo("=PI") == 0)
								precipType = PrecipType.INCREMENTAL_PRECIP;
							else
								precipType = PrecipType.CUMULATIVE_PRECIP;
							DataEntryCopier copier = DataEntryCopier.create(dtsd);
							copier.setType(precipType);
							// Add the E part from the interval when the record does not give one
							if (label.indexOf("E=") < 0)
								label = label.concat(" E="+Heclib.getEPartFromInterval(interval,new int[1]));
							// The link points into dssPath for the project's start-to-end window.
							dtsd.setDirectoryPath(dssPath);
							dtsd.setRelativePath(pathnameFor(dtsd, label));
							ProjectDataRegistry.getGageData().updateWindow(
								dtsd, TimeWindow.create(projectSettings.getStartTime(), projectSettings.getEndTime()));
							subbasinComponent.setDataStore(dataSource);
							subbasinComponent.setGage(dtsd.getName());
							externalPattern = true;
						}
					}
				}
			}
		}
		// precipType is a field, so when no record in this call sets it, the value from an earlier
		// call decides this branch. A gage a ZR record linked to its outside record is left so.
		if (!precipType.equals(PrecipType.UNSPECIFIED_PRECIP) && !externalPattern)
		{
			// A pattern shorter than the run ends there, as in HEC-1: no more increments, the mass curve holding its total.
			// Its last interval holds the run's end, an interval (IN) not dividing the run counting its part.
			for (int k = precipValues.numberElements(), n = (startTime.computeNumberIntervals(projectSettings.getEndTime(), 1) + interval - 1) / interval; k > 0 && k < n; k++)
				precipValues.set(k, precipType.equals(PrecipType.INCREMENTAL_PRECIP) ? 0.0 : precipValues.value(k - 1).value());
			// Scaling multiplies each value by basinDepth divided by the sum (incremental) or the
			// maximum (cumulative). For example, increments 0.5 and 1.5, with sum 2.0, and a PB
			// depth of 3.0 become 0.75 and 2.25. A non-positive depth copies the values unscaled.
			if (useAdjusted == true)
			{
				basinDepth.set(subbasinComponent.getTotalDepth().getValue());
				HecDouble dtemp = new HecDouble();
				if (precipType.equals(PrecipType.INCREMENTAL_PRECIP))
					dtemp = precipValues.sum();
				else
					dtemp = precipValues.maximum();
				if (basinDepth.value() > 0.0)
				{
					for (int i = 0; i < precipValues.numberElements(); i++)
					{
						adjustedValues.element(i).set(precipValues.element(i).value()
							* (basinDepth.value() / dtemp.value()));
					}
				}
				else
				{
					for (int i = 0; i < precipValues.numberElements(); i++)
					{
						adjustedValues.element(i).set(precipValues.element(i));
					}
				}
				subbasinComponent.sumDepths("");
			}
			else if (basinDepth.isDefined() && firstTime)
			{
				// Without PB, a depth defined by an earlier block also scales the pattern, but
				// only when no PI or PC reset record was seen in this call.
				HecDouble dtemp = new HecDouble();
				if (precipType.equals(PrecipType.INCREMENTAL_PRECIP))
					dtemp.set(precipValues.sum());
				else
					dtemp.set(precipValues.maximum());
				if (basinDepth.value() > 0.0)
				{
					for (int i = 0; i < precipValues.numberElements(); i++)
					{
						adjustedValues.element(i).set(precipValues.element(i).value()
							* (basinDepth.value() / dtemp.value()));
					}
				}
				else
				{
					for (int i = 0; i < precipValues.numberElements(); i++)
					{
						adjustedValues.element(i).set(precipValues.element(i));
					}
				}
				useAdjusted = true;
			}
			// Incremental values start one interval after startTime, as in loadGageRecords.
			HecTime dt2 = new HecTime(startTime);
			dt2.addMinutes(interval);
			if (dataSource != null)
			{
				DataEntry dtsd = dataSource.addSeries(elementName, "", GageType.PRECIP_GAGE);
				if (dtsd == null)
				{
					Object[] replacements = new Object[1];
					replacements[0] = subbasinComponent.getGageName();
					ErrorProcessor.notifyError(13223,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
				}
				else
				{
					int us = metModel.getUnitSystem();
					dtsd.setIndex(us);
					DataEntryCopier dtscop = DataEntryCopier.create(dtsd);
					dtsd.setPathPart(EntryType.MANUAL_ENTRY);
					dtscop.setType(precipType);
					HecTime dt = new HecTime(dt2);
					dt.addMinutes((precipValues.numberElements() - 1) * interval);
					// The scaled copy is written when a depth applied, and the raw values
					// otherwise.
					HecDoubleArray values = useAdjusted ? adjustedValues : precipValues;
					if (precipType.equals(PrecipType.CUMULATIVE_PRECIP))
					{
						// The mass curve rises from none at the start time, one interval before its first value.
						values = new HecDoubleArray(values);
						values.resize(values.numberElements() + 1, 0, 1);
						values.set(0, 0.0);
						// The start moves back one interval while the end stays put, so the
						// cumulative series gains its leading zero.
						dt2.subtractMinutes(interval);
					}
					dtscop.writeArray(dt2, dt, interval, values);
					// Unit system 1 gives IN and 2 gives MM. Any other value leaves the units as
					// the copier had them. The units go onto the records just written.
					if (us == 1)
						dtscop.setUnits("IN");
					else if (us == 2)
						dtscop.setUnits("MM");
					// The component then reads this subbasin's series through the data source.
					subbasinComponent.setDataStore(dataSource);
					subbasinComponent.setGage(dtsd.getName());
				}
			}
		}
		else if  (gridModel != null && gridModel.getComponentType().equals(MetComponentType.SPECIFIED_AVERAGE))
		{
			SpecifiedAveragePrecip gridModel1 = (SpecifiedAveragePrecip) gridModel;
			// With no data of its own, the component takes the previous specified-average
			// component's gage, but only if it has none yet and a data source exists.
			if (subbasinComponent.getGage() == null
				|| subbasinComponent.getGage().length() < 1)
			{
				gridModel1 = (SpecifiedAveragePrecip) gridModel;
				if (gridModel1.getGage() != null
					&& gridModel1.getGage().length() > 0
					&& dataSource != null)
				{
					subbasinComponent.setDataStore(dataSource);
					subbasinComponent.setGage(gridModel1.getGage());
				}
			}
			// The previous total depth is added only when this component has none.
			if (!subbasinComponent.getTotalDepth().isDefined() && gridModel1.getTotalDepth().isDefined())
			{
				subbasinComponent.accumulateDepths(gridModel1.getTotalDepth().getValue());
			}
		}
		// This component becomes gridModel for the next subbasin.
		gridModel = subbasinComponent;
	}

	/**
	 * Final layout pass. It mirrors y so that the top of the layout comes out on top, and scales
	 * non-reach positions into the inner 90% of the basin's maximum view. It then moves each reach
	 * to its downstream element and applies setFromCanvas with its first child's position. It ends
	 * by recomputing the extent and resetting the last view.
	 */
	private void arrangeBasins()
	{
		// A 30-unit margin keeps mirrored elements off the edge. For example, y 100 with depthSum
		// 250 becomes 180.
		depthSum = depthSum + 30;
		List arryLst = basin.getElementsOfType(ElementType.UNSPECIFIED);
		// Returns at once when the list is empty.
		if (arryLst.size() == 0) return;
		int size = arryLst.size();
		// Mirror the vertical position of every non-reach element about the offset
		for (int i = 0; i < size; i++)
		{
			BasinElement2 el2 = (BasinElement2) arryLst.get(i);
			// Reaches are skipped here, because they are placed from their neighbors below.
			if (!el2.getElementType().equals(ElementType.REACH))
			{
				double y = el2.getLocation().getY();
				y = depthSum - y;
				el2.getLocation().setCanvasY(y);
			}
		}

		// Fit the element locations into the inner 90% of the basin extent; a new basin has none
		// yet, so it is first taken from the elements as laid out.
		hec.map.WorldRect view = basin.getRunSettings().getMaximumView();
		// A basin without a valid view first has its extent computed from the elements as laid
		// out.
		if (!view.isValid()) {
			basin.getRunSettings().computeExtent();
			view = basin.getRunSettings().getMaximumView();
		}
		// The ValueRange is used as a plain box: minimum holds west, initial east, maximum south
		// and rate north.
		ValueRange dtl = new ValueRange();
		dtl.minimum = view.w;
		dtl.initial = view.e;
		dtl.maximum = view.s;
		dtl.rate = view.n;
		// Width and height of the view. The origins move in by 5% and the spans shrink to 90%; for
		// example, west 0 and east 1000 give x from 50 to 950.
		double xLimHalf = dtl.initial - dtl.minimum;
		double yLimHalf = dtl.rate - dtl.maximum;
		dtl.minimum = dtl.minimum + xLimHalf * 0.05;
		dtl.maximum = dtl.maximum + yLimHalf * 0.05;
		xLimHalf = xLimHalf * 0.9;
		yLimHalf = yLimHalf * 0.9;
		// Bounds of the current positions, taken over every element in the list, reaches included.
		BasinElement2 bel = (BasinElement2) arryLst.get(0);
		double originalX1 = bel.getLocation().getX();
		double minX = originalX1;
		double maxX = originalX1;
		double originalY1 = bel.getLocation().getY();
		double minY = originalY1;
		double maxY = originalY1;
		for (int i = 1; i < size; i++)
		{
			bel = (BasinElement2) arryLst.get(i);
			double bleX = bel.getLocation().getX();
			double bleY = bel.getLocation().getY();
			if (bleX > maxX) maxX = bleX;
			if (bleX < minX) minX = bleX;
			if (bleY > maxY) maxY = bleY;
			if (bleY < minY) minY = bleY;
		}
		double xLim = maxX - minX;
		double yLim = maxY - minY;
		for (int i = 0; i < size; i++)
		{
			bel = (BasinElement2) arryLst.get(i);
			if (!bel.getElementType().equals(ElementType.REACH))
			{
				double bleX = bel.getLocation().getX();
				double bleY = bel.getLocation().getY();
				double x1;
				// A zero spread, as with a single element or a vertical chain, puts the element in
				// the middle of the box.
				if (xLim > 0.0)
					x1 = ((bleX - minX) / xLim) * xLimHalf + dtl.minimum;
				else
					x1 = xLimHalf / 2.0 + dtl.minimum;
				double y1;
				if (yLim > 0.0)
					y1 = ((bleY - minY) / yLim) * yLimHalf + dtl.maximum;
				else
					y1 = yLimHalf / 2.0 + dtl.maximum;
				bel.getLocation().setCanvasX(x1);
				bel.getLocation().setCanvasY(y1);
			}
		}
		for (int i = 0; i < size; i++)
		{
			bel = (BasinElement2) arryLst.get(i);
			if (bel.getElementType().equals(ElementType.REACH))
			{
				// A reach first takes its downstream element's position.
				if (bel.getDownstream() != null)
				{
					originalX1 = bel.getDownstream().getLocation().getX();
					originalY1 = bel.getDownstream().getLocation().getY();
					bel.getLocation().setCanvasPosition(originalX1, originalY1);
				}

				// A reach with children then applies setFromCanvas with the first child's
				// position.
				List arryLst2 = bel.getChildElementsAll();

				if (arryLst2 != null && arryLst2.size() > 0)
				{
					BasinElement2 bel1 = (BasinElement2) arryLst2.get(0);

					if (bel1 != null)
					{
						originalX1 = bel1.getLocation().getX();
						originalY1 = bel1.getLocation().getY();
						bel.getLocation().setFromCanvas(originalX1, originalY1);
					}
				}
				arryLst2 = null;
			}
		}
		arryLst = null;
		bel = null;
		basin.getRunSettings().computeExtent();
		basin.getRunSettings().resetLastView();
	}

	/**
	 * Warns once for each record that no handler marked visible, giving the text from column 7 on,
	 * and returns how many there were.
	 */
	private int reportUnusedRecords()
	{
		int numberRecs = 0;
		int size = records.size();

		for (int i = 0; i < size; i++)
		{
			currentRecord = records.get(i);
			if (currentRecord.visible == false)
			{
				numberRecs++;
				String label = currentRecord.label.substring(7, currentRecord.label.length());
				Object[] replacements = new Object[1];
				replacements[0] = label.trim();
				ErrorProcessor.notifyError(13224,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
			}
		}

		return numberRecs;
	}

	/**
	 * Adds observed data to the current element. QO ordinates or a ZR =QI or =QO record give an
	 * observed flow gage, and QS ordinates or a ZR =QS record give an observed stage gage; IN
	 * records set the time window. Identity and comment records are then marked used. Returns -1
	 * without an element and 0 otherwise.
	 */
	private int applyFlowRecords2()
	{
		// element may still be the previous block's element when this block resolved to none.
		if (element == null) return -1;
		if (flowDirection.equals(InflowMode.OBSERVED_HYDROGRAPH))
		{
			HecDoubleArray arryFlowRecords = new HecDoubleArray();
			int fn = 0;
			int size = records.size();
			for (int i = 0; i < size; i++)
			{
				currentRecord = records.get(i);
				String label = currentRecord.label;
				// QO values append across records in block order.
				if (label.substring(7, 9).compareTo("QO") == 0)
				{
					currentRecord.visible = true;
					parseFields(label);
					arryFlowRecords.resize(fn + fieldCount);
					for (int j = 0; j < fieldCount; j++)
					{
						arryFlowRecords.element(fn++).set(fields[j]);
					}
				}
				else if (label.substring(7, 9).compareTo("ZR") == 0)
				{
					currentRecord.visible = true;
					String sub11 = label.substring(9, 15).trim();
					if (sub11.compareTo("=QI") == 0
						|| sub11.compareTo("=QO") == 0)
					{
						if (dataSource != null)
						{
							// The outside flow record is linked under the element's name, and that
							// name becomes its observed flow gage.
							DataEntry dt = dataSource.addSeries(element.getName(), "", GageType.FLOW_GAGE);
							if (dt == null)
							{
								Object[] replacements = new Object[1];
								replacements[0] = element.getName();
								ErrorProcessor.notifyError(13214,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
							}
							else
							{
								dt.setPathPart(EntryType.EXTERNAL_DSS);
								dt.setDirectoryPath(dssPath);
								dt.setRelativePath(pathnameFor(dt, label));
								element.setObservedHydrographGage(element.getName());
							}
						}
					}
				}
				else if (label.substring(7, 9).compareTo("IN") == 0)
				{
					parseTimeWindow(label);
					currentRecord.visible = true;
				}
			}
			// Gathered QO values are written as a manually entered series named after the element.
			// They use the IN window after a changed header and the project window otherwise.
			if (fn > 0)
			{
				if (dataSource != null)
				{
					DataEntry entry11 = dataSource.addSeries(element.getName(), "", GageType.FLOW_GAGE);
					if (entry11 == null)
					{
						Object[] replacements = new Object[1];
						replacements[0] = element.getName();
						ErrorProcessor.notifyError(13217,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
					}
					else
					{
						DataEntryCopier copier = DataEntryCopier.create(entry11);
						int unitSystem = basin.getUnitSystem();
						entry11.setPathPart(EntryType.MANUAL_ENTRY);
						if(headerSeen)
						{
							HecTime endTime = new HecTime(startTime);
							endTime.addMinutes((arryFlowRecords.numberElements() - 1) * interval);
							copier.writeArray(startTime, endTime, interval, arryFlowRecords);
						}
						else
						{
							HecTime endTime = new HecTime(projectSettings.getStartTime());
							endTime.addMinutes((arryFlowRecords.numberElements() - 1) * projectSettings.getInterval());
							copier.writeArray(
								projectSettings.getStartTime(), endTime, projectSettings.getInterval(), arryFlowRecords);
						}
						// Unit system 1 gives CFS. Every other value gives M3/S, onto the records just written.
						if (unitSystem == 1)
							copier.setUnits("CFS");
						else
							copier.setUnits("M3/S");
						element.setObservedHydrographGage(element.getName());
					}
				}
			}
		}
		else if (flowDirection.equals(InflowMode.OBSERVED_STAGE))
		{
			// The stage case follows the same steps with QS values, a stage gage, and FT or M
			// units.
			HecDoubleArray arryFlowRecords = new HecDoubleArray();
			int fn = 0;
			int size = records.size();
			for (int i = 0; i < size; i++)
			{
				currentRecord = records.get(i);
				String label = currentRecord.label;
				if (label.substring(7, 9).compareTo("QS") == 0)
				{
					currentRecord.visible = true;
					parseFields(label);
					arryFlowRecords.resize(fn + fieldCount);
					for (int j = 0; j < fieldCount; j++)
					{
						arryFlowRecords.element(fn++).set(fields[j]);
					}
				}
				else if (label.substring(7, 9).compareTo("ZR") == 0)
				{
					currentRecord.visible = true;
					String sub11 = label.substring(9, 15).trim();
					if (sub11.compareTo("=QS") == 0)
					{
						if (dataSource != null)
						{
							DataEntry dt = dataSource.addSeries(element.getName(), "", GageType.STAGE_GAGE);
							if (dt == null)
							{
								Object[] replacements = new Object[1];
								replacements[0] = element.getName();
								ErrorProcessor.notifyError(13242,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
							}
							else
							{
								dt.setPathPart(EntryType.EXTERNAL_DSS);
								dt.setDirectoryPath(dssPath);
								dt.setRelativePath(pathnameFor(dt, label));
								element.setObservedStageGage(element.getName());
							}
						}
					}
				}
				else if (label.substring(7, 9).compareTo("IN") == 0)
				{
					parseTimeWindow(label);
					currentRecord.visible = true;
				}
			}
			if (fn > 0)
			{
				if (dataSource != null)
				{
					DataEntry entry11 = dataSource.addSeries(element.getName(), "", GageType.STAGE_GAGE);
					if (entry11 == null)
					{
						Object[] replacements = new Object[1];
						replacements[0] = element.getName();
						ErrorProcessor.notifyError(13243,replacements,ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
					}
					else
					{
						DataEntryCopier copier = DataEntryCopier.create(entry11);
						int unitSystem = basin.getUnitSystem();
						entry11.setPathPart(EntryType.MANUAL_ENTRY);
						if(headerSeen)
						{
							HecTime endTime = new HecTime(startTime);
							endTime.addMinutes((arryFlowRecords.numberElements() - 1) * interval);
							copier.writeArray(startTime, endTime, interval, arryFlowRecords);
						}
						else
						{
							HecTime endTime = new HecTime(projectSettings.getStartTime());
							endTime.addMinutes((arryFlowRecords.numberElements() - 1) * projectSettings.getInterval());
							copier.writeArray(
								projectSettings.getStartTime(), endTime, projectSettings.getInterval(), arryFlowRecords);
						}
						// Unit system 1 gives FT. Every other value gives M, onto the records just written.
						if (unitSystem == 1)
							copier.setUnits("FT");
						else
							copier.setUnits("M");
						element.setObservedStageGage(element.getName());
					}
				}
			}
		}
		else if (flowDirection.equals(InflowMode.DIVERSION_INFLOW))
		{
		}
		// KK, KM, KO, ZW, IO, comment and ZZ records are marked used here in every mode. They are
		// then not reported as unused even when applyRecords did not run for this block.
		int size = records.size();
		for (int i = 0; i < size; i++)
		{
			currentRecord = records.get(i);
			String label = currentRecord.label;
			if (label.substring(7, 9).compareTo("KK") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("KM") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("KO") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("ZW") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("IO") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 8).compareTo("*") == 0)
			{
				currentRecord.visible = true;
			}
			else if (label.substring(7, 9).compareTo("ZZ") == 0)
			{
				currentRecord.visible = true;
			}
		}
		return 0;
	}

	/**
	 * Removes trailing blanks only, so tabs stay. For example, 'KK  A   ' becomes 'KK  A'.
	 */
	protected String trimTrailingSpaces(String input)
	{
		String result = input;
		int number = input.length();
		while (input.endsWith(" ")) 
		{
			input = input.substring(0, number - 1);
			number = input.length();
		}
		return input;
	}

    /**
     * Last subbasin applyRecords2 handled. A later subbasin without loss or baseflow records
     * copies them from it.
     */
    private Subbasin previousSubbasin;

    
    // Applies the parsed card records to the baseflow, loss, transform and
    // routing settings of the current subbasin.
    private void applyRecords2() {
        
        // The element was created as a subbasin, since this method is called only for
        // ElementType.SUBBASIN.
        Subbasin myElement = (Subbasin)this.element;
        
        // Loss object of the zone being filled. It is replaced when a record moves on to the
        // second zone.
        HydrologyEvent ti_inputLine = null;
        InitialConstantState ci_recess = null;
        // Transform chosen by the last U record. UK, RK and RD records create a kinematic wave
        // only while it is still null.
        Transform dba_transform = null;
        NaPlane na_plane;
        NaChannel na_chan;
        
        // distance and elevation values for the cross section
        HecDoubleArray dist = new HecDoubleArray();
        // RX and RY values for the kinematic-wave distance-elevation table.
        HecDoubleArray elev = new HecDoubleArray();
        
        // used for unit hydrographs
        HecDoubleArray ordDub = new HecDoubleArray();
        int nordVal = 0;	// nordVal = size of ordDub
        
        // Record whether BF and loss records appeared. Without them, defaults come from
        // previousSubbasin after the loop.
        boolean mod_bsnexp = false;
        boolean mod_loss = false;
        
        int currentIndex = 0;
        int len = this.records.size();
        
        while ( currentIndex < len ) {
            
            this.currentRecord = this.records.get(currentIndex);
            String cpi_nch = this.currentRecord.label;
            
            // BA record: subbasin ratio
            if ( cpi_nch.substring(7,9).compareTo("BA") == 0 ) {
                
                this.currentRecord.visible = true;
                
                // parse card name, and decode all fields into 'fields'
                this.parseFields(cpi_nch);
                
                // A BA field 2 is the subbasin ratio, and a nonzero return from setRatio warns.
                if ( this.fieldCount > 2 ) {	// BA  RATIO
                    HecDouble dubTest = new HecDouble(this.fields[2]);
                    int ret = myElement.setRatio(dubTest);
                    if ( ret != 0 ) {
                        Object [] msgArgs = { new String("RATIO"), new String("BA"), this.element.getName() };
                        ErrorProcessor.notifyError(13210, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                }
            
            // BF record: recession baseflow
            } else if ( cpi_nch.substring(7,9).compareTo("BF") == 0 ) {	// BF record
                
                this.currentRecord.visible = true;
                
                mod_bsnexp = true;
                
                // parse card name, and decode all fields into 'fields'
                this.parseFields(cpi_nch);
                
                // A BF record with no fields selects no baseflow.
                if ( this.fieldCount==0 ) {
                    // no baseflow
                    myElement.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
                }
                else {
                    // recession baseflow, initially to specified flow
                    BaseflowState state = myElement.setBaseflowMethod(BaseflowMethod.RECESSION);
                    
                    // A blank initial flow is taken as 0.0.
                    if ( this.fields[0].length() == 0 ) {
                        this.fields[0] = "0.0";
                    }
                    
                    HecDouble blsbf = new HecDouble(this.fields[0]);
                    
                    if ( blsbf.lessThan(new HecDouble(0.0)) ) {
                        // a negative value is a ratio of the flow
                        blsbf.multiply(-1.0);
                        ((RecessionBaseflow)state).setInitialFlowRatio(blsbf);
                    } else {
                        // set initial discharge
                        ((RecessionBaseflow)state).setInitialFlow(this.fields[0]);
                    }
                    
                    // Field 1 starting with a minus sign is a threshold ratio stored as its
                    // absolute value. Otherwise it is a threshold flow.
                    if ( this.fields[1].length() > 0 ) {
                        if ( this.fields[1].substring(0,1).compareTo("-") == 0 ) {
                            // threshold as a ratio
                            HecDouble dblval = new HecDouble( this.fields[1] );
                            if ( dblval.isDefined() ) {
                                if ( dblval.value() < 0. ) {
                                    dblval.multiply(-1.0);
                                }
                                ((RecessionBaseflow)state).setThresholdRatio(dblval);
                            }
                        } else {
                            // threshold flow value
                            ((RecessionBaseflow)state).setThresholdFlow( new HecDouble(this.fields[1]) );
                        }
                    }
                    
                    // Field 2 gives the recession constant as 1 / 10^(24 * log10(v)), that is v to
                    // the power -24, with values below 1 raised to 1 with a warning. For example,
                    // 1.05 gives about 0.31. With five digits of precision, a result that rounds
                    // to zero is not stored.
                    if ( this.fields[2].length() > 0 ) {
                        HecDouble dblval = new HecDouble( this.fields[2] );
                        if ( dblval.lessThan(new HecDouble(1.0)) ) {
                            // values below 1 are raised to 1 with a warning
                            dblval.set(1.0);
                            Object [] msgArgs = { this.element.getName() };
                            ErrorProcessor.notifyError(13241, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        }
                        
                        HecDouble temp = new HecDouble();
                        temp.setPrecision(5);
                        HecDouble dtemp = new HecDouble(1.0);
                        dtemp.setPrecision(5);
                        temp.set( Math.pow(10., 24.*(Math.log10(dblval.value()))) );
                        if ( temp.value() > 0. ) {
                            dtemp.divide(temp);
                            ((RecessionBaseflow)state).setRecessionConstant( dtemp );
                        }
                    }
                }
            
            // LU record: initial and constant loss
            } else if ( cpi_nch.substring(7,9).compareTo("LU") == 0 ) {	// LU record
                
                this.currentRecord.visible = true;
                
                mod_loss = true;
                
                boolean ok;
                
                // LU sets initial and constant loss. Fields 0 and 1 follow the RM rule, with
                // blanks taken as 0.0: a non-number warns and stores empty text, and a negative
                // value warns and stores its absolute value unless written as -1. For example,
                // STRTL -0.8 stores 0.8.
                ci_recess = (InitialConstantState)myElement.setLossMethod(LossMethod.INITIAL_CONSTANT);
                
                this.parseFields(cpi_nch);
                
                if (this.fields[0].length() == 0) {
                    this.fields[0] = "0.0";
                }
                if ( this.fields[1].length() == 0 ) {
                    this.fields[1] = "0.0";
                }
                
                double luval = 0.0;
                String stringval = this.fields[0];	// STRTL
                try {
                    luval = Double.parseDouble(stringval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    stringval = "";
                    Object [] msgArgs = { new String("STRTL"), new String("LU"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( luval < 0.0 ) {
                    ok = true;
                    if ( stringval.equals("-1") || stringval.equals("-1.") || stringval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ci_recess.setInitialLossByName(String.valueOf(luval*(-1.0)));
                    }
                    // warning
                    Object [] msgArgs = { new String("STRTL"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ci_recess.setInitialLossByName(stringval);
                }
                
                luval = 0.0;
                stringval = this.fields[1];	// CNSTL
                try {
                    luval = Double.parseDouble(stringval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    stringval = "";
                    Object [] msgArgs = { new String("CNSTL"), new String("LU"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( luval < 0.0 ) {
                    ok = true;
                    if ( stringval.equals("-1") || stringval.equals("-1.") || stringval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ci_recess.setConstantRateByName( String.valueOf(luval*(-1.0)) );
                    }
                    // warning
                    Object [] msgArgs = { new String("CNSTL"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ci_recess.setConstantRateByName(stringval);
                }
                
                // Field 2 is the impervious percent, set only when given.
                if ( this.fields[2]!=null && this.fields[2].length() > 0 ) {
                    ci_recess.setImperviousPercent(this.fields[2]);
                }
                
                // More than three fields add a second zone, read from fields 3-5 with the same
                // rules but without the blank default.
                if ( this.fieldCount > 3 ) {
                    // second zone
                    ci_recess = (InitialConstantState)
                    myElement.setSecondLossMethod(LossMethod.INITIAL_CONSTANT);
                    
                    stringval = this.fields[3];
                    luval = 0.0;
                    try {
                        luval = Double.parseDouble(stringval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        stringval = "";
                        Object [] msgArgs = { new String("STRTL"), new String("LU"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( luval < 0.0 ) {
                        ok = true;
                        if ( stringval.equals("-1") || stringval.equals("-1.") || stringval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ci_recess.setInitialLossByName(String.valueOf(luval*(-1.0)));
                        }
                        // warning
                        Object [] msgArgs = { new String("STRTL"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ci_recess.setInitialLossByName(stringval);
                    }
                    
                    luval = 0.0;
                    stringval = this.fields[4];
                    try {
                        luval = Double.parseDouble(stringval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        stringval = "";
                        Object [] msgArgs = { new String("CNSTL"), new String("LU"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( luval < 0.0 ) {
                        ok = true;
                        if ( stringval.equals("-1") || stringval.equals("-1.") || stringval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ci_recess.setConstantRateByName( String.valueOf(luval*(-1.0)) );
                        }
                        // warning
                        Object [] msgArgs = { new String("CNSTL"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ci_recess.setConstantRateByName(stringval);
                    }
                    
                    if ( this.fields[5] != null && this.fields[5].length() > 0 ) {
                        ci_recess.setImperviousPercent(this.fields[5]);
                    }
                }
                
            // LE record: exponential loss
            } else if ( cpi_nch.substring(7,9).compareTo("LE") == 0 ) {	// LE record
                
                this.currentRecord.visible = true;
                
                mod_loss = true;
                
                // LE sets exponential loss. Fields 0-3 follow the same rule, but blanks are not
                // defaulted, so a blank warns as a non-number and stores empty text. Field 4 is
                // the impervious percent.
                ti_inputLine = (HydrologyEvent)
                myElement.setLossMethod(LossMethod.EXPONENTIAL);
                
                this.parseFields(cpi_nch);
                
                boolean ok;
                
                double dval = 0.0;
                String sval = this.fields[0];		// STRKR
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("STRKR"), new String("LE"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((ExponentialLoss)ti_inputLine).setStartingCoefficient(String.valueOf(dval*(-1.)));
                    }
                    Object [] msgArgs = { new String("STRKR"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((ExponentialLoss)ti_inputLine).setStartingCoefficient(sval);
                }
                
                dval = 0.0;
                sval = this.fields[1];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("DTLKR"), new String("LE"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((ExponentialLoss)ti_inputLine).setInitialIncrease(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("DLTKR"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((ExponentialLoss)ti_inputLine).setInitialIncrease(sval);
                }
                
                dval = 0.0;
                sval = this.fields[2];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("RTIOL"), new String("LE"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((ExponentialLoss)ti_inputLine).setCoefficientRatio(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("RTIOL"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((ExponentialLoss)ti_inputLine).setCoefficientRatio(sval);
                }
                
                dval = 0.0;
                sval = this.fields[3];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("ERAIN"), new String("LE"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((ExponentialLoss)ti_inputLine).setPrecipitationExponent(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("ERAIN"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((ExponentialLoss)ti_inputLine).setPrecipitationExponent(sval);
                }
                
                if ( this.fields[4]!=null && this.fields[4].length() > 0 ) {
                    ((ExponentialLoss)ti_inputLine).setImperviousPercent(this.fields[4]);
                }
                
                // More than five fields fill a second zone from fields 5-9.
                if ( this.fieldCount > 5 ) {
                    // second zone
                    ti_inputLine = (HydrologyEvent)
                    myElement.setSecondLossMethod(LossMethod.EXPONENTIAL);
                    
                    dval = 0.0;
                    sval = this.fields[5];
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("STRKR"), new String("LE"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((ExponentialLoss)ti_inputLine).setStartingCoefficient(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("STRKR"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ((ExponentialLoss)ti_inputLine).setStartingCoefficient(sval);
                    }
                    
                    dval = 0.0;
                    sval = this.fields[6];
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("DLTKR"), new String("LE"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((ExponentialLoss)ti_inputLine).setInitialIncrease(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("DLTKR"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ((ExponentialLoss)ti_inputLine).setInitialIncrease(sval);
                    }
                    
                    dval = 0.0;
                    sval = this.fields[7];
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("RTIOL"), new String("LE"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((ExponentialLoss)ti_inputLine).setCoefficientRatio(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("RTIOL"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ((ExponentialLoss)ti_inputLine).setCoefficientRatio(sval);
                    }
                    
                    dval = 0.0;
                    sval = this.fields[8];
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("ERAIN"), new String("LE"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((ExponentialLoss)ti_inputLine).setPrecipitationExponent(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("ERAIN"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ((ExponentialLoss)ti_inputLine).setPrecipitationExponent(sval);
                    }
                    
                    if ( this.fields[9] != null && this.fields[9].length() > 0 ) {
                        ((ExponentialLoss)ti_inputLine).setImperviousPercent(this.fields[9]);
                    }
                }
                
            // LG record: Green and Ampt loss
            } else if ( cpi_nch.substring(7,9).compareTo("LG") == 0 ) {	// LG record
                
                this.currentRecord.visible = true;
                
                mod_loss = true;
                
                // LG sets Green and Ampt loss. Fields 0-3 are initial loss, moisture deficit,
                // wetting front suction and conductivity, and field 4 is the impervious percent.
                ti_inputLine = (HydrologyEvent)
                myElement.setLossMethod(LossMethod.GREEN_AMPT);
                
                this.parseFields(cpi_nch);
                
                boolean ok;
                
                double dval = 0.0;
                String sval = this.fields[0];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("IA"), new String("LG"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((EnergyBudgetLossRate)ti_inputLine).setInitialLoss(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("IA"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((EnergyBudgetLossRate)ti_inputLine).setInitialLoss(sval);
                }
                
                dval = 0.0;
                sval = this.fields[1];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("DTHETA"), new String("LG"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((EnergyBudgetLossRate)ti_inputLine).setMoistureDeficit(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("DTHETA"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    // the initial state is given as a moisture deficit
                    ((EnergyBudgetLossRate)ti_inputLine).setMoistureDeficit(sval);
                    ((EnergyBudgetLossRate)ti_inputLine).setInitialVariable(InitialVariable.MOISTURE_DEFICIT);
                }
                
                dval = 0.0;
                sval = this.fields[2];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("PSIF"), new String("LG"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((EnergyBudgetLossRate)ti_inputLine).setWettingFrontSuction(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("PSIF"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((EnergyBudgetLossRate)ti_inputLine).setWettingFrontSuction(sval);
                }
                
                dval = 0.0;
                sval = this.fields[3];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("XKSAT"), new String("LG"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((EnergyBudgetLossRate)ti_inputLine).setHydraulicConductivity(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("XKSAT"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((EnergyBudgetLossRate)ti_inputLine).setHydraulicConductivity(sval);
                }
                
                if ( this.fields[4]!=null && this.fields[4].length() > 0 ) {
                    ((EnergyBudgetLossRate)ti_inputLine).setImperviousPercent(this.fields[4]);
                }
                
                // More than five fields fill a second zone from fields 5-9 with the same rules.
                if ( this.fieldCount > 5 ) {
                    // second zone
                    ti_inputLine = (HydrologyEvent)
                    myElement.setSecondLossMethod(LossMethod.GREEN_AMPT);
                    
                    dval = 0.0;
                    sval = this.fields[5];
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("IA"), new String("LG"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((EnergyBudgetLossRate)ti_inputLine).setInitialLoss(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("IA"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ((EnergyBudgetLossRate)ti_inputLine).setInitialLoss(sval);
                    }
                    
                    dval = 0.0;
                    sval = this.fields[6];
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("DTHETA"), new String("LG"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((EnergyBudgetLossRate)ti_inputLine).setMoistureDeficit(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("DTHETA"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        // the initial state is given as a moisture deficit
                        ((EnergyBudgetLossRate)ti_inputLine).setMoistureDeficit(sval);
                        ((EnergyBudgetLossRate)ti_inputLine).setInitialVariable(InitialVariable.MOISTURE_DEFICIT);
                    }
                    
                    dval = 0.0;
                    sval = this.fields[7];
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("PSIF"), new String("LG"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((EnergyBudgetLossRate)ti_inputLine).setWettingFrontSuction(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("PSIF"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ((EnergyBudgetLossRate)ti_inputLine).setWettingFrontSuction(sval);
                    }
                    
                    dval = 0.0;
                    sval = this.fields[8];
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("XKSAT"), new String("LG"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((EnergyBudgetLossRate)ti_inputLine).setHydraulicConductivity(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("XKSAT"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ((EnergyBudgetLossRate)ti_inputLine).setHydraulicConductivity(sval);
                    }
                    
                    if ( this.fields[9] != null && this.fields[9].length()>0 ) {
                        ((EnergyBudgetLossRate)ti_inputLine).setImperviousPercent(this.fields[9]);
                    }
                }
                
            // LS record: SCS curve number loss
            } else if ( cpi_nch.substring(7,9).compareTo("LS") == 0 ) {	// LS record
                
                this.currentRecord.visible = true;
                
                mod_loss = true;
                
                // LS sets SCS curve number loss. Field 0 is the initial abstraction, field 1 the
                // curve number and field 2 the impervious percent.
                ti_inputLine = (HydrologyEvent)
                myElement.setLossMethod(LossMethod.SCS_LOSS);
                
                this.parseFields(cpi_nch);
                
                boolean ok;
                
                double dval = 0.0;
                String sval = this.fields[0];
                // Only the exact text 0 is skipped, so a blank field still warns as a non-number.
                if ( sval.compareTo("0") != 0 ) { 	// a zero initial abstraction is skipped
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("STRTL"), new String("LS"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((ScsLoss2)ti_inputLine).setInitialAbstraction(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("STRTL"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ((ScsLoss2)ti_inputLine).setInitialAbstraction(sval);
                    }
                }
                
                dval = 0.0;
                sval = this.fields[1];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("CRVNBR"), new String("LS"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((ScsLoss2)ti_inputLine).setCurveNumber(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("CRVNBR"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((ScsLoss2)ti_inputLine).setCurveNumber(sval);
                }
                
                if ( this.fields[2]!=null && this.fields[2].length() > 0 ) {
                    ((ScsLoss2)ti_inputLine).setImperviousPercent(this.fields[2]);
                }
                
                // More than three fields fill a second zone from fields 3-5.
                if ( this.fieldCount > 3 ) {
                    // second zone
                    ti_inputLine = (HydrologyEvent)
                    myElement.setSecondLossMethod(LossMethod.SCS_LOSS);
                    
                    dval = 0.0;
                    sval = this.fields[3];
                    if ( sval.compareTo("0") != 0 ) {	// a zero initial abstraction is skipped
                        try {
                            dval = Double.parseDouble(sval);
                        } catch (NumberFormatException e) {
                            logger.log(Level.WARNING, e, e::getMessage);
                            sval = "";
                            Object [] msgArgs = { new String("STRTL"), new String("LS"), this.element.getName() };		// value, card, subbasin
                            ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        }
                        if ( dval < 0.0 ) {
                            ok = true;
                            if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                                ok = false;
                            }
                            if ( ok ) {
                                ((ScsLoss2)ti_inputLine).setInitialAbstraction(String.valueOf(dval*(-1.0)));
                            }
                            Object [] msgArgs = { new String("STRTL"), this.element.getName() };
                            ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        } else {
                            ((ScsLoss2)ti_inputLine).setInitialAbstraction(sval);
                        }
                    }
                    
                    dval = 0.0;
                    sval = this.fields[4];
                    try {
                        dval = Double.parseDouble(sval);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                        sval = "";
                        Object [] msgArgs = { new String("CRVNBR"), new String("LS"), this.element.getName() };		// value, card, subbasin
                        ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    if ( dval < 0.0 ) {
                        ok = true;
                        if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                            ok = false;
                        }
                        if ( ok ) {
                            ((ScsLoss2)ti_inputLine).setCurveNumber(String.valueOf(dval*(-1.0)));
                        }
                        Object [] msgArgs = { new String("CRVNBR"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ((ScsLoss2)ti_inputLine).setCurveNumber(sval);
                    }
                    
                    if (this.fields[5]!=null && this.fields[5].length() > 0) {
                        ((ScsLoss2)ti_inputLine).setImperviousPercent(this.fields[5]);
                    }
                }
                
            // UI record: unit hydrograph ordinates
            } else if ( cpi_nch.substring(7,9).compareTo("UI") == 0 ) {	// UI record
                
                this.currentRecord.visible = true;
                
                // parse card name, and decode all fields into 'fields'
                this.parseFields(cpi_nch);
                
                // The first UI record of the block selects a tabular transform and seeds a leading
                // 0 ordinate. For example, UI 10 30 20 gives the ordinates 0, 10, 30, 20.
                if ( nordVal ==0 ) {
                    dba_transform = myElement.setTransformMethod(TransformMethod.TABULAR_TRANSFORM);
                    nordVal = 1;
                    ordDub.setSize(nordVal);
                    ordDub.element(0).set("0.0");
                }
                
                // add space for incoming values
                ordDub.resize(nordVal+this.fieldCount);
                
                // add values to existing array
                for ( int ii=0; ii<this.fieldCount; ii++ ) {
                    // Later UI records append after the values already gathered.
                    ordDub.element(nordVal++).set( this.fields[ii] );
                }
                
            // UC record: Clark unit hydrograph
            } else if ( cpi_nch.substring(7,9).compareTo("UC") == 0 ) {	// UC record
                
                this.currentRecord.visible = true;
                
                // UC selects Clark, with field 0 the time of concentration and field 1 the storage
                // coefficient.
                dba_transform = myElement.setTransformMethod(TransformMethod.CLARK);
                
                this.parseFields(cpi_nch);
                
                boolean ok;
                
                double dval = 0.0;
                String sval = this.fields[0];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("TC"), new String("UC"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    // For the time of concentration, -2 in any written form is skipped like -1.
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") || sval.equals("-2") || sval.equals("-2.") || sval.equals("-2.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((ClarkTransform)dba_transform).setTimeOfConcentration(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("TC"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((ClarkTransform)dba_transform).setTimeOfConcentration(sval);
                }
                
                dval = 0.0;
                sval = this.fields[1];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("R"), new String("UC"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((ClarkTransform)dba_transform).setStorageCoefficient(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("R"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((ClarkTransform)dba_transform).setStorageCoefficient(sval);
                }
                
            // unit hydrograph modified Clark parameters
            } else if ( cpi_nch.substring(7,9).compareTo("UM") == 0 ) {	// UM record
                
                this.currentRecord.visible = true;
                
                // UM selects modified Clark and stores fields 0 and 1 without checks.
                dba_transform = ((Subbasin)this.element).setTransformMethod(TransformMethod.MOD_CLARK);
                
                this.parseFields(cpi_nch);
                
                ((ModClarkTransform)dba_transform).setTimeOfConcentration(this.fields[0]);
                ((ModClarkTransform)dba_transform).setStorageCoefficient(this.fields[1]);
                
            // US record: Snyder unit hydrograph
            } else if ( cpi_nch.substring(7,9).compareTo("US") == 0 ) {	// US record
                
                this.currentRecord.visible = true;
                
                // US selects Snyder, with field 0 the lag and field 1 the peaking coefficient,
                // under the same sign rule.
                dba_transform = myElement.setTransformMethod(TransformMethod.SNYDER);
                
                this.parseFields(cpi_nch);
                
                boolean ok;
                
                double dval = 0.0;
                String sval = this.fields[0];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("TP"), new String("US"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((SnyderTransform)dba_transform).setLagTime(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("TP"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((SnyderTransform)dba_transform).setLagTime(sval);
                }
                
                dval = 0.0;
                sval = this.fields[1];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("CP"), new String("US"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((SnyderTransform)dba_transform).setPeakingCoefficient(String.valueOf(dval*(-1.0)));
                    }
                    Object [] msgArgs = { new String("CP"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((SnyderTransform)dba_transform).setPeakingCoefficient(sval);
                }
                
            // UD record: SCS unit hydrograph lag, scaled by 60
            } else if ( cpi_nch.substring(7,9).compareTo("UD") == 0 ) {	// UD record
                
                this.currentRecord.visible = true;
                
                // UD selects the SCS transform, and the lag is stored from the parsed number times
                // 60. For example, 1.5 becomes 90.0.
                dba_transform = myElement.setTransformMethod(TransformMethod.SCS_TRANSFORM);
                
                this.parseFields(cpi_nch);
                
                boolean ok;
                
                double dval = 0.0;
                String sval = this.fields[0];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("TLAG"), new String("UD"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                // A non-number leaves dval at 0.0, so 0.0 is stored rather than empty text.
                if ( dval < 0.0 ) {
                    ok = true;
                    if ( sval.equals("-1") || sval.equals("-1.") || sval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ((ScsTransform)dba_transform).setLagTime(String.valueOf(dval*(-60.0)));
                    }
                    Object [] msgArgs = { new String("TLAG"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ((ScsTransform)dba_transform).setLagTime(String.valueOf(dval*60.0));
                }
                
            // kinematic wave transform
            } else if ( cpi_nch.substring(7,9).compareTo("UK") == 0 ) {	// UK record
                
                this.currentRecord.visible = true;
                
                // UK fills a kinematic-wave plane, creating the transform only when no earlier U
                // record set one.
                if ( dba_transform == null ) {
                    dba_transform = myElement.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
                }
                
                this.parseFields(cpi_nch);
                
                int banka = 1;
                // Plane 1 is filled first. Once it is defined, every further UK record writes
                // plane 2.
                if ( ((KinematicWave)dba_transform).isPlaneDefined(1) ) {
                    banka = 2;
                }
                
                na_plane = ((KinematicWave)dba_transform).getPlane(banka);
                
                na_plane.setLength(this.fields[0]);
                na_plane.setRoughness(this.fields[1]);
                na_plane.setSlope(this.fields[2]);
                if ( this.fields[3].length() > 0 ) {
                    na_plane.setDistanceStep(this.fields[3]);
                }
                // An empty time step field falls back to 5.
                if ( this.fields[4].length() > 0 ) {	// DT - default is 5
                    na_plane.setTimeStep(this.fields[4]);
                } else {
                    na_plane.setTimeStep("5");
                }
                
                ((KinematicWave)dba_transform).setPlaneDefined(banka, true);
                
            // kinematic wave reach characteristics
            } else if ( cpi_nch.substring(7,9).compareTo("RK")==0 || cpi_nch.substring(7,9).compareTo("RD")==0 ) {	// RK or RD record
                
                this.currentRecord.visible = true;
                
                // RK and RD in a subbasin describe kinematic-wave channels. The transform is
                // created when no U record set one.
                if ( dba_transform==null  ) {
                    dba_transform = myElement.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
                }
                
                this.parseFields(cpi_nch);
                
                // Channels fill band 1, then band 2, and once both are defined band 3 is
                // rewritten.
                int banka = 1;
                if ( ((KinematicWave)dba_transform).isChannelDefined(1) ) {
                    // chk to see if second band defined yet
                    if ( ((KinematicWave)dba_transform).isChannelDefined(2) ) {
                        // both defined, replacing band 3
                        banka = 3;
                    } else {
                        // only first defined, defining second band
                        banka = 2;
                    }
                }
                
                // A record whose columns 5-7 hold neither RK nor RD is the last of its run and
                // goes to band 3. If only band 1 existed, band 1 first moves to band 2 and is
                // reset to defaults. For example, two RK records leave band 1 at defaults, band 2
                // from the first record and band 3 from the second.
                if ( cpi_nch.substring(5,7).compareTo("RK")!=0 && cpi_nch.substring(5,7).compareTo("RD")!=0 ) {
                    banka = 3;
                    
                    if ( ((KinematicWave)dba_transform).isChannelDefined(1) && !((KinematicWave)dba_transform).isChannelDefined(2) ) {
                        // copy band 1 to band 2 and reset band 1
                        NaChannel nChannel1 = ((KinematicWave)dba_transform).getChannel(1);
                        NaChannel nChannel2 = ((KinematicWave)dba_transform).getChannel(2);
                        
                        nChannel2.setLength( nChannel1.getLength().asText() );
                        nChannel2.setSlope( nChannel1.getSlope().asText() );
                        nChannel2.setRoughness( nChannel1.getRoughness().asText() );
                        
                        nChannel2.setBottomWidth( nChannel1.getBottomWidth().asText() );
                        nChannel2.setSideSlope( nChannel1.getSideSlope().asText() );
                        nChannel2.setShape( nChannel1.getShape() );
                        
                        nChannel2.setDistanceStep( nChannel1.getDistanceStep().asText() );
                        
                        // set char values to default
                        nChannel1.setLength("");			// use default
                        nChannel1.setSlope("");			// use default
                        nChannel1.setRoughness("");			// use default
                        
                        nChannel1.setBottomWidth("");			// use default
                        nChannel1.setSideSlope("");			// use default
                        nChannel1.setShape( hms.model.basin.ChannelShape.TRAPEZOID );	// use default
                        
                        nChannel1.setDistanceStep("");
                        
                        ((KinematicWave)dba_transform).setChannelDefined(1, true);
                        ((KinematicWave)dba_transform).setChannelDefined(2, true);
                        
                    }
                }
                
                na_chan = ((KinematicWave)dba_transform).getChannel(banka);
                
                na_chan.setLength(this.fields[0]);
                na_chan.setRoughness(this.fields[1]);
                na_chan.setSlope(this.fields[2]);
                
                // the third band takes the element length as its distance step
                if ( banka==3 ) {
                    // Band 3 takes the channel length as its distance step. Other bands use field
                    // 3 when given.
                    na_chan.setDistanceStep(this.fields[0]);
                } else if ( this.fields[3].length() > 0 ) {
                    na_chan.setDistanceStep(this.fields[3]);
                }
                // Field 4 chooses the shape by substring, and blank or unknown text gives a
                // trapezoid.
                String ctemp = this.fields[4].toUpperCase();
                if ( ctemp.length() == 0 ) {
                    na_chan.setShape(hms.model.basin.ChannelShape.TRAPEZOID);
                } else {
                    if ( ctemp.indexOf("TRAP") > -1 ) {
                        na_chan.setShape(hms.model.basin.ChannelShape.TRAPEZOID);
                    } else if ( ctemp.indexOf("DEEP") > -1 ) {
                        na_chan.setShape(hms.model.basin.ChannelShape.DEEP);
                    } else if ( ctemp.indexOf("CIRC") > -1 ) {
                        na_chan.setShape(hms.model.basin.ChannelShape.CIRCULAR);
                    } else {
                        na_chan.setShape(hms.model.basin.ChannelShape.TRAPEZOID);
                    }
                }
                if ( this.fields[5].length() > 0 ) {
                    na_chan.setBottomWidth( this.fields[5] );
                } else {
                    // A blank bottom width is stored as 0 with precision -1.
                    na_chan.setBottomWidthValue(new HecDouble(0.,-1));
                }
                // A blank side slope becomes 1 when the bottom width is 0, and 0 otherwise.
                if ( this.fields[6].length() > 0 ) {
                    na_chan.setSideSlope( this.fields[6] );
                } else {
                    // without a bottom width the side slope defaults to 1
                    if ( na_chan.getBottomWidth().toDouble() == 0)
                        na_chan.setSideSlopeValue( new HecDouble(1.,-1) );
                    else
                        na_chan.setSideSlopeValue( new HecDouble(0.,-1) );
                }
                
                // Any Y in field 7 turns on the subreach override.
                String xtemp = this.fields[7].toUpperCase();
                if ( xtemp.indexOf("Y") > -1 ) {
                    ((KinematicWave)dba_transform).setSubreachOverride(true);
                }
                // An empty time step field falls back to 5.
                if ( this.fields[8].length() > 0 ) {	// DT
                    na_chan.setTimeStep(this.fields[8]);
                } else {
                    // default of 5
                    na_chan.setTimeStep("5");
                }
                
                // RD also turns on cross-section routing.
                if ( cpi_nch.substring(7,9).compareTo("RD") == 0 ) {
                    ((KinematicWave)dba_transform).setCrossSectionRouting(true);
                }
                
                ((KinematicWave)dba_transform).setChannelDefined(banka, true);
                
            // RK record with a kinematic wave transform
            } else if ( cpi_nch.substring(7,9).compareTo("RK") == 0 ) {
                
                TransformMethod method;
                if ( dba_transform != null ) {
                    method = dba_transform.getTransformMethod();
                } else {
                    method = TransformMethod.UNSPECIFIED_TRANSFORM;
                }
                if ( method.equals(TransformMethod.KINEMATIC_WAVE) ) {
                    this.currentRecord.visible = true;
                    this.parseFields(cpi_nch);
                    ((KinematicWave)dba_transform).setReachLength(this.fields[0]);
                    ((KinematicWave)dba_transform).setReachSlope(this.fields[1]);
                    ((KinematicWave)dba_transform).setReachRoughness(this.fields[2]);
                }
                
            // accumulate cross-section distances
            } else if ( cpi_nch.substring(7,9).compareTo("RX") == 0 ) {
                this.currentRecord.visible = true;
                this.parseFields(cpi_nch);
                // Values are written from index 0 on each RX record, so a later RX overwrites
                // earlier values. RY works the same way.
                for ( int ii=0; ii<this.fieldCount; ii++ ) {
                    dist.element(ii).set(this.fields[ii]);
                }
                
            // accumulate cross-section elevations
            } else if ( cpi_nch.substring(7,9).compareTo("RY") == 0 ) {
                this.currentRecord.visible = true;
                this.parseFields(cpi_nch);
                for ( int ii=0; ii<this.fieldCount; ii++ ) {
                    elev.element(ii).set(this.fields[ii]);
                }
            }
            
            currentIndex++;
        }
        
        
        /* set defaults for anything the records did not give */
        
        // without a loss record, use the loss of the previous subbasin
        if ( !mod_loss ) {
            // Without loss records, zone 1 copies the previous subbasin's loss. A kinematic-wave
            // transform also copies zone 2 when the previous subbasin has one.
            if ( previousSubbasin != null ) {
                myElement.copyLossRate( previousSubbasin.getLossRate(), 1 );
                TransformMethod method = myElement.getTransformMethod();
                
                if ( method.equals(TransformMethod.KINEMATIC_WAVE) ) {
                    // get loss method zone 2 if using kinematic wave
                    HydrologyEvent balin = previousSubbasin.getSecondLoss();
                    if ( balin != null ) {
                        myElement.copyLossRate(balin, 2);
                    }
                }
            } else {
                // there were no previous elements to receive ----> no model
                myElement.setLossMethod(LossMethod.LOSS_RATE_NONE);
                // With no previous subbasin, the loss is set to none, in both zones for kinematic
                // wave.
                TransformMethod method = myElement.getTransformMethod();
                if ( method.equals(TransformMethod.KINEMATIC_WAVE) ) {
                    myElement.setSecondLossMethod(LossMethod.LOSS_RATE_NONE);
                }
            }
        }
        
        // Without a BF record, the previous subbasin's baseflow method is taken, or none for the
        // first subbasin.
        if ( !mod_bsnexp ) {
            if ( previousSubbasin != null ) {
                BaseflowMethod baseFlow = previousSubbasin.getBaseflowMethod();
                myElement.setBaseflowMethod( baseFlow );
            } else {
                // no previous elements w/ baseflow ---> no baseflow
                myElement.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
            }
        }
        
        // UI ordinates are stored as a unit hydrograph table named after the subbasin, or under a
        // newly created name when none exists. The table uses the project's time interval.
        if ( nordVal > 0 && dba_transform != null && myElement.getTransformMethod().equals(TransformMethod.TABULAR_TRANSFORM) ) {
            
            PairedDataContainer2 container = ProjectDataRegistry.getPairedDataContainer();
            String id = myElement.getName();

            TimeStepPatternData tdata = container.getTable(id, PairedDataType.UHG_TABLE);
            if (tdata == null) {
                id = container.createData(PairedDataType.UHG_TABLE, "");
                tdata = container.getTable(id, PairedDataType.UHG_TABLE);
            }
            
            // unit system 2 is metric
            if (this.basin.getUnitSystem() == 2) {
                tdata.setUnits("M3/S", false);
            } else {
                tdata.setUnits("CFS", false);
            }
            tdata.setModified(false);
            tdata.writeValues(this.projectSettings.getTimeInterval(), ordDub);

            ((TabularTransform)dba_transform).setTableName(id);
        }
        
        // RX and RY values become the kinematic wave's distance-elevation table, under the same
        // naming rule.
        if ( myElement.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) && dist.numberElements() > 0 ) {
            PairedDataContainer2 container = ProjectDataRegistry.getPairedDataContainer();
            String id = myElement.getName();

            DataObserver dObj = container.getPairedData(id, PairedDataType.DISTANCE_ELEVATION_TABLE);
            if (dObj == null) {
                id = container.createData(PairedDataType.DISTANCE_ELEVATION_TABLE, "");
                dObj = container.getPairedData(id, PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
            
            // unit system 2 is metric
            if (this.basin.getUnitSystem() == 2) {
                dObj.setUnits("M", "M", false);
            } else {
                dObj.setUnits("FT", "FT", false);
            }
            dObj.setModified(false);
            dObj.setValues(dist, elev);

            ((KinematicWave)dba_transform).setDistanceElevationTable(id);
        }
        
        // A kinematic-wave subbasin without a second loss gets one from createLoss.
        if ( myElement.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) && myElement.getSecondLoss() == null ) {
            HydrologyEvent biLine = myElement.createLoss();
            myElement.setSecondLoss( biLine );
        }
        
        // This subbasin becomes the source of defaults for the next one.
        this.previousSubbasin = myElement;
        
    }
}
