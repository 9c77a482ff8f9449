/*
 * Runs grid validation through one shared instance and caches each result by StateKey. A call
 * first checks, in turn, that the grid's file exists, that a data source is registered for it and
 * that its type is valid; the first failure is returned and not cached. Otherwise the call
 * compares the source's last-modified time with the time stored for the key. It then either
 * returns the cached result or builds a DataStore, validates it and stores both the result and the
 * time.
 */
package hms.model.data.dss;

import hms.CheckResult;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Validates grid data, caching results until the data source is modified. */
public enum GridValidator {

    /**
     * The single enum constant gives one instance whose caches are shared by every caller.
     */
    INSTANCE;

    /**
     * Both maps use the same StateKey and are written together after each fresh validation;
     * concurrent maps let callers on several threads read and write them.
     */
    private final Map<StateKey, CheckResult> validationResultCache;
    private final Map<StateKey, Instant> lastModifiedTimeCache;

    GridValidator() {
        this.validationResultCache = new ConcurrentHashMap<>();
        this.lastModifiedTimeCache = new ConcurrentHashMap<>();
    }

    public CheckResult validate(StateKey key) {
                                     /* STEP 1: File exists? */                           final var fileExistsCheck = checkFileExists(key.getGrid());
        if (!fileExistsCheck.isValid()) return fileExistsCheck;
                                    /* STEP 2: Data source? */                           final var sourceExistsCheck = checkDataSource(key.getGrid());
        if (!sourceExistsCheck.isValid()) return sourceExistsCheck;
                                     /* STEP 3: Source type? */                          final var sourceTypeCheck = checkSourceType(key.getGrid());
        if (!sourceTypeCheck.isValid()) return sourceTypeCheck;

        // Is Data source up-to-date?
        final var currentTime = DataSourceFactory.getLastModifiedTime(key.getGrid().getWindow());
        // Instant.MIN as the default makes the first call for a key compare unequal, and so
        // validate, unless the source itself reports Instant.MIN.
        final var previousTime = this.lastModifiedTimeCache.getOrDefault(key, Instant.MIN);
        // A cache hit needs exactly the same last-modified time; any change, earlier or later,
        // triggers revalidation.
        if (currentTime.equals(previousTime)) return this.validationResultCache.get(key);

        // If we reach here, the requested validation is not cached.
        final var result = validateStore(key);
        // update caches for future use
        this.lastModifiedTimeCache.put(key, currentTime);
        // Only results that pass the three pre-checks are cached, so a pre-check failure is
        // recomputed on every call.
        this.validationResultCache.put(key, result);
        return result;
    }

    private CheckResult checkFileExists(CropGrid grid) {
        final var fileName = grid.getWindow().getFileName();
        final var filePath = Path.of(fileName);
        if (Files.isRegularFile(filePath) && !Files.notExists(filePath)) return CheckResult.empty();
        // The absolute path in the message shows where a relative file name was resolved.
        final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19918, new Object[]{filePath.toAbsolutePath(), grid.getName()});
        return CheckResult.of(false, msg);
    }

    private CheckResult checkDataSource(CropGrid grid) {
        final var source = grid.getWindow();
        if (DataSourceFactory.hasSource(source)) return CheckResult.empty();
        final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19919, new Object[]{source.getFileName(), source.getSourceType().getDisplayName()});
        return CheckResult.of(false, msg);
    }

    private CheckResult checkSourceType(CropGrid grid) {
        final var source = grid.getWindow();
        if (DataSourceFactory.hasValidType(source)) return CheckResult.empty();
        final var type = source.getSourceType();
        final var fileName = source.getFileName();
        final var pathname = source.getPathname();
        // DSS-based types, NetCDF and every other type each get their own message code.
        final int msgCode = switch (type) {
            case MANUAL_ENTRY, EXTERNAL_DSS, MODIFIABLE_DSS -> 19920;
            case NETCDF -> 19921;
            default -> 19922;
        };
        final var msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, msgCode, new Object[]{pathname, fileName});
        return CheckResult.of(false, msg);
    }

    private static CheckResult validateStore(StateKey key) {
        // The key supplies the grid, the sections and the time window, so a cached result always
        // belongs to one such combination.
        return DataStore.create(key.getGrid()).withParts(key.getParts()).withWindow(key.getTimeWindow()).validate();
    }
}
