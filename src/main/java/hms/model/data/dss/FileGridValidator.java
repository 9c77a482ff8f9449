/*
 * Validates a grid read from a plain file format by checking only that its file exists; the data
 * check yields an empty result and cancel has no effect.
 */
package hms.model.data.dss;

import hms.CheckResult;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.grid.CropGrid;
import hms.model.data.variant.TimeWindow;

import java.nio.file.Files;
import java.nio.file.Path;

final class FileGridValidator extends AbstractGridSource {

    FileGridValidator(CropGrid elem) {
        super(elem);
    }

    @Override
    CheckResult validateMetadata() {
        final var fileNameStr = this.descriptor.getWindow().getFileName();
        final var filePath = Path.of(fileNameStr);
        // A directory or a missing path fails with message 45652, which is both fired to listeners
        // and returned.
        if (!Files.isRegularFile(filePath) || Files.notExists(filePath)) {
            final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 45652, new Object[]{fileNameStr});
            this.listeners.firePropertyChange("error", null, msg);
            return CheckResult.of(false, msg);
        }
        return CheckResult.empty();
    }

    @Override
    CheckResult validateData(TimeWindow window) {
        // These file types get no record-level check, so the DATA section always passes.
        return CheckResult.empty();
    }

    /**
     * Overridden so that the shared cancelled flag is not set, since nothing in this class reads
     * it.
     */
    @Override
    public void cancel() {
        // nothing to do
    }
}
