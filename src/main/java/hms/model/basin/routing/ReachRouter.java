/*
 * Routes flow along a chain of computational stations, stepping forward in sub-steps until each
 * simulation interval's end is reached. A caller sets the routing method, iteration limit, maximum
 * step, start time and optional loss callback, then calls initialize and setInitialArrays before
 * the first route. updateOutflow and updateStorage supply the interval's boundary values, which
 * interpolateStart and interpolateRate spread across the interval. route calls advance repeatedly,
 * with each step length from computeTimeStep, then interpolates the interval-end outflow and
 * writes stage, velocity and loss results. Step, celerity and message counts accumulate across
 * calls for reportWarnings.
 */
package hms.model.basin.routing;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.basin.transform.KinematicWave;
import hms.model.data.DataUtil;

import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Muskingum-Cunge routing state for a reach.
 */
public class ReachRouter implements RouteState
{
    /**
     * Set only by the reach constructor; profile output, the courant check, stage and velocity
     * series and reportWarnings all read it.
     */
    private final MuskingumCungeRoute reach;
    private final KinematicWave parentState;

    /**
     * Number of stations, taken from the inflow array length; advance routes the segments ending
     * at stations 1 to pointCount-1.
     */
    private int     pointCount;
    private double  maxStep;
    /**
     * Flow at each station for the latest sub-step; advance overwrites it in place, moving
     * downstream.
     */
    private double  inflows[];
    private double  stages[];
    /**
     * Per-segment loss of the latest sub-step, at index i-1 for the segment ending at station i;
     * getStages returns this array.
     */
    private double  outflows[];
    private double  deltaX;
    /**
     * The courant step range starts from extreme values, so the first Math.min or Math.max of a
     * run replaces them.
     */
    private double  minCourantStep;
    private double  maxCourantStep;
    private int     warningCount;
    private int     noteCount;
    private int     intervalMinutes;
    /**
     * Interval bounds in seconds from startTime, set by route, and the boundary outflows at those
     * bounds.
     */
    private double  startSeconds;
    private double  startValue;
    private double  endSeconds;
    private double  endValue;
    private double  startRate;
    private double  endRate;
    private double  currentValue;
    private LocalDateTime startTime;
    private BasinElement   routingMethod;
    private ReachFlowEvent stateCallback;
    /**
     * Time, outflow and total loss at the ends of the last two sub-steps; route interpolates
     * between them at the interval end.
     */
    private double previousTime;
    private double previousOutflow;
    private double previousLoss;
    private double currentTime;
    private double currentOutflow;
    private double currentLoss;
    private int     maxIterations;
    private double  minCelerity;
    private double  maxCelerity;


    public ReachRouter(MuskingumCungeRoute reach)
    {
        this.reach = reach;
        this.parentState = null;
    }


/**
 *  Constructor with a reference back to the "parent" object.
 */
    public ReachRouter(KinematicWave parent)
    {
        this.reach = null;
        parentState = parent;
    }


/**
 *  Sets the computational spacing and clears the step and celerity statistics.
 */
    protected void initialize(double comp_len, int points)
    {
        // The length is divided by the number of segments: 1000 over 5 points gives deltaX 250, so
        // points must exceed 1.
        deltaX = comp_len / (points - 1);
        minCourantStep = 10000000000.0;
        maxCourantStep = 0.0;
        minCelerity    = 10000000000.0;
        maxCelerity    = 0.0;
        warningCount = noteCount = 0;

        reset();
    }


/**
 *  Resets the previous and current computation times.
 */
    protected void reset()
    {
        previousTime = currentTime = 0.0;
    }


/**
 *  Set up arrays and variables for the Router to handle state for one
 *  iteration.
 */
    protected void setInitialArrays(double[] inflow, double[] outflow)
    {
        // Copies the caller's arrays so that the in-place updates in advance leave the originals
        // unchanged; each stage starts at 2.0 until advance computes one.
        reset();
        pointCount = inflow.length;
        inflows  = new double[pointCount];
        stages = new double[pointCount];

        for (int i = 0; i < pointCount; i++)
        {
            inflows[i]  = inflow[i];
            stages[i] = 2.0;
        }

        // Both sub-step outflows start at the last station's inflow, so the first interpolation in
        // route has a previous value.
        previousOutflow = inflow[pointCount - 1];
        currentOutflow  = inflow[pointCount - 1];

        // The outflow array must be non-empty, since its last element seeds both loss values.
        int len = outflow.length;
        outflows = new double[len];
        for (int i = 0; i < len; i++)
            outflows[i] = outflow[i];

        //loss related stuff
        previousLoss = outflow[len-1];
        currentLoss  = previousLoss;

        if (reach != null)
        {   // Set "restart" values for profile array.
            // Only the reach form owns a profile collection, which restarts from these inflows.
            ChannelData coll = getOutputs();
            if (coll != null)
                coll.reset(inflows);
        }
    }


/**
 *  Get latest computed inflows.
 */
    protected double[] getInflows()
    {
        // Returns the live array, so callers see later updates made by advance.
        return inflows;
    }


/**
 *  Get latest computed per-segment losses.
 */
    protected double[] getStages()
    {
        // Returns the per-segment loss array written by advance, not the stage array.
        return outflows;
    }


   /**
    * Bounds both the courant search in computeTimeStep and the coefficient iteration in advance;
    * zero skips the courant loop entirely.
    */
   public void setMaxIterations(int n)
   {
       this.maxIterations = n;
   }


   public void setRoutingMethod(BasinElement method)
   {
       this.routingMethod = method;
   }

   protected BasinElement getRoutingMethod()
   {
       return this.routingMethod;
   }


   /**
    * Optional; when null, advance computes no losses and route stores no average loss.
    */
   public void setStateCallback(ReachFlowEvent state)
   {
       this.stateCallback = state;
   }


   @Override
   public ReachFlowEvent getStorageMethod()
   {
       return this.stateCallback;
   }


/**
 * Compute the interpolated outflow at time "s".
 * @param s nth second from beginning of simulation time segment
 * @return the outflow value at the second "s"
 */
    private double interpolateStart(double s)
    {
        // At the bounds (within 0.0001 s) or outside them, the bound value is used. Inside, the
        // fraction comes from s modulo the interval: with 60 minutes, startSeconds 3600 and s
        // 5400, 1800/3600 gives 0.5, so start 10 and end 30 yield 20.
        if (s < startSeconds || Math.abs(startSeconds - s) < .0001)
            return startValue;
        else if (s > endSeconds || Math.abs(endSeconds - s) < .0001)
            return endValue;
        else
        {
            double duration = (double) (60 * getIntervalMinutes());
            return (s % duration / duration) * (endValue - startValue) + startValue;
        }
    }


/**
 * The time interval for simulation.
 * @return number of minutes in the simulation time interval.
 */
    private int getIntervalMinutes()
    {
        return intervalMinutes;
    }


/**
 * Update the outflow values at the start and end of the interval.
 * @param start beginning outflow of this process
 * @param end   ending outflow of this process
 */
    @Override
    public void updateOutflow(double start, double end)
    {
        // Boundary outflows read by interpolateStart; they should be set before route runs for the
        // interval.
        startValue = start;
        endValue   = end;
    }


    @Override
    public void updateStorage(double start, double end)
    {
        // Boundary rates read by interpolateRate; advance adds deltaX times the interpolated rate
        // to each segment's terms.
        startRate = start;
        endRate   = end;
    }


/**
 * Compute the interpolated rate at time "s".
 *
 * @param s nth second from beginning of simulation time segment
 *
 * @return the rate at the second "s"
 */
    private double interpolateRate(double s)
    {
        double rate = 0.0;


        // Same rule as interpolateStart: bound values at or beyond the ends, a linear blend
        // inside.
        if (s < startSeconds || Math.abs(startSeconds - s) < .0001)
        {
            rate = startRate;
        }
        else
        {
            if (s > endSeconds || Math.abs(endSeconds - s) < .0001)
            {
                rate = endRate;
            }
            else
            {
                double duration = (double) (60 * getIntervalMinutes());
                rate = (s % duration / duration) * (endRate - startRate) + startRate;
            }
        }
        return rate;
    }


    @Override
    public double getOutflow()
    {
        // Reports the interval-end rate given to updateStorage, not the routed flow.
        return endRate;
    }


    @Override
    public double getInflow()
    {
        // The downstream flow that route interpolated at the interval end.
        return currentValue;
    }


    private void setCurrentValue(double d)
    {
        currentValue = d;
    }


    protected void setMaxStep(double input)
    {
        maxStep = input;
    }


/**
 *  Calculate an appropriate time step for Muskingum processing. The courant
 *  check is only done when the reach uses a variable time step.
 */
    private double computeTimeStep(double lastSecond, double timeStep)
    {
        // tstep is the time left to the interval end. Without a variable time step the result is
        // min(maxStep, tstep): maxStep 300 with 1800 s left gives 300.
        double tstep = timeStep - lastSecond;
        double input = Math.min(maxStep, tstep);
        if ((reach != null) && reach.isVariableTimeStep())
        { // Perform courant check.
            BasinElement routeMethod = getRoutingMethod();
            boolean osc = false;
            double dt = tstep;
            // The largest of the station flows and the interpolated flow at the step start sets
            // the depth used for celerity.
            double maxInflow = interpolateStart(lastSecond);
            for (int i = 1; i < pointCount; i++)
            {
                maxInflow = Math.max(maxInflow, inflows[i]);
            }

            // Each pass estimates celerity at the trial step's end and compares the step with the
            // courant limit croup = deltaX / celerity.
            for (int i = 0; i < maxIterations; i++)
            {
                dt = Math.min(dt, tstep);
                double midInflow = Math.max(maxInflow, interpolateStart(lastSecond + dt));
                double midRate   = interpolateRate(lastSecond + dt);
                double midStage  = routeMethod.getDepthFromStorage(midInflow + deltaX * midRate);
                double wp        = routeMethod.getCelerity(midStage);
                // A zero celerity keeps dt from being used and leaves the maxStep-limited
                // step, but the loop still continues.
                if (wp == 0.0)
                {
                   osc = true;
                }
                else
                {
                    // For example, deltaX 250 and celerity 2.5 give croup 100 s.
                    double croup  = deltaX / wp;

                    // A step shorter than the remainder and more than 10 s under croup grows to
                    // croup. A step at or below croup is accepted, capped by tstep, and recorded
                    // in the courant range. A longer step shrinks to croup and is checked again.
                    if ((dt < tstep) && (dt < (croup - 10.0)))
                    {
                        dt = croup;
                    }
                    else if (!(dt > croup))
                    {
                        input = Math.min(croup, tstep);
                        minCourantStep = Math.min(minCourantStep, input);
                        maxCourantStep = Math.max(maxCourantStep, input);
                        osc = true;
                        break;
                    }
                    else
                    {
                        dt = croup; // Iterate again new courant step.
                    }
                }
            }
            // If the passes run out with no acceptance and no zero celerity, the last trial step
            // is used, capped by the remaining time.
            if (!osc)
            {
                input = Math.min(dt, tstep);
            }
        }
        return input;
    }


    private LocalDateTime getStartTime()
    {
        return this.startTime;
    }


    @Override
    public void setTime(LocalDateTime start)
    {
        startTime = start;
    }


    private ChannelData getOutputs()
    {
        if(this.reach != null)
            return this.reach.getChannelData();
        else
            return null;
    }


/**
 *  Perform Muskingum routing to generate outflow hydrograph. When the reach
 *  uses a variable time step, a courant check is done to determine the
 *  computational time step.
 *
 *  <p>This method also updates the profile list with the profile information
 *  for this time step.
 */
    @Override
    public void route(TimeStep event)
    {
        // Prepares the profile collection before advance adds this interval's profiles.
        ChannelData coll = getOutputs();
        if (coll != null)
            coll.trimToLast();

        //setup interpolation limits
        intervalMinutes = event.getIntervalMinutes();

        // Bounds are measured in seconds since startTime, so setTime must come first: an end 2 h
        // after the start with 60-minute intervals gives ends 7200 and startSeconds 3600.
        long ends = getStartTime().until(event.getEndTime(), ChronoUnit.SECONDS);
        endSeconds = ends;
        startSeconds = ends - event.getIntervalMinutes() * 60L;

        // Every step is capped by the time left to ends, so the loop stops once currentTime
        // reaches ends within 0.0001 s.
        while (currentTime + .0001 < ends)
        {
            advance(ends);
        }


        // Linear interpolation between the last two sub-step ends: previousTime 3000, currentTime
        // 3600 and ends 3600 give a ratio of 1, which returns currentOutflow.
        double Iout = ((ends - previousTime) / (currentTime - previousTime)
                         * (currentOutflow - previousOutflow)) + previousOutflow;

        setCurrentValue(Iout);


        ReachFlowEvent params = getStorageMethod();
        if (params != null)
        {
            // Total segment loss is interpolated to the interval end in the same way before it is
            // handed to the loss callback.
            double loss_out = ((ends - previousTime) / (currentTime - previousTime)
                                * (currentLoss - previousLoss)) + previousLoss;
            params.storeAverage(event, loss_out);
        }


        BasinElement routeMethod = getRoutingMethod();

        if (reach != null)
        {
            // Stage is written only when the invert elevation is active, as the invert plus the
            // depth for the routed flow.
            ParameterValue pf = reach.getInvertElevRange();
            if (pf.isActive())
            {
                double value = pf.getMetricValue().value();
                        value += routeMethod.getDepthFromStorage(Iout);

                reach.getStageSeries().setValueAfter(event, value);
            }
        }

        // Update velocity
        if ((reach != null) && (reach.getVelocitySeries().isAvailable()))
        {
            // Velocity is the routing method's celerity at the depth of the routed flow.
            double stage = routeMethod.getDepthFromStorage(Iout);
            double vel   = routeMethod.getCelerity(stage);

            reach.getVelocitySeries().setValueAfter(event, vel);
        }
    }



/**
 *  Solves finite difference equations using explicit finite differences to
 *  evaluate the Muskingum coefficients.
 */
    private void advance(long ends)
    {
        BasinElement basin = getRoutingMethod();
        // The routing method's tertiary value enters each segment's stqtr term as mann_n.
        double mann_n = basin.getTertiaryValue();

        ReachFlowEvent loss_proc = getStorageMethod();
        double total_loss = 0.0;

        // Current values become previous before the step, so route can interpolate across this
        // sub-step.
        previousTime = currentTime; //keep track of values from last time step
        previousOutflow = currentOutflow;
        previousLoss = currentLoss;

        double tstep = computeTimeStep(previousTime, ends);

        currentTime += tstep;
        // Io starts as the upstream boundary flow at the new time, then carries each segment's
        // result downstream.
        double Io = interpolateStart(currentTime);
        double Ir = interpolateRate(currentTime);
        double new_out = 0.0;

        // Io is the flow carried down the reach from the previous station,
        // Ir the interpolated rate at the end of this computational step.
        // -3.4028234663852886E38 marks a missing value.
        basin.clearDirty();
        for (int i = 1; i < pointCount; i++)
        {
            if ((Io  == -3.4028234663852886E38)
                ||(inflows[i]    == -3.4028234663852886E38)
                ||(inflows[i-1]  == -3.4028234663852886E38)
                ||(Ir  == -3.4028234663852886E38))
            {
                // Once any input is missing, the station keeps the incoming Io and every
                // downstream segment receives the marker.
                inflows[i-1] = Io;
                new_out = -3.4028234663852886E38;
                Io    = new_out;
                continue;
            }

            int j = 1;
            double loss = 0.0;
            if (loss_proc != null)
                loss = loss_proc.computeLoss(Io);

            // The first estimate averages the three known flows and adds the rate term less the
            // loss: Io 30 with inflows 20 and 10, and no rate or loss, gives 20.
            double outflow = (Io + inflows[i] + inflows[i-1]) / 3.0 + deltaX * Ir - loss;

            double laststoqtr = outflow;
            double storage;
            double stqtr;
            double tolerance;
            double diff;

            do
            {
                // Near-zero flow, or a non-positive celerity or top width, falls back to unit
                // values, giving c1, c2 and c3 of 1/3 each and c4 of 2/3.
                if (outflow <= .01)
                {
                    stqtr = storage = 1.0;
                }
                else
                {
                    double stage = basin.getDepthFromStorage(outflow);
                    double wp   = basin.getCelerity(stage);
                    double topw = basin.getTopWidth(stage);

                    stages[i] = stage;

                    if (!(wp > 0.0 && topw > 0.0))
                    {
                        stqtr = storage = 1.0;
                    }
                    else
                    {
                        // storage is a courant ratio: dt 60 s, celerity 2.5 and deltaX 250 give
                        // 0.6.
                        storage = (tstep  * wp) / deltaX;
                        stqtr   = outflow / (topw * mann_n * wp * deltaX);
                    }
                }

                // With a shared denominator, c1+c2+c3 = (1+storage+stqtr)/denom = 1.
                double denom = (1.0 + storage + stqtr);
                double c1 = (1.0 + storage - stqtr) / denom;
                double c2 = (-1.0 + storage + stqtr) / denom;
                double c3 = (1.0 - storage + stqtr) / denom;
                double c4 = (2.0 * storage) / denom;

                // A negative c2 is split equally onto c1 and c3, so the sum stays 1 and Io gets no
                // negative weight.
                if (c2 < 0.0)
                {
                    c1 = c1 + (c2 * 0.5);
                    c3 = c3 + (c2 * 0.5);
                    c2 = 0.0;
                }

                new_out = (c1 * inflows[i - 1]) + (c2 * Io)
                        + (c3 * inflows[i]) + c4 * (deltaX * Ir - loss);

                if (new_out < .000001)
                {
                    new_out = 0.0;
                }

                // Converges when the new outflow is within 0.1% of the last estimate: a last
                // estimate of 200 accepts 199.8 to 200.2. Otherwise the four-point average becomes
                // the next reference flow and the loss is averaged over both flows.
                tolerance = 0.001 * laststoqtr;
                diff = Math.abs(laststoqtr - new_out);
                if (diff > tolerance && j <= maxIterations)
                {
                    outflow = (new_out + inflows[i - 1] + inflows[i]  + Io) / 4.0;
                    laststoqtr = new_out;

                    if (loss_proc != null)
                    {
                        loss = loss_proc.computeAverageLoss(Io, new_out);
                    }

                    j++;
                }
            }
            while (diff > tolerance && j <= maxIterations);

            // The station stores its incoming flow, and the segment's result becomes Io for the
            // next station.
            inflows[i-1] = Io;

            double stage = basin.getDepthFromStorage(Io);
            double wp = basin.getCelerity(stage);

            // These track the celerity at the upstream depth, and reportWarnings reports
            // them as the celerity range.
            minCelerity = Math.min(minCelerity, wp);
            maxCelerity = Math.max(maxCelerity, wp);

            Io = new_out;
            outflows[i-1] = loss;
            total_loss += loss;
        }

        // The last station takes the final segment's outflow, which is also this sub-step's routed
        // outflow; the losses are summed over all segments.
        inflows[pointCount - 1] = new_out;
        currentOutflow = new_out;
        currentLoss    = total_loss;

        if (reach != null)
        {
            ChannelData out = getOutputs();
            if (out != null)
                out.addProfile(tstep, inflows);
        }

        // warningCount counts sub-steps where the routing method reports isAvailable. noteCount
        // counts those where isDirty was set after the clearDirty call above.
        if (basin.isAvailable())
                warningCount++;
        if (basin.isDirty())
                noteCount++;

    }



    /**
     *  Returns the average of the station flow areas, each paired with the
     *  previous station's area, scaled by the routing method's primary value.
     */
    public double averageOutflow()
    {
        BasinElement basin = getRoutingMethod();

        double b_sum = 0.0;
        // Trapezoid rule over stations: areas 2, 4 and 6 give (3 + 5) / 2 = 4 before scaling by
        // the primary value; at least two stations are needed.
        double first = basin.getFlowArea(basin.getDepthFromStorage(inflows[0]));

        for (int i = 1; i < inflows.length; i++)
        {
            double stage = basin.getDepthFromStorage(inflows[i]);
            double area = basin.getFlowArea(stage);
            b_sum += .5 * (first + area);
            first = area;
        }

        return b_sum / (inflows.length - 1) * basin.getPrimaryValueCopy().getMetricValue().value();
    }


 /**
 * Report Courant, stage, error and celerity messages to the basin model.
 */
    protected void reportWarnings()
    {
        // Each message goes to the basin model's display list, based on the counts and ranges
        // gathered by advance and computeTimeStep since initialize.
        BasinModel model = reach.getBasin();

        if (reach.isVariableTimeStep())
        {
            Object params[] = new Object[3];
                   params[0] = model.getName();

            NumberFormat num = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
                         num.setMaximumFractionDigits(1);

            // The courant step range is formatted with one fraction digit in the active locale.
            params[1] = num.format(minCourantStep);
            params[2] = num.format(maxCourantStep);

            model.reportError(41072, params,
                              ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }

        if (warningCount > 0)
        {
            Object params[] = new Object[2];
                   params[0] = Integer.toString(warningCount);
                   params[1] = model.getName();

            model.reportError(41070, params,
                              ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        if (noteCount > 0)
        {
            BasinElement m = getRoutingMethod();
            NumberFormat n = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
                         n.setMaximumFractionDigits(4);

            Object params[] = new Object[4];
                   params[0] = Integer.toString(noteCount);
                   params[1] = model.getName();
                   params[2] = n.format(m.getElapsedTime());
                   params[3] = m.getPrimaryValueCopy().getUnits();


            // The level depends on the elapsed time against a units-based threshold, 0.015 for m
            // and 0.049 otherwise: above it gives a warning, else a note.
            if (m.getPrimaryValueCopy().getUnits().equalsIgnoreCase("m"))
            {
               if (m.getElapsedTime() > .015)
               {
                   model.reportError(41071, params,
                                     ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
               }
               else
               {
                   model.reportError(41071, params,
                                     ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
               }
            }
            else
            {
               if (m.getElapsedTime() > .049)
               {
                   model.reportError(41071, params,
                                     ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
               }
               else
               {
                   model.reportError(41071, params,
                                     ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
               }
            }
        }


        // The celerity range is reported only for index-celerity reaches whose time step is chosen
        // automatically.
        if (reach.getIndexParamType() == IndexParamType.INDEX_CELERITY)
        {
            SpaceTimeMethod stMethodInput = reach.getSpaceTimeMethod();
            if (stMethodInput.equals(SpaceTimeMethod.AUTO_DX_DT)
                ||stMethodInput.equals(SpaceTimeMethod.SPEC_DX_AUTO_DT))
            {
                Object params[] = new Object[5];
                params[0] = model.getName();

                HecDouble smallCel = new HecDouble(minCelerity, 1);
                HecDouble largeCel = new HecDouble(maxCelerity, 1);
                String    units    = "m/s";
                if (model.getUnitSystem() == 1) // English units
                {
                    // For English units the observed extremes are scaled by HecDataConversion's
                    // factor and labelled ft/s.
                    double fact = HecDataConversion.conversionFactor(191, 291);
                    smallCel.set(smallCel.value() * fact);
                    largeCel.set(largeCel.value() * fact);
                    units    = "ft/s";
                    params[3] = reach.getCelerityRange().getEnglishValue().value();
                }
                else
                {
                    params[3] = reach.getCelerityRange().getMetricValue().value();
                }

                params[1] = smallCel.toString();
                params[2] = largeCel.toString();
                params[4] = units;

                // The comparison uses metric values: an index celerity outside the observed range
                // gives a warning, inside it a note.
                if((reach.getCelerityRange().getMetricValue().value() < minCelerity) ||
                   (reach.getCelerityRange().getMetricValue().value() > maxCelerity))
                {
                    model.reportError(41083, params,
                                      ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                else
                {
                    model.reportError(41083, params,
                                      ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
        }
    }
}
