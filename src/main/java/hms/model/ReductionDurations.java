package hms.model;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.ChannelShape;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.BalInputLine;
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
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.NaChannel;
import hms.model.basin.transform.NaPlane;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.Transform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataContainer2;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.TimeStepPatternData;
import hms.model.project.Control;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies one subbasin's parsed records per call. It remembers the last subbasin applied so that a
 * subbasin without loss or baseflow records inherits them.
 */
public class ReductionDurations {
    
    static final Logger logger = Logger.getLogger(ReductionDurations.class.getName());
    
    private BasinModel2 basin;
    private Control projectSettings;
    
    /**
     * Ten slots are enough for the widest records read here: two zones of five values for LE and
     * LG, and indices up to 8 for RK and RD.
     */
    private String[] fields = new String[10];
    private int fieldCount;
    private double areaSum;

    private ModelSetting currentRecord;
    private ArrayList<ModelSetting> records = new ArrayList<ModelSetting>();
    private BasinElement2 element;

    /**
     * Null until the first subbasin has been applied. While null, a subbasin without loss or
     * baseflow records gets no loss and no baseflow.
     */
    private Subbasin previousSubbasin;

    
    // Applies the parsed card records to the baseflow, loss, transform and
    // routing settings of the current subbasin.
    private void applyRecords2() {
        
        // The current element must be a Subbasin, or this cast throws ClassCastException.
        Subbasin myElement = (Subbasin)this.element;
        
        BalInputLine ti_inputLine = null;
        InitialConstantState ci_recess = null;
        Transform dba_transform = null;
        NaPlane na_plane;
        NaChannel na_chan;
        
        // distance and elevation values for the cross section
        HecDoubleArray dist = new HecDoubleArray();
        HecDoubleArray elev = new HecDoubleArray();
        
        // used for unit hydrographs
        HecDoubleArray ordDub = new HecDoubleArray();
        // Zero also means no UI record has been seen yet. That triggers the seeding of the leading
        // zero ordinate and gates writing the table at the end.
        int nordVal = 0;	// nordVal = size of ordDub
        
        boolean mod_bsnexp = false;
        boolean mod_loss = false;
        
        int currentIndex = 0;
        int len = this.records.size();
        
        // Records are applied in list order. A later loss or transform record of the same subbasin
        // replaces an earlier one by setting the method again. UI, UK, RK and RD records depend on
        // this order for appending ordinates and numbering planes and bands.
        while ( currentIndex < len ) {
            
            this.currentRecord = this.records.get(currentIndex);
            String cpi_nch = this.currentRecord.label;
            
            // BA record: subbasin ratio
            if ( cpi_nch.substring(7,9).compareTo("BA") == 0 ) {
                
                this.currentRecord.visible = true;
                
                // parse card name, and decode all fields into 'fields'
                this.parseFields(cpi_nch);
                
                // The ratio comes only from the third field, so a BA record with fewer fields
                // leaves the ratio unchanged. A nonzero result from setRatio raises warning 13210
                // and processing continues.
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
                
                // Any BF record, even an empty one, stops baseflow from being inherited from the
                // previous subbasin.
                mod_bsnexp = true;
                
                // parse card name, and decode all fields into 'fields'
                this.parseFields(cpi_nch);
                
                // With no fields the subbasin gets no baseflow. With any field present the method
                // is recession, and fields 0-2 are read.
                if ( this.fieldCount==0 ) {
                    // no baseflow
                    myElement.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
                }
                else {
                    // recession baseflow, initially to specified flow
                    BaseflowState state = myElement.setBaseflowMethod(BaseflowMethod.RECESSION);
                    
                    if ( this.fields[0].length() == 0 ) {
                        this.fields[0] = "0.0";
                    }
                    
                    HecDouble blsbf = new HecDouble(this.fields[0]);
                    
                    // A negative initial baseflow is read as a ratio of the flow: -0.3 stores a
                    // ratio of 0.3. Zero or positive values are stored as a flow, using the field
                    // text. An empty field has already become "0.0", so it gives an initial flow
                    // of zero.
                    if ( blsbf.lessThan(new HecDouble(0.0)) ) {
                        // a negative value is a ratio of the flow
                        blsbf.multiply(-1.0);
                        ((RecessionBaseflow)state).setInitialFlowRatio(blsbf);
                    } else {
                        // set initial discharge
                        ((RecessionBaseflow)state).setInitialFlow(this.fields[0]);
                    }
                    
                    if ( this.fields[1].length() > 0 ) {
                        // The choice between ratio and flow depends on a leading minus sign in the
                        // text, not on the parsed value. A ratio is stored only when the text
                        // parses to a defined value, and it is made positive first.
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
                            ((RecessionBaseflow)state).setThresholdFlow( this.fields[1] );
                        }
                    }
                    
                    if ( this.fields[2].length() > 0 ) {
                        HecDouble dblval = new HecDouble( this.fields[2] );
                        // Raising x to 1 keeps log10 x at zero or above. Without it a zero or
                        // negative field would make the logarithm undefined, and a value between 0
                        // and 1 would give a constant above 1.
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
                        // The stored recession constant is 1 / x^24, computed as 10^(24·log10 x),
                        // where x is field 2 after it has been raised to at least 1. For x = 1.05,
                        // x^24 ≈ 3.2251 and the constant ≈ 0.3101. For x = 1 the constant is
                        // exactly 1, so a stored constant never exceeds 1.
                        temp.set( Math.pow(10., 24.*(Math.log10(dblval.value()))) );
                        // Division happens only for a positive power. Because x is at least 1
                        // here, any finite x passes; a value that gives NaN fails the test, and
                        // then no constant is stored.
                        if ( temp.value() > 0. ) {
                            dtemp.divide(temp);
                            ((RecessionBaseflow)state).setRecessionConstant( dtemp );
                        }
                    }
                }
            
            // LU record: initial and constant loss
            } else if ( cpi_nch.substring(7,9).compareTo("LU") == 0 ) {	// LU record
                
                this.currentRecord.visible = true;
                
                // Any loss record stops the loss from being inherited from the previous subbasin.
                mod_loss = true;
                
                boolean ok;
                
                ci_recess = (InitialConstantState)myElement.setLossMethod(LossMethod.INITIAL_CONSTANT);
                
                this.parseFields(cpi_nch);
                
                // Empty STRTL and CNSTL fields become "0.0" so they parse and are stored as zero.
                // The LE, LG, LS, UC and US records have no such step: an empty field there raises
                // warning 13229 and an empty string is stored.
                if (this.fields[0].length() == 0) {
                    this.fields[0] = "0.0";
                }
                if ( this.fields[1].length() == 0 ) {
                    this.fields[1] = "0.0";
                }
                
                double luval = 0.0;
                String stringval = this.fields[0];	// STRTL
                // If the text cannot be parsed, warning 13229 is raised, the text is blanked and
                // luval stays 0. The else branch below then passes an empty string to the setter.
                try {
                    luval = Double.parseDouble(stringval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    stringval = "";
                    Object [] msgArgs = { new String("STRTL"), new String("LU"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                // A negative value is stored as its absolute value, so "-0.5" becomes "0.5". The
                // exact texts "-1", "-1." and "-1.0" leave the setting untouched. Both cases raise
                // warning 13209. Other spellings of minus one, such as "-1.00", are not in the
                // list and are stored as "1.0".
                if ( luval < 0.0 ) {
                    ok = true;
                    if ( stringval.equals("-1") || stringval.equals("-1.") || stringval.equals("-1.0") ) {
                        ok = false;
                    }
                    if ( ok ) {
                        ci_recess.setInitialLoss(String.valueOf(luval*(-1.0)));
                    }
                    // warning
                    Object [] msgArgs = { new String("STRTL"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ci_recess.setInitialLoss(stringval);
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
                        ci_recess.setConstantRate( String.valueOf(luval*(-1.0)) );
                    }
                    // warning
                    Object [] msgArgs = { new String("CNSTL"), this.element.getName() };
                    ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    ci_recess.setConstantRate(stringval);
                }
                
                if ( this.fields[2]!=null && this.fields[2].length() > 0 ) {
                    ci_recess.setImperviousPercent(this.fields[2]);
                }
                
                // A fourth field means fields 3-5 describe a second zone with the same method.
                // From here ci_recess points at the second zone, not the first.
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
                            ci_recess.setInitialLoss(String.valueOf(luval*(-1.0)));
                        }
                        // warning
                        Object [] msgArgs = { new String("STRTL"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ci_recess.setInitialLoss(stringval);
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
                            ci_recess.setConstantRate( String.valueOf(luval*(-1.0)) );
                        }
                        // warning
                        Object [] msgArgs = { new String("CNSTL"), this.element.getName() };
                        ErrorProcessor.notifyError(13209, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        ci_recess.setConstantRate(stringval);
                    }
                    
                    if ( this.fields[5] != null && this.fields[5].length() > 0 ) {
                        ci_recess.setImperviousPercent(this.fields[5]);
                    }
                }
                
            // LE record: exponential loss
            } else if ( cpi_nch.substring(7,9).compareTo("LE") == 0 ) {	// LE record
                
                this.currentRecord.visible = true;
                
                mod_loss = true;
                
                ti_inputLine = (BalInputLine)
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
                
                // With more than five fields, fields 5-9 repeat the five first-zone values for a
                // second exponential-loss zone.
                if ( this.fieldCount > 5 ) {
                    // second zone
                    ti_inputLine = (BalInputLine)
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
                
                ti_inputLine = (BalInputLine)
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
                
                // With more than five fields, fields 5-9 repeat the five first-zone values for a
                // second Green and Ampt zone.
                if ( this.fieldCount > 5 ) {
                    // second zone
                    ti_inputLine = (BalInputLine)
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
                
                ti_inputLine = (BalInputLine)
                myElement.setLossMethod(LossMethod.SCS_LOSS);
                
                this.parseFields(cpi_nch);
                
                boolean ok;
                
                double dval = 0.0;
                String sval = this.fields[0];
                // Only the exact text "0" skips the initial abstraction. "0.0" or "0." is parsed
                // and stored as written.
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
                
                // With a fourth field, fields 3-5 repeat the three first-zone values for a second
                // curve-number zone.
                if ( this.fieldCount > 3 ) {
                    // second zone
                    ti_inputLine = (BalInputLine)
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
                
                // The first UI record switches the subbasin to a tabular transform and seeds
                // ordinate 0 with 0.0, so the hydrograph starts from zero. Later UI records only
                // append. For example, UI records with 10 and then 4 values give 15 ordinates and
                // nordVal = 15.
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
                    ordDub.element(nordVal++).set( this.fields[ii] );
                }
                
            // UC record: Clark unit hydrograph
            } else if ( cpi_nch.substring(7,9).compareTo("UC") == 0 ) {	// UC record
                
                this.currentRecord.visible = true;
                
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
                    // For the time of concentration, the spellings of -2 also leave the value
                    // unset, in addition to those of -1.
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
                
                // Modified Clark values are stored as written, with no negative-value handling or
                // parse check.
                dba_transform = ((Subbasin)this.element).setTransformMethod(TransformMethod.MOD_CLARK);
                
                this.parseFields(cpi_nch);
                
                ((ModClarkTransform)dba_transform).setTimeOfConcentration(this.fields[0]);
                ((ModClarkTransform)dba_transform).setStorageCoefficient(this.fields[1]);
                
            // US record: Snyder unit hydrograph
            } else if ( cpi_nch.substring(7,9).compareTo("US") == 0 ) {	// US record
                
                this.currentRecord.visible = true;
                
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
                
                dba_transform = myElement.setTransformMethod(TransformMethod.SCS_TRANSFORM);
                
                this.parseFields(cpi_nch);
                
                boolean ok;
                
                double dval = 0.0;
                // The lag is multiplied by 60 before it is stored, so 1.5 becomes "90.0" and -1.5
                // also becomes "90.0", with warning 13209. Unlike the other records, an unparsable
                // or empty lag is stored as "0.0", not as an empty string.
                String sval = this.fields[0];
                try {
                    dval = Double.parseDouble(sval);
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                    sval = "";
                    Object [] msgArgs = { new String("TLAG"), new String("UD"), this.element.getName() };		// value, card, subbasin
                    ErrorProcessor.notifyError(13229, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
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
                
                // A kinematic wave transform is created only when no earlier record of this
                // subbasin set a transform. Otherwise the existing transform is reused, and the
                // casts below need it to be a kinematic wave already.
                if ( dba_transform == null ) {
                    dba_transform = myElement.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
                }
                
                this.parseFields(cpi_nch);
                
                // The first UK record fills plane 1 and every later one fills plane 2, so a third
                // UK record overwrites the second.
                int banka = 1;
                if ( ((KinematicWave)dba_transform).isPlaneDefined(1) ) {
                    banka = 2;
                }
                
                na_plane = ((KinematicWave)dba_transform).getPlane(banka);
                
                // Plane length, roughness and slope are stored as written. The distance step is
                // set only when given, and the time step defaults to "5".
                na_plane.setLength(this.fields[0]);
                na_plane.setRoughness(this.fields[1]);
                na_plane.setSlope(this.fields[2]);
                if ( this.fields[3].length() > 0 ) {
                    na_plane.setDistanceStep(this.fields[3]);
                }
                if ( this.fields[4].length() > 0 ) {	// DT - default is 5
                    na_plane.setTimeStep(this.fields[4]);
                } else {
                    na_plane.setTimeStep("5");
                }
                
                ((KinematicWave)dba_transform).setPlaneDefined(banka, true);
                
            // kinematic wave reach characteristics
            } else if ( cpi_nch.substring(7,9).compareTo("RK")==0 || cpi_nch.substring(7,9).compareTo("RD")==0 ) {	// RK or RD record
                
                this.currentRecord.visible = true;
                
                // Same rule as for UK records: an earlier UK record's transform is kept, so planes
                // and channels end up on one kinematic wave object.
                if ( dba_transform==null  ) {
                    dba_transform = myElement.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
                }
                
                this.parseFields(cpi_nch);
                
                // Band 1 is chosen when no channel is defined and band 2 when only band 1 is.
                // Otherwise band 3 is chosen, so a third or later record keeps overwriting band 3.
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
                
                // Characters 5-6 of the label are checked here as well as the record code in 7-8.
                // When they are neither RK nor RD, the record always goes to channel band 3,
                // whichever bands already exist.
                if ( cpi_nch.substring(5,7).compareTo("RK")!=0 && cpi_nch.substring(5,7).compareTo("RD")!=0 ) {
                    banka = 3;
                    
                    // If only band 1 exists when a band-3 record arrives, band 1's values are
                    // copied as text into band 2. Band 1 is then reset to empty values and a
                    // trapezoid shape, leaving defaults, the former band 1 and the new band 3.
                    // With both bands marked defined, any later RK or RD record selects band 3.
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
                        nChannel1.setShape( ChannelShape.TRAPEZOID );	// use default
                        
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
                    // For band 3 the distance step is the subbasin's length, and field 3 is
                    // ignored.
                    na_chan.setDistanceStep(element.getLength().asText());
                } else if ( this.fields[3].length() > 0 ) {
                    na_chan.setDistanceStep(this.fields[3]);
                }
                String ctemp = this.fields[4].toUpperCase();
                if ( ctemp.length() > 0 ) {
                    na_chan.setShape(ChannelShape.TRAPEZOID);
                } else {
                    if ( ctemp.indexOf("TRAP") > -1 ) {
                        na_chan.setShape(ChannelShape.TRAPEZOID);
                    } else if ( ctemp.indexOf("DEEP") > -1 ) {
                        na_chan.setShape(ChannelShape.DEEP);
                    } else if ( ctemp.indexOf("CIRC") > -1 ) {
                        na_chan.setShape(ChannelShape.CIRCULAR);
                    } else {
                        na_chan.setShape(ChannelShape.TRAPEZOID);
                    }
                }
                if ( this.fields[5].length() > 0 ) {
                    na_chan.setBottomWidth( this.fields[5] );
                } else {
                    // An empty bottom width is stored as 0, which makes the side-slope default
                    // below fall to 1 when field 6 is also empty.
                    na_chan.setBottomWidthValue(new HecDouble(0.,-1));
                }
                if ( this.fields[6].length() > 0 ) {
                    na_chan.setSideSlope( this.fields[6] );
                } else {
                    // without a bottom width the side slope defaults to 1
                    if ( na_chan.getBottomWidth().asDouble() == 0)
                        na_chan.setSideSlopeValue( new HecDouble(1.,-1) );
                    else
                        na_chan.setSideSlopeValue( new HecDouble(0.,-1) );
                }
                
                String xtemp = this.fields[7].toUpperCase();
                // A Y anywhere in field 7 turns the subreach override on. Nothing in this method
                // turns it off again.
                if ( xtemp.indexOf("Y") > -1 ) {
                    ((KinematicWave)dba_transform).setSubreachOverride(true);
                }
                if ( this.fields[8].length() > 0 ) {	// DT
                    na_chan.setTimeStep(this.fields[8]);
                } else {
                    // default of 5
                    na_chan.setTimeStep("5");
                }
                
                // RD records set the same channel values as RK records and also switch on
                // cross-section routing.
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
                // Each RX record writes from index 0, so a second RX record overwrites the first
                // one's distances instead of appending.
                this.currentRecord.visible = true;
                this.parseFields(cpi_nch);
                for ( int ii=0; ii<this.fieldCount; ii++ ) {
                    dist.element(ii).set(this.fields[ii]);
                }
                
            // accumulate cross-section elevations
            } else if ( cpi_nch.substring(7,9).compareTo("RY") == 0 ) {
                // Each RY record writes from index 0, so a second RY record overwrites the first
                // one's elevations instead of appending.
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
            // With no loss record, zone 1 copies the loss of the subbasin applied in the previous
            // call. Zone 2 is copied only when this subbasin uses a kinematic wave and the
            // previous one has a second loss. This relies on the transform set by the loop above.
            if ( previousSubbasin != null ) {
                myElement.setLoss( previousSubbasin.getLoss(), 1 );
                TransformMethod method = myElement.getTransformMethod();
                
                if ( method.equals(TransformMethod.KINEMATIC_WAVE) ) {
                    // get loss method zone 2 if using kinematic wave
                    BalInputLine balin = previousSubbasin.getSecondLoss();
                    if ( balin != null ) {
                        myElement.setLoss(balin, 2);
                    }
                }
            } else {
                // there were no previous elements to receive ----> no model
                myElement.setLossMethod(LossMethod.LOSS_RATE_NONE);
                TransformMethod method = myElement.getTransformMethod();
                if ( method.equals(TransformMethod.KINEMATIC_WAVE) ) {
                    myElement.setSecondLossMethod(LossMethod.LOSS_RATE_NONE);
                }
            }
        }
        
        // Only the baseflow method is passed on. The previous subbasin's baseflow parameters are
        // not handed to setBaseflowMethod.
        if ( !mod_bsnexp ) {
            if ( previousSubbasin != null ) {
                BaseflowMethod baseFlow = previousSubbasin.getBaseflowMethod();
                myElement.setBaseflowMethod( baseFlow );
            } else {
                // no previous elements w/ baseflow ---> no baseflow
                myElement.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
            }
        }
        
        // The table is written only if the transform is still tabular after all records. A later
        // UC, UM, US, UD or UK record replaces the tabular transform, and the collected ordinates
        // are then not stored.
        if ( nordVal > 0 && dba_transform != null && myElement.getTransformMethod().equals(TransformMethod.TABULAR_TRANSFORM) ) {
            
            DataContainer2 container = ProjectDataRegistry.getContainer();
            String id = myElement.getName();

            // The ordinate table is looked up by the subbasin's name. If none exists, a new one is
            // created under a generated id, and that id is what the transform refers to.
            TimeStepPatternData tdata = container.getTableData(id, PairedDataType.UHG_TABLE);
            if (tdata == null) {
                id = container.createData(PairedDataType.UHG_TABLE, "");
                tdata = container.getTableData(id, PairedDataType.UHG_TABLE);
            }
            
            // unit system 2 is metric
            if (this.basin.getUnitSystem() == 2) {
                tdata.setUnits("M3/S", false);
            } else {
                tdata.setUnits("CFS", false);
            }
            tdata.setModified(false);
            // The ordinates are taken as spaced at the project time interval, including the
            // leading zero added by the first UI record.
            tdata.setOrdinates(this.projectSettings.getTimeInterval(), ordDub);

            ((TabularTransform)dba_transform).setTableName(id);
        }
        
        // The distance-elevation table is written only for a kinematic wave transform with at
        // least one distance value.
        if ( myElement.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) && dist.numberElements() > 0 ) {
            DataContainer2 container = ProjectDataRegistry.getContainer();
            String id = myElement.getName();

            // The table is looked up by the subbasin's name. If none exists, a new one is created
            // under a generated id, and that id, not the name, is stored on the transform.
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
        
        // A kinematic wave subbasin always leaves with a second-zone loss. One is created here
        // when neither an L record nor the previous subbasin supplied it.
        if ( myElement.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) && myElement.getSecondLoss() == null ) {
            BalInputLine biLine = myElement.createLoss();
            myElement.setSecondLoss( biLine );
        }
        
        // This must stay last. The next call uses this subbasin, including any loss or baseflow it
        // inherited above, as its source of defaults.
        this.previousSubbasin = myElement;
        
    }
}
