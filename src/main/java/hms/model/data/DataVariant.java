/*
 * Holds a named list of data sources and moves it between memory and a .dsv file in the data
 * directory. readFile checks the file and parses it into lines. parseDataSources then groups those
 * lines into blocks, finds or creates each source by name and type, and hands it its block to
 * load. The variant counts as dirty when its own flag or any source's flag is set. saveIfNeeded
 * and writeFile write the whole list with printDataVariant, which clears both kinds of flag;
 * saveEnabled stops saveIfNeeded when the file is read-only.
 */
package hms.model.data;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataVariant {
  /**
   * Insertion order is kept and is the order in which sources are written; lookups scan the list
   * from the start.
   */
  private List<DataSource3> dataSources;
  private String name;
  /**
   * Set when a getOrCreate call adds a source, and cleared after a load or a successful write; a
   * new variant starts false, so any dirt comes from its sources.
   */
  private boolean dirty;
  /**
   * Checked by saveIfNeeded but not by writeFile, so a direct writeFile call still writes.
   */
  private boolean saveEnabled;
  /**
   * Filled just before writing, from HmsVersion; a Version line read from a file is only marked
   * used.
   */
  private String version;

  public DataVariant() {
    name = "";
    dataSources = new ArrayList<DataSource3>();
    saveEnabled = true;
  }

  /**
   * The copied sources start dirty, so the new variant is saved on its first saveIfNeeded even
   * though its own flag is false.
   */
  public DataVariant(DataVariant variant) {
    name = variant.getName();
    saveEnabled = variant.isSaveEnabled();
    dataSources = variant.copyDataSources();
  }

  public String getName() {
    return this.name;
  }

  /**
   * Renaming does not mark the variant dirty, but it changes getFilePath, so later reads and saves
   * use a file with the new name.
   */
  public void setName(String name) {
    this.name = name;
  }

  public void clearDataSources() {
    getDataSources().clear();
  }

  /**
   * Returns the first source whose name is collator-equal and whose gage type is equal, or null.
   */
  public DataSource3 findDataSource(String name, GageType gageType) {
    for (DataSource3 source : getDataSources()) {
      String sourceName = source.getName();
      if (DataUtil.getCollator().equals(name, sourceName)) {
        if (gageType.equals(source.getGageType())) {
          return source;
        }
      }
    }
    return null;
  }

  /**
   * A found source is returned unchanged. A new one is appended, starts dirty and marks the
   * variant dirty too; the same name with a different type gives a separate source.
   */
  public DataSource3 getOrCreateDataSource(String name, GageType gageType) {
    DataSource3 source = findDataSource(name, gageType);
    if (source == null) {
      source = new DataSource3();
      source.setName(name);
      source.setGageType(gageType);
      getDataSources().add(source);

      setDirty(true);
    }
    return source;
  }

  public DataSource3 findDataSource(String name, DataType gridType) {
    for (DataSource3 source : getDataSources()) {
      String sourceName = source.getName();
      if (DataUtil.getCollator().equals(name, sourceName)) {
        if (gridType.equals(source.getGridType())) {
          return source;
        }
      }
    }
    return null;
  }

  /**
   * Routes by m.getCategory(): 2 casts m to DataType and searches grid sources, 0 casts it to
   * GageType and searches gage sources, and any other category gives null.
   */
  public DataSource3 findDataSource(String name, Measurable m) {
    int classType = m.getCategory();
    if (classType == 2) {
      return findDataSource(name, (DataType)m);
    } else if (classType == 0) {
      return findDataSource(name, (GageType)m);
    }
    return null;
  }

  public DataSource3 getOrCreateDataSource(String name, DataType gridType) {
    DataSource3 source = findDataSource(name, gridType);
    if (source == null) {
      source = new DataSource3();
      source.setName(name);
      source.setGridType(gridType);
      getDataSources().add(source);

      setDirty(true);
    }
    return source;
  }

  /**
   * Each element is a new DataSource3 built by the copy constructor, so the two variants do not
   * share source objects.
   */
  private List<DataSource3> copyDataSources() {
    List<DataSource3> sources = getDataSources();
    List<DataSource3> result = new ArrayList<DataSource3>(sources.size());
    for (DataSource3 ds : sources) {
      result.add(new DataSource3(ds));
    }
    return result;
  }

  /**
   * Returns the live list, so clearDataSources and callers that add to it change this variant
   * without setting its own flag.
   */
  public List<DataSource3> getDataSources() {
    return dataSources;
  }

  /**
   * Example: a loaded variant with three clean sources is clean; after setDssPathname on one
   * source it is dirty until a write clears all four flags.
   */
  private boolean isDirty() {
    if (dirty) return true;
    for (DataSource3 ds : getDataSources()) {
      if (ds.isDirty()) {
        return true;
      }
    }
    return false;
  }

  private void setDirty(boolean isDirty) {
    this.dirty = isDirty;
  }

  /**
   * readFile and saveIfNeeded both use this path, built from the variant name with the .dsv
   * extension in DataUtil's data directory.
   */
  public String getFilePath() {
    String filename = FileUtil.addExtension(getName(), ".dsv");
    return FileUtil.joinPath(DataUtil.getDataDirectory(), filename);
  }

  /**
   * Turning saving off also raises the project save message; turning it back on is silent.
   */
  public void setSaveEnabled(boolean saveEnabled) {
    this.saveEnabled = saveEnabled;
    if (!this.saveEnabled) {
      ErrorProcessor.issueProjectSaveMessage();
    }
  }

  public boolean isSaveEnabled() {
    return saveEnabled;
  }

  /**
   * Returns 0 when the file does not exist, in which case nothing is loaded, or when loading
   * succeeds. Returns -1 after an unreadable file, a failed open, an empty parse, a first line
   * whose key is not DataVariant, or a failed close. The separators and parameters go unchanged to
   * each source's load.
   */
  public int readFile(String modelPathSeparator, String overridePathSeparator, HashMap<String, String> parameters) {
    DataVariant result = this;
    int status = 0;

    String filePath = getFilePath();

    File file = new File(filePath);
    if (!file.exists()) {
      return status;
    }
    if (!file.canRead()) {
      Object[] msg = new Object[1];
      msg[0] = filePath;
      ErrorProcessor.notifyError(15004, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    }

    // A read-only file disables saving; the load still goes on.
    if (!file.canWrite()) {
      setSaveEnabled(false);
      Object[] msg = new Object[1];
      msg[0] = filePath;
      ErrorProcessor.notifyError(15002, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    FileReader f = null;
    try {
      f = new FileReader(file);
    } catch (FileNotFoundException e1) {
      System.out.println("File Not Found Exception: " + file.getName());
      System.out.println(e1.getMessage());
      e1.printStackTrace();
      return -1;
    }

    List<ParsedLine> parseResults = new ArrayList<ParsedLine>(25);
    int numberRead = FileUtil.parseLines(new BufferedReader(f), parseResults, false, false);
    if (numberRead == 0) {
      Object[] msg = new Object[1];
      msg[0] = filePath;
      ErrorProcessor.notifyError(15005, msg, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      closeQuietly(f);
      return -1;
    }
    // The header's value is not compared with this variant's name.
    ParsedLine line = parseResults.get(0);
    if (line == null || line.key.compareToIgnoreCase("DataVariant") != 0) {
      Object[] msg = new Object[1];
      msg[0] = filePath;
      ErrorProcessor.notifyError(15005, msg, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      closeQuietly(f);
      return -1;
    }

    // Marking the header used keeps parseDataSources from buffering it into a source block.
    line.used = true;
    boolean gridMessageIssued = result.parseDataSources(parseResults, modelPathSeparator, overridePathSeparator, parameters);

    try

    {
      f.close();
    } catch (IOException e) {
      System.out.println("File IO Exception: " + filePath);
      System.out.println(e.getMessage());
      e.printStackTrace();
      Object[] msg = new Object[1];
      msg[0] = filePath;
      ErrorProcessor.notifyError(15006, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    }

    // Check to see if file is write enabled

    if (!file.canWrite()) {
      setSaveEnabled(false);
    }

    // Together with the reset in parseDataSources, this leaves a freshly read variant clean unless
    // a source reported a message.
    if (!gridMessageIssued) {
      setDirty(false);
    }
    return status;
  }

  /**
   * Used on the error returns after parsing, where a failed close changes nothing about the
   * result.
   */
  private static void closeQuietly(FileReader reader) {
    try {
      reader.close();
    } catch (IOException e) {
      // nothing more to do
    }
  }

  /**
   * Walks the unused lines once. A DataSource line starts a block: it sets the name and empties
   * the buffer. A GageType or GridType line finds or creates the source for that name; an unknown
   * type yields no source, so the block is never loaded. Other lines are buffered and, at
   * EndDataSource, passed with the end line to the source's load. Example: DataSource A, GageType
   * X, DSSPathname p, EndDataSource gives a gage source A with pathname p.
   */
  private boolean parseDataSources(List<ParsedLine> parseResults, String modelPathSeparator, String overridePathSeparator, HashMap<String, String> parameters) {
    DataVariant result = this;
    List<ParsedLine> dataSourceLines = new ArrayList<ParsedLine>();
    String name = "";
    boolean messageIssued = false;

    DataSource3 dataSource = null;

    for (ParsedLine line : parseResults) {
      if (!line.used) {
        String key = line.key;
        if (key.equalsIgnoreCase("Version")) {
          line.used = true;
        } else if (key.equalsIgnoreCase("DataSource")) {
          name = line.value;
          dataSourceLines.clear();
          dataSource = null;
          line.used = true;
        } else if (key.equalsIgnoreCase("GageType")) {
          GageType gageType = GageType.fromName(line.value);
          if (gageType != GageType.UNKNOWN) {
            dataSource = result.getOrCreateDataSource(name, gageType);
          }
          line.used = true;
        } else if (key.equalsIgnoreCase("GridType")) {
          DataType gridType = DataType.fromInternalName(line.value);
          if (gridType != DataType.UNKNOWN) {
            dataSource = result.getOrCreateDataSource(name, gridType);
          }
          line.used = true;
        } else if (key.equalsIgnoreCase("EndDataSource")) {
          dataSourceLines.add(line);
          if (dataSource != null) {
            // A message from any loaded source is kept.
            messageIssued = dataSource.load(dataSourceLines, modelPathSeparator, overridePathSeparator, parameters) || messageIssued;
            dataSourceLines.clear();
            dataSource = null;
          }
          line.used = true;
        } else if (key.equalsIgnoreCase("EndDataVariant")) {
          line.used = true;
          break;
        } else if (key.equalsIgnoreCase("End")) {
          line.used = true;
          break;
        } else {
          // Lines before the first DataSource line also land here; the next DataSource line clears
          // them.
          dataSourceLines.add(line);
        }
      }
    }

    if (!messageIssued) {
      setDirty(false);
    }
    return messageIssued;
  }

  /**
   * Writes to getFilePath only when forced or dirty, and only while saving is enabled.
   */
  protected synchronized void saveIfNeeded(boolean forceSave) {
    if (forceSave || isDirty()) {
      if (isSaveEnabled()) {
        writeFile(getFilePath(), forceSave);
      }
    }
  }

  /**
   * Returns 0 when nothing needed writing or the write succeeded, and -1 when the file is not
   * writable or an IO error happened. Each source clears its own flag as it is printed; the
   * variant flag is cleared only after a write without errors.
   */
  public synchronized int writeFile(String filePath, boolean forceSave) {
    DataVariant data = this;
    if (!(forceSave || data.isDirty())) {
      return 0;
    }

    int status = 0;
    data.setVersion(HmsVersion.getVersion(3));
    File file = new File(filePath);
    // A failed create is ignored; canWrite then returns false for the missing file and the error
    // below is reported.
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e1) {
        // nothing to do if we can't create a new file
      }
    }

    // Check to see if we can still write this file
    if (!file.canWrite()) {
      Object array[] = new Object[1];
      array[0] = filePath;
      ErrorProcessor.notifyError(15002, array, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    }
    PrintWriter writer = null;

    try {
      writer = new PrintWriter(new FileWriter(file));
      data.printDataVariant(writer);
      // PrintWriter does not throw on IO errors, so checkError is how a failed write shows up; it
      // is turned into an IOException to share one error path.
      if (writer.checkError()) {
        throw new IOException("Error writing " + filePath);
      }
    } catch (IOException e) {
      System.out.println("File IO Exception: " + filePath);
      System.out.println(e.getMessage());
      e.printStackTrace();
      Object[] msg = new Object[1];
      msg[0] = filePath;
      ErrorProcessor.notifyError(15003, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    } finally {
      if (writer != null) writer.close();
    }

    data.setDirty(false);
    return status;
  }

  private void setVersion(String version) {
    this.version = version;
  }

  private String getVersion() {
    return this.version;
  }

  /**
   * Writes the header, the version, each source block in list order, then the end line.
   */
  private void printDataVariant(PrintWriter writer) {
    DataVariant data = this;
    writer.println("Data Variant: " + data.getName());
    writer.println("     Version: " + data.getVersion());
    for (DataSource3 ds : data.getDataSources()) {
      ds.printDataSource(writer);
    }
    writer.println("End Data Variant: " + data.getName());
  }
}
