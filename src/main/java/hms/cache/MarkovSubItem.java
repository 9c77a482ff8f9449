package hms.cache;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MarkovSubItem.
 */
public class MarkovSubItem extends MarkovItem {
  
  /** The pathname. */
  private String pathname;
  
  /** The pathnames. */
  private List<String> pathnames = new ArrayList<>();
  
  /** The pathname 2. */
  private String pathname2 = "";
  
  /** The pathnames 3. */
  private List<String> pathnames3 = new ArrayList<>();
  
  /** The constant. */
  private HecDouble constant = new HecDouble();

  /**
   * Gets the pathnames.
   *
   * @return the pathnames
   */
  public List<String> getPathnames() {
    // Returns the live list. Entries added through it are what readPairedData indexes and getCount
    // counts.
    return pathnames;
  }

  /**
   * Gets the pathnames 3.
   *
   * @return the pathnames 3
   */
  public List<String> getPathnames3() {
    return pathnames3;
  }

  /**
   * Gets the pathname 2.
   *
   * @return the pathname 2
   */
  private String getPathname2() {
    return pathname2;
  }

  /**
   * Sets the pathname 2.
   *
   * @param pathname2 the new pathname 2
   */
  void setPathname2(String pathname2) {
    this.pathname2 = pathname2;
  }

  /**
   * Sets the pathname.
   *
   * @param pathname the new pathname
   */
  protected void setPathname(String pathname) {
    this.pathname = pathname;
  }

  /**
   * Sets the constant.
   *
   * @param constant the new constant
   */
  protected void setConstant(double constant) {
    this.constant.set(constant, 2);
  }

  /**
   * Gets the minimum.
   *
   * @return the minimum
   */
  @Override
  public HecDouble getMinimum() {
    // A sub item has no single range, pathname or curve of its own. Its curves are reached by
    // index through readPairedData and readPathname3.
    throw new UnsupportedOperationException();
  }

  /**
   * Gets the maximum.
   *
   * @return the maximum
   */
  @Override
  public HecDouble getMaximum() {
    throw new UnsupportedOperationException();
  }

  /**
   * Gets the pathname.
   *
   * @return the pathname
   */
  @Override
  public String getPathname() {
    throw new UnsupportedOperationException();
  }

  /**
   * Gets the count.
   *
   * @return the count
   */
  public int getCount() {
    // Counts only the primary pathnames, not those in pathnames3.
    return getPathnames().size();
  }

  /**
   * Gets the paired data.
   *
   * @return the paired data
   */
  @Override
  public PairedDataContainer getPairedData() {
    throw new UnsupportedOperationException();
  }

  /**
   * Read paired data.
   *
   * @param index the index
   * @return the paired data container
   */
  @Override
  public PairedDataContainer readPairedData(int index) {
    PairedDataContainer curve = new PairedDataContainer();
    List<String> pathnames = getPathnames();
    int count = pathnames.size();
    // The index is 1-based, so 1 reads the first pathname. Zero, negative or past-the-end indices
    // return an empty container without opening the DSS file.
    if (index <= 0 || index > count) return curve;
    String pathname = pathnames.get(index-1);
    // A null entry also yields an empty container.
    if (pathname != null) {
      HecPairedData pd = new HecPairedData();
      pd.setDSSFileName(getFilePath());
      pd.setPathname(pathname);
      pd.read(curve);
    }
    return curve;
  }

  /**
   * Read pathname 3.
   *
   * @param index the index
   * @return the paired data container
   */
  public PairedDataContainer readPathname3(int index) {
    PairedDataContainer curve = new PairedDataContainer();
    List<String> pathnames3 = this.getPathnames3();
    int count = pathnames3.size();
    // Same 1-based rule as readPairedData, applied to the pathnames3 list.
    if (index <= 0 || index > count) return curve;
    String pathname = pathnames3.get(index-1);
    if (pathname != null) {
      HecPairedData pd = new HecPairedData();
      pd.setDSSFileName(getFilePath());
      pd.setPathname(pathname);
      pd.read(curve);
    }
    return curve;

  }

  /**
   * True when the item has no Gelman-Rubin record (no pathname was read for it), so there is no
   * convergence curve to load.
   */
  public boolean isDisabled() {
    return pathname == null || pathname.isEmpty();
  }

  /**
   * Reads the item's Gelman-Rubin convergence curve, the record named by the pathname.
   *
   * @return the paired data container, empty when the item has no pathname
   */
  public PairedDataContainer getContainer() {
    PairedDataContainer curve = new PairedDataContainer();
    if (!isDisabled()) {
      HecPairedData pd = new HecPairedData();
      pd.setDSSFileName(getFilePath());
      pd.setPathname(pathname);
      pd.read(curve);
    }
    return curve;
  }

  /**
   * Read pathname 2.
   *
   * @return the paired data container
   */
  public PairedDataContainer readPathname2( ) {
    PairedDataContainer curve = new PairedDataContainer();
    String pathname = getPathname2();
    // Only a null pathname skips the read. The field's default is an empty string.
    if (pathname != null) {
      HecPairedData pd = new HecPairedData();
      pd.setDSSFileName(getFilePath());
      pd.setPathname(pathname);
      pd.read(curve);
    }
    return curve;
  }
}
