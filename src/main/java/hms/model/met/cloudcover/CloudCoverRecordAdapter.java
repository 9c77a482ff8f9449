package hms.model.met.cloudcover;

import hms.model.met.MetListener;

/**
 *  Passing along notifications.
 * <p>
 * Forwards the notification to modifications for state changes.
 *
 */
public class CloudCoverRecordAdapter extends  MetListener {

  /** Wrap and register. */
  public CloudCoverRecordAdapter(CloudCoverRecord c) {
    // Adds nothing of its own; all behaviour comes from MetListener.
    super(c);  
  }

}
