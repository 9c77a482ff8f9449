package hms;

import hec.appInterface.AppDaddy;
import hec.appInterface.Application;

/**
 * Registers the given application with
 * hec.appInterface.AppDaddy
 *
 */
public class HmsApplication extends AppDaddy {

  /**
   * Only sets the application held statically by AppDaddy; this instance keeps no state.
   */
  public HmsApplication(Application app) {
    AppDaddy.setApp(app);
  }
}
