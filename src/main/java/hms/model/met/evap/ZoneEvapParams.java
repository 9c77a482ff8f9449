package hms.model.met.evap;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterDefinitions;
import hms.ParameterValue;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponentType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Contains evaporation zone parameters for option 1 monthly evaporation
 * method. These parameters (pan evaporation values and evapotranspiration
 * coefficients) can be used to initialize the evaporation parameters of the
 * subbasins that name this zone.
 *
 */
@Deprecated
public class ZoneEvapParams extends EvapInstance {
	// Class data members */
	/** monthly pan evaporation of the zone */
	protected ParameterValue panEvap[] = new ParameterValue[12];

	/** monthly evapotranspiration coefficients of the zone */
	protected ParameterValue coefficients[] = new ParameterValue[12];

	/**
	 * constructor
	 * @param name name of object
	 * @param unitSys unit system
	 * @param obj parent object
	 */
	public ZoneEvapParams(String name, int unitSys, EvapMethodBase obj) {
		super(name, unitSys, obj);
    for (int i = 0; i < 12; i++) {
      panEvap[i] = new ParameterValue(ParameterDefinitions.PAN_EVAPORATION, unitSys);
			coefficients[i] = new ParameterValue(ParameterDefinitions.ET_COEFFICIENT, unitSys);
		}
	}// end of constructor
	
	public ZoneEvapParams( ZoneEvapParams p, EvapMethodBase o ) {
		super(p, o);
    for (int i = 0; i < 12; i++) {
      panEvap[i] = new ParameterValue(p.panEvap[i]);
      coefficients[i] = new ParameterValue(p.coefficients[i]);
    }
	}// end of constructor
	
	/**
	 * set the pan evaporation array
	 *
	 * @param pe	String array contains pan evap values
	 * @param count	number of pan evap values to use from array
	 * @return the last status, or the first negative error code
	 */
	public int setPanEvap(String[] pe, int count) {
		int status = 0;
		int unitSys = ProjectDataRegistry.getSettings().getUnitSystem();
		for (int i=0; i<count && i<12; i++) {
			// Stops at the first value that cannot be set, leaving later months unchanged; this
			// differs from MonthlyEvapState which tries every value.
			if ((status=panEvap[i].setValue(pe[i], unitSys)) < 0)
				return status;
			}
		return status;
		}// end of setPanEvap(String[],int)
		
	/**
	 * set the coefficient array
	 *
	 * @param coef	String array contains coefficient values
	 * @param count	number of coefficient values to use from array
	 * @return the last status, or the first negative error code
	 */
	public int setCoefficients(String[] coef,int count) {
		int status = 0;
		int unitSys = ProjectDataRegistry.getSettings().getUnitSystem();
		for (int i=0; i<count && i<12; i++) {
			if ((status=coefficients[i].setValue(coef[i], unitSys)) < 0)
				return status;
			}
		return status;
		}// end of setCoefficients(String[],int)		
	
	@Override
	public void setIndex(int index) {
		// Only pan evaporation gets the time step; coefficients are left as they are.
		for (int i = 0; i < 12; i++)			// set up the monthly parameters
		panEvap[i].setTimeStep(index);
		}// end of setIndex(int)
		
	/**
	 * retrieve the coefficient array
	 *
	 * @param coef	HecDouble array that receives the coefficient values
	 * @return number of values retrieved
	 */
	public int getCoefficientValues(HecDouble[] coef) {
		// coef must hold at least 12 entries; every month is always copied.
		for (int i=0; i<12; i++)
			coef[i] = coefficients[i].getValue();
		return 12;
		}// end of getCoefficientValues(HecDouble[])		
	
	/**
	 * retrieve the pan evaporation array
	 *
	 * @param pe	HecDouble array that receives the pan evap values
	 * @return number of values retrieved
	 */
	public int getPanEvapValues(HecDouble[] pe) {
		for (int i=0; i<12; i++)
			pe[i] = panEvap[i].getValue();
		return 12;
		}// end of getPanEvapValues(HecDouble[])		
	
	@Override
	public MetComponentType getCategory() {
		return MetComponentType.MONTHLY_EVAPORATION_ZONE;
		}// end of getCategory()		

	@Override
	public int validate() {
		int status = 0;
		
		// Reports at most one error for missing pan values, however many months are unset.
		for (int i=0; i<12; i++)
			if (!panEvap[i].isSet()) {
				ErrorProcessor.notifyError(
					20500, new Object[] { getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				status++;
				break;
				}
		for (int i=0; i<12; i++)
			if (!coefficients[i].isSet()) {
				ErrorProcessor.notifyError(
					20501, new Object[] { getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				status++;
				break;
				}
			
		return status;
		}// end of validate()
	
	@Override
	public int writeSummary(PrintWriter pw) {
		pw.println();
		pw.println("Evapotranspiration Zone: " + getName());
		for (int i=0; i<12; i++)
			pw.println("     Pan Evaporation: " + panEvap[i]);
		for (int i=0; i<12; i++)
			pw.println("     Evapotranspiration Coefficient: " + coefficients[i]);
		pw.println("End:");
		return 0;
		}// end of writeSummary(PrintWriter)		

	public void readProperties(List params) {
		int pe = 0, co = 0;
		String[] peValues = new String[12];
		String[] coeffValues = new String[12];
		int size = params.size();
		ParsedLine line;
		for (int i=0; i<size; i++) {
			line = (ParsedLine) params.get(i);
			if (!line.used) {
				if (line.key.equalsIgnoreCase("panevaporation")) {
					// Values past the twelfth are reported as errors and ignored, yet the line is
					// still marked used.
					if (pe < 12) {
						peValues[pe++] = line.value;
					} else
						ErrorProcessor.notifyError(
							20502,
							new Object[]{getName()},
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					line.used = true;
					} 
				else if (line.key.equalsIgnoreCase("evapotranspirationcoefficient")) {
					if (co < 12)
						coeffValues[co++] = line.value;
					else
						ErrorProcessor.notifyError(
							20503,
							new Object[]{getName()},
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					line.used = true;
					} else if (line.key.equalsIgnoreCase("end")) {
					line.used = true;
					}
				}
			}
		// Values are kept as text and converted using the model's unit system in setPanEvap.
		if (pe > 0)
			setPanEvap(peValues, pe);
		if (co > 0)
			setCoefficients(coeffValues,co);
		}// end of readProperties(List)		
	}
