/*
 * Keeps a window of a SimulationTimeSeries' values in memory, backed by its raw DSS series.
 * readValues maps a value index to a window, reading stored values and converting them to the
 * series' unit system. When an index falls outside the window, a dirty window is written first
 * through writeWithInterval. writeValues and readAllValues walk the series one window at a time.
 * writeToDss fills the out fields, resampling to a coarser write interval if needed, and calls run
 * to convert and write. A one-permit semaphore is taken in writeToDss and released at the end of
 * run.
 */
package hms.model.data;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.util.FileUtil;
import hms.util.TimeConverter;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import rma.util.RMAConst;

class ValueBuffer implements Runnable {
    private final SimulationTimeSeries source;
    /**
     * One window of values, null until the first readValues and after reset; slot 0 holds the
     * value at startIndex and bufferStart.
     */
    private double[] cache;
    private int startIndex;
    private LocalDateTime bufferStart;
    private LocalDateTime bufferEnd;
    /**
     * Set when writeValues changes the window and cleared after a write to DSS; a dirty window is
     * written before the window moves.
     */
    private boolean dirty;
    /**
     * One permit, taken in writeToDss and given back at the end of run, so the out fields describe
     * one write at a time.
     */
    private final Semaphore lock;
    private UnitConversion resampler;
    private HmsTimeSeries outSeries;
    private double[] outValues;
    private int outCount;
    /**
     * Holds the target unit system passed to writeToDss, not an interval; run hands it to
     * resampler.convert.
     */
    private int outInterval;
    private String units;
    private String type;
    /**
     * Step of the cached values, used as the divisor for the coarser write interval in
     * prepareSeries.
     */
    private int baseInterval;

    protected ValueBuffer(SimulationTimeSeries source, int baseInterval) {
        this.lock = new Semaphore(1);
        this.source = source;
        this.cache = null;
        this.dirty = false;
        this.baseInterval = baseInterval;
    }

    private SimulationTimeSeries getSource() {
        return this.source;
    }

    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    protected boolean isDirty() {
        return this.dirty;
    }

    /**
     * Converts only the cached window in place; nothing is done when the cache is empty or the
     * systems already match.
     */
    protected void setUnitSystem(int unitSystem) {
        if (this.getSource().getUnitSystem() == unitSystem) {
            return;
        }
        else {
            double[] values = this.getCache();
            if (values != null) {
                this.getSource().getUnitConversion().convert(values, unitSystem);
            }
        }
    }

    protected int getStartIndex() {
        return this.startIndex;
    }

    /**
     * Returns the whole window array, not just one value; callers index it from getStartIndex. The
     * window moves only when index lies outside it. With convert false, a moved window keeps the
     * fill value instead of reading stored data, which writeValues relies on before overwriting.
     * Throws IllegalStateException when the series has no start or end time.
     */
    protected synchronized double[] readValues(int index, boolean convert) {
        boolean bufferResized = false;
        SimulationTimeSeries simSeries = this.getSource();
        int interval = simSeries.getInterval();
        LocalDateTime start = simSeries.getStartTime();
        LocalDateTime end = simSeries.getEndTime();
        if (start != null && end != null) {
            double[] values = this.getCache();
            int length;
            if (values == null) {
                length = this.computeBufferLength(simSeries);
                this.startIndex = index;
                values = new double[length];
                // Fill value for slots not yet read or written; the units check below looks for
                // values other than it.
                Arrays.fill(values, -3.4028234663852886E38);
                this.setCache(values);
                this.bufferStart = simSeries.getStartTime();
                if (index > 0) {
                    if (simSeries.isInstantaneous()) {
                        // For an instantaneous series, index n starts n intervals after the
                        // series start. Otherwise index n starts (n - 1) intervals in, e.g. index
                        // 5 with a 15 minute interval starts 60 minutes in.
                        this.bufferStart = this.bufferStart.plusMinutes((long) index * interval);
                    } else {
                        this.bufferStart = this.bufferStart.plusMinutes((long) (index - 1) * interval);
                    }
                }
                if (this.bufferStart != null) {
                    // The window covers length slots, so 1000 slots at 60 minutes end 999 hours
                    // after bufferStart, but never past the series end.
                    this.bufferEnd = this.bufferStart.plusMinutes((long) (length - 1) * interval);
                    if (this.bufferEnd.isAfter(end)) {
                        this.bufferEnd = end;
                    }
                }
                bufferResized = true;
                this.setDirty(false);
            } else {
                length = values.length;
                // Requested index lies outside the cached window: flush and move the window
                if (index < this.startIndex || index > this.startIndex + length - 1) {
                    if (this.isDirty()) {
                        this.writeWithInterval(simSeries.getOutputUnitSystem(), simSeries.computeWriteInterval());
                    }
                    this.startIndex = index;
                    this.bufferStart = start;
                    if (index > 0) {
                        // When the window moves, the offset follows isPeriodic: index - 1
                        // intervals for a periodic series, index intervals otherwise.
                        if (this.getSource().isPeriodic()) {
                            this.bufferStart = this.bufferStart.plusMinutes((long) (index - 1) * interval);
                        } else {
                            this.bufferStart = this.bufferStart.plusMinutes((long) index * interval);
                        }
                    }
                    this.bufferEnd = this.bufferStart.plusMinutes((long) (length - 1) * interval);
                    if (this.bufferEnd.isAfter(end)) {
                        this.bufferEnd = end;
                    }
                    Arrays.fill(values, -3.4028234663852886E38);
                    bufferResized = true;
                }
            }

            // An index past the series end can put the clamped end before the start; the window
            // then collapses to the single instant bufferStart.
            if (this.bufferEnd != null && this.bufferStart != null && this.bufferEnd.isBefore(this.bufferStart)) {
                this.bufferEnd = this.bufferStart;
            }

            if (convert && bufferResized) {
                HmsTimeSeries series = simSeries.getRawSeries();
                series.setStartTime(TimeConverter.toHecTimeUtc(this.bufferStart));
                series.setEndTime(TimeConverter.toHecTimeUtc(this.bufferEnd));
                TimeSeriesContainer container = new TimeSeriesContainer();
                series.read(container, false);
                int min = Math.min(values.length, container.numberValues);
                if (min > 0) {
                    System.arraycopy(container.values, 0, values, 0, min);
                }

                int unitSystem = 0;
                // The unit system of the stored data comes from its unit label when there is one.
                // With no label, a read holding nothing but the fill value is taken to be in the
                // series' own system.
                if (container.units.length() > 0) {
                    unitSystem = HecDataConversion.getUnitSystem(container.units);
                } else {
                    boolean hasValues = false;
                    if (container.values != null) {
                        double[] loaded = container.values;
                        for (double v : loaded) {
                            if (v != -3.4028234663852886E38) {
                                hasValues = true;
                                break;
                            }
                        }
                    }

                    if (!hasValues) {
                        unitSystem = simSeries.getUnitSystem();
                    }
                }

                // Zero means the system could not be found; that raises error 15500 and a
                // ModelException2, unless the stripped label is exactly %, which is taken as the
                // series' own system.
                if (unitSystem == 0) {
                    if (!container.units.strip().equals("%")) {
                        Object[] args = new Object[]{container.fullName, container.units};
                        ErrorProcessor.notifyError(15500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        throw new ModelException2(ErrorProcessor.getMessage(15500, args));
                    }

                    unitSystem = simSeries.getUnitSystem();
                }

                // Stored values in another system are converted in place to the series' system.
                if (unitSystem != simSeries.getUnitSystem()) {
                    simSeries.getUnitConversion().convert(values, simSeries.getUnitSystem());
                }
            }

            return values;
        } else {
            throw new IllegalStateException("Time series start or end time is undefined.");
        }
    }

    /**
     * Window length is the step count, plus one for an instantaneous series, capped by the
     * configured array buffer length rounded down to whole write steps. Example: a buffer length
     * of 1002, with a 60-minute write interval over 15-minute steps, gives step 4 and at most 1000
     * slots, so each window holds whole write intervals for prepareSeries.
     */
    private int computeBufferLength(SimulationTimeSeries simSeries) {
        int count = simSeries.isInstantaneous() ? simSeries.getStepCount() + 1 : simSeries.getStepCount();
        int step = simSeries.hasCoarserWriteInterval() ? simSeries.computeWriteInterval() / simSeries.getSimulationInterval() : 1;
        return Math.min(count, ProjectDataRegistry.getSettings().getArrayBufferLength() / step * step);
    }

    /**
     * Reads every value by walking windows from the first index, which is 0 for an instantaneous
     * series and 1 otherwise. Example: 2500 values with 1000-slot windows read windows at indexes
     * 1, 1001 and 2001 and copy 1000, 1000 and 500 values.
     */
    protected double[] readAllValues() {
        int count = this.getSource().getValueCount();
        double[] values = new double[count];
        int index = 1;
        if (this.getSource().isInstantaneous()) {
            index = 0;
        }

        int pos = 0;

        while (true) {
            if (pos >= count) {
                return values;
            }

            double[] buf = this.readValues(index, true);
            int min = Math.min(buf.length, count - pos);
            System.arraycopy(buf, 0, values, pos, min);
            pos += min;
            index += min;
        }
    }

    /**
     * Copies values into successive windows and marks each one dirty. Moving to the next window
     * writes the previous one, but the last window stays in memory until the window moves again or
     * writeWithInterval is called.
     */
    protected synchronized void writeValues(double[] values) {
        int length = values.length;
        int index = 1;
        if (this.getSource().isInstantaneous()) {
            index = 0;
        }

        int written = 0;

        while (written < length) {
            double[] buf = this.readValues(index, false);
            int min = Math.min(buf.length, length - written);
            System.arraycopy(values, written, buf, 0, min);
            this.setDirty(true);
            written += min;
            index += min;
        }
    }

    /**
     * Writes the dirty window to the raw series' DSS file. It does nothing when there is no cache,
     * the window is clean, the end is before the start, the source is unavailable or the file name
     * is blank. An interrupt while waiting for the lock restores the interrupt flag and leaves the
     * window dirty.
     */
    private synchronized void writeToDss(int unitSystem) {
        double[] values = this.getCache();
        if (values == null) {
            return;
        }
        if (!this.isDirty()) {
            return;
        }
        if (this.bufferEnd.isBefore(this.bufferStart)) {
            return;
        }
        if (!this.getSource().isAvailable()) {
            return;
        }
        HmsTimeSeries series = this.getSource().getRawSeries();
        if (!series.DSSFileName().isBlank()) {
            try {
                this.lock.acquire();
                this.outSeries = new HmsTimeSeries(series.getDataState());
                this.outSeries.setDSSFileName(series.DSSFileName());
                this.outSeries.setPathname(series.pathname());
                this.outSeries.setInterval(series.interval());
                this.outSeries.setStartTime(TimeConverter.toHecTimeUtc(this.bufferStart));
                this.outSeries.setEndTime(TimeConverter.toHecTimeUtc(this.bufferEnd));
                this.outSeries.setDataType(this.getSource().getType());
                // A buffer that starts after the window's start holds slots past its end (bufferEnd);
                // those are not written.
                int count = (int) (this.bufferStart.until(this.bufferEnd, ChronoUnit.MINUTES) / this.getSource().getInterval()) + 1;
                // Example: bufferStart 00:00 and bufferEnd 10:00 at 60 minutes give 600 / 60 + 1 =
                // 11 values, even from a 1000-slot cache.
                this.prepareSeries(count < values.length ? Arrays.copyOf(values, count) : values, series);
                this.outInterval = unitSystem;
                // A converter copy is made only when the output system differs from the source's;
                // run applies it to the prepared output values.
                if (this.getSource().getUnitSystem() != this.outInterval) {
                    this.resampler = new UnitConversion(this.getSource().getUnitConversion());
                } else {
                    this.resampler = null;
                }

                this.units = this.getSource().getUnitLabel(unitSystem);
                this.type = this.outSeries.getDataType().toString();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }

            // run is called on this thread, with the lock held and every out field set.
            this.run();
            this.setDirty(false);
        }
    }

    /**
     * Fills outValues and outCount from values, resampling when the output interval differs from
     * baseInterval and the source has a coarser write interval; ratio is the number of input steps
     * per output step. Otherwise the values are copied one for one.
     */
    private void prepareSeries(double[] values, HmsTimeSeries series) {
        if (this.getSource().hasCoarserWriteInterval() && this.outSeries.interval() != this.baseInterval) {
            int interval = this.outSeries.interval();
            int ratio = interval / this.baseInterval;
            // Instantaneous cumulative data takes every ratio-th value with both ends included: 25
            // values with ratio 6 give 25 / 6 + 1 = 5 values, from slots 0, 6, 12, 18 and 24.
            if (DssDataType.INST_CUM.equals(this.getSource().getType())) {
                this.outCount = values.length / ratio + 1;
                this.outValues = new double[this.outCount];
                Arrays.fill(this.outValues, -3.4028234663852886E38);
                subsample(values, this.outValues, interval / this.baseInterval);
            } else {
                this.outCount = values.length / ratio;
                this.outValues = new double[this.outCount];
                // Types other than PER_CUM and PER_AVER are averaged between points and stored as
                // PER_AVER, with the start moved forward by the raw series' interval so each value
                // sits at the end of the period it covers.
                if (!DssDataType.PER_CUM.equals(this.getSource().getType()) && !DssDataType.PER_AVER.equals(this.getSource().getType())) {
                    averageOverInterval(values, this.outValues, interval / this.baseInterval);
                    this.outSeries.startTime().addMinutes(series.interval());
                    this.outSeries.setDataType(DssDataType.PER_AVER);
                } else {
                    aggregateByType(values, this.outValues, this.getSource().getType(), interval / this.baseInterval);
                    // Period values are stamped at the period end: with a 60-minute base and a
                    // 360-minute interval, a first input at 01:00 gives a first output at 06:00.
                    this.outSeries.startTime().addMinutes(series.interval() - this.baseInterval);
                }
            }
        } else {
            this.outCount = values.length;
            this.outValues = new double[this.outCount];
            System.arraycopy(values, 0, this.outValues, 0, this.outCount);
        }

    }

    /**
     * Folds each run of ratio inputs into one output. PER_AVER sums the defined values divided by
     * ratio, PER_CUM sums the defined values, and any other type keeps the last value of the run.
     * Example with ratio 4 and PER_AVER inputs 2, 4, 6 and 8: 0.5 + 1 + 1.5 + 2 = 5. A trailing
     * run shorter than ratio is not stored.
     */
    private static void aggregateByType(double[] values, double[] result, DssDataType type, int ratio) {
        double sum = 0.0;

        for (int index = 0; index < values.length; ++index) {
            if (DssDataType.PER_AVER.equals(type)) {
                if (FileUtil.isDefinedValue(values[index])) {
                    sum += values[index] / (double) ratio;
                }
            } else if (DssDataType.PER_CUM.equals(type)) {
                if (FileUtil.isDefinedValue(values[index])) {
                    sum += values[index];
                }
            } else {
                sum = values[index];
            }

            // An output is stored only when a run closes, and never past the end of result.
            if ((index + 1) % ratio == 0 && (index + 1) / ratio - 1 < result.length) {
                result[(index + 1) / ratio - 1] = sum;
                sum = 0.0;
            }
        }

    }

    // Trapezoidal average of instantaneous values over each coarser interval
    private static void averageOverInterval(double[] values, double[] result, int ratio) {
        // Each neighbouring pair adds its midpoint divided by ratio, and an output closes after
        // ratio pairs or at the last pair. Example with ratio 2 and inputs 0, 2 and 4: 0.5 * 2 / 2
        // = 0.5, plus 0.5 * 6 / 2 = 1.5, gives 2.0. A pair with an undefined end sets the running
        // sum to the fill value.
        double sum = 0.0;
        int count = 0;
        int outIndex = 0;

        for (int index = 0; index < values.length - 1 && outIndex < result.length; ++index) {
            ++count;
            if (!RMAConst.isUndefinedValue(values[index + 1]) && !RMAConst.isUndefinedValue(values[index])) {
                sum += 0.5 * (values[index] + values[index + 1]) / (double) ratio;
            } else {
                sum = -3.4028234663852886E38;
            }

            if (count == ratio || index + 2 == values.length) {
                result[outIndex] = sum;
                sum = 0.0;
                ++outIndex;
                count = 0;
            }
        }

    }

    /**
     * Takes the values at 0, ratio, 2 * ratio and so on; output slots whose source index is past
     * the input keep the fill value set by prepareSeries.
     */
    private static void subsample(double[] values, double[] result, int ratio) {
        for (int index = 0; index < result.length; ++index) {
            if (index * ratio < values.length) {
                result[index] = values[index * ratio];
            }
        }

    }

    /**
     * Finishes a write prepared by writeToDss. It converts the output to the target system when a
     * converter was made, writes outCount values with their units and type, drops outValues and
     * releases the lock. It relies on writeToDss having taken the lock and set every out field
     * first.
     */
    @Override
    public void run() {
        if (this.resampler != null) {
            this.resampler.convert(this.outValues, this.outInterval);
        }

        this.outSeries.setStoreDoubles(true);
        this.outSeries.setUnits(this.units);
        this.outSeries.setType(this.type);
        this.outSeries.write(this.outValues, this.outCount, true);
        this.outValues = null;
        this.lock.release();
    }

    /**
     * Drops the window so the next readValues allocates a new one and recomputes its length;
     * values not yet written are discarded, since the dirty flag is not checked.
     */
    protected void reset() {
        this.clearCache();
    }

    private void clearCache() {
        this.cache = null;
    }

    private double[] getCache() {
        return this.cache;
    }

    private void setCache(double[] cache) {
        this.cache = cache;
    }

    /**
     * Sets the raw series' interval first, because writeToDss copies it into the output series and
     * prepareSeries compares it with baseInterval to decide on resampling.
     */
    protected synchronized void writeWithInterval(int unitSystem, int interval) {
        this.getSource().getRawSeries().setInterval(interval);
        this.writeToDss(unitSystem);
    }

    public void setBaseInterval(int baseInterval) {
        this.baseInterval = baseInterval;
    }
}
