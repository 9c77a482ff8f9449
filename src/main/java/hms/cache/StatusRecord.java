package hms.cache;

/**
 * The Class StatusRecord.
 */
public class StatusRecord {
  
  /** The description. */
  private String description;
  
  /** The name. */
  private String name;
  
  /** The status. */
  private ElementStatus status;

  /**
   * Instantiates a new status record.
   *
   * @param name the name
   * @param description the description
   */
  protected StatusRecord(String name, String description) {
    // Name and description are set only here. Status starts at NOT_AVAILABLE and is the only value
    // that changes afterwards.
    this.name = name;
    this.description = description;
    this.status = ElementStatus.NOT_AVAILABLE;
  }

  /**
   * Gets the status.
   *
   * @return the status
   */
  public ElementStatus getStatus() {
    return status;
  }

  /**
   * Sets the status.
   *
   * @param status the new status
   */
  protected void setStatus(ElementStatus status) {
    this.status = status;
  }
}
