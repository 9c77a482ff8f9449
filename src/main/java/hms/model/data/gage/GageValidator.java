package hms.model.data.gage;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DataUtil;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.variant.TimeWindow;
import hms.util.TimeConverter;

import java.time.ZonedDateTime;

/**
 * Utility validation class for data series
 */
final class GageValidator {

    /**
     * Tests that a {@link GageDefinition} is valid, generating any needed error messages and
     * counting the discovered errors.
     *
     * @param definition a gage definition
     * @return number of validation errors found
     */
    static int validateSeries(GageDefinition definition) {
        // Counts failures instead of stopping at the first, so every check reports its own
        // warning.
        int errors = 0;

        if (!checkDssFile(definition.getName(), definition.getType(), definition.getDataSource())) {
            errors++;
        }

        // Uses the pathname from the definition; if that is not a valid DSS pathname the C part
        // may come out empty and fail the name check.
        String cPart = new DSSPathname(definition.getDataSource().getPathname()).cPart();

        if (!GageType.matchesName(definition.getType(), cPart)) { // Wrong data type defined for gage
            ErrorProcessor.notifyError(
                    10605,
                    new Object[]{
                            cPart, definition.getName(), definition.getType().toString()
                    },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST
            );
            errors++;
        }

        // The C part of the stored record is used as the units text for the compatibility check.
        String units = definition.dssCPart();
        if (!definition.getType().isCompatibleUnits(units)) { // Incorrect data units for gage
            errors++;
            ErrorProcessor.notifyError(
                    10613,
                    new Object[]{
                            definition.dssCPart(), definition.getName(), definition.getType().toString()
                    },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST
            );
        }

        DssDataType type = definition.dssDataType();

        if (!GageType.isCompatibleType(definition.getType(), type, definition.precipType())) { // Incompatible DssDataType
            errors++;
            ErrorProcessor.notifyError(
                    10614,
                    new Object[]{
                            type, definition.getName(), definition.getType().toString()
                    },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST
            );
        }

        return errors;
    }

    static boolean checkDssFile(String name, GageType type, DataSourceFactory source) {
        boolean valid = true;

        String filePath = source.getFilePath();
        String pathname = source.getPathname();

        // Checks run cheapest first: empty file path, empty pathname, missing file, then a file
        // holding no records.
        if (filePath == null || filePath.isEmpty()) {
            valid = false;
        } else if (pathname == null || pathname.isEmpty()) {
            valid = false;
        } else if (!HecDSSFileAccess.doesDSSFileExist(filePath)) {
            valid = false;
        } else {
            // Opening the file to count records is the only check that touches the file contents.
            HecDSSFileAccess access = new HecDSSFileAccess();
            access.setDSSFileName(filePath);
            if (access.numberRecords() == 0) {
                valid = false;
            }
        }

        if (!valid) {
            ErrorProcessor.notifyError(
                    10615,
                    new Object[]{
                            name, type, "Undefined", filePath, pathname
                    },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST
            );
        }

        return valid;
    }

    /**
     * Tests if the start time or end time of a time window is undefined.
     *
     * @param name         a definition or builder name
     * @param window       a window of time
     * @return {@code true} if either the start or end time is undefined
     */
    static boolean checkTimeRangeValid(String name, TimeWindow window) {
        // The return value is inverted: true means the window is invalid and a warning was sent.
        if (!TimeWindow.isValid(window)) {
            ErrorProcessor.notifyError(
                    10602,
                    new Object[]{
                            name
                    },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST
            );
            return true;
        }

        return false;
    }

    /**
     * Tests if the end time is before the start time.
     *
     * @param definition a gage definition
     * @param window     a window of time
     * @return {@code true} if the end time occurs before the start time
     */
    static boolean checkRangeOrder(GageDefinition definition, TimeWindow window) {
        // Equal start and end pass; only an end strictly before the start is reported.
        if (window.getEnd().isBefore(window.getStart())) {
            ErrorProcessor.notifyError(
                    10609,
                    new Object[]{
                            definition.getName()
                    },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST
            );
            return true;
        }

        return false;
    }

    /**
     * If the DSS pathname has an irregular interval and the end time does not fall a whole number of
     * intervals after the start time, adjusts the end time so that it does.
     *
     * @param definition a gage definition
     * @param window     a window of time
     * @return gage time range
     */
    static TimeWindow alignToInterval(GageDefinition definition, TimeWindow window) {
        // Only pathnames whose E part starts with "ir-", in any case, are adjusted; others come
        // back unchanged.
        if (!new DSSPathname(definition.getDataSource().getPathname()).ePart().toLowerCase().startsWith("ir-")) {
            return window;
        }

        int interval = definition.intervalMinutes();

        // For example, a 60 minute interval and a value count of 5 put the aligned end 300 minutes
        // after the start; the long cast keeps large counts from overflowing int.
        long minutes = (long) interval * window.valueCount(interval);

        ZonedDateTime time = window.getStart().plusMinutes(minutes);

        if (window.getEnd().isEqual(time)) {
            return window;
        }

        ErrorProcessor.notifyError(
                10611,
                new Object[]{
                        definition.getName(), DataUtil.format(TimeConverter.toLocalDateTime(time), false)
                },
                ErrorLevel.WARNING,
                ErrorDestination.DISPLAYLIST
        );

        // Returns a new window with the aligned end after warning; the caller must use it in place
        // of the original.
        return window.withEnd(time);
    }

    /**
     * Tests that a time range is not already part of the gage definition.
     *
     * @param definition a gage definition
     * @param window     a window of time
     * @return {@code false} after reporting an error if the definition already contains the time range
     */
    static boolean checkRangeIncluded(GageDefinition definition, TimeWindow window) {
        // Relies on TimeWindow equality, so an equal but distinct window counts as already
        // present.
        if (definition.getTimeRanges().contains(window)) {
            ErrorProcessor.notifyError(
                    10608,
                    new Object[]{
                            definition.getName(),
                            DataUtil.format(window.getStartTime(), false),
                            DataUtil.format(window.getEndTime(), false)
                    },
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST
            );

            return false;
        }
        return true;
    }
}
