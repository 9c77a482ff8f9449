/*
 * Models a dam breach on a reservoir outlet. It holds the breach geometry, trigger and progression
 * settings as model parameters and validates them in getParameterCount. update then caches them as
 * plain numbers for the time loop. Each step, updateBreach decides whether the breach has
 * triggered and advances developmentState, and computeOutflow, computeTopWidth, getWidth and
 * storageAt read that state. Setters change values under the shared lock and notify listeners only
 * after unlocking. resetFlow either starts a run unbreached or restores the run state that
 * loadSummary read back from a summary written by writeSummary.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.util.DateFormatter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BreachBase extends BasinElement {
  private static final Logger logger = Logger.getLogger( BreachBase.class
      .getName() );

  /**
   * User-entered settings. Every method of this class reaches the ModelParameter fields through
   * their protected getters, including the copy constructor on its source.
   */
  protected ModelParameter baseElevation;
  protected ModelParameter breachWidth;
  protected ModelParameter crestElevation;
  protected ParameterValue breachQuantity;
  protected ModelParameter leftSlope;
  protected ModelParameter rightSlope;
  protected ModelParameter triggerElevation;
  protected ModelParameter developmentDuration;
  protected TriggerMethod triggerType;
  protected ModelParameter triggerDuration;
  /**
   * Date-time at which a TIME trigger fires. It stays null until it is set, and a null value fails
   * validation when the trigger type is TIME.
   */
  protected LocalDateTime time2;
  protected ProgressionMethod progressionType;
  protected String progressionTableName;
  /**
   * Fraction of the breach that has formed: 0 before the trigger, rising toward 1 while the breach
   * develops, 1 once it is fully formed. computeOutflow, getWidth and storageAt treat any value at
   * or below 0 as no opening.
   */
  protected double developmentState;
  /**
   * breachFailureTime, triggerElevationTime, waterAboveTrigger and savedDevelopmentState hold the
   * run state that loadSummary read. resetFlow copies them into the live fields only when it is
   * asked to restore.
   */
  protected LocalDateTime breachFailureTime;
  private LocalDateTime triggerElevationTime;
  protected boolean waterAboveTrigger;
  protected double savedDevelopmentState;
  protected boolean breached;
  /**
   * Live moment the breach started. updateDevelopment measures elapsed time from here, so it must
   * be non-null whenever breached is true.
   */
  private LocalDateTime breachTime;
  /**
   * Both start at the negative float-maximum sentinel. getWidth and storageAt treat a sentinel
   * weirStart as no opening. computeOutflow and computeTopWidth use weirStart as the weir bottom
   * elevation and weirCoefficient as the bottom width.
   */
  protected double weirStart;
  protected double weirCoefficient;
  /**
   * Average of the two side slopes. Only getParameterCount sets it, so validation must run before
   * computeOutflow uses it in its side-slope term.
   */
  protected double meanSlope;
  /**
   * Timer for the ELEVATION_DURATION trigger: whether the water is currently at or above the
   * trigger elevation, and the step at which it first got there.
   */
  protected boolean aboveTriggerLatched;
  protected LocalDateTime triggerStartTime;
  /**
   * Listener that ties this breach to its user percent table. It is null when no table name is set
   * or the registry had no such table.
   */
  private StructureDataListener tableLink;
  /**
   * Plain-number snapshots filled by update. The time-loop methods read only these, so edits to
   * the parameters take effect in a run only after update runs again.
   */
  protected double cachedBaseElevation;
  protected double cachedCrestElevation;
  protected double cachedBreachWidth;
  protected double cachedTriggerElevation;
  protected double cachedLeftSlopeRate;
  protected double cachedRightSlopeRate;
  protected double developmentHours;
  protected double triggerHours;

  /**
   * Starts with an elevation trigger, linear progression, no trigger time, and an empty table
   * name, which means no user table. Run state begins unbreached with the weir fields at the
   * sentinel.
   */
  public BreachBase( Reservoir reservoir ) {
    super( reservoir );
    breachQuantity = new ParameterValue( hms.ParameterType.BREACH_QUANTITY,
        reservoir.getIndex() );
    developmentState = 0.0D;
    breached = false;
    weirStart = (-3.4028234663852886E+38D);
    weirCoefficient = (-3.4028234663852886E+38D);
    triggerType = TriggerMethod.ELEVATION;
    time2 = null;
    progressionType = ProgressionMethod.LINEAR;
    progressionTableName = "";
  }

  /**
   * Copies each parameter through the ModelParameter copy constructor and takes the trigger and
   * progression settings as they are. Run state is reset, so the copy begins unbreached whatever
   * state the source was in. When a table name is set, the source's table is resolved, either from
   * the source's own link or from the registry, and this copy gets its own listener on it.
   */
  public BreachBase( BreachBase source, Reservoir reservoir ) {
    super( source, reservoir );
    baseElevation = new ModelParameter( source.getBaseElevation() );
    crestElevation = new ModelParameter( source.getCrestElevation() );
    breachWidth = new ModelParameter( source.getBreachWidth() );
    breachQuantity = new ParameterValue( source.breachQuantity );
    leftSlope = new ModelParameter( source.getLeftSlope() );
    rightSlope = new ModelParameter( source.getRightSlope() );
    triggerElevation = new ModelParameter( source.getTriggerElevationParameter() );
    developmentDuration = new ModelParameter( source
        .getDevelopmentDuration() );
    triggerDuration = new ModelParameter( source.getTriggerDurationParameter() );
    triggerType = source.triggerType;
    time2 = source.time2;
    developmentState = 0.0D;
    breached = false;
    weirStart = (-3.4028234663852886E+38D);
    progressionType = source.progressionType;
    progressionTableName = source.progressionTableName;
    if ( progressionTableName != null )
      if ( progressionTableName.length() > 0 ) {
        DataObserver table = source.getPercentTable( true );
        if ( table != null )
          tableLink = new StructureDataListener( this, table );
      }
  }

  /**
   * Reads the linked table. When tableLink is null, the dereference throws NullPointerException,
   * which is caught here. Only if create is true is the registry then searched by name for a
   * percent table. The result can be null either way.
   */
  private DataObserver getPercentTable( boolean create ) {
    DataObserver result = null;
    try {
      result = (DataObserver) tableLink.getPairedData();
    } catch ( NullPointerException e ) {
      if ( create )
        result = ProjectDataRegistry.getTypedElement(
            progressionTableName,
            hms.model.data.PairedDataType.PERCENT_TABLE );
    }
    return result;
  }

  @Override
public void dispose() {
    // Detaches and clears the link before the base class disposes, so a second dispose finds no
    // link to detach.
    if ( tableLink != null ) {
      tableLink.detach();
      tableLink = null;
    }
    super.dispose();
  }

  /**
   * Each breach dimension has a text setter and a HecDouble setter. Both return the status code of
   * assignString or assignValue on the same parameter.
   */
  public int setBaseElevation( String base ) {
    return assignString( getBaseElevation(), base );
  }

  public int setBaseElevation( HecDouble base ) {
    return assignValue( getBaseElevation(), base );
  }

  public int setBreachWidth( String width ) {
    return assignString( getBreachWidth(), width );
  }

  public int setBreachWidth( HecDouble width ) {
    return assignValue( getBreachWidth(), width );
  }

  public int setCrestElevation( String elevation ) {
    return assignString( getCrestElevation(), elevation );
  }

  public int setCrestElevation( HecDouble elevation ) {
    return assignValue( getCrestElevation(), elevation );
  }

  public int setLeftSlope( String slope ) {
    return assignString( getLeftSlope(), slope );
  }

  public int setLeftSlope( HecDouble slope ) {
    return assignValue( getLeftSlope(), slope );
  }

  public int setRightSlope( String slope ) {
    return assignString( getRightSlope(), slope );
  }

  public int setRightSlope( HecDouble slope ) {
    return assignValue( getRightSlope(), slope );
  }

  public int setTriggerElevation( String elevation ) {
    return assignString( getTriggerElevationParameter(), elevation );
  }

  public int setTriggerElevation( HecDouble elevation ) {
    return assignValue( getTriggerElevationParameter(), elevation );
  }

  public int setTriggerDuration( String duration ) {
    return assignString( getTriggerDurationParameter(), duration );
  }

  public int setTriggerDuration( HecDouble duration ) {
    return assignValue( getTriggerDurationParameter(), duration );
  }

  // The breach dimensions under the names the breach editors and the piping and overtopping
  // breaches use: top elevation is the crest, bottom elevation the base, bottom width the breach
  // width, side slopes the left and right slopes, development time the development duration.

  public ParameterValue getTopElevation() {
    return copyCrestElevation();
  }

  public int setTopElevation( HecDouble elevation ) {
    return setCrestElevation( elevation );
  }

  public int setTopElevationFromString( String elevation ) {
    return setCrestElevation( elevation );
  }

  protected ModelParameter getTopElevationParameter() {
    return getCrestElevation();
  }

  public int setBottomElevation( HecDouble base ) {
    return setBaseElevation( base );
  }

  public int setBottomElevationFromString( String base ) {
    return setBaseElevation( base );
  }

  protected ModelParameter getBottomElevationParameter() {
    return getBaseElevation();
  }

  public ParameterValue getBottomWidth() {
    return copyBreachWidth();
  }

  public int setBottomWidth( HecDouble width ) {
    return setBreachWidth( width );
  }

  public int setBottomWidthFromString( String width ) {
    return setBreachWidth( width );
  }

  protected ModelParameter getBottomWidthParameter() {
    return getBreachWidth();
  }

  public ParameterValue getLeftSideSlope() {
    return copyLeftSlope();
  }

  public int setLeftSideSlope( HecDouble slope ) {
    return setLeftSlope( slope );
  }

  public int setLeftSideSlopeFromString( String slope ) {
    return setLeftSlope( slope );
  }

  protected ModelParameter getLeftSideSlopeParameter() {
    return getLeftSlope();
  }

  public ParameterValue getRightSideSlope() {
    return copyRightSlope();
  }

  public int setRightSideSlope( HecDouble slope ) {
    return setRightSlope( slope );
  }

  public int setRightSideSlopeFromString( String slope ) {
    return setRightSlope( slope );
  }

  protected ModelParameter getRightSideSlopeParameter() {
    return getRightSlope();
  }

  public ParameterValue getDevelopmentTime() {
    return copyDevelopmentDuration();
  }

  public int setDevelopmentTime( HecDouble time ) {
    return setDevelopmentDuration( time );
  }

  public int setDevelopmentTimeFromString( String time ) {
    return setDevelopmentDuration( time );
  }

  protected ModelParameter getDevelopmentTimeParameter() {
    return getDevelopmentDuration();
  }

  public ParameterValue getTriggerElevation() {
    return copyTriggerElevation();
  }

  public int setTriggerElevationFromString( String elevation ) {
    return setTriggerElevation( elevation );
  }

  public ParameterValue getTriggerDuration() {
    return copyTriggerDuration();
  }

  public int setTriggerDurationFromString( String duration ) {
    return setTriggerDuration( duration );
  }

  public TriggerMethod getTriggerMethod() {
    return getTriggerType();
  }

  public int setTriggerMethodFromString( String type ) {
    return setTriggerType( type );
  }

  public ProgressionMethod getProgressionMethod() {
    return getProgressionType();
  }

  public int setProgressionMethodFromString( String type ) {
    return setProgressionType( type );
  }

  public String getCurveName() {
    return getProgressionTableName();
  }

  public int setCurveName( String name ) {
    return setProgressionTableName( name );
  }

  public LocalDateTime getTriggerDateTime() {
    return getTime2();
  }

  public int setTriggerDateTime( LocalDateTime time ) {
    return setTime2( time );
  }

  /**
   * @return true when the breach flows to the main outlet
   */
  public boolean isMainDirection() {
    return !isDiversion();
  }

  /**
   * true routes the breach flow to the auxiliary outlet by marking the element as a diversion.
   * readDetails sets it the same way from the value "Auxiliary".
   */
  public void setAuxiliary( boolean auxiliary ) {
    setDiversion( auxiliary );
  }

  public void setTime( String text ) {
    // time2 is replaced only when it is unset or differs. Listeners are notified in finally after
    // the unlock, so callbacks never run while the lock is held.
    boolean changed = false;
    lock.lock();
    try {
      HecTime t = new HecTime();
      t.set( text );
      // The trigger time as writeDetails writes it and the breach editor reads it, "1Jan2020, 04:00".
      LocalDateTime time = DateFormatter.parseDateTime( text );
      if (time2 == null  || !time2.isEqual(time)) {
        time2=time;
        changed = true;
      }
    } finally {
      lock.unlock();
      if ( changed ) {
        notifyTimeChanged();
      }
    }
  }

  /**
   * A null on either side counts as a change, so setting null over null still notifies. Otherwise
   * the time is compared with isEqual. The result is always 0.
   */
  public int setTime2( LocalDateTime time ) {
    int result = 0;
    boolean changed = false;
    lock.lock();
    try {
      if ( time2 == null || time == null || !time2.isEqual(time)) {
        time2=time;
        changed = true;
      }
    } finally {
      lock.unlock();
      if ( changed ) {
        notifyTimeChanged();
      }
    }
    return result;
  }

  /**
   * The current enum's text is compared with the argument, and fromString is called only when they
   * differ. The return of 0 happens before finally, and finally still sends the notification.
   */
  public int setTriggerType( String type ) {
    boolean changed = false;
    lock.lock();
    try {
      if ( !triggerType.toString().equals( type ) ) {
        triggerType = TriggerMethod.fromString( type );
        changed = true;
      }
      return 0;
    } finally {
      lock.unlock();
      if ( changed ) {
        notifyTriggerChanged();
      }
    }
  }

  /**
   * Same pattern as setTriggerType, applied to the progression method.
   */
  public int setProgressionType( String type ) {
    boolean changed = false;
    lock.lock();
    try {
      if ( !progressionType.toString().equals( type ) ) {
        progressionType = ProgressionMethod.fromString( type );
        changed = true;
      }
      return 0;
    } finally {
      lock.unlock();
      if ( changed ) {
        notifyProgressionChanged();
      }
    }
  }

  /**
   * Names are compared with the data collator, and a null on either side always counts as a
   * change. On a change, the old link is dropped and the new name is looked up at once. If no
   * table is found yet, tableLink stays null and getPercentTable(true) retries the registry later.
   * A null or empty name leaves the breach with no link.
   */
  public int setProgressionTableName( String name ) {
    boolean changed = false;
    lock.lock();
    try {
      if ( progressionTableName == null
          || name == null
          || !DataUtil.getCollator().equals(
              progressionTableName, name ) ) {
        progressionTableName = name;
        if ( tableLink != null ) {
          tableLink.detach();
          tableLink = null;
        }
        if ( progressionTableName != null ) {
          if ( progressionTableName.length() > 0 ) {
            DataObserver table = ProjectDataRegistry
                .getTypedElement( progressionTableName,
                    hms.model.data.PairedDataType.PERCENT_TABLE );
            if ( table != null )
              tableLink = new StructureDataListener( this, table );
          }
        }
        changed = true;
      }
      return 0;
    } finally {
      lock.unlock();
      if ( changed ) {
        notifyTableChanged();
      }
    }
  }

  public int setDevelopmentDuration( String d ) {
    return assignString( getDevelopmentDuration(), d );
  }

  public int setDevelopmentDuration( HecDouble value ) {
    return assignValue( getDevelopmentDuration(), value );
  }

  @Override
public synchronized void onStatusChange( int unitSystem ) {
    getBaseElevation().convertUnits( unitSystem );
    getCrestElevation().convertUnits( unitSystem );
    getBreachWidth().convertUnits( unitSystem );
    breachQuantity.convertUnits( unitSystem );
    getLeftSlope().convertUnits( unitSystem );
    getRightSlope().convertUnits( unitSystem );
    getTriggerElevationParameter().convertUnits( unitSystem );
    getDevelopmentDuration().convertUnits( unitSystem );
    super.onStatusChange( unitSystem );
  }

  /**
   * Each copy method builds a new ParameterValue from the current value while holding the lock.
   * Callers therefore get a value read consistently with concurrent setters.
   */
  public ParameterValue copyBaseElevation() {
    lock.lock();
    try {
      return new ParameterValue( getBaseElevation().getParameterValue() );
    } finally {
      lock.unlock();
    }
  }

  /**
   * The protected getters return the live parameter without locking. Callers inside this class
   * either hold the lock or run in the time loop.
   */
  protected ModelParameter getBaseElevation() {
    return baseElevation;
  }

  public ParameterValue copyBreachWidth() {
    lock.lock();
    try {
      return new ParameterValue( getBreachWidth().getParameterValue() );
    } finally {
      lock.unlock();
    }
  }

  protected ModelParameter getBreachWidth() {
    return breachWidth;
  }

  public ParameterValue copyCrestElevation() {
    lock.lock();
    try {
      return new ParameterValue( getCrestElevation().getParameterValue() );
    } finally {
      lock.unlock();
    }
  }

  protected ModelParameter getCrestElevation() {
    return crestElevation;
  }

  public ParameterValue copyLeftSlope() {
    lock.lock();
    try {
      return new ParameterValue( getLeftSlope().getParameterValue() );
    } finally {
      lock.unlock();
    }
  }

  protected ModelParameter getLeftSlope() {
    return leftSlope;
  }

  public ParameterValue copyRightSlope() {
    lock.lock();
    try {
      return new ParameterValue( getRightSlope().getParameterValue() );
    } finally {
      lock.unlock();
    }
  }

  protected ModelParameter getRightSlope() {
    return rightSlope;
  }

  public ParameterValue copyTriggerElevation() {
    lock.lock();
    try {
      return new ParameterValue( getTriggerElevationParameter().getParameterValue() );
    } finally {
      lock.unlock();
    }
  }

  protected ModelParameter getTriggerElevationParameter() {
    return triggerElevation;
  }

  public ParameterValue copyTriggerDuration() {
    lock.lock();
    try {
      return new ParameterValue( getTriggerDurationParameter().getParameterValue() );
    } finally {
      lock.unlock();
    }
  }

  protected ModelParameter getTriggerDurationParameter() {
    return triggerDuration;
  }

  /**
   * The enum, time and name getters read under the lock so they see values that setters finished
   * writing.
   */
  public LocalDateTime getTime2() {
    lock.lock();
    try {
      return time2;
    } finally {
      lock.unlock();
    }
  }

  public TriggerMethod getTriggerType() {
    lock.lock();
    try {
      return triggerType;
    } finally {
      lock.unlock();
    }
  }

  public ProgressionMethod getProgressionType() {
    lock.lock();
    try {
      return progressionType;
    } finally {
      lock.unlock();
    }
  }

  public String getProgressionTableName() {
    lock.lock();
    try {
      return progressionTableName;
    } finally {
      lock.unlock();
    }
  }

  public ParameterValue copyDevelopmentDuration() {
    lock.lock();
    try {
      return new ParameterValue( getDevelopmentDuration().getParameterValue() );
    } finally {
      lock.unlock();
    }
  }

  protected ModelParameter getDevelopmentDuration() {
    return developmentDuration;
  }

  @Override
public StructureType getStructureType() {
    return StructureType.UNDEFINED_BREACH;
  }

  @Override
public int getParameterCount() {
    int result = 0;
    Object[] args = new Object[1];
    args[0] = getBasinElement().getName();

    ParameterValue copy = getBaseElevation().getParameterValue();
    if ( !copy.isDefined() ) {
      getBasinElement().notifyError( 40270, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
      ++result;
    } else if ( copy.checkRange() != 0 ) {
      getBasinElement().notifyError(
          40271,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST );
      ++result;
    } else
      try {
        // This cast throws ClassCastException when the element is not a Reservoir or its route is
        // not a ControlledOutflowRoute. The exception is logged and the bound checks are skipped,
        // so the base elevation still passes.
        ControlledOutflowRoute element =
            (ControlledOutflowRoute) (((Reservoir) getBasinElement())
            .getRouteElement());
        double lower = element.getMinimumElevation( 2 );
        // A sentinel bound means the route sets no limit. Example: a route minimum of 100 and a
        // base elevation of 95 reports an error and adds one.
        if ( lower != (-3.4028234663852886E+38D) ) {
          if ( lower > copy.getInternalValue().value() ) {
            getBasinElement().notifyError( 40290, args,
                ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST );
            ++result;
          }
        }
        double upper = element.getMaximumElevation( 2 );
        if ( upper != (-3.4028234663852886E+38D) ) {
          if ( upper < copy.getInternalValue().value() ) {
            getBasinElement().notifyError( 40291, args,
                ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST );
            ++result;
          }
        }
      } catch ( ClassCastException e ) {
        logger.log( Level.WARNING, e, e::getMessage );
      }
    ParameterValue crest = getCrestElevation().getParameterValue();
    if ( !crest.isDefined() ) {
      getBasinElement().notifyError( 40272, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
      ++result;
    } else if ( crest.checkRange() != 0 ) {
      getBasinElement().notifyError(
          40273,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST );
      ++result;
    } else
      try {
        // Same bound checks as for the base elevation, applied to the crest elevation.
        ControlledOutflowRoute element =
            (ControlledOutflowRoute) (((Reservoir) getBasinElement())
            .getRouteElement());
        double lower = element.getMinimumElevation( 2 );
        if ( lower != (-3.4028234663852886E+38D) ) {
          if ( lower > crest.getInternalValue().value() ) {
            getBasinElement().notifyError( 40292, args,
                ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST );
            ++result;
          }
        }
        double upper = element.getMaximumElevation( 2 );
        if ( upper != (-3.4028234663852886E+38D) ) {
          if ( upper < crest.getInternalValue().value() ) {
            getBasinElement().notifyError( 40293, args,
                ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST );
            ++result;
          }
        }
      } catch ( ClassCastException e ) {
        logger.log( Level.WARNING, e, e::getMessage );
      }

    ParameterValue width = getBreachWidth().getParameterValue();
    if ( !width.isDefined() ) {
      getBasinElement().notifyError( 40274, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
      ++result;
    } else if ( width.checkRange() != 0 ) {
      getBasinElement().notifyError(
          40275,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST );
      ++result;
    }

    ParameterValue left = getLeftSlope().getParameterValue();
    if ( !left.isDefined() ) {
      getBasinElement().notifyError( 40276, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
      ++result;
    } else if ( left.checkRange() != 0 ) {
      getBasinElement().notifyError(
          40277,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST );
      ++result;
    }

    ParameterValue right = getRightSlope().getParameterValue();
    if ( !right.isDefined() ) {
      getBasinElement().notifyError( 40276, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
      ++result;
    } else if ( right.checkRange() != 0 ) {
      getBasinElement().notifyError(
          40277,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST );
      ++result;
    }
    // meanSlope is set only when both slopes are defined, from their entered values. Example: left
    // 1 and right 2 give 1.5. Otherwise the previous value stays.
    if ( right.isDefined() )
      if ( left.isDefined() )
        meanSlope = (0.5D * (right.getValue().value() + left.getValue()
            .value()));

    // DEFAULT means no trigger method was chosen, which counts as an error.
    if ( getTriggerType().equals( TriggerMethod.DEFAULT ) ) {
      getBasinElement().notifyError( 40283, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
      ++result;
    }
    ParameterValue trigger = getTriggerElevationParameter().getParameterValue();
    // The trigger elevation is checked only for the two methods that read it. The trigger duration
    // is checked only for ELEVATION_DURATION, and the time only for TIME.
    if ( getTriggerType().equals( TriggerMethod.ELEVATION )
        || getTriggerType().equals( TriggerMethod.ELEVATION_DURATION ) ) {
      if ( !trigger.isDefined() ) {
        getBasinElement().notifyError( 40278, args,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        ++result;
      } else if ( trigger.checkRange() != 0 ) {
        getBasinElement().notifyError( 40279, args,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        ++result;
      }
    }
    if ( getTriggerType().equals( TriggerMethod.ELEVATION_DURATION ) ) {
      ParameterValue duration = getTriggerDurationParameter().getParameterValue();
      if ( !duration.isDefined() ) {
        getBasinElement().notifyError( 40284, args,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        ++result;
      } else if ( duration.checkRange() != 0 ) {
        getBasinElement().notifyError( 40285, args,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        ++result;
      }
    }
    if ( getTriggerType().equals( TriggerMethod.TIME ) ) {
      if ( getTime2() == null ) {
        getBasinElement().notifyError( 40286, args,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        ++result;
      }
    }
    // A trigger elevation above the crest is only warned about. It is not counted, so validation
    // can still pass.
    if ( crest.isDefined() && trigger.isDefined() ) {
      if ( trigger.isGreaterThan( crest ) ) {
        getBasinElement().notifyError( 40282, args,
            ErrorLevel.WARNING,
            ErrorDestination.DISPLAYLIST );
      }
    }
    ParameterValue dueration = getDevelopmentDuration().getParameterValue();
    if ( !dueration.isDefined() ) {
      getBasinElement().notifyError( 40280, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
      ++result;
    } else if ( dueration.checkRange() != 0 ) {
      getBasinElement().notifyError( 40281, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
      ++result;
    }

    if ( getProgressionType().equals( ProgressionMethod.DEFAULT ) ) {
      getBasinElement().notifyError( 40287, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
      ++result;
    }
    // USER progression needs a name and a table that can be found. create=true lets the registry
    // be searched when no link exists yet.
    if ( getProgressionType().equals( ProgressionMethod.USER ) )
      if ( getProgressionTableName() == null
          || getProgressionTableName().length() == 0 ) {
        getBasinElement().notifyError( 40288, args,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        ++result;
      } else {
        DataObserver table = getPercentTable( true );
        if ( table == null ) {
          Object[] extendedArgs = new Object[2];
          extendedArgs[0] = getProgressionTableName();
          extendedArgs[1] = getBasinElement().getName();
          getBasinElement().notifyError( 40289,
              extendedArgs, ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST );
          ++result;
        } else {
          result += table.validate();
        }
      }
    return result;
  }

  /**
   * Caches parameters for the time loop. Elevations and width are internal values and durations
   * are read as hours. This must run before updateBreach, computeTopWidth and computeOutflow.
   */
  @Override
public void update() {
    super.update();
    cachedBaseElevation = getBaseElevation().getParameterValue().getInternalValue().value();
    cachedCrestElevation = getCrestElevation().getParameterValue().getInternalValue().value();
    cachedBreachWidth = getBreachWidth().getParameterValue().getInternalValue().value();
    cachedTriggerElevation = getTriggerElevationParameter().getParameterValue().getInternalValue().value();
    // The durations and side slopes are read with doubleValue, while the elevations and width
    // above use internal values.
    developmentHours = getDevelopmentDuration().getParameterValue().doubleValue();
    triggerHours = getTriggerDurationParameter().getParameterValue().doubleValue();
    cachedLeftSlopeRate = getLeftSlope().getParameterValue().doubleValue();
    cachedRightSlopeRate = getRightSlope().getParameterValue().doubleValue();
  }

  @Override
public void resetFlow( TimeStep time, boolean restore ) {
    super.resetFlow( time, restore );
    if ( restore ) {
      breachTime = breachFailureTime;
      triggerStartTime = triggerElevationTime;
      aboveTriggerLatched = waterAboveTrigger;
      breached = breachTime != null;
      developmentState = savedDevelopmentState;
    } else {
      breachTime = null;
      triggerStartTime = null;
      aboveTriggerLatched = false;
      breached = false;
      developmentState = 0.0D;
    }
  }

  @Override
public void onDataChange( DataSource2 source ) {
    super.onDataChange( source );
    if ( progressionTableName != null ) {
      if ( progressionTableName.length() > 0 ) {
        GageReference gage = null;
        try {
          DataObserver percentTable = getPercentTable( false );
          if ( percentTable != null )
            gage = new GageReference( source,
                progressionTableName,
                hms.model.data.PairedDataType.PERCENT_TABLE,
                percentTable );
          else
            gage = new GageReference( source,
                progressionTableName,
                hms.model.data.PairedDataType.PERCENT_TABLE );
        } catch ( NullPointerException e ) {
          gage = new GageReference( source,
              progressionTableName,
              hms.model.data.PairedDataType.PERCENT_TABLE );
        }
        source.addItem( gage );
      }
    }
  }

  public void updateBreach( double headwaterElevation,
      LocalDateTime time ) {
    if ( breached ) {
      updateDevelopment( time );
    } else {
      if ( triggerType.equals( TriggerMethod.ELEVATION ) ) {
        // The elevation trigger fires only when the water is strictly above the trigger elevation,
        // and the breach starts at this step's time.
        if ( headwaterElevation > cachedTriggerElevation ) {
          breached = true;
          breachTime = time;
        }

      } else if ( triggerType.equals( TriggerMethod.TIME ) ) {
        // The time trigger fires at or after time2, with breachTime set to time2 rather than the
        // step time. Example: a trigger at 04:30 with hourly steps fires at 05:00, and development
        // already counts 1800 seconds.
        if ( time.isAfter(time2) || time.isEqual(time2)) {
          breached = true;
          breachTime = time2;
        }

      } else if ( triggerType.equals( TriggerMethod.ELEVATION_DURATION ) ) {
        // At or above the trigger elevation, the first step latches its time, and a later step
        // fires once the elapsed seconds reach triggerHours times 3600. Dropping below resets the
        // latch. Example: with 2 hours and hourly steps, the water rises at 01:00, the 02:00 step
        // sees 3600 s, and the breach fires at 03:00.
        if ( headwaterElevation >= cachedTriggerElevation ) {
          if ( aboveTriggerLatched ) {
            if ( triggerStartTime.until(time, ChronoUnit.SECONDS) >= (3600.0D * triggerHours)) {
              breached = true;
              breachTime = time;
            }
          } else {
            aboveTriggerLatched = true;
            triggerStartTime = time;
          }
        } else
          aboveTriggerLatched = false;
      }
      if ( breached )
        if ( developmentHours > 0.0D )
          updateDevelopment( time );
        else
          developmentState = 1.0D;
    }
  }

  private double updateDevelopment( LocalDateTime time ) {
    // Does nothing once the breach is fully formed or when there is no development duration.
    // fraction is elapsed seconds over development seconds, with elapsed time truncated to whole
    // seconds. Example: 2 hours and 1800 s give 0.25. LINEAR yields 0.25, and SINE yields
    // sin(0.25·π/2), about 0.383. Elapsed time at or below 0 gives 0, and reaching the full
    // duration gives 1.
    if ( developmentState < 1.0D && developmentHours > 0.0D ) {
      int dt = (int) breachTime.until(time, ChronoUnit.SECONDS);
      if ( dt > 0 ) {
        if ( dt < (developmentHours * 3600.0D)) {
          double fraction = dt / (developmentHours * 3600.0D);
          if ( progressionType.equals( ProgressionMethod.LINEAR ) ) {
            developmentState = fraction;
          } else if ( progressionType
              .equals( ProgressionMethod.SINE ) ) {
            developmentState = Math.sin( (fraction * 3.141592653589793D) / 2.0D);
          } else if ( progressionType
              .equals( ProgressionMethod.USER ) ) {
            // the table is looked up and answers in percent
            developmentState = (getPercentTable( true ).interpolateY(
                100.0D * fraction, 0) / 100.0D);
          }
        } else
          developmentState = 1.0D;
      } else
        developmentState = 0.0D;
    }
    return developmentState;
  }

  public double computeTopWidth( double elevation ) {
    // Top width is the bottom width plus both side slopes times the height above the weir start,
    // and 0 at or below it. Example: slopes 1 and 2, bottom width 10, height 3 give 3·3+10 = 19.
    double height = elevation - weirStart;
    double result = 0.0D;
    if ( height > 0.0D )
      result = ((cachedLeftSlopeRate + cachedRightSlopeRate) * height + weirCoefficient);
    return result;
  }

  public double computeOutflow( double elevation ) {
    // A sentinel elevation passes straight through. Otherwise the flow is reset to 0 and stays 0
    // until development begins. Here developmentState serves only as an on/off gate and does not
    // scale the flow.
    if ( elevation == (-3.4028234663852886E+38D) )
      return -3.4028234663852886E+38D;
    setFlowRate( 0.0D );
    if ( developmentState <= 0.0D )
      return getFlowRate();
    double h = elevation - weirStart;
    if ( h > 0.0D ) {
      doubleContainer q = new doubleContainer();
      // Weir flow over a trapezoid: 1.7·b·h^1.5 plus 1.35·m·h^2.5. Example: b 10, m 1.5, h 4 gives
      // 136 + 64.8 = 200.8. computeValue then receives the elevation and this value before the
      // result is stored.
      q.value = (1.7D * weirCoefficient * Math.pow( h, 1.5D ) + 1.35D
          * meanSlope * Math.pow( h, 2.5D ));

      computeValue( elevation, q );
      setFlowRate( q.value );
    }
    return getFlowRate();
  }

  protected double computeSlopeFactor( double weirStartElevation,
      double weirEndElevation, double hwElevation ) {
    double result = 0.0D;
    double depth = (weirStartElevation - weirEndElevation);
    double dt = (hwElevation - weirEndElevation);
    double ratio = (dt / depth);
    if ( ratio > 1.0D ) {
      result = 0.0D;
    } else if ( ratio > 0.67D ) {
      result = (1.0D - 27.8D * Math.pow(
          (ratio - 0.67D), 3.0D ));
    } else {
      result = 1.0D;
    }
    return result;
  }

  @Override
public synchronized void copyFrom( BasinElement source ) {
    if ( source instanceof BreachBase ) {
      super.copyFrom( source );
      BreachBase s = (BreachBase) source;
      setBaseElevation( s.copyBaseElevation().getValue() );
      setCrestElevation( s.copyCrestElevation().getValue() );
      setBreachWidth( s.copyBreachWidth().getValue() );
      setLeftSlope( s.copyLeftSlope().getValue() );
      setRightSlope( s.copyRightSlope().getValue() );
      setTriggerType( s.getTriggerType().toString() );
      setTriggerElevation( s.copyTriggerElevation().getValue() );
      setDevelopmentDuration( s.copyDevelopmentDuration().getValue() );
      setTriggerDuration( s.copyTriggerDuration().getValue() );
      setTime2( s.getTime2() );
      setProgressionType( s.getProgressionType().toString() );
      setProgressionTableName( s.getProgressionTableName() );
    }
  }

  @Override
public int writeSummary( PrintWriter stream ) {
    int result = super.writeSummary( stream );
    stream.println( "    Dam Breach: " );
    stream.println( "      Breach Failure Time: " + breachTime );
    stream.println( "      Development State: "
        + Double.toString( developmentState ) );
    if ( triggerType.equals( TriggerMethod.ELEVATION_DURATION ) ) {
      stream.println( "      Time W.S. Above Trigger Elevation: "
          + triggerStartTime );
      stream.println( "      W.S. Above Trigger Elevation: "
          + aboveTriggerLatched );
    }
    stream.println( "    End Breach: " );
    return result;
  }

  @Override
public int loadSummary( List<ParsedLine> lines ) {
    // The loaded failure time, trigger time and latch are cleared first, so lines that are missing
    // mean an unbreached restore. Lines already used elsewhere are skipped, each matched line is
    // marked used, and the scan stops at EndBreach.
    int errors = super.loadSummary( lines );
    breachFailureTime = null;
    triggerElevationTime = null;
    waterAboveTrigger = false;
    for ( ParsedLine line : lines ) {
      if ( line.used ) {
        continue;
      } else if ( line.key.equalsIgnoreCase( "DamBreach" ) ) {
        line.used = true;
      } else if ( line.key.equalsIgnoreCase( "BreachFailureTime" ) ) {
        breachFailureTime = line.value.equalsIgnoreCase( "null" ) ? null : LocalDateTime.parse( line.value );
        line.used = true;
      } else if ( line.key.equalsIgnoreCase( "DevelopmentState" ) ) {
        savedDevelopmentState = Double.parseDouble( line.value );
        line.used = true;
      } else if ( line.key.equalsIgnoreCase( "TimeW.S.AboveTriggerElevation" ) ) {
        triggerElevationTime = line.value.equalsIgnoreCase( "null" ) ? null : LocalDateTime.parse( line.value );
        line.used = true;
      } else if ( line.key.equalsIgnoreCase( "W.S.AboveTriggerElevation" ) ) {
        waterAboveTrigger = line.value.equalsIgnoreCase( "true" );
        line.used = true;
      } else if ( line.key.equalsIgnoreCase( "EndBreach" ) ) {
        line.used = true;
        break;
      }
    }
    return errors;
  }

  @Override
public synchronized void writeDetails( PrintWriter stream ) {
    stream.println();
    stream.println( "     Dam Breach: " + getStructureType().toString() );
    stream.println( "     Dam Breach Outlet: "
        + (isDiversion() ? "Auxiliary" : "Main") );
    getBaseElevation().writeSummary( stream );
    getCrestElevation().writeSummary( stream );
    getBreachWidth().writeSummary( stream );
    getLeftSlope().writeSummary( stream );
    getRightSlope().writeSummary( stream );
    stream.println( "     Trigger Type: " + triggerType.toString() );

    if ( triggerType.equals( TriggerMethod.ELEVATION ) || triggerType.equals( TriggerMethod.ELEVATION_DURATION ) ) {
      getTriggerElevationParameter().writeSummary( stream );
    }
    if ( triggerType.equals( TriggerMethod.ELEVATION_DURATION ) ) {
      getTriggerDurationParameter().writeSummary( stream );
    } else if ( triggerType.equals( TriggerMethod.TIME ) ) {
      if ( time2 != null )
        stream.println( "     Trigger Time: "
            + DateFormatter.formatDateTime( time2 ) );
    }
    getDevelopmentDuration().writeSummary( stream );
    stream.println( "     Progression Type: "
        + progressionType.toString() );

    if ( progressionType.equals( ProgressionMethod.USER ) ) {
      if ( progressionTableName != null )
        stream.println( "     Progression Table Name: "
            + progressionTableName );
    }
  }

  @Override
public void readDetails( List<ParsedLine> lines ) {
    ParameterValue p = new ParameterValue();
    for ( ParsedLine line : lines ) {
      if ( line.used ) {
        continue;
      } else if ( line.key.equalsIgnoreCase( "DamBreachOutlet" ) ) {
        setDiversion( line.value.equalsIgnoreCase( "Auxiliary" ) );
        line.used = true;
      } else if ( line.key.compareToIgnoreCase( "breachsideslope" ) == 0) {
        p.setValue( line.value, 2 );
        setLeftSlope( p.getValue() );
        setRightSlope( p.getValue() );
        line.used = true;
      } else if ( line.key.compareToIgnoreCase( "triggerType" ) == 0) {
        setTriggerType( line.value );
        line.used = true;
      } else if ( line.key.compareToIgnoreCase( "triggerTime" ) == 0) {
        setTime( line.value );
        line.used = true;
      } else if ( line.key.compareToIgnoreCase( "ProgressionType" ) == 0) {
        setProgressionType( line.value );
        line.used = true;
      } else if ( line.key.compareToIgnoreCase( "ProgressionTableName" ) == 0) {
        setProgressionTableName( line.value );
        line.used = true;
      } else if ( line.key.compareToIgnoreCase( "endDamBreach" ) == 0) {
        line.used = true;
        break;
      } else if ( line.key.compareToIgnoreCase( "end" ) == 0) {
        line.used = true;
      }
    }
  }

  /**
   * The width of the breach opening at the elevation (the dam top loses this much crest length): its
   * bottom width and side slopes over the depth above its bottom, 0 before the breach opens.
   */
  public double getWidth( double elevation ) {
    if ( developmentState <= 0.0D || weirStart == (-3.4028234663852886E+38D) )
      return 0.0D;
    return computeTopWidth( elevation );
  }

  /**
   * The cross-section area of the breach opening at or below an elevation: a trapezoid with the
   * bottom width weirCoefficient at weirStart and the two side slopes. 0 before the breach opens.
   */
  public double storageAt( double elevation ) {
    if ( developmentState <= 0.0D || weirStart == (-3.4028234663852886E+38D) )
      return 0.0D;
    // Example: bottom width 10, slopes 1 and 2, depth 3 give 3·(10 + 0.5·3·3) = 43.5.
    double depth = elevation - weirStart;
    if ( depth <= 0.0D )
      return 0.0D;
    return depth * (weirCoefficient + 0.5D * (cachedLeftSlopeRate + cachedRightSlopeRate) * depth);
  }

  protected double scaleWidth( double elevation ) {
    // Multiplies the base class's minimum value by the slope factor, with the current stage as the
    // weir-start argument and weirStart as the weir end. A sentinel elevation passes through
    // unchanged.
    if ( elevation == (-3.4028234663852886E+38D) )
      return -3.4028234663852886E+38D;
    else {
      return (getMinimumValue() * computeSlopeFactor(getStage(), weirStart, elevation));
    }
  }

  @Override
public double getBottomElevation() {
    return weirStart;
  }

  @Override
public int countTimeSeries( String oldName, String newName,
      hms.model.data.PairedDataType type ) {
    int result = super.countTimeSeries( oldName, newName, type );
    if ( type.equals( hms.model.data.PairedDataType.PERCENT_TABLE ) ) {
      String table = getProgressionTableName();
      if ( table != null
          && oldName != null
          && DataUtil.getCollator().equals( table, oldName ) ) {
        setProgressionTableName( newName );
        ++result;
      }
    }
    return result;
  }

  @Override
public int countTimeSeriesFor( String name, hms.model.data.PairedDataType type ) {
    int result = super.countTimeSeriesFor( name, type );
    if ( type.equals( hms.model.data.PairedDataType.PERCENT_TABLE ) ) {
      String table = getProgressionTableName();
      if ( table != null
          && name != null
          && DataUtil.getCollator().equals( table, name ) ) {
        setProgressionTableName( "" );
        ++result;
      }
    }
    return result;
  }

  protected void notifyTimeChanged() {
    // Every notify method marks the element changed, then copies the listener list under the
    // list's monitor so callbacks run on the copy without holding it. Only OblaviaInputHandler
    // listeners receive the typed callback.
    notifyChanged();
    List<Object> list;
    synchronized ( listeners ) {
      list = new ArrayList<>(listeners);
    }
    LocalDateTime time = time2;
    list.stream().filter( OblaviaInputHandler.class::isInstance )
        .map( OblaviaInputHandler.class::cast )
        .forEach( mcl -> mcl.onTimeChanged( time ) );
  }

  protected void notifyTriggerChanged() {
    notifyChanged();
    List<Object> list;
    synchronized ( listeners ) {
      list = new ArrayList<>(listeners);
    }
    list.stream().filter( OblaviaInputHandler.class::isInstance )
        .map( OblaviaInputHandler.class::cast )
        .forEach( mcl -> mcl.triggerMethodChanged( triggerType ) );
  }

  protected void notifyProgressionChanged() {
    notifyChanged();
    List<Object> list;
    synchronized ( listeners ) {
      list = new ArrayList<>(listeners);
    }
    list.stream().filter( OblaviaInputHandler.class::isInstance )
        .map( OblaviaInputHandler.class::cast )
        .forEach( c -> c.progressionMethodChanged( progressionType ) );
  }

  protected void notifyTableChanged() {
    notifyChanged();
    List<Object> list;
    synchronized ( listeners ) {
      list = new ArrayList<>(listeners);
    }
    list.stream().filter( OblaviaInputHandler.class::isInstance )
        .map( OblaviaInputHandler.class::cast )
        .forEach( c -> c.progressionCurveChanged( progressionTableName ) );
  }
}
