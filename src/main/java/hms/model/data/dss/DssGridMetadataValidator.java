/*
 * Validates a single DSS grid by checking that its file exists and then reading and checking the
 * first record whose pathname matches the grid's pathname with any D and E part. Only the metadata
 * section does work; the data section always yields an empty result.
 */
package hms.model.data.dss;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.GriddedData;

import hms.CheckResult;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.grid.CropGrid;
import hms.model.data.variant.TimeWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

final class DssGridMetadataValidator extends AbstractGridSource {

    DssGridMetadataValidator(CropGrid elem) {
        super(elem);
    }

    @Override
    public CheckResult validateMetadata() {
        CheckResult result = checkFileExists(descriptor.getWindow().getFileName());
        if (!result.isValid()) return result;
        // Runs only after the file check has passed, so the catalog read never targets a missing
        // file.
        return createDssSource(this.descriptor);
    }

    @Override
    public CheckResult validateData(TimeWindow window) {
        return CheckResult.empty();
    }

    //////////////////
    // Helper Methods
    //////////////////

    private static CheckResult checkFileExists(String fileName) {
        final var filePath = Path.of(fileName);
        // Accepts only an existing regular file; a directory or a missing path yields an invalid
        // result with message 19902.
        if (Files.isRegularFile(filePath) && !Files.notExists(filePath)) return CheckResult.empty();
        final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19902, new Object[]{fileName});
        return CheckResult.of(false, msg);
    }

    private static CheckResult createDssSource(CropGrid dss) {
        final var type = dss.getType();
        final var fileName = dss.getWindow().getFileName();
        final var pathStr = dss.getWindow().getPathname();
        final var pathname = new DSSPathname(pathStr);
        // Wildcarding the D and E parts makes the catalog match every time block of this record
        // series.
        pathname.setDPart("*");
        pathname.setEPart("*");
        final var gridData = new GriddedData();
        gridData.setDSSFileName(fileName);
        final var catalog = gridData.getCatalog(true, pathname.toString());
        // An empty catalog means that no record matches, and the file is released before the
        // failure is returned.
        if (catalog.length == 0) {
            gridData.done();
            final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19903, new Object[]{fileName, pathname});
            return CheckResult.of(false, msg);
        }
        // Only the first matching record is read and checked.
        gridData.setPathname(catalog[0]);
        final var gridInfo = gridData.retrieveGriddedData();
        gridData.done();
        final var msgs = new ArrayList<String>();
        final var validator = new DssRecordValidator(type);
        // Collects each "error" event from the record validator so that its messages reach the
        // returned result.
        validator.addErrorListener((e) -> {
            if (e.getPropertyName().equals("error")) msgs.add(String.valueOf(e.getNewValue()));
        });
        // The validate call runs before msgs is read as the second argument, so the list already
        // holds every message that validate fired.
        return CheckResult.of(validator.validate(new DSSPathname(catalog[0]), gridInfo), msgs);
    }
}
