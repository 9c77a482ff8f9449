package hms.model.basin.routing;

import hec.heclib.dss.HecDataConversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.data.DataUtil;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;

import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Routes a hydrograph through the nodes of a channel section.
 */
public class ReservoirRouter implements RouteState {

  /** The owning object. */
  private final KWaveOwner m_basin;

  /** Input model. */
  private final KinematicWave m_input;

  /** Channel section. */
  private HydraulicSection m_state;

  /** Loss method. */
  private ReachFlowEvent m_loss;

  /** Base of this model's time. */
  private LocalDateTime m_startTime;

  /** Holder referencing this router. */
  private final RouterHolder m_holder;

  /** Channel data. */
  private ChannelData m_listener = null;

  /** Time (seconds) at the start of the last step. */
  private double m_prevTime;

  /** Stage at the start of the last step. */
  private double m_prevStage;

  /** Outflow at the start of the last step. */
  private double m_prevFlow;

  /** Time (seconds) at the end of the last step. */
  private double m_newTime;

  /** Stage at the end of the last step. */
  private double m_newStage;

  /** Outflow at the end of the last step. */
  private double m_newOutflow;

  /** Time step minutes. */
  private int m_timeMinutes;

  /** Start time (seconds) of the current interval. */
  private double m_startTime2;

  /** Inflow at start of computation interval. */
  private double m_startFlow;

  /** End time of interval of interest. */
  private double m_endTime;

  /** Inflow at end of computation interval. */
  private double m_endFlow;

  /** Second boundary value at start of computation interval. */
  private double m_startStorage;

  /** Second boundary value at end of computation interval. */
  private double m_endStorage;

  /** Work quantity - stage. */
  private double m_stage;

  /**
   * Constructor for base functionality.
   *
   * @param w Owning model.
   */
  protected ReservoirRouter(KWaveOwner w) {
    // Exactly one of m_basin and m_input is set; a null m_basin skips storing, profile reporting
    // and volume reports.
    m_basin = w;
    m_input = null;
    m_holder = new RouterHolder(this);
  }

  /**
   * Constructor for input routing from another layer.
   *
   * @param w Input model.
   */
  public ReservoirRouter(KinematicWave w) {
    m_input = w;
    m_basin = null;
    m_holder = new RouterHolder(this);
  }

  /**
   * Reset working variables.
   */
  protected void resetState() {
    // Only the times are reset, so the next route steps again from time zero.
    m_prevTime = 0d;
    m_newTime = 0d;
  }

  /**
   * Compute a routed hydrograph.
   *
   * @param ts The time step being processed.
   */
  @Override
  public void route(TimeStep ts) {

    /* Mark point to trim channel data back to. */
    ChannelData cd = this.getListener();
    if (cd != null) {
      // Trimmed before stepping so profiles added by this call follow the last kept point.
      cd.trimToLast();
    }

    /* Get routing interval. */
    m_timeMinutes = ts.getIntervalMinutes();

    /* Get projection time for model. */
    LocalDateTime tf = ts.getEndTime();
    double curTime = this.getStartTime().until(tf, ChronoUnit.SECONDS);
    m_endTime = curTime;

    /* Process model until we have output at this point. */
    m_startTime2 = m_endTime - ts.getIntervalMinutes() * 60;
    // The 0.0001 s tolerance stops float drift in the summed step lengths from forcing one extra,
    // near-zero step past the horizon.
    while (m_newTime + 0.0001d < curTime) {
      this.step(curTime);
    }

    // Interpolate results to the end of the interval.
    double borderedStage = this.m_newStage;
    double borderedOutflow = this.m_newOutflow;
    // Linear interpolation between the last two step ends, e.g. prev 0 s, new 600 s, curTime 300 s
    // gives the midpoint stage.
    borderedStage =
        ((curTime - m_prevTime) / (m_newTime - m_prevTime) * (borderedStage - m_prevStage)) + m_prevStage;
    this.setStage(borderedStage);
    borderedOutflow =
        ((curTime - m_prevTime) / (m_newTime - m_prevTime) * (this.m_newOutflow - this.m_prevFlow)) + this.m_prevFlow;

    // Pass the interpolated outflow to the loss method.
    ReachFlowEvent s = this.getStorageMethod();
    if (s != null) {
      // Receives the interpolated summed loss flow, not the stage.
      s.storeAverage(ts, borderedOutflow);
    }

    // Adjust invert and routing celerity.
    if (m_basin != null) {

      // Store the invert.
      BasinElement cme = this.getHostLoss();
      ParameterValue r = m_basin.getInvertValue();
      if (r.isEnabled()) {
        // Invert parameter value plus the depth for the interpolated stage, stored through the
        // discharge parameter.
        double invert = r.getValue().value() + cme.getDepthFromStorage(borderedStage);
        m_basin.getStageSeries().store(ts, invert);
      }

      // Store the celerity.
      if (m_basin.getVelocitySeries().isAvailable()) {
        // Celerity at the depth for the interpolated stage, stored through the stage parameter.
        double outflowWidth = cme.getCelerity(cme.getDepthFromStorage(borderedStage));
        m_basin.getVelocitySeries().store(ts, outflowWidth);
      }
    }
  }

  /**
   * Main interface to reservoir for element results.
   *
   * @return Value interpolated to the end of the last interval.
   */
  @Override
  public double getInflow() {
    // Returns the stage interpolated by the last route call.
    return m_stage;
  }

  /**
   * Set stage.
   *
   * @param s - stage.
   */
  private void setStage(double s) {
    m_stage = s;
  }

  /**
   * Run processing to a horizon.
   *
   * @param t Time horizon (seconds) for processing.
   */
  private void step(double t) {

    /* Get control structure. */
    HydraulicSection st = this.getState();

    /* Get sections. */
    double[] nodes = st.getSamples();
    int nn = nodes.length;

    // Quantities.
    double dx = st.getStep();
    double m_etVelocity = st.getCoeffA();
    double m_energySlope = st.getCoeffB();

    double n = 1d / m_energySlope;
    double m = m_energySlope - 1d;

    /* Save the results of the previous step. */
    m_prevTime = m_newTime;
    m_prevStage = m_newStage;
    m_prevFlow = m_newOutflow;

    /* Solve for time step. */
    double time = m_prevTime;
    double dt = this.solveTimeStep(time, t);

    /* Ratios of space and time step. */
    double dxdt = dx / dt;
    double dtdx = dt / dx;

    // Depth at the previous node before this step.
    double hdata = nodes[0];

    double qn = 0d;
    double qc = 0d;
    double[] m_chHydrograph = new double[nn];

    m_newTime = time + dt;
    double qt = this.inflowAt(m_newTime);
    double qo = this.outflowAt(m_newTime) * dt;

    // Upstream boundary from the inflow.
    double flow = qt;
    // Inverts q = a * h^b for depth, e.g. a = 2, b = 1.5, q = 16 gives h = 8^(2/3) = 4.
    nodes[0] = Math.pow(flow / m_etVelocity, n);

    m_chHydrograph[0] = flow;
    for (int ii = 1; ii < nn; ii++) {

      double cl = qo;
      double phi;
      double m_qd;
      double m_shock;
      // With a positive depth increment phi uses a secant of the rating curve; otherwise it uses
      // the derivative a * b * h^(b-1) * dt / dx.
      if (cl > 0d) {
        m_qd = m_etVelocity * (Math.pow(hdata + cl, m_energySlope) - Math.pow(hdata, m_energySlope));
        phi = m_qd / (cl * dxdt);
      } else {
        phi = m_etVelocity * m_energySlope * Math.pow(hdata, m) * dtdx;
      }

      // Flows at the previous and current nodes, old and new.
      double qm = m_etVelocity * Math.pow(hdata, m_energySlope);
      // nodes[ii - 1] already holds this step's new depth, so q2data is new and qm is old for the
      // same upstream node.
      double h2data = nodes[ii - 1];
      double q2data = m_etVelocity * Math.pow(h2data, m_energySlope);
      double h3data = nodes[ii];
      double q3data = m_etVelocity * Math.pow(h3data, m_energySlope);

      // Estimate the new flow at this node.
      if (phi < 1d) {

        double hn1 = h3data + cl - (q3data - qm) * dtdx;
        // Clamped because a negative base under a fractional power gives NaN.
        if (hn1 < 0d) {
          hn1 = 0d;
        }

        m_shock = m_etVelocity * Math.pow(hn1, m_energySlope);
      } else {

        double dh = h2data - hdata;
        m_shock = q2data + (cl - dh) * dxdt;
      }

      // Losses over the old and new flows.
      double qinloc = this.solveOutflow(qm, q3data, dt);
      double qoutloc = this.solveOutflow(q2data, m_shock, dt);

      // Modify flow results.
      flow = 0.5d * (qinloc + qoutloc) * phi;

      // Store results.
      qn = m_shock - flow;
      // Clamped at zero so the depth inversion below never sees a negative flow.
      if (qn < 0d) {
        qn = 0d;
      }

      // Calc new depths
      double hn_1 = Math.pow(qn / m_etVelocity, n);

      // Keep the old depth for the next node.
      hdata = nodes[ii];
      nodes[ii] = hn_1;

      // Total loss in interval for the channel.
      qc += flow;
      m_chHydrograph[ii] = qn;
    }

    // Store the section.
    st.fillProfile(nodes);
    // The stage result is the flow at the last node, and the outflow result is the summed loss
    // flow over all nodes.
    m_newStage = qn;
    m_newOutflow = qc;

    // Report the profile for channel.
    if (m_basin != null) {
      ChannelData cd = m_basin.getChannelData();
      if (cd != null) {
        cd.addProfile(dt, m_chHydrograph);
      }
    }
  }

  /**
   * Get element specific data.
   *
   * @return Lumped element.
   */
  private BasinElement getHostLoss() {

    BasinElement rVal = null;
    if (m_basin != null) {
      rVal = m_basin.getChannel();
    }
    return rVal;
  }

  /**
   * Retrieve the time base interval.
   *
   * @return Time base.
   */
  private int getStepMinutes() {
    return m_timeMinutes;
  }

  /**
   * Update inflow data.
   *
   * @param p0 Start of interval.
   * @param p1 End of interval.
   */
  @Override
  public void updateOutflow(double p0, double p1) {
    m_startFlow = p0;
    m_endFlow = p1;
  }

  /**
   * Update the second boundary condition.
   *
   * @param p0 Start of interval.
   * @param p1 End of interval.
   */
  @Override
  public void updateStorage(double p0, double p1) {
    m_startStorage = p0;
    m_endStorage = p1;
  }

  /**
   * Retrieve the second boundary value at end of interval.
   *
   * @return Boundary value.
   */
  @Override
  public double getOutflow() {
    // Returns the end-of-interval second boundary value.
    return m_endStorage;
  }

  /**
   * Compute flow rate at time during event.
   *
   * @param t Time of interest.
   * @return Flow rate.
   */
  private double inflowAt(double t) {
    double rVal;

    /* Check for bounds. */
    if (t < m_startTime2 || Math.abs(m_startTime2 - t) < 0.0001d) {
      rVal = m_startFlow;
    } else if (t > m_endTime || Math.abs(m_endTime - t) < 0.0001d) {
      rVal = m_endFlow;
    } else {
      // Interval length comes from m_timeMinutes, which is set only in route.
      double interval = 60 * this.getStepMinutes();
      // Fraction is t modulo the interval length, e.g. a 900 s interval and t = 2925 s gives 0.25.
      double frac = (t % interval) / interval;
      rVal = ((m_endFlow - m_startFlow) * frac) + m_startFlow;
    }
    return rVal;
  }

  /**
   * Compute the second boundary value at time during event.
   *
   * @param t Time of interest.
   * @return Boundary value.
   */
  private double outflowAt(double t) {
    double rVal;

    /* Check for bounds. */
    if (t < m_startTime2 || Math.abs(m_startTime2 - t) < 0.0001d) {
      rVal = m_startStorage;
    } else if (t > m_endTime || Math.abs(m_endTime - t) < 0.0001d) {
      rVal = m_endStorage;
    } else {
      double interval = 60 * this.getStepMinutes();
      double frac = (t % interval) / interval;
      rVal = ((m_endStorage - m_startStorage) * frac) + m_startStorage;
    }
    return rVal;
  }

  /**
   * Compute a time step for the model.
   *
   * @param t1 Starting time (seconds) for the step.
   * @param t2 Ending time (seconds) for the step.
   * @return Feasible time step.
   */
  private double solveTimeStep(double t1, double t2) {
    double rate;

    /* Default is whole control interval. */
    double g = t2 - t1;
    double rval = g;

    /* Local objects. */
    HydraulicSection st = this.getState();

    /* Get characteristics. */
    double dx = st.getStep();
    double m_etVelocity = st.getCoeffA();
    double m_energySlope = st.getCoeffB();

    double n = 1d / m_energySlope;

    double h1data = 0d;
    double h2data = rval;
    double h3data = 0d;
    boolean done = false;

    double qt1 = this.inflowAt(t1);
    double[] nodes = st.getSamples();
    nodes[0] = Math.pow(qt1 / m_etVelocity, n);
    // Largest interior depth; node 0 is reset from the inflow at t1 first.
    for (int ii = 1; ii < nodes.length; ii++) {
      h1data = Math.max(h1data, nodes[ii]);
    }

    // Global inflow rate estimate.
    double maxInflow = m_etVelocity * Math.pow(h1data, m_energySlope);
    do {

      // Keep the trial step within the interval.
      h2data = Math.min(h2data, g);

      // Rate increases during interval, reset max to projection.
      double qa = this.inflowAt(t1 + h2data);
      maxInflow = Math.max(maxInflow, qa);

      // Depth added over the trial step.
      double dh = this.outflowAt(t1 + h2data) * h2data;

      // Estimate h at the end of interval.
      double it3ditData = m_etVelocity * Math.pow(Math.pow(maxInflow / m_etVelocity, n) + dh, m_energySlope);
      // Round trip through the rating curve returns the depth for the maximum inflow plus dh.
      h3data = Math.pow(it3ditData / m_etVelocity, n);

      // Use the estimate to compute revised rate.
      rate = Math.pow(h3data, m_energySlope - 1d);
      // Wave celerity a * b * h^(b-1); dt is dx over it, e.g. dx 1000 m at 2 m/s gives 500 s.
      rate *= (m_energySlope * m_etVelocity);
      if (rate != 0d) {

        // Solve revised dt.
        double h10data = dx / rate;

        // Check if dts are close and h10data falls within dx constraint.
        if (h2data < g && Math.abs(h2data - h10data) > 5d) {

          // Set new estimate.
          if (h10data > g) {

            // Try time half way between current and end.
            h2data = 0.5d * (g - h2data) + h2data;
          } else {

            // Try time half way between current and possible.
            if (h2data < h10data) {
              h2data = 0.5d * (h10data - h2data) + h2data;
            } else {
              h2data = 0.5d * (h2data - h10data) + h10data;
            }
          }
        } else {

          /* Select try val if good. */
          if (h2data > h10data) {
            h2data = h10data;
          } else {
            done = true;

            // Check against max time.
            rval = Math.min(h10data, g);
          }
        }
      } else {
        // Zero celerity, as at zero depth, leaves the whole remaining interval as the step.
        done = true;
      }
    } while (!done);
    return rval;
  }

  /**
   * Report the volume balance of the routing.
   */
  protected void reportVolumes() {

    /* Check if there is a host. */
    if (m_basin != null) {

      BasinModel np = m_basin.getBasin();
      SectionStats ss = this.getState().getStats();
      for (StatisticMeasure measure : np.getSummaryMeasures()) {

        /* Check type. */
        if (measure.getType().equals(StatisticType.INFLOW_VOLUME)) {
          // The display value must parse as a plain decimal, or NumberFormatException propagates.
          ss.setMeanValue(Double.parseDouble(measure.getDisplayValue()));
        } else if (measure.getType().equals(StatisticType.OUTFLOW_VOLUME)) {
          ss.setSpread(Double.parseDouble(measure.getDisplayValue()));
        }
      }

      /* Get stored values. */
      ss.setUpperBound(this.getState().computeMeanArea());

      /* Convert reported volumes. */
      String str = "cu m";
      // Unit system 2 keeps cubic metres; any other converts all four values in place through a
      // one-element array.
      if (np.getUnitSystem() != 2) {
        str = "cu ft";

        double[] basedata = new double[1];
        basedata[0] = ss.getLowerBound();
        HecDataConversion.convertDoubleUnits(basedata, 1, 120, 220);
        ss.setLowerBound(basedata[0]);
        basedata[0] = ss.getUpperBound();
        HecDataConversion.convertDoubleUnits(basedata, 1, 120, 220);
        ss.setUpperBound(basedata[0]);
        basedata[0] = ss.getMeanValue();
        HecDataConversion.convertDoubleUnits(basedata, 1, 120, 220);
        ss.setMeanValue(basedata[0]);
        basedata[0] = ss.getSpread();
        HecDataConversion.convertDoubleUnits(basedata, 1, 120, 220);
        ss.setSpread(basedata[0]);
      }

      // Compute error.
      Object[] obArray = new Object[7];
      obArray[0] = np.getBasinName();
      obArray[1] = str;
      NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
      nf.setMaximumFractionDigits(4);
      obArray[2] = nf.format(ss.getMeanValue());
      obArray[3] = nf.format(ss.getLowerBound());
      obArray[4] = nf.format(ss.getSpread());
      obArray[5] = nf.format(ss.getUpperBound());
      double ebal;
      double error = ss.getMeanValue() + ss.getLowerBound();
      ebal = 0d;
      if (error > 0d) {
        // Percent imbalance, e.g. in 100 and lower 0 against spread 95 and upper 3 gives 2; a
        // non-positive total leaves 0.
        ebal = (error - (ss.getSpread() + ss.getUpperBound())) / error * 100d;
      }
      nf.setMaximumFractionDigits(2);
      obArray[6] = nf.format(ebal);

      /* Send error off to status source. */
      if (Math.abs(ebal) > 5d) {
        // More than 5 percent either way is reported as a warning; otherwise as a note.
        ErrorProcessor.notifyError(40755, obArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      } else {
        ErrorProcessor.notifyError(40755, obArray, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
      }
    }
  }

  /**
   * Set section object.
   *
   * @param u Channel object.
   */
  public void setState(HydraulicSection u) {
    m_state = u;
  }

  /**
   * Get section object.
   *
   * @return Channel object.
   */
  public HydraulicSection getState() {
    return m_state;
  }

  /**
   * Set loss object.
   *
   * @param u Loss method.
   */
  public void setLoss(ReachFlowEvent u) {
    m_loss = u;
  }

  @Override
  public ReachFlowEvent getStorageMethod() {
    return m_loss;
  }

  /**
   * Compute the loss for a flow by iterating on the average loss.
   *
   * @param h0data Flow to compute the loss for.
   * @param h1data Second flow (unused).
   * @param dt Time step (unused).
   * @return Average loss, or zero without a loss method.
   */
  private double solveOutflow(double h0data, double h1data, double dt) {
    double rval = 0d;

    /* Get loss method to use. */
    ReachFlowEvent lm = this.getStorageMethod();
    if (lm != null) {

      // Initial value.
      double v0data = lm.computeLoss(h0data);
      // Remaining flow is clamped at zero when the loss exceeds the flow.
      double v1data = Math.max(0d, h0data - v0data);

      double v1old;
      double average;
      int jj = 0;
      // Fixed-point iteration on the loss at the incoming and remaining flow, stopping at a 0.0001
      // change or after 20 passes.
      do {
        jj++;
        v1old = v1data;

        // Get average.
        average = 0.5d * (v0data + lm.computeLoss(v1data));
        v1data = Math.max(0d, h0data - average);
      } while (Math.abs(v1data - v1old) > 0.0001d && jj < 20);
      rval = average;
    }
    return rval;
  }

  private LocalDateTime getStartTime() {
    return m_startTime;
  }

  @Override
  public void setTime(LocalDateTime t) {
    m_startTime = t;
  }

  /**
   * Retrieve the hydrograph listener, if any.
   *
   * @return Data source object.
   */
  protected ChannelData getListener() {
    return m_listener;
  }

  /**
   * Set the hydrograph listener.
   *
   * @param w Data source object.
   */
  protected void setListener(ChannelData w) {
    m_listener = w;
  }
}
