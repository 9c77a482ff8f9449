/*
 * Met listener whose setSourceName accepts a name and does nothing.
 */
package hms.model.met.gage;

import hms.model.met.MetListener;

public class GridHumidityAdapter extends MetListener {

  public void setSourceName(String name) {
  }
  
}
