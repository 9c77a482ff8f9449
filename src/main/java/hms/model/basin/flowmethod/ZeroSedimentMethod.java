/*
 * A sediment method that yields no sediment: each routing step assigns one value array, sized by
 * the basin's grade scale, to the basin's diverted sediment series and, when present, to its
 * sediment volume series. Stepping, flow routing and linking do nothing, flow routing reports 0,
 * and reading only consumes the end record.
 */
package hms.model.basin.flowmethod;

import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.SedimentMethod;
import hms.model.basin.SourceBasin;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ValueArray;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Zero sediment method
 */
public class ZeroSedimentMethod extends BasinMethod {

  /* Constructor.
   * 
   * @param b SourceBasin
   */
  public ZeroSedimentMethod(SourceBasin b) {
    super(b);
  }

  public ZeroSedimentMethod(ZeroSedimentMethod other, SourceBasin b) {
    super(other, b);
  }

  @Override
  public SedimentMethod getMethodType() {
    return SedimentMethod.ZERO;
  }

  @Override
  public synchronized void setStep(int time) {
  }

  @Override
  public int routeFlow(MessageLog messages) {
    return 0;
  }

  @Override
  public int routeSediment(TimeStep timeStep) {

    DivertedSedimentSeries table = this.getSedimentTable();
    
    // A single array instance is assigned to both series for this time step.
    ValueArray values = new ValueArray(this.getBasinInfo());
    
    // Unlike the volume series below, this table is not null-checked, so the basin must provide a
    // diverted sediment series before routing.
    table.assign(timeStep, values);     

    InflowSeriesSet InSeries = this.getBasin().getSedimentVolumeSeriesSafe();
    if (InSeries != null) {
      InSeries.assign(timeStep, values);    
     }

    return 0;
  }

  @Override
  public synchronized void linkMethod(BasinMethod method) {
  }

  @Override
  public synchronized void writeSummary(PrintWriter w) {

    super.writeSummary(w);
    w.println("     End Sediment Method: ");
  }

  @Override
  public void readRecords(List<ParsedLine> lines) {
    final int size = lines.size();
    // Skips lines that are already used and leaves other keys unmarked for other readers; stops at
    // the first unused EndSedimentMethod line, so a later one stays unused.
    for (int i = 0; i < size; ++i) {
      ParsedLine currentLine = lines.get(i);
      if (currentLine.used) {
        continue;
      }
      if (!currentLine.key.equalsIgnoreCase("EndSedimentMethod")) {
        continue;
      }
      currentLine.used = true;
      break;

    }

  }

}
