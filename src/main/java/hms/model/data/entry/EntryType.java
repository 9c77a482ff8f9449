package hms.model.data.entry;

import hms.Messages;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.util.FilePaths;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Defines all possible supported input data formats */
public enum EntryType {
  // Note: MANUAL_ENTRY and EXTERNAL_DSS represent the same underlying format
  MANUAL_ENTRY("Manual Entry", ""),
  EXTERNAL_DSS("External DSS", "Grid_EntryType_External"),
  MODIFIABLE_DSS("Modifiable DSS", "Grid_EntryType_Multiple"),
  ASCII("ASCII", "Grid_EntryType_ASCII"),
  GEOTIFF("GeoTIFF", "Grid_EntryType_GeoTIFF"),
  NETCDF("NetCDF", "Grid_EntryType_NetCDF"),
  SQLITE("SQLite", "Grid_EntryType_SQLite"),
  UNSPECIFIED("Unspecified", "");

  /** the internal generic name */
  private final String internalName;

  /** a key into the translation file */
  private final String displayStringKey;

  /**
   * internalName is what toString returns and what fromInternalString matches against;
   * displayStringKey is only used to look up the localized label.
   */
  EntryType(String internalName, String displayStringKey) {
    this.internalName = internalName;
    this.displayStringKey = displayStringKey;
  }

  /** based on the resource bundle, return the EntryType display string */
  public String getDisplayName() {
    return Messages.get(this.displayStringKey);
  }

  /** return the non-localized internal enum string */
  @Override
  public String toString() {
    return this.internalName;
  }

  /**
   * returns the EntryType represented by an internal (non-localized) string
   *
   * @see EntryType#getDisplayName() for the translatable user facing string
   */
  public static EntryType fromInternalString(String input) {
    // The match ignores case, so "geotiff" resolves to GEOTIFF. Input that matches nothing falls
    // back to UNSPECIFIED rather than returning null.
    for (EntryType entryType : EntryType.values()) {
      if (entryType.toString().equalsIgnoreCase(input)) {
        return entryType;
      }
    }
    return UNSPECIFIED;
  }

  public static EntryType fromFileName(String fileName) {
    return fromFilePath(fileName);
  }

  /** best guess at determining the EntryType from the file name (path) */
  public static EntryType fromFilePath(String variableFile) {
    // Path.of can throw on a malformed path string. A null extension means the name has no
    // extension.
    String extension = FilePaths.getExtension(Path.of(variableFile));
    if (extension == null) {
      return UNSPECIFIED;
    } else {
      // The first match in declaration order wins, so a ".dss" file always resolves to
      // MANUAL_ENTRY, never EXTERNAL_DSS or MODIFIABLE_DSS.
      for (EntryType entryType : EntryType.values()) {
        if (entryType.matchesExtension(extension)) {
          return entryType;
        }
      }
    }
    return UNSPECIFIED;
  }

  /** based on the localized display name (e.g. from the GUI), what EntryType is this? */
  public static EntryType fromDisplayName(String entryTypeName) {
    for (EntryType entryType : values()) {
      // MANUAL_ENTRY and UNSPECIFIED share the empty key, so both look up the same display text.
      // Because MANUAL_ENTRY is declared first, it wins any match on that text.
      if (entryType.getDisplayName().equalsIgnoreCase(entryTypeName)) {
        return entryType;
      }
    }
    return UNSPECIFIED;
  }

  public boolean isExternalSource() {
    // A new set is built on every call. MANUAL_ENTRY is not counted as external even though it
    // uses the DSS format.
    return Set.of(EXTERNAL_DSS, MODIFIABLE_DSS, NETCDF).contains(this);
  }

  public ExtensionFileFilter createFileFilter() {
    // retrieve the appropriate data from the enum value
    List<String> entryTypeFileExtensions = this.getFileExtensions();
    String[] extensions = entryTypeFileExtensions.toArray(String[]::new);
    // Every DSS variant is labelled "DSS", so for example GEOTIFF gives "<display name> Files
    // (tif, tiff)". UNSPECIFIED gets an empty list, giving "()".
    String description =
        (this.isDssType() ? "DSS" : this.getDisplayName())
            + " Files ("
            + String.join(", ", entryTypeFileExtensions)
            + ")";

    return new ExtensionFileFilter(extensions, description);
  }

  public boolean isDss() {
    return isDssType();
  }

  public boolean supportsDssPaths() {
    return isDssType();
  }

  /** does this EntryType represent a DSS file (either User modifiable, or external) */
  public boolean isDssType() {
    // MANUAL_ENTRY counts here even though isExternalSource leaves it out.
    return this.equals(EXTERNAL_DSS) || this.equals(MODIFIABLE_DSS) || this.equals(MANUAL_ENTRY);
  }

  private List<String> getFileExtensions() {
    List<String> fileExtensions;
    switch (this) {
      // Every extension is lower-case, which matchesExtension relies on when it lowercases its
      // input before comparing.
      case MANUAL_ENTRY, EXTERNAL_DSS, MODIFIABLE_DSS -> fileExtensions = List.of("dss");
      case ASCII -> fileExtensions = List.of("asc");
      case GEOTIFF -> fileExtensions = List.of("tif", "tiff");
      case NETCDF -> fileExtensions = List.of("nc", "nc4");
      case SQLITE -> fileExtensions = List.of("sqlite");
      default -> {
        fileExtensions = Collections.emptyList();
      }
    }
    return fileExtensions;
  }

  /**
   * best guess on if the entry describes the type, but has the capability to be wrong
   *
   * @param extension the file extension to consider, WITHOUT a leading period
   */
  public boolean matchesExtension(String extension) {
    if (extension == null || extension.isEmpty()) {
      return false;
    } else {
      // toLowerCase uses the default locale, so the result can vary under locales with unusual
      // casing rules.
      String lowerExtension = extension.toLowerCase();
      List<String> fileExtensions = getFileExtensions();
      return fileExtensions.contains(lowerExtension);
    }
  }

  public boolean isManualEntry() {
    return this.equals(MANUAL_ENTRY);
  }

  public boolean isModifiableDss() {
    return this.equals(MODIFIABLE_DSS);
  }

  /** Raster files carry no units, so the units stored with the grid are used. */
  public boolean usesStoredUnits() {
    return isRasterFormat();
  }

  public boolean isRasterFormat() {
    return this.equals(EntryType.ASCII) || this.equals(EntryType.GEOTIFF);
  }
}
