package hms;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdal.gdal;
import org.gdal.ogr.ogr;

/**
 * Registers the GDAL and OGR drivers once.
 */
public enum Bootstrap {

  INSTANCE;

  /**
   * Runs once, on first use of INSTANCE; a missing native library is logged here, not rethrown.
   */
  private Bootstrap() {
    try {
      gdal.SetConfigOption("SQLITE_LIST_ALL_TABLES", "YES");
      gdal.AllRegister();
      ogr.RegisterAll();
    } catch (UnsatisfiedLinkError ex) {
      Logger.getLogger(Bootstrap.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
    }
  }
  public static Bootstrap getInstance(){
      return INSTANCE;
  }

  /** Registers the drivers, if not done yet. */
  public static void init() {
      getInstance();
  }

  public static void initialize() {
      getInstance();
  }

}
