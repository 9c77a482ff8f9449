/*
 * Validates a DSS grid series record by record. Metadata is checked by delegating to
 * DssGridMetadataValidator. The data check confirms that the file is a regular .dss file and
 * catalogs every record matching the pathname with any D and E part. It keeps the records that
 * overlap the time window and compares each with the record read before it: cell size, corner,
 * cell counts, coordinate system, duration and the other grid fields. It then runs
 * DssRecordValidator on the record. Each problem is fired to listeners as an "error" event,
 * progress is fired as a percentage, and the loop stops once cancel has been called.
 */
package hms.model.data.dss;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecTime;

import hms.CheckResult;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.grid.CropGrid;
import hms.model.data.variant.TimeWindow;
import hms.util.TimeConverter;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class DssGridSetValidator extends AbstractGridSource {

    DssGridSetValidator(CropGrid elem) {
        super(elem);
    }

    @Override
    CheckResult validateMetadata() {
        // Delegates to a new metadata validator, so the file and first-record checks are the same
        // as for a single grid.
        return new DssGridMetadataValidator(this.descriptor).withParts(DataSection.METADATA).validate();
    }

    @Override
    CheckResult validateData(TimeWindow window) {
        // read file name and pathname of the data source
        final var ds = this.descriptor.getWindow();
        final var fileStr = ds.getFileName();
        final var pathStr = ds.getPathname();
        boolean isValid = true;
        final List<String> msgs = new ArrayList<>();
        // scan whole file for records with a matching pathname
        final var filePath = Path.of(fileStr);
        // Fails early and fires the message as well as returning it, so listeners see it alongside
        // the later progress and error events.
        if (!Files.isRegularFile(filePath) || Files.notExists(filePath)) {
            final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19902, new Object[]{fileStr});
            this.listeners.firePropertyChange("error", null, msg);
            return CheckResult.of(false, msg);
        }
        // The glob matches only a name ending in .dss or .DSS; a mixed-case ending such as .Dss
        // fails with message 19923.
        final var matcher = FileSystems.getDefault().getPathMatcher("glob:**/*.{dss,DSS}");
        if (!matcher.matches(filePath)) {
            final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19923, new Object[]{filePath});
            this.listeners.firePropertyChange("error", null, msg);
            return CheckResult.of(false, msg);
        }
        final var pathname = new DSSPathname(pathStr);
        // With D and E wildcarded, the catalog lists every time block of the series, in the order
        // getCatalog returns them.
        pathname.setDPart("*");
        pathname.setEPart("*");
        final var gridData = new GriddedData();
        gridData.setDSSFileName(fileStr, true);
        final var catalog = gridData.getCatalog(true, pathname.toString());
        if (catalog.length == 0) {
            final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19903, new Object[]{fileStr, pathname});
            this.listeners.firePropertyChange("error", null, msg);
            // The file is released on every exit path after this point: here, on cancel and at the
            // normal end.
            gridData.done();
            return CheckResult.of(false, msg);
        }
        gridData.setPathname(catalog[0]);
        // The reference record is the first entry of the full catalog, not of the window, so the
        // first record in the window is compared against it; when that record is the same entry,
        // the first comparison is with itself.
        var last = gridData.retrieveGriddedData();
        final var validator = new DssRecordValidator(this.descriptor.getType());
        // Record validator events are forwarded straight to this source's listeners and are not
        // added to msgs.
        validator.addErrorListener(this.listeners::firePropertyChange);
        var count = new AtomicInteger();
        // Filtering happens after the reference record is read, so with a bounded window the first
        // kept record is still compared with the series' first record.
        final var catalogInWindow = filterCatalog(catalog, window);
        for (var entry : catalogInWindow) {
            gridData.setPathname(entry);
            final var current = gridData.retrieveGriddedData();
            var pn_current = new DSSPathname(gridData.pathname());
            // same cell size
            if (Float.compare(current.getCellSize(), last.getCellSize()) != 0) {
                final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19905, new Object[]{pn_current});
                this.listeners.firePropertyChange("error", null, msg);
                isValid = false;
                msgs.add(msg);
            }
            // same lower-left corner
            if (current.getLowerLeftCellX() != last.getLowerLeftCellX() || current.getLowerLeftCellY() != last.getLowerLeftCellY()) {
                final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19906, new Object[]{pn_current});
                this.listeners.firePropertyChange("error", null, msg);
                isValid = false;
                msgs.add(msg);
            }
            // same number of cells
            if (current.getNumberOfCellsX() != last.getNumberOfCellsX() || current.getNumberOfCellsY() != last.getNumberOfCellsY()) {
                final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19907, new Object[]{pn_current});
                this.listeners.firePropertyChange("error", null, msg);
                isValid = false;
                msgs.add(msg);
            }
            // same CRS
            if (!current.getSpatialReferenceSystem().equals(last.getSpatialReferenceSystem())) {
                final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19916, new Object[]{pn_current});
                this.listeners.firePropertyChange("error", null, msg);
                isValid = false;
                msgs.add(msg);
            }
            // same duration
            if (!sameDuration(last, current)) {
                // A differing duration is reported at NOTE level and added to the messages, but it
                // leaves isValid unchanged.
                final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 19917, new Object[]{pn_current});
                this.listeners.firePropertyChange("error", null, msg);
                msgs.add(msg);
            }
            // same everything except times
            if (!sameGridIgnoringTimes(last, current)) {
                final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19915, new Object[]{pn_current});
                this.listeners.firePropertyChange("error", null, msg);
                isValid = false;
                msgs.add(msg);
            }
            // validate individual grid record
            try {
                final var result = validator.validate(pn_current, current);
                if (!result) isValid = false;
            } catch (UnsupportedOperationException ex) {
                this.listeners.firePropertyChange("error", null, ex.getMessage());
            }
            // Each record is compared with its predecessor, so a single differing record in the
            // middle of a series is reported both for itself and for the next record, which
            // differs from it in turn.
            last = current;
            // Progress is measured against the records in the window: the 3rd of 10 records reports 30.
            final var percent = (int) (((float) count.incrementAndGet() / catalogInWindow.length) * 100);
            this.listeners.firePropertyChange("progress", null, percent);
            // Cancel is checked only after a record finishes; a cancelled run returns an empty
            // result rather than the messages gathered so far.
            if (this.cancelled.get()) {
                gridData.done();
                return CheckResult.empty();
            }
        }
        gridData.done();
        return CheckResult.of(isValid, msgs);
    }

    //////////////////
    // Helper Methods
    //////////////////

    /**
     * @param window user-supplied data window
     * @implNote assumes canonical pathname form, with the D and E parts at indices 4 and 5
     */
    private static String[] filterCatalog(String[] catalog, TimeWindow window) {

        // An unbounded window keeps the full catalog without parsing any D or E part.
        if (!TimeWindow.isBounded(window)) return catalog;

        return Arrays.stream(catalog).filter(path -> {
            // A pathname /A/B/C/D/E/F/ splits into an empty string, the parts A to F and a
            // trailing empty string, which puts D at index 4 and E at index 5.
            final var parts = path.split("/", 8);
            final var start = parts[/* D index */ 4];
            final var end = parts[/* E index */ 5];
            final var startTime = TimeConverter.parseDate(start);
            final var endTime = TimeConverter.parseDate(end);
            final var winStart = window.getStart().toLocalDateTime();
            final var winEnd = window.getEnd().toLocalDateTime();
            // Keeps the records that overlap the window; a record that ends exactly at the window
            // start, or starts exactly at its end, is dropped. For a window from 02:00 to 04:00, a
            // record from 01:00 to 02:00 is dropped and one from 03:00 to 05:00 is kept.
            return startTime.isBefore(winEnd) && endTime.isAfter(winStart);
        }).toArray(String[]::new);
    }

    private boolean sameDuration(GridInfo grid1, GridInfo grid2) {
        // Both durations use the same start-minus-end order, so the sign cancels out in the
        // comparison.
        final var grid1Duration = new HecTime(grid1.getStartTime()).getMinutes() - new HecTime(grid1.getEndTime()).getMinutes();
        final var grid2Duration = new HecTime(grid2.getStartTime()).getMinutes() - new HecTime(grid2.getEndTime()).getMinutes();
        return grid1Duration == grid2Duration;
    }

    private boolean sameGridIgnoringTimes(GridInfo grid1, GridInfo grid2) {
        final var _grid1 = new GridInfo(grid1);
        final var _grid2 = new GridInfo(grid2);
        // The times are set on new GridInfo objects built from the two records, so equals compares
        // them with identical times.
        _grid1.setGridTimes(new Date(0L), new Date(0L));
        _grid2.setGridTimes(new Date(0L), new Date(0L));
        return _grid1.equals(_grid2);
    }
}
