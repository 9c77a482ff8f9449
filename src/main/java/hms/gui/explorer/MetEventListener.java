/*
 * Keeps the explorer in step with one met model. Subbasin additions, renames and removals update
 * met nodes. Changes of method for radiation, precipitation, wind, temperature, pressure, dew
 * point and evapotranspiration each redisplay the owning model and then update the basins tab.
 * Name and description changes only redisplay the model. Failures in the guarded handlers are
 * logged as warnings rather than thrown.
 */
package hms.gui.explorer;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.evap.EtType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

class MetEventListener extends MetEventHandler {

  /**
   * Warnings are logged by message only, without the stack trace, through a lazily evaluated
   * supplier.
   */
  private static final Logger log = Logger.getLogger(MetEventListener.class.getName());

  private ExplorerPanel explorer;

  MetEventListener(MetModel model, ExplorerPanel explorer) {
    super(model);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void handleRecord(SubbasinMet met) {
    try {
      // The first argument is the name supplied by the base handler, and the second is the
      // subbasin's own name.
      this.explorer.addMetSubbasinNodeLater(getName(), met.getName());
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }
  }

  @Override
  public void handlePair(String oldKey, String newKey) {
    try {
      // Renames bypass the explorer field and queue their own task with the old and new keys. They
      // therefore still run after detach.
      SwingUtilities.invokeLater(new AddSubbasinNodeTask(getName(), oldKey, newKey));
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }
  }

  @Override
  public void handleRecordEnd(SubbasinMet met) {
    try {
      this.explorer.removeMetNodeLater(getName(), met.getName());
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }
  }

  @Override
  public void handleRadiationRef(ShortwaveType method) {
    try {
      // Method change handlers share one order: the owning model is redisplayed before the basins
      // tab is updated.
      this.explorer.showMetStation((MetModel)getOwner());
      this.explorer.updateMetBasinsTab();
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }
  }

  @Override
  public void handleRadiationEvent(LongwaveMethod method) {
    try {
      this.explorer.showMetStation((MetModel)getOwner());
      this.explorer.updateMetBasinsTab();
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }
  }

  @Override
  public void handleSeriesRef(PrecipMethodType method) {
    try {
      this.explorer.showMetStation((MetModel)getOwner());
      // Only the weighted-gages precipitation method adds an entry built from the owning model.
      // Any other method removes the entry by the handler's name. The basins tab is updated in
      // both cases.
      if (method.equals(PrecipMethodType.WEIGHTED_GAGES)) {
        this.explorer.addWeightedGagesEntry((MetModel)getOwner());
      }
      else{
        this.explorer.removeWeightedGagesEntry(getName());
      }
      this.explorer.updateMetBasinsTab();
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }

  }

  @Override
  public void handleTime(WindSpeedMethod method) {
    try {
      this.explorer.showMetStation((MetModel)getOwner());
      this.explorer.updateMetBasinsTab();
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }

  }

  @Override
  public void handleBounds(AirTemperatureType method) {
    try {
      this.explorer.showMetStation((MetModel)getOwner());
      this.explorer.updateMetBasinsTab();
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }
  }

  @Override
  public void handleBounds(PressureMethod method) {
    try {
      this.explorer.showMetStation((MetModel)getOwner());
      this.explorer.updateMetBasinsTab();
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }
  }

  @Override
  public void handleBounds(DewPointMethodType method) {
    try {
      this.explorer.showMetStation((MetModel)getOwner());
      this.explorer.updateMetBasinsTab();
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }

  }

  @Override
  public void handleEntry(EtType method) {
    try {
      this.explorer.showMetStation((MetModel)getOwner());
      this.explorer.updateMetBasinsTab();
    } catch (NullPointerException e) {
      log.warning(e::getMessage);
    }
  }

  @Override
  public void handleName(String oldName) {
    // Name and description changes test for null instead of catching. After detach they therefore
    // do nothing and log nothing.
    if(this.explorer != null) {
      this.explorer.showMetStation((MetModel) getOwner());
    }
  }

  @Override
  public void handleDescription(String oldDescription) {
    if(this.explorer != null) {
      this.explorer.showMetStation((MetModel) getOwner());
    }
  }
}
