/*
 * Turns one SimulationResult into fixed display strings for a calibration summary row: the element
 * name plus the RMSE/stdev, Nash-Sutcliffe, percent bias, R² and modified Kling-Gupta statistics.
 * All text is computed once in the constructor and the getters only return it. A statistic the
 * result lacks leaves its text null. The ElementView listener methods manage a support object on
 * which nothing here fires, and dispose only logs a warning.
 */
package hms.gui.results;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.cache.SimulationResult;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.summary.StatisticType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class CalibrationSummaryItem implements ElementView {
    private static final Logger logger = Logger.getLogger(CalibrationSummaryItem.class.getName());
    private final String name;
    private final PropertyChangeSupport propertySupport;
    
    //Calibration summary statistics
    private String percentBiasText;
    private String nashSutcliffeText;
    private String r2Text;
    private String rmseText;
    private String klingGuptaText;

    
    public CalibrationSummaryItem(SimulationResult result)
    {
        this.name = result.getName();
        this.propertySupport = new PropertyChangeSupport(this);
        
        // One ParameterValue is reused for every statistic; each branch sets both value and
        // precision before toString, so no earlier setting carries over.
        ParameterValue pv = new ParameterValue();
        // Each statistic is fetched twice, once for the null check and once for its value, which
        // is cast to HecDouble.
        if(result.getStatistic(StatisticType.OBSERVED_FLOW_RMSE_STDEV) != null)
        {
        	pv.setValue((HecDouble)result.getStatistic(StatisticType.OBSERVED_FLOW_RMSE_STDEV).getValue());
	        // RMSE follows the project's flow precision; Nash-Sutcliffe uses 3 decimal places and
	        // the other three statistics use 2.
	        pv.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
	        rmseText = pv.toString();
        }
        if (result.getStatistic(StatisticType.OBSERVED_FLOW_NASH_SUTCLIFFE) != null) {
        	pv.setValue((HecDouble) result.getStatistic(StatisticType.OBSERVED_FLOW_NASH_SUTCLIFFE).getValue());
        	pv.setPrecision(3);
            nashSutcliffeText = pv.toString();
        }
        if (result.getStatistic(StatisticType.OBSERVED_FLOW_PERCENT_BIAS) != null) {
        	pv.setValue((HecDouble)result.getStatistic(StatisticType.OBSERVED_FLOW_PERCENT_BIAS).getValue());
        	pv.setPrecision(2);
            percentBiasText = pv.toString();
            
        }
        if (result.getStatistic(StatisticType.OBSERVED_FLOW_COEFF_DETERMINATION) != null) {
        	pv.setValue((HecDouble) result.getStatistic(StatisticType.OBSERVED_FLOW_COEFF_DETERMINATION).getValue());
        	pv.setPrecision(2);
            r2Text = pv.toString();
        }
        if (result.getStatistic(StatisticType.OBSERVED_FLOW_MODIFIED_KLING_GUPTA) != null) {
        	pv.setValue((HecDouble) result.getStatistic(StatisticType.OBSERVED_FLOW_MODIFIED_KLING_GUPTA).getValue());
        	pv.setPrecision(2);
            klingGuptaText = pv.toString();
        }
    }

	@Override
    public String getName() 
    {
        return name;
    }

    @Override
    public BasinInfo getId() 
    {
        // Looked up from the stored name on every call rather than cached.
        return BasinLookup.find(name);
    }

    public String getRmse()
    {
        return rmseText;
    }

    public String getNashSutcliffe()
    {
        return nashSutcliffeText;
    }

    public String getPercentBias()
    {
        return percentBiasText;
    }

    public String getR2()
    {
        return r2Text;
    }

    public String getKlingGupta(){

        return klingGuptaText;
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) 
    {
        propertySupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) 
    {
        propertySupport.removePropertyChangeListener(listener);
    }

    /* Calibration summary values are not saved through this method; it only logs a warning.
     */
    @Override
    public void dispose() {
    	// Nothing is written or released; the supplier builds the message only if warnings are
    	// logged.
    	logger.warning(
    			() -> "This method should not be used to save values in the calibration summary framework");
		
	}
}
