// Stand-in for hec.heclib.dss.HecDSSFileAccess (outside library, not served): names the DSS file an access object works on (see DssStore for the file format) and answers file-level questions (exists, version, record count).
package hec.heclib.dss;

import hec.heclib.util.stringContainer;
import java.io.File;

public class HecDSSFileAccess {

    /** The file an access object works on. */
    public static class FileData {
        private String dssFileName = "";

        public String dssFileName() {
            return dssFileName;
        }
    }

    private static String defaultFileName = "";
    private static int messageLevel;

    protected FileData _fileData = new FileData();
    protected DSSErrorMessage lastError;
    private boolean severeError;

    public HecDSSFileAccess() {
        _fileData.dssFileName = defaultFileName;
    }

    public HecDSSFileAccess(String dssFileName) {
        setDSSFileName(dssFileName);
    }

    public void setDSSFileName(String dssFileName) {
        _fileData.dssFileName = dssFileName == null ? "" : dssFileName.trim();
    }

    /** Names the file; with mustExist the file has to be there already. Returns 0, or -1 if it is not. */
    public int setDSSFileName(String dssFileName, boolean mustExist) {
        setDSSFileName(dssFileName);
        if (mustExist && !DssStore.exists(_fileData.dssFileName)) {
            setError("DSS file does not exist: " + dssFileName);
            return -1;
        }
        return 0;
    }

    public String DSSFileName() {
        return _fileData.dssFileName;
    }

    /** The file name; with full, as an absolute path. */
    public String DSSFileName(boolean full) {
        return full && !_fileData.dssFileName.isEmpty() ? new File(_fileData.dssFileName).getAbsolutePath()
                : _fileData.dssFileName;
    }

    protected String file() {
        return _fileData.dssFileName;
    }

    protected void setError(String message) {
        lastError = new DSSErrorMessage(message);
    }

    public DSSErrorMessage getLastError() {
        return lastError == null ? new DSSErrorMessage("") : lastError;
    }

    public void done() {
        DssStore.forget(file());
    }

    public void close() {
        DssStore.forget(file());
    }

    public void closeDSSFile() {
        close();
    }

    public int numberRecords() {
        return DssStore.size(file());
    }

    public int getDssFileVersion() {
        return 7;
    }

    /** True when the file is there but cannot be read as a DSS file. */
    public boolean checkForSevereFileError() {
        File f = new File(file());
        severeError = f.isFile() && !f.canRead();
        return severeError;
    }

    public void clearSevereError() {
        severeError = false;
    }

    public static boolean doesDSSFileExist(String dssFileName) {
        return DssStore.exists(dssFileName);
    }

    public static void close(String dssFileName, boolean all) {
        DssStore.forget(dssFileName);
    }

    public static void closeAllFiles() {
        DssStore.forgetAll();
    }

    /**
     * 7 for a DSS file that is there, 6 for one that starts with the line "HMS-DSS6-STANDIN" (the
     * stand-in of an older file, which stubs/bin/migrate-to-dss-7 converts), 0 when there is none.
     */
    public static int getDssFileVersion(String dssFileName) {
        if (!DssStore.exists(dssFileName)) {
            return 0;
        }
        try (java.io.InputStream in = new java.io.FileInputStream(dssFileName)) {
            return "HMS-DSS6-STANDIN\n".equals(new String(in.readNBytes(17), java.nio.charset.StandardCharsets.ISO_8859_1)) ? 6 : 7;
        } catch (java.io.IOException e) {
            return 7;
        }
    }

    /** Trims the name and gives it the ".dss" extension when it has none. */
    public static void cleanDSSFileName(String dssFileName, stringContainer cleaned) {
        String n = dssFileName == null ? "" : dssFileName.trim();
        String base = new File(n).getName();
        if (!n.isEmpty() && !base.contains(".")) {
            n = n + ".dss";
        }
        cleaned.string = n;
    }

    public static void setDefaultDSSFileName(String dssFileName) {
        defaultFileName = dssFileName == null ? "" : dssFileName;
    }

    public static void setMessageLevel(int level) {
        messageLevel = level;
    }
}
