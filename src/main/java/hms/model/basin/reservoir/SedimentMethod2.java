/*
 * Base for a reservoir's sediment computation: it holds a capacity-update flag and a deposition
 * shape per grain type, lazily builds the bottom, suspended and auxiliary result series, and
 * leaves the per-step sediment math to subclasses through updateSediment and the other abstract
 * methods. solveForStep drives one step; when capacity updating is on, it alternates the routing
 * element's recompute with updateSediment until the outflow after the step settles. Changes to the
 * flag or a shape notify the owning Reservoir first and then each registered ReservoirObserver,
 * whose list is guarded by its own lock. Reporting methods read the same series to print
 * summaries, details and a per-grain mass balance, and dispose detaches the listeners and clears
 * the reservoir, after which getModel returns null.
 */
package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.sediment.BasinParameters;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.SedimentInflowSeries;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.PairedDataType;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class SedimentMethod2 {

  private boolean updateReservoirCapacity;
  /**
   * One shape per grain type; being an EnumMap, it iterates in GrainType declaration order, which
   * fixes the order of validation messages and printed details.
   */
  private final Map<GrainType, DepositionShape> depositionShapes;
  /**
   * Each series starts null and is built on first use by its getter, writeDss or resizeSeries; the
   * auxiliary one is only built when the reservoir is divided.
   */
  private DivertedSedimentSeries auxiliarySeries, bottomSeries, suspendedSeries;
  private Reservoir model;
  /**
   * Guarded by synchronizing on the list itself; notifications iterate over a copy taken under
   * that lock, so observers run outside it.
   */
  protected final List<ReservoirObserver> listeners;

  public SedimentMethod2(Reservoir model){
    this.model = model;
    this.depositionShapes = new EnumMap<>(GrainType.class);
    // Clay and silt start as V_SHAPE, and every other grain starts as NONE, which validateTables
    // rejects once capacity updating is on, unless the flag setter or a control record replaces
    // them.
    this.depositionShapes.put(GrainType.CLAY, DepositionShape.V_SHAPE);
    this.depositionShapes.put(GrainType.SILT, DepositionShape.V_SHAPE);
    this.depositionShapes.put(GrainType.SAND, DepositionShape.NONE);
    this.depositionShapes.put(GrainType.GRAVEL, DepositionShape.NONE);
    this.depositionShapes.put(GrainType.COBBLE, DepositionShape.NONE);
    this.depositionShapes.put(GrainType.BOULDER, DepositionShape.NONE);
    this.depositionShapes.put(GrainType.UNSPECIFIED, DepositionShape.NONE);

    this.auxiliarySeries = null;
    this.bottomSeries = null;
    this.suspendedSeries = null;

    this.listeners = new ArrayList<>();
  }
  /**
   * Copies only the flag and the shape map, so the new method shares no series or listeners with
   * the source; its result series are rebuilt lazily against the new reservoir.
   */
  public SedimentMethod2(SedimentMethod2 copy, Reservoir model){
    this.model = model;
    this.updateReservoirCapacity = copy.isUpdateReservoirCapacity();
    this.depositionShapes = new EnumMap<>(copy.depositionShapes);
    this.auxiliarySeries = null;
    this.bottomSeries = null;
    this.suspendedSeries = null;
    this.listeners = new ArrayList<>();
  }

  /**
   * Adds the specified observer to this resource.
   */
  public void addListener(ReservoirObserver listener) {
    synchronized( this.listeners ){
      this.listeners.add(listener);
    }
  }

  public void removeListener(ReservoirObserver listener) {
    synchronized( this.listeners ){
      this.listeners.remove(listener);
    }
  }

  protected List<ReservoirObserver> getListeners() {
    return this.listeners;
  }

  /**
   * Each observer is detached from a snapshot so that detach may call back into removeListener
   * without disturbing the loop; the model is cleared even when there are no listeners.
   */
  public void dispose(){
    if (this.listeners != null && this.listeners.size() > 0) {
      synchronized( this.listeners ) {
        List<ReservoirObserver> list = new ArrayList(this.listeners);

        for (ReservoirObserver aList : list) {
          aList.detach();
        }

        this.listeners.clear();
      }
    }
    this.model = null;
  }

  Reservoir getModel() { return this.model; }

  protected Project2 getProject(){
    return getModel().getRun();
  }

  public abstract SedimentMethod getMethod();
  public abstract void setMode(int i);
  public abstract void copyFrom(SedimentMethod2 method);
  public abstract int applyRecords(List<ParsedLine> records);
  public abstract int applyDeposition(TimeStep step, boolean aggMode);
  protected  abstract void updateSediment(TimeStep step);

  /**
   * With the flag on, the element's startStep runs before the first sediment update, and the loop
   * then reruns the element's onDataChange and updateSediment until two outflow readings differ by
   * less than 0.01. For example, readings of 100.0 then 100.005 differ by 0.005 and stop the loop;
   * at most 20 extra sediment updates run, and if outflow still moves the loop simply ends with
   * the last values.
   */
  public void solveForStep(TimeStep step){
    Reservoir reservoir = getModel();
    ReservoirEvent elem = reservoir.getRouteElement();
    if(isUpdateReservoirCapacity()){
      elem.startStep();
    }
    updateSediment(step);
    if(isUpdateReservoirCapacity()){
      double delta = 0.01;
      int maxIters = 20;
      int count = 0;
      boolean done = false;

      // The variable to be converged on is outflow.
      SimulationTimeSeries series = reservoir.getFlowSeries();
      double currentValue = series.getValueAfter(step);
      while(!done && count < maxIters){
        elem.onDataChange(step);
        double nextValue = series.getValueAfter(step);
        double d = Math.abs(currentValue - nextValue);
        if(d < delta){
          done = true;
        }else{
          currentValue = nextValue;
          updateSediment(step);
          count++;
        }
      }
    }
  }

  /** Checks the trap's tables, as the reservoir asks for it. */
  public int validate(MessageLog messageLog){
    return validateTables(messageLog);
  }

  /** @return the sediment method, as the explorer asks for it */
  public SedimentMethod getMethodType(){
    return getMethod();
  }

  /**
   * Only checks anything when capacity updating is on: elevation-based tables pass,
   * STORAGE_OUTFLOW and UNSPECIFIED_TABLE add one error, and any other table type throws. Every
   * grain other than UNSPECIFIED whose shape is NONE adds one more error, so the returned count
   * can exceed one.
   */
  public int validateTables(MessageLog messageLog){
    int numErrors = 0;
    if(isUpdateReservoirCapacity()){
      Reservoir reservoir = getModel();
      TableType type = reservoir.getRouteElement().getTableType();
      switch(type){
        case ELEVATION_AREA:
        case ELEVATION_AREA_OUTFLOW:
        case ELEVATION_STORAGE:
        case ELEVATION_STORAGE_AREA:
        case ELEVATION_STORAGE_AREA_OUTFLOW:
        case ELEVATION_STORAGE_OUTFLOW:
          break;
        case STORAGE_OUTFLOW:
        case UNSPECIFIED_TABLE:
          messageLog.add(46850, new Object[]{reservoir.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          numErrors++;
          break;
        default:
          throw new IllegalArgumentException("Unknown table type " + type);
      }

      for(Map.Entry<GrainType,DepositionShape> entry : this.depositionShapes.entrySet()){
        GrainType grain = entry.getKey();
        DepositionShape shape = entry.getValue();
        if( (grain != GrainType.UNSPECIFIED) && (shape == DepositionShape.NONE) ){
          messageLog.add(46851, new Object[]{grain.localizedDisplayName(), reservoir.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          numErrors++;
        }
      }
    }
    return numErrors;
  }

  /**
   * Sets the series intervals through applyOffset, passing the reservoir's unit-system value,
   * before the mass balance reads those series.
   */
  public void computeAndReport(){
    applyOffset(getModel().getUnitSystem());
    printMassBalance();
  }

  /**
   * Returns silently when the reservoir has no sediment load series. For each grain class, bal =
   * load total − ag total − change in suspended − change in bottom; for example load 10, ag 2,
   * suspended change 1 and bottom change 6 give a balance of 1. Each line is posted as a NOTE with
   * one decimal place.
   */
  public void printMassBalance(){
    Reservoir reservoir = getModel();
    int unitSystem = reservoir.getUnitSystem();
    GradeScale2 grid = getGrid();
    DivertedSedimentSeries cc = reservoir.getSedimentLoadSeries();
    if(cc == null){
      return;
    }
    DivertedSedimentSeries ag = reservoir.getAgSeries();
    ValueArray ccTotal = new ValueArray(grid);
    ValueArray agTotal = new ValueArray(grid);
    TimeStep step = TimeStep.of(reservoir.getRun());
    // Initial storage is the accumulated value at the first step, while the final value below is
    // the assigned value at the last step.
    ValueArray botInit = new ValueArray(getBottomSeries().readAccumulated(step));
    ValueArray supInit = new ValueArray(getSuspendedSeries().readAccumulated(step));
    int nsteps = reservoir.getRun().getStepCount();
    // Sums the assigned values over every step; with 3 steps it reads steps 1, 2 and 3 and leaves
    // step on the one after, which step.previous() then brings back to step 3.
    for(int i = 1; i <= nsteps; ++i){
      ccTotal.addAll(cc.readAssigned(step));
      agTotal.addAll(ag.readAssigned(step));
      step = step.next();
    }
    step = step.previous();
    ValueArray botFinal = new ValueArray(getBottomSeries().readAssigned(step));
    ValueArray supFinal = new ValueArray(getSuspendedSeries().readAssigned(step));
    for(int i = 0, count = getGrid().getGrainCount(); i < count; ++i){
      double msup = supFinal.getClassMass(i) - supInit.getClassMass(i);
      double mbot = botFinal.getClassMass(i) - botInit.getClassMass(i);
      double cctot = ccTotal.getClassMass(i);
      double agtot = agTotal.getClassMass(i);
      double bal = cctot - agtot - msup - mbot;
      String u = "tonnes";
      // Unit system 1 reports in tons, scaling every mass by the same HEC conversion factor; any
      // other value stays in tonnes.
      if(unitSystem == 1){
        u = "tons";
        double c = HecDataConversion.conversionFactor(171, 271);
        mbot *= c;
        msup *= c;
        cctot *= c;
        agtot *= c;
        bal *= c;
      }
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMinimumFractionDigits(1);
      nf.setMaximumFractionDigits(1);
      ErrorProcessor.notifyError(46852,
          new Object[]{reservoir.getName(), getGrid().getGrain(i).getLabel(), nf.format(mbot), nf.format(msup), nf.format(cctot), nf.format(agtot), nf.format(bal), u},
          ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }
  }

  public int printSummary(PrintWriter writer){
    writer.println("  Sediment: " + getMethod().toString());
    return 0;
  }

  public GradeScale2 getGrid(){
    return getModel().getGrid();
  }

  protected double getCellSize(){
    // The specific gravity of the sediment, handed to the fall velocity.
    return getBasinParameters().getSpecificGravity().getSiValue().value();
  }

  protected BasinParameters getBasinParameters(){
    return getModel().getBasinParameters();
  }
  protected FallVelocityMethod getSoilParameters(){
    return getModel().getSoilParameters();
  }

  protected DivertedSedimentSeries getCcSeries(){
    return getModel().getSedimentLoadSeries();
  }

  protected DivertedSedimentSeries getAgSeries(){
    return getModel().getAgSeries();
  }

  public DivertedSedimentSeries getAuxiliarySeries(){
    return this.auxiliarySeries;
  }

  /**
   * Creates the series on first call from the reservoir's current grid, so a grid change after
   * that is not picked up by this series.
   */
  public DivertedSedimentSeries getBottomSeries(){
    if(this.bottomSeries == null){
      this.bottomSeries = createBottomSeries(getModel().getGrid());
    }
    return this.bottomSeries;
  }

  public DivertedSedimentSeries getSuspendedSeries(){
    if(this.suspendedSeries == null){
      this.suspendedSeries = createSuspendedSeries(getModel().getGrid());
    }
    return this.suspendedSeries;
  }

  /**
   * Gets the change in storage at the current time step.
   */
  protected double computeStorageChange(TimeStep step){
    ReservoirEvent elem = getModel().getRouteElement();
    SimulationTimeSeries series = elem.getElevationSeries();
    double qi = series.getValueAt(step);
    if(series.getUnitSystem() == 1){
      double c = HecDataConversion.conversionFactor(200, 100);
      qi *= c;
    }
    double sc = Double.NaN;
    double sOld = elem.getMinElevation(2);
    if(sOld == -3.4028234663852886E38){
      ErrorProcessor.notifyError(
          45300, new Object[]{getModel().getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }else{
      sc = qi - sOld;
    }
    return sc;
  }

  /**
   * Order: sediment load series, then sediment volume and bulk flow series when present, then
   * auxiliary, bottom and suspended; the last two are created here if they don't exist yet.
   */
  public List<HmsTimeSeries> getTimeSeries(){
    List<HmsTimeSeries> result = new ArrayList(getCcSeries().getTimeSeries());
    InflowSeriesSet isediments = getModel().ensureSedimentVolumeSeries();
    if(isediments != null){
      result.addAll(isediments.getTimeSeries());
    }
    SedimentInflowSeries siflows = getModel().ensureBulkFlowSeries();
    if(siflows != null){
      result.addAll(siflows.getTimeSeries());
    }
    DivertedSedimentSeries aux = getAuxiliarySeries();
    if(aux != null){
      result.addAll(aux.getTimeSeries());
    }
    result.addAll(getBottomSeries().getTimeSeries());
    result.addAll(getSuspendedSeries().getTimeSeries());
    return result;
  }

  /**
   * Does nothing without a project. The bottom and suspended series are created if missing and
   * each is written with its own path part, then given units from the results manager; the
   * auxiliary series is handled the same way only for a divided reservoir.
   */
  public void writeDss(String w, String sub, String fp){
    if(getProject() == null){
      return;
    }
    GradeScale2 grid = getModel().getGrid();
    createBottomSeries(grid);
    this.bottomSeries.writeDss(w, sub, DataUtil.bottomSedimentPart(), fp);
    this.bottomSeries.setUnits(getProject().getResultsManager());
    createSuspendedSeries(grid);
    this.suspendedSeries.writeDss(w, sub, DataUtil.suspendedSedimentPart(), fp);
    this.suspendedSeries.setUnits(getProject().getResultsManager());
    if(getModel().isDivided()){
      if(this.auxiliarySeries == null){
        this.auxiliarySeries = new DivertedSedimentSeries(grid, SeriesType.of(SeriesKind.AUXILIARY_SEDIMENT), DssDataType.PER_CUM);
      }
      this.auxiliarySeries.writeDss(w, sub, DataUtil.auxiliarySedimentPart(), fp);
      this.auxiliarySeries.setUnits(getProject().getResultsManager());
    }
  }

  /**
   * Suspended and auxiliary series use PER_CUM data while the bottom series uses INST_CUM.
   */
  private DivertedSedimentSeries createSuspendedSeries(GradeScale2 grid){
    if(this.suspendedSeries == null){
      this.suspendedSeries = new DivertedSedimentSeries(grid, SeriesType.of(SeriesKind.SUSPENDED_SEDIMENT), DssDataType.PER_CUM);
    }
    return this.suspendedSeries;
  }
  private DivertedSedimentSeries createBottomSeries(GradeScale2 grid){
    if(this.bottomSeries == null){
      this.bottomSeries = new DivertedSedimentSeries(grid, SeriesType.of(SeriesKind.BOTTOM_SEDIMENT), DssDataType.INST_CUM);
    }
    return this.bottomSeries;
  }

  /**
   * Only series already built receive the window; nulls are skipped rather than created.
   */
  public void fillSeries(LocalDateTime startTime, LocalDateTime endTime, int i){
    if(this.bottomSeries != null){
      this.bottomSeries.setTimeWindow(startTime, endTime, i);
    }
    if(this.suspendedSeries != null){
      this.suspendedSeries.setTimeWindow(startTime, endTime, i);
    }if(this.auxiliarySeries != null){
      this.auxiliarySeries.setTimeWindow(startTime, endTime, i);
    }
  }

  /**
   * Iterates all simulation series and sets the new interval.
   */
  public void applyOffset(int interval){
    // The suspended, bottom and auxiliary intervals are only set when an ag series exists; the
    // outflow sediment and bulk flow sets below are set independently of it.
    DivertedSedimentSeries acc = getAgSeries();
    if(acc != null){
      acc.setInterval(interval);
      getSuspendedSeries().setInterval(interval);
      getBottomSeries().setInterval(interval);
      DivertedSedimentSeries dsm = getAuxiliarySeries();
      if(dsm != null){
        dsm.setInterval(interval);
      }
    }

    // the volume leaving the reservoir, beside its load (the element finishes the combined inflow's volume)
    InflowSeriesSet isedVol = getModel().getOutflowSediment();
    if(isedVol != null){
      isedVol.setInterval(interval);
    }

    SedimentInflowSeries bulkInflows = getModel().getBulkFlowSeries();
    if(bulkInflows != null){
      bulkInflows.setInterval(interval);
    }
  }

  /**
   * Lines already marked used are skipped and every line handled here is marked used. A plain
   * DepositionShape key sets sand, gravel, cobble and boulder together, leaving clay and silt
   * alone. A key containing the lowercase text depositionshape after a prefix sets only the grain
   * named by that prefix, and EndSedimentMethod stops the scan.
   */
  public void applyControl(List<ParsedLine> records){
    for(ParsedLine line : records){
      if(line.used){
        continue;
      }
      if (line.key.equalsIgnoreCase("UpdateReservoirCapacity")) {
        this.setUpdateReservoirCapacity(line.value.equalsIgnoreCase("Yes"));
        line.used = true;
        continue;
      }
      if (line.key.equalsIgnoreCase("DepositionShape")) {
        DepositionShape ds = DepositionShape.fromString(line.value);
        this.setDepositionShape(GrainType.SAND, ds);
        this.setDepositionShape(GrainType.GRAVEL, ds);
        this.setDepositionShape(GrainType.COBBLE, ds);
        this.setDepositionShape(GrainType.BOULDER, ds);
        line.used = true;
        continue;
      }
      int n = line.key.indexOf("depositionshape");
      if(n > 0){
        String name = line.key.substring(0, n);
        GrainType e = GrainType.fromName(name);
        DepositionShape ds = DepositionShape.fromString(line.value);
        this.setDepositionShape(e, ds);
        line.used = true;
        continue;
      }
      if (line.key.equalsIgnoreCase("EndSedimentMethod")) {
        line.used = true;
        break;
      }
    }
  }

  /**
   * Grain shapes print in GrainType order, skipping UNSPECIFIED.
   */
  public synchronized void printDetails(PrintWriter writer){
    writer.println();
    writer.println("     Sediment Method: " + getMethod());
    writer.println("     Update Reservoir Capacity: " + (isUpdateReservoirCapacity() ? "Yes" : "No"));
    for(Map.Entry<GrainType,DepositionShape> entry : this.depositionShapes.entrySet()){
      GrainType grain = entry.getKey();
      DepositionShape shape = entry.getValue();
      if(grain != GrainType.UNSPECIFIED){
        writer.println("     " + grain.toString() + " Deposition Shape: " + shape);
      }
    }
  }

  /** The capacity update flag, under the names the sediment editor uses. */
  public boolean isDynamicCapacity(){
    return isUpdateReservoirCapacity();
  }

  public void setDynamicCapacity(boolean flag){
    setUpdateReservoirCapacity(flag);
  }

  /** @return the grade scale of the reservoir, as the sediment editor asks for it */
  public GradeScale2 getGradeScale(){
    return getGrid();
  }

  public synchronized boolean isUpdateReservoirCapacity(){
    return this.updateReservoirCapacity;
  }
  /**
   * Setting the same value returns without notifying. Turning the flag on promotes every NONE
   * shape other than UNSPECIFIED's to V_SHAPE, each firing its own shape notice before the single
   * capacity notice; turning it off leaves shapes unchanged.
   */
  public synchronized void setUpdateReservoirCapacity(boolean flag){
    if(this.updateReservoirCapacity == flag){
      return;
    }
    this.updateReservoirCapacity = flag;
    if(this.updateReservoirCapacity){
      for(Map.Entry<GrainType,DepositionShape> entry : this.depositionShapes.entrySet()){
        GrainType grain = entry.getKey();
        if(grain != GrainType.UNSPECIFIED){
          DepositionShape shape = entry.getValue();
          if (shape == DepositionShape.NONE) {
            this.setDepositionShape(grain, DepositionShape.V_SHAPE);
          }
        }
      }
    }
    notifyCapacityChanged(this.updateReservoirCapacity);
  }

  public synchronized DepositionShape getDepositionShape(GrainType grain){
    return this.depositionShapes.get(grain);
  }
  /**
   * Skips both the store and the notices when the shape is unchanged.
   */
  public synchronized void setDepositionShape(GrainType grain, DepositionShape shape){
    if (this.depositionShapes.get(grain) == shape) {
      return;
    }

    this.depositionShapes.put(grain, shape);
    notifyShapeChanged(grain, shape);
  }

  public void onEvent(DataSource2 dataSource){

  }

  protected void flushRun() {
    getModel().flush();
  }

  /**
   * Each recordCount overload reports zero in this class.
   */
  public int recordCount(String fpart, String dPart, GageType gageType){
    return 0;
  }

  public int recordCount(String fpart, GageType gageType){
    return 0;
  }

  public int recordCount(String fPart, String dPart, PairedDataType dataClass){
    return 0;
  }

  public int recordCount(String fPart, PairedDataType dataClass){
    return 0;
  }

  /**
   * The reservoir is told first; then each non-null observer in a snapshot of the list gets
   * onAttach with this method.
   */
  protected void notifyListeners() {
    getModel().notifyListenersUpdated();
    List<ReservoirObserver> list;
    synchronized( this.listeners ) {
      list = new ArrayList(this.listeners);
    }

    list.stream().filter(Objects::nonNull).forEach((val) -> {
      val.onAttach(this);
    });
  }


  /**
   * Unlike notifyListeners, entries in the snapshot are called without a null check.
   */
  private void notifyShapeChanged(GrainType grain, DepositionShape shape) {
   getModel().notifyListenersUpdated();
    List<ReservoirObserver> list;
    synchronized( this.listeners ) {
      list = new ArrayList(this.listeners);
    }

    for (ReservoirObserver val : list) {
      val.onBasinChanged(grain, shape);
    }
  }

  private void notifyCapacityChanged(boolean flag){
    getModel().notifyListenersUpdated();
    List<ReservoirObserver> list;
    synchronized( this.listeners ) {
      list = new ArrayList(this.listeners);
    }

    for (ReservoirObserver val : list){
      val.onFlagChanged(flag);
    }
  }

  /** Readies the trap's result series for a run; see resizeSeries. */
  public void prepareRun() {
    resizeSeries();
  }

  /**
   * Sets precision from the reservoir's unit system on the suspended and bottom series, creating
   * them if needed, and on the auxiliary series only when the reservoir is divided.
   */
  public void resizeSeries() {
    int unitSystem = getModel().getUnitSystem();
    getSuspendedSeries().setPrecision(unitSystem);
    getBottomSeries().setPrecision(unitSystem);
    if(getModel().isDivided()){
      if(this.auxiliarySeries == null){
        this.auxiliarySeries = new DivertedSedimentSeries(getModel().getGrid(), SeriesType.of(SeriesKind.AUXILIARY_SEDIMENT), DssDataType.PER_CUM);
      }
      getAuxiliarySeries().setPrecision(unitSystem);
    }
  }
}
