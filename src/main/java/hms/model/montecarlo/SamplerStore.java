package hms.model.montecarlo;

import hms.model.data.DataUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Logger;

import org.h2.mvstore.MVStore;

/**
 * Temporary on-disk store of sampled parameter values, keyed by sample
 * number and parameter.
 */
final class SamplerStore implements AutoCloseable {

    private static final Logger logger =
            Logger.getLogger(SamplerStore.class.getName());

    // combination of temporary directory and file name 
    private final String storagePath;
    private final MVStore store;
    private final Map<SamplerKey, String> samplerMap;

    /**
     * The store file is created in the working directory. If it cannot be created the path is null
     * and MVStore.open receives null.
     */
    private SamplerStore() {
        this.storagePath = createStoragePath();
        this.store = MVStore.open(storagePath);
        this.samplerMap = store.openMap("samplerMap");
    }

    public static SamplerStore create() {
        return new SamplerStore();
    }

    /**
     * @param sample a sample number for the analysis
     * @param parameter one of the supported parameters to be used by the
     *                  analysis
     * @return the sampled value as a string, or an empty string if none
     */
    public String get(int sample, MonteCarloParameter parameter) {
        SamplerKey key = SamplerKey.of(sample, parameter);
        // A missing entry is returned as an empty string, so callers cannot tell an absent value
        // from one stored as empty.
        return samplerMap.getOrDefault(key, "");
    }

    /**
     * @param sample a sample number for the analysis
     * @param parameter one of the supported parameters to be used by the
     *                  analysis
     * @param value the sampled value
     */
    public void put(int sample, MonteCarloParameter parameter, String value) {
        SamplerKey key = SamplerKey.of(sample, parameter);
        samplerMap.put(key, value);
    }

    /**
     * Closes the store and deletes its temporary file.
     */
    @Override
    public void close() {

        try {
            // The store is closed before the file is deleted so that all pending data is flushed
            // and the file lock is released first.
            store.close();
            if (storagePath != null) {
                Files.delete(Path.of(storagePath));
            }
        }
        catch (IOException e) {
            logger.warning(e::getMessage);
        }
    }

    private static String createStoragePath() {

        String retVal = null;
        try {

            Path dir = Path.of(DataUtil.getWorkingDirectory());
            Path temp = Files.createTempFile(dir,
                    "MonteCarloSamplerStorage", ".mv");
            retVal = temp.toString();
        }
        catch (IOException e) {
            logger.warning(e::getMessage);
        }
        return retVal;
    }
}
