/*
 * Keeps the project's data variants in a list. On construction it loads one variant per .dsv file
 * in the data directory, then saves any variant that is dirty. Each file is first parsed here only
 * to read the variant name from its DataVariant header. The variant then rereads the file itself,
 * and addVariant puts it back in the list and notifies observers. Names are matched with the
 * shared collator, and listeners are the DataVariantListener entries among the inherited
 * observers.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ComputeLink;
import hms.model.ModelBase;
import hms.model.Project;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataVariantManager extends ModelBase {

    /**
     * Used for its saved path separator, which each variant's readFile receives as the model
     * separator.
     */
    private Project project;
    private List<DataVariant> variants;

    /**
     * Loading and the follow-up save both run inside the constructor, so the manager is populated
     * before it is returned.
     */
    public DataVariantManager(Project project, String ppPathSeparator, HashMap<String, String> ppParameter) {
        super("");
        this.project = project;
        variants = new ArrayList<DataVariant>();
        loadVariants(ppPathSeparator, ppParameter);
    }

    public DataVariant findVariant(String variantName) {
        for (DataVariant dv : getVariants()) {
            String name = dv.getName();
            if (DataUtil.getCollator().equals(variantName, name)) {
                return dv;
            }
        }
        return null;
    }

    public void dispose() {
        releaseReferences();
    }

    /**
     * A new variant is appended without notifying observers; loadVariant follows up with
     * addVariant.
     */
    public DataVariant getOrCreateVariant(String variantName) {
        DataVariant v = findVariant(variantName);
        if (v == null) {
            v = new DataVariant();
            v.setName(variantName);
            getVariants().add(v);
        }
        return v;
    }

    /**
     * Replaces the first variant whose name the collator treats as equal, then appends the given
     * one, so a replaced variant moves to the end of the list. Removing inside the loop works only
     * because the loop breaks right after.
     */
    public boolean addVariant(DataVariant variant) {
        int index = 0;
        List<DataVariant> vs = getVariants();
        Collator co = DataUtil.getCollator();
        for (DataVariant v : vs) {
            if (co.equals(v.getName(), variant.getName())) {
                vs.remove(v);
                break;
            }
        }
        boolean result = vs.add(variant);
        notifyVariantChanged(variant);
        return result;
    }

    public List<DataVariant> getVariants() {
        return variants;
    }

    /**
     * Collects each variant's file path, not its name, in list order; the list is empty when there
     * are no variants.
     */
    public List<String> getVariantNames() {
        List<String> filePaths = new ArrayList<>();
        if (variants == null) {
            return filePaths;
        }
        for (DataVariant v : variants) {
            filePaths.add(v.getFilePath());
        }
        return filePaths;
    }

    public int getVariantCount() {
        return variants.size();
    }

    @Override
    public HecTime getLastComponentModifiedTime() {
        return new HecTime();
    }

    @Override
    public HecTime getLastDependentModifiedTime() {
        return new HecTime();
    }

    /**
     * listFiles returns null for a missing or unreadable directory, which is treated as no files.
     * After an IOException from one file, model-modified handling is turned back on and the next
     * file is tried.
     */
    private void loadVariants(String pathSep, HashMap<String, String> parameters) {
        String dir = DataUtil.getDataDirectory();
        File f = new File(dir);
        File[] files = f.listFiles(new DataVariantFileFilter());
        if (files == null) {
            files = new File[0];
        }
        for (File aFile : files) {
            try {
                loadVariant(aFile, pathSep, parameters);
            } catch (IOException ioe) {
                setAcceptModelModified(true);
            }
        }
        saveAll();
    }

    private void loadVariant(File aFile, String pathSeparator, HashMap<String, String> parameters) throws IOException {
        // Model-modified handling is turned off during loading. An early throw skips the reset at
        // the end, so the caller turns it back on.
        setAcceptModelModified(false);
        if (!aFile.canRead()) {
            Object[] msg = new Object[1];
            msg[0] = aFile.getPath();
            ErrorProcessor.notifyError(16402, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        if (!aFile.canWrite()) {
            setSavePermitted(false);
            Object[] msg = new Object[1];
            msg[0] = aFile.getPath();
            ErrorProcessor.notifyError(16400, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        FileReader f = null;
        try {
            f = new FileReader(aFile);
        } catch (FileNotFoundException e1) {
            System.out.println("File Not Found Exception: " + aFile.getName());
            System.out.println(e1.getMessage());
            e1.printStackTrace();
            throw e1;
        }

        // Parse the variant file
        List<ParsedLine> parseResults = new ArrayList<ParsedLine>(25);
        int numberRead = FileUtil.parseLines(new BufferedReader(f), parseResults, false, false);
        f.close();

        if (numberRead == 0) {
            Object array[] = new Object[1];
            array[0] = aFile.getName();
            ErrorProcessor.notifyError(16403, array, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        // Only a file whose first key is DataVariant and whose name is non-empty is loaded; any
        // other file is skipped without a message.
        ParsedLine line = parseResults.get(0);
        if (line.key.compareToIgnoreCase("DataVariant") == 0) {
            String variantName = line.value;
            line.used = true;

            // Get the variant
            if (variantName.length() > 0) {
                DataVariant dv = getOrCreateVariant(variantName);
                dv.readFile(project.savedFilepathSeparator(), pathSeparator, parameters);
                // For a variant returned by getOrCreateVariant, addVariant removes and re-adds the
                // same object, moving it to the end and notifying listeners.
                addVariant(dv);
            }
        }
        setAcceptModelModified(true);
    }

    /**
     * Each variant decides for itself whether it is dirty and whether saving is enabled.
     */
    public void saveAll() {
        for (DataVariant v : getVariants()) {
            v.saveIfNeeded(false);
        }
    }


    /**
     * Copies the matching observers while holding the observers lock, so the callbacks in
     * notifyVariantChanged run after the lock is released.
     */
    private List<DataVariantListener> getDataVariantListeners() {
        List<DataVariantListener> listeners = new ArrayList<>();
        synchronized (observers) {
            for (ComputeLink link : observers) {
                if (link instanceof DataVariantListener) {
                    listeners.add((DataVariantListener) link);
                }
            }
        }
        return listeners;
    }

    /**
     * modelModified runs first, then each listener in observer order.
     */
    private void notifyVariantChanged(DataVariant dataVariant) {
        modelModified();
        for (DataVariantListener l : getDataVariantListeners()) {
            l.onVariantChanged(dataVariant);
        }
    }

}
