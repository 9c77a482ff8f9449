package hms.model.data;

import hec.heclib.util.doubleContainer;
import hec.heclib.util.intContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.DistanceCalculator;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

/**
 * Reach interpolated paired data apportions an interval total using the cumulative ordinates of the
 * nearest upstream inputs.
 */
public class ReachInterpolatedPairedData extends DataSeriesModel {

    private ReachInterpolatedPairedData(final String name, final int id, final DataContext context, final double upstreamLatitude, final double upstreamLongitude, final double downstreamLatitude, final double downstreamLongitude) {
        super(name, id, context, upstreamLatitude, upstreamLongitude, downstreamLatitude, downstreamLongitude);
    }

    /**
     * Construct a new object of this class.
     *
     * @param name    The name of this object.
     * @param id      The integer identifier for this object.
     * @param context The data context.
     */
    public ReachInterpolatedPairedData(final String name, final int id, final DataContext context) {
        this(name, id, context, 0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Copy a ReachInterpolatedPairedData object.
     *
     * @param other   The object to be copied.
     * @param context The data context.
     */
    public ReachInterpolatedPairedData(final ReachInterpolatedPairedData other, final DataContext context) {
        super(other, context);
    }

    @Override
    public ComputationCategory getKind() {
        return ComputationCategory.NON_RECORDING;
    }

    /**
     * Compute the incremental ordinates by scaling the cumulative upstream ordinates to the interval total.
     *
     * @param numOrdinates The number of ordinates.
     * @param startTime    The date and time for the first incremental ordinate.
     * @return A negative value if an error was encountered in the compute.
     */
    @Override
    public int fetchValuesFrom(final int numOrdinates, final LocalDateTime startTime) {
        // The cached ordinates are reused only when the count and start time both match; any
        // change forces a full recompute from the source data.
        if (values == null || startDate == null || count != numOrdinates || !startDate.isEqual(startTime)) {
            // Without source data there is no interval total to apportion, so an error is reported
            // and -1 is returned.
            if (dataSet == null) {
                Object[] args = new Object[1];
                args[0] = getName();
                ErrorProcessor.notifyError(10500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            } else {
                //clear the old ordinates and setup for the new ones
                values = null;
                count = numOrdinates;
                values = new double[count];
                startDate = startTime;

                //compute the ending time for this period
                int minutesInterval = getProject().getInterval();
                LocalDateTime inStartTime = startTime;
                // Example: a 60 minute interval with 24 ordinates puts the end time 1440 minutes
                // after the start.
                LocalDateTime endTime = inStartTime.plusMinutes(minutesInterval * numOrdinates);

                //set up the total value for the time interval
                doubleContainer containerInterval = new doubleContainer();
                dataSet.getView().computeTotal(inStartTime, endTime, 2, 2, containerInterval);
                // The cumulative series has one more point than the incremental series, because
                // each increment is the difference of two neighbouring cumulative points.
                final int cumOrdinates = numOrdinates + 1;
                double[] computedOrdinates = new double[cumOrdinates];

                //set up the catchment computed ordinates
                buildCumulativeSeries(computedOrdinates, cumOrdinates, startTime);

                // A zero interval total gives all-zero increments and a warning, and skips the
                // division by the cumulative total.
                if (containerInterval.value == 0) {
                    values = new double[cumOrdinates - 1];
                    count = numOrdinates;
                    Arrays.fill(values, 0.0);
                    Object[] args = new Object[1];
                    args[0] = getName();
                    ErrorProcessor.notifyError(10505, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else if (containerInterval.value == -3.4028234663852886E38 || computedOrdinates[cumOrdinates - 1] == 0) {
                    values = new double[cumOrdinates - 1];
                    count = numOrdinates;
                    Arrays.fill(values, -3.4028234663852886E38);
                    Object[] args = new Object[1];
                    args[0] = getName();
                    ErrorProcessor.notifyError(10504, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {

                    // Example: an interval total of 50 with a final cumulative value of 40 gives a
                    // factor of 1.25, so each cumulative point is stretched to end at the source
                    // total.
                    final double factor = containerInterval.value / computedOrdinates[cumOrdinates - 1];

                    //apportion the ordinates using the ratio above
                    for (int ii = 0; ii < cumOrdinates; ii++) {
                        // Undefined cumulative points keep the marker so that the differencing
                        // step still recognises them.
                        if (computedOrdinates[ii] != -3.4028234663852886E38) {
                            computedOrdinates[ii] *= factor;
                        }
                    }

                    //set up the incremental ordinates from the scaled cumulative ordinates
                    values = new double[cumOrdinates - 1];
                    count = numOrdinates;
                    // Increments are taken after scaling, so their sum matches the interval total
                    // wherever the series is monotonic.
                    differenceSeries(computedOrdinates, values, cumOrdinates);
                }
                computedOrdinates = null;
            }
        }
        // Returns 0 on success, including the zero-total and undefined-total cases, which only
        // produce warnings.
        return 0;
    }

    /**
     * Build the list of cumulative computed ordinates from all upstream points.
     *
     * @param computedOrdinates The array of ordinates to be updated.
     * @param parameterSize     The size of the array to be updated.
     * @param start             The starting time for the series.
     */
    private void buildCumulativeSeries(final double[] computedOrdinates, final int parameterSize, final LocalDateTime start) {
        // Builds a cumulative series of parameterSize points, using for each step the nearest
        // input that has a defined ordinate. Point 0 starts undefined and is set to the running
        // total once the first defined value appears.
        final int minutesInterval = getProject().getInterval();
        LocalDateTime startTime = start;
        LocalDateTime endTime = startTime.plusMinutes(minutesInterval);
        double cumValue = 0.0;
        int lastCatchIx = -1;
        //get all input paired data
        List<DataSeriesModel> inputPairedData = getOwner().getGages();
        //sort the paired data by distance
        final int numChildren = getOwner().getGageCount();
        DistanceEntry[] distances = new DistanceEntry[numChildren];
        for (int i = 0; i < numChildren; i++) {
            distances[i] = new DistanceEntry();
        }
        //build  list sorted by reach distances
        final int[] sortedIndices = new int[numChildren];
        int catchIx = -1; //catchment index, -1 means none found
        for (DataSeriesModel child : inputPairedData) {
            double distance;
            // Only catchment inputs take part, so catchIx counts catchments rather than all group
            // members.
            if (!child.getKind().equals(ComputationCategory.RECORDING)) {
                continue;
            }
            final double latitudeUpstream = child.getLatitude().getDegrees();
            final double longitudeUpstream = child.getLongitude().getDegrees();
            //compute the reach length for sort purposes
            distance = DistanceCalculator.distanceKm(getLatitude().getDegrees(), getLongitude().getDegrees(), latitudeUpstream, longitudeUpstream);
            catchIx++; // increment the index
            distances[catchIx].distance = distance;
            distances[catchIx].data = child;
            //compute the needed data from the paired data for computed ordinates
            child.fetchValuesFrom(parameterSize - 1, endTime);

            //sort ascending by reach length
            boolean insertFirst = true;
            // Insertion step that keeps sortedIndices in ascending order of distance over the
            // catchments seen so far.
            for (int ii = 0; ii <= catchIx - 1; ii++) {
                if (distance < distances[sortedIndices[ii]].distance) {
                    for (int j = catchIx; j > ii; j--) {
                        sortedIndices[j] = sortedIndices[j - 1];
                    }
                    sortedIndices[ii] = catchIx;
                    insertFirst = false;
                    break;
                }
            }
            if (insertFirst) {
                sortedIndices[catchIx] = catchIx;
            }
            // If no catchment is found, lastCatchIx stays -1 and the lookup loop below reads no
            // entry.
            lastCatchIx = catchIx;
        }
        //build the interpolated series
        computedOrdinates[0] = -3.4028234663852886E38;
        cumValue = 0.0;
        for (int ii = 1; ii < parameterSize; ii++) {
            //increment to the next time for the paired data ordinates and the computed ordinates
            startTime = startTime.plusMinutes(minutesInterval);
            double value;
            boolean foundFirstOrdinate = false;
            //find the first upstream gage that has an ordinate for this time from the list sorted by upstream gage distance
            for (int ix = 0; ix <= lastCatchIx; ix++) {
                // Catchment ordinate ii-1 belongs to cumulative step ii, because the cumulative
                // series is shifted by one point.
                value = distances[sortedIndices[ix]].data.getValue(ii - 1);
                //if value is undefined then check the next catchment
                if (value == -3.4028234663852886E38) {
                    continue;
                }
                //if we are in the first catchment of the series then set the first value of the computed ordinates
                if (computedOrdinates[ii - 1] == -3.4028234663852886E38) {
                    // Setting the previous point to the running total gives the first defined step
                    // a base to difference against.
                    computedOrdinates[ii - 1] = cumValue;
                }
                cumValue += value;
                computedOrdinates[ii] = cumValue;
                foundFirstOrdinate = true;
                break;
            }
            //if we could not find any upstream gage that would provide a defined value
            if (!foundFirstOrdinate) {
                //get the total for this interval from the source data
                endTime = startTime.minusMinutes(minutesInterval);
                doubleContainer cumValueContainer = new doubleContainer();         //cumulative value container for the interval
                intContainer qualityContainer = new intContainer();            //quality container for the interval
                // If no catchment has a value, the source total for this one interval fills the
                // gap. A quality of 0 means the total can be used.
                qualityContainer.value = dataSet.getView().computeTotal(endTime, startTime, 2, 2, cumValueContainer);
                if (qualityContainer.value == 0) {
                    if (computedOrdinates[ii - 1] == -3.4028234663852886E38) {
                        computedOrdinates[ii - 1] = cumValue;
                    }
                    cumValue += cumValueContainer.value;
                    computedOrdinates[ii] = cumValue;
                } else {
                    //no interpolation possible - set the series to the last cumulative value
                    computedOrdinates[ii] = cumValue;
                }
            }
        }
    }

    /**
     * Difference a cumulative series into incremental values, marking steps that do not increase as undefined.
     *
     * @param cumulativeValues   The cumulative values used to compute the difference.
     * @param incrementalValues  The incremental values calculated from the difference.
     * @param numberOfOrdinates   The number of ordinates to be differenced.
     */
    private void differenceSeries(final double[] cumulativeValues, final double[] incrementalValues, final int numberOfOrdinates) {

        // Undefined steps stay undefined. When the category is not catchment, any drop below the
        // running maximum also turns that step undefined rather than negative.
        double ordinate;
        double cumulativeCurrent;
        double cumulativePrevious = -3.4028234663852886E38;

        //find the first valid cumulative ordinate
        int firstOrdinateIndex = numberOfOrdinates;
        // Leading undefined cumulative points each make the increment before them undefined. If
        // every point is undefined, the loop below does not run.
        for (int ii = 0; ii < numberOfOrdinates; ii++) {
            if (cumulativeValues[ii] == -3.4028234663852886E38) {
                if (ii > 0) {
                    incrementalValues[ii - 1] = -3.4028234663852886E38;
                }
            } else {
                cumulativePrevious = cumulativeValues[ii];
                firstOrdinateIndex = ii;
                break;
            }
        }
        //determine if the series is monotonically increasing - and set the increment to the undefined value if not
        double previousMonotonicValue = cumulativePrevious;
        for (int ii = firstOrdinateIndex + 1; ii < numberOfOrdinates; ii++) {
            cumulativeCurrent = cumulativeValues[ii];
            if (cumulativeCurrent == -3.4028234663852886E38) {
                incrementalValues[ii - 1] = -3.4028234663852886E38;
            } else if (cumulativeCurrent < cumulativePrevious || cumulativePrevious < previousMonotonicValue) {
                if (getKind().equals(ComputationCategory.RECORDING)) {
                    if (cumulativeCurrent >= previousMonotonicValue) {
                        // For catchments, once the series climbs back, the increment is measured
                        // from the last monotonic high instead of from the low point.
                        incrementalValues[ii - 1] = cumulativeCurrent - previousMonotonicValue;
                        previousMonotonicValue = cumulativeCurrent;
                    } else {
                        //we are not monotonically increasing so set the undefined value flag
                        incrementalValues[ii - 1] = -3.4028234663852886E38;
                        if (cumulativeCurrent > previousMonotonicValue) {
                            previousMonotonicValue = cumulativeCurrent;
                        }
                    }
                } else {
                    //we are not monotonically increasing so set the undefined value flag
                    incrementalValues[ii - 1] = -3.4028234663852886E38;
                    if (cumulativeCurrent > previousMonotonicValue) {
                        previousMonotonicValue = cumulativeCurrent;
                    }
                }
            } else {
                //calculate the increment
                ordinate = cumulativeCurrent - cumulativePrevious;
                incrementalValues[ii - 1] = ordinate;
                previousMonotonicValue = cumulativeCurrent;
            }
            cumulativePrevious = cumulativeCurrent;
        }
    }
}
