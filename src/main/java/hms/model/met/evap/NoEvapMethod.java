/*
 * Stands in for the case of no evapotranspiration: every ET value it computes is zero, it loads no
 * source data, reads no properties, and reports itself complete with all records present. Each
 * subbasin gets a NoEvapotranspiration state stamped with the default time.
 */
package hms.model.met.evap;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * NoEvapMethod implies that no evapotranspiration analysis will take place.
 */
public class NoEvapMethod extends EvapMethodBase {

  /**
	 * constructor
	 */
  NoEvapMethod( MetModel model ) {
		super(model);
	}

  NoEvapMethod( EvapMethodBase old, MetModel model ) {
		super(old, model);
	}

	@Override
	public EtMethod createMet(SubbasinMet child) {
    // The state's time comes from getDefaultTime below, so changing that default changes every
    // state created here.
    EtMethod instance = new NoEvapotranspiration(getUnitSystem(), child);
    instance.setTime(getDefaultTime());
    return instance;
	}

	@Override public EtMethod copyMet( EtMethod met, SubbasinMet newMet ) {
    EtMethod copy = new NoEvapotranspiration(met, newMet);
    // The last ET is taken from the subbasin receiving the copy, not from the state being copied.
    copy.setLastEt(newMet.getLastEt());
    return copy;
	}

  @Override public final Set<MetComponentType2> getMetTypes() {
    return Collections.<MetComponentType2>emptySet();
  }

  /**
   * Nothing to load, since computeEt returns a constant.
   */
  @Override public void loadFromSource( List<? extends MetComponent> mets, String zone ) {

  }

	/**
	 * NoEvapMethod never calculates values (it always returns 0)
	 */
	@Override
  protected double computeEt( Element2 point, TimeStep step ) {
		return 0.0d;
	}

	@Override
	public void readProperties(List<ParsedLine> values) {
	}

	@Override
	public HecTime getDefaultTime() {
		return new HecTime(10);
	}

  @Override public EtType getMethod() {
		return EtType.NONE_EVAPOTRANS;
	}

  @Override public boolean isDirect() {
    return false;
  }

	@Override public boolean isIncomplete() {
		return false;
	}

  @Override public void configure( DataSource2 source ) {

  }

  /**
   * Answers true for any project and any item list, including an empty one.
   */
  @Override public boolean hasAllRecords( Project2 project, List<MetComponent2> items ) {
    return true;
  }
}
