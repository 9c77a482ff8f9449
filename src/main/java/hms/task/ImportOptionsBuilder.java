package hms.task;

/**
 * Options builder for {@link PercentGraphImporter}
 */
public class ImportOptionsBuilder
{
  /**
   * Path to CSV file
   */
  String csvPath;
  /**
   * Do case one
   */
  boolean caseOne;
  /**
   * Do case two
   */
  boolean caseTwo;
  /**
   * Do case three
   */
  boolean caseThree;
  /**
   * Do case four
   */
  boolean caseFour;
  /**
   * Do case five
   */
  boolean caseFive;
  /**
   * Path to DSS file
   */
  String dssPath;

  /**
   * Set CSV path
   */
  public ImportOptionsBuilder setCsvPath(String csvPath)
  {
    this.csvPath = csvPath;
    return this;
  }

  /**
   * Set case one flag
   */
  public ImportOptionsBuilder setCaseOne(boolean caseOne)
  {
    this.caseOne = caseOne;
    return this;
  }

  /**
   * Set case two flag
   */
  public ImportOptionsBuilder setCaseTwo(boolean caseTwo)
  {
    this.caseTwo = caseTwo;
    return this;
  }

  /**
   * Set case three flag
   */
  public ImportOptionsBuilder setCaseThree(boolean caseThree)
  {
    this.caseThree = caseThree;
    return this;
  }

  /**
   * Set case four flag
   */
  public ImportOptionsBuilder setCaseFour(boolean caseFour)
  {
    this.caseFour = caseFour;
    return this;
  }

  /**
   * Set case five flag
   */
  public ImportOptionsBuilder setCaseFive(boolean caseFive)
  {
    this.caseFive = caseFive;
    return this;
  }

  /**
   * Set DSS path
   */
  public ImportOptionsBuilder setDssPath(String dssPath)
  {
    this.dssPath = dssPath;
    return this;
  }

  // The forms the temporal pattern wizard calls, in its field order: input file, the four
  // quartile cases and all cases, output file.

  public ImportOptionsBuilder parseRegionNumber(String csvPath)
  {
    return setCsvPath(csvPath);
  }

  public ImportOptionsBuilder shouldProcess(boolean caseOne)
  {
    return setCaseOne(caseOne);
  }

  public ImportOptionsBuilder setUseQ2(boolean caseTwo)
  {
    return setCaseTwo(caseTwo);
  }

  public ImportOptionsBuilder setUseQ3(boolean caseThree)
  {
    return setCaseThree(caseThree);
  }

  public ImportOptionsBuilder setUseQ4(boolean caseFour)
  {
    return setCaseFour(caseFour);
  }

  public ImportOptionsBuilder setUseAllCases(boolean caseFive)
  {
    return setCaseFive(caseFive);
  }

  public ImportOptionsBuilder parseDurationHours(String dssPath)
  {
    return setDssPath(dssPath);
  }

  /**
   * Create new instance of {@link PercentGraphImporter}
   *
   * @return a new instance
   */
  public PercentGraphImporter build()
  {
    // Extension checks are case-insensitive and match the whole path, e.g. "data.CSV" passes,
    // "data.csv.bak" fails. A null csvPath or dssPath throws NullPointerException here.
    if (!csvPath.matches("(?i).*\\.csv"))
    {
      throw new IllegalStateException("Invalid input file");
    }
    // At least one case flag must be true.
    if (!(caseOne || caseTwo || caseThree || caseFour || caseFive))
    {
      throw new IllegalStateException(
          "At least one case must be selected for import");
    }
    if (!dssPath.matches("(?i).*\\.dss"))
    {
      throw new IllegalStateException("Invalid output file");
    }
    return new PercentGraphImporter(this);
  }

}
