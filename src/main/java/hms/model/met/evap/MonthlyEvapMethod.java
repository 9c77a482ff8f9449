package hms.model.met.evap;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Monthly evaporation is a "direct input" method: it provides an estimate of
 * evapotranspiration for each subbasin from monthly pan evaporation values and
 * coefficients.
 *
 */
public class MonthlyEvapMethod extends EvapMethodBase {
		
	/**
	 * Constructor
	 */
	MonthlyEvapMethod( MetModel model )
	{
		super(model);
	}//end of constructor
	
	MonthlyEvapMethod( MonthlyEvapMethod old, MetModel model )
	{
		super(old, model);
		// Replaces the zones shared by super with copies owned by this method.
		instances.clear();
		for (EvapInstance aParam : old.instances) {
			ZoneEvapParams zep =
                new ZoneEvapParams((ZoneEvapParams)aParam, this);
			instances.add(zep);
		}
	}//end of constructor
	
	/**
	 * @see EvapMethodBase#reset()
	 */
	@Override
	public void reset()
		{ super.reset(); }	
	
	@Override
	public EtType getMethod()
		{ return EtType.MONTHLY_EVAP; }

	@Override
	public boolean isDirect() {
		return true;
	}//end of isDirect()
	
	@Override
	public final Set<MetComponentType2> getMetTypes() {
		return Collections.<MetComponentType2>emptySet();
	}

	/**
	 * MonthlyEvapMethod simply uses its own data. No interpolation or modeling is necessary.
	 */
	@Override
	public void loadFromSource(List<? extends MetComponent> mets, String zone) {
		Project2 project = getProject();
		HecTime modelStart = project.getStartTime();
		if (modelStart.isDefined()) {
			HecTime minimumStart = getLatestTime(mets);
			if (modelStart.greaterThan(minimumStart)) {
				return;
			}
		}

		List<MetComponent> items = new ArrayList<>();
		for (MetComponent met : mets) {
			if (met instanceof SubbasinMet) {
        items.clear();
        items.add(met);

        if (modelStart.isDefined()) {
          HecTime earliest = getLatestTime(items);
          if (modelStart.greaterThan(earliest)) {
            continue;
          }
        }

        // Assumes every subbasin's ET is a MonthlyEvapState; another type throws
        // ClassCastException.
        MonthlyEvapState evaporation =
                (MonthlyEvapState) ((SubbasinMet) met).getEvapotranspiration();
        evaporation.onProjectChanged(project);
      }
		}
		// Yields once after all subbasins are loaded, not per subbasin.
		Thread.yield();
	}

	/**
	 * Computes the monthly ET of the element's state for the given time step.
	 *
	 * @param element	element being processed
	 * @param step		time step
	 * @return		the computed ET value
	 */
	@Override
	protected double computeEt( Element2 element, TimeStep step ) {
		MonthlyEvapState evaporation =
                (MonthlyEvapState) findMetByName(element.getBasin().getName());
    evaporation.computeForUnit(step);
    return evaporation.getLastEt();
	}
	
	@Override
	public void readProperties( List<ParsedLine> lines ) {
		setNotificationsEnabled(false);
		super.readBaseProperties(lines);

		ParsedLine line;
		int size = lines.size();
		// Only marks leftover "End" lines as used; all other properties are read by
		// readBaseProperties.
		for (int i = 0; i < size; i++) {
			line = lines.get(i);

			// mark any unused "End" statement as used

			if ((!line.used) && (line.key.equalsIgnoreCase("End"))) {
				line.used = true;
				}

			} // for all of the lines

		setNotificationsEnabled(true);
		}

	/**
	 * Write the summary data for this method
	 *
	 * @param pw print writer
	 *
	 * @return the status code
	 */
	@Override
	public int writeSummary( PrintWriter pw ) {
		pw.println();
		pw.println("Evapotranspiration Method Parameters: " + getMethod().toString());
		writeParameters(pw);
		pw.println("End:");
		return super.writeSummary(pw);
    }

  @Override public synchronized EtMethod createMet( SubbasinMet met ) {
    return new MonthlyEvapState(getUnitSystem(), met);
  }

  @Override public synchronized EtMethod copyMet( EtMethod oldMet, SubbasinMet newMet ) {
    return new MonthlyEvapState((MonthlyEvapState) oldMet, newMet);
  }

  @Override public void configure( DataSource2 config ) {

  }

  /**
	 * Adds an ET zone object
	 *
	 * @param name name of the object to add
	 * @return the new object (or null if the name is already used)
	 */
	public EvapInstance addZone(String name) {
		EvapInstance oi = null;
		// Zone names must be unique within this method; a duplicate reports error 20441 and
		// returns null.
		if ( containsName(name) ) {
			// name exists in this method's list of objects
			ErrorProcessor.notifyError(
				20441,
				new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			oi = new ZoneEvapParams(name, getUnitSystem(), this);
			instances.add(oi);
		}
		return oi;
		}

  /**
	 * Copies the parameters of the ET zone named by each subbasin into the
	 * subbasin's monthly evaporation state, then discards the zones.
	 */
	@Override
	public void initializeValues() {
		ZoneEvapParams zone = null;
		MonthlyEvapState state;

		MetModel model = getModel();
		Iterator<SubbasinMet> it = model.getSubbasins().iterator();
		SubbasinMet subbasinMet;
		String zoneName;
		while (it.hasNext()) {
			subbasinMet = it.next();
			zoneName = subbasinMet.getEtZoneName();
			// Subbasins with a null or empty zone name keep their current monthly values.
			if ( zoneName != null && zoneName.length() > 0 ) {
				// subbasin has a zone name assigned to it
				Iterator<EvapInstance> itObj = instances.iterator();
				while ( itObj.hasNext() ) {
					zone = (ZoneEvapParams) itObj.next();
					// Names are matched with the shared data comparator, not plain equals, so
					// matching follows its rules.
					if (DataUtil.getNameComparator().compare(zoneName, zone.getName()) == 0) {
						// subbasin's zone name matches the zone name in instances

            state = (MonthlyEvapState) subbasinMet.getEvapotranspiration();
						if ( state == null ) {
							// subbasin has no zone params yet; must create one
							state = (MonthlyEvapState) subbasinMet
									.attachEvapotranspiration(this);
						}
						if ( state == null ) {
							// unable to create instance
							break;
						}
						// now set the zone's param data into the instance
						HecDouble[] dd = new HecDouble[12];
						state.setCoefficients(dd, zone.getCoefficientValues(dd));
						state.setPanEvap(dd, zone.getPanEvapValues(dd));
						// Clearing the zone name means a later run does not reassign zone values
						// over edited subbasin values.
						subbasinMet.setEtZoneName("");
						setReady(true);
						break;
						}
					}
				}
			}
		// remove all zones after assigning them
		if (instances.size() > 0)
			instances.clear();
		}
}
