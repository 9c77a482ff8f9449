/*
 * Editable table row for one subbasin's exponential-loss parameters, keeping all five values as
 * strings apart from the loss object until dispose writes them back. Each setter stores its value
 * and fires a property change named after the field. The isXModified checks compare a field with
 * the string form of the loss object's current value. ExponentialLossListener pushes outside
 * changes into the same setters, and refresh detaches it; setAttribute sets a parameter by its
 * label instead of by column.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.ExponentialLoss;
import hms.model.basin.loss.ExponentialLossReporter;
import hms.model.basin.loss.ExponentialParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ExponentialLossModel implements Disposable2, ElementView, AttributeSetter
{
    private final ExponentialLoss subbasin;
    /**
     * Captured once at construction, so getName and getId keep the name the subbasin had then.
     */
    private final String subbasinName;
    private final PropertyChangeSupport changeSupport;
    private final ExponentialLossReporter listener;
    
    private String initialLoss;
    private String startLossCoefficient;
    private String lossCoefficientRatio;
    private String precipExponent;
    private String percentImperviousArea;

    public ExponentialLossModel(ExponentialLoss exponentialLoss)
    {
        subbasin = exponentialLoss;
        subbasinName = exponentialLoss.getSubbasin().getName();
        changeSupport = new PropertyChangeSupport(this);
        
        // Seeding goes through the setters; the change support was just created, so these events
        // reach no listener.
        setInitialLoss(exponentialLoss.getInitialLoss().toString());
        setStartLossCoefficient(exponentialLoss.getStartLossCoefficient().toString());
        setLossCoefficientRatio(exponentialLoss.getLossCoefficientRatio().toString());
        setPrecipExponent(exponentialLoss.getPrecipExponent().toString());
        setPercentImperviousArea(exponentialLoss.getPercentImpervious().toString());

        // Attached last, so outside changes only arrive once every field holds a value.
        listener = new ExponentialLossListener(this, exponentialLoss);
    }
    
    
    @Override
    public void refresh()
    {
        listener.detach();
    }


    @Override
    public void setAttribute(String attributeName, String attributeValue)
    {
        // Names are matched exactly against each parameter's getLabel(false) text, the same labels
        // ExponentialLossTableModel.getColumnNames returns. Any other name, including one that
        // differs only in letter case, throws IllegalArgumentException; a null name throws
        // NullPointerException.
        if(attributeName.equals(ExponentialParameter.INITIAL_LOSS.getLabel(false)))
        {
            setInitialLoss(attributeValue);
        }
        else if(attributeName.equals(ExponentialParameter.LOSS_COEFF_RATIO.getLabel(false)))
        {
            setLossCoefficientRatio(attributeValue);
        }
        else if(attributeName.equals(ExponentialParameter.START_LOSS_COEFF.getLabel(false)))
        {
            setStartLossCoefficient(attributeValue);
        }
        else if(attributeName.equals(ExponentialParameter.PERCENT_IMPERVIOUS.getLabel(false)))
        {
            setPercentImperviousArea(attributeValue);
        }
        else if(attributeName.equals(ExponentialParameter.PRECIP_EXPONENT.getLabel(false)))
        {
            setPrecipExponent(attributeValue);
        }
        else
        {
            throw new IllegalArgumentException("Invalid parameter = " + attributeName);
        }
    }

    @Override
    public String getName()
    {
        return subbasinName;
    }

    @Override
    public BasinInfo getId()
    {
        return BasinLookup.of(subbasinName);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
        
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
        
    }

    @Override
    public void dispose()
    {
        // Each value is written back on its own, and the other parameters are still attempted
        // after one fails. A nonzero return from the loss object's setter clears that field to an
        // empty string and fires an event. For example, if only the ratio is rejected, four values
        // are stored and the ratio cell shows empty, which then reads as modified unless the
        // stored ratio prints as empty.
        if (0 != subbasin.setInitialLoss(initialLoss))
        {
            setInitialLoss("");
        }
        
        if (0 != subbasin.setStartLossCoefficient(startLossCoefficient))
        {
            setStartLossCoefficient("");
        }
        
        if (0 != subbasin.setLossCoefficientRatio(lossCoefficientRatio))
        {
            setLossCoefficientRatio("");
        }
        
        if (0 != subbasin.setPrecipExponent(precipExponent))
        {
            setPrecipExponent("");
        }
        
        if (0 != subbasin.setImperviousPercent(percentImperviousArea))
        {
            setPercentImperviousArea("");
        }

    }
    
    String getInitialLoss()
    {
        return initialLoss;
    }

    void setInitialLoss(String value)
    {
        final String old = initialLoss;
        initialLoss = value;
        // PropertyChangeSupport skips the event when old and new are equal and non-null, so
        // setting the same string twice notifies once.
        changeSupport.firePropertyChange("initialLoss", old, value);
    }
    
    boolean isInitialLossModified()
    {
    	// Compares text rather than numeric value, so two spellings of the same number count as a
    	// change.
    	return !subbasin.getInitialLoss().toString().equals(initialLoss);
    }

    String getStartLossCoefficient()
    {
        return startLossCoefficient;
    }

    void setStartLossCoefficient(String value)
    {
        final String old = startLossCoefficient;
        startLossCoefficient = value;
        changeSupport.firePropertyChange("startLossCoefficient", old, value);
    }
    
    boolean isStartLossCoefficientModified()
    {
    	return !subbasin.getStartLossCoefficient().toString().equals(startLossCoefficient);
    }

    String getLossCoefficientRatio()
    {
        return lossCoefficientRatio;
    }

    void setLossCoefficientRatio(String value)
    {
        final String old = lossCoefficientRatio;
        lossCoefficientRatio = value;
        changeSupport.firePropertyChange("lossCoefficientRatio", old, value);
    }
    
    boolean isLossCoefficientRatioModified()
    {
    	return !subbasin.getLossCoefficientRatio().toString().equals(lossCoefficientRatio);
    }

    String getPrecipExponent()
    {
        return precipExponent;
    }

    void setPrecipExponent(String value)
    {
        final String old = precipExponent;
        precipExponent = value;
        changeSupport.firePropertyChange("precipExponent", old, value);
    }
    
    boolean isPrecipExponentModified()
    {
    	return !subbasin.getPrecipExponent().toString().equals(precipExponent);
    }

    String getPercentImperviousArea()
    {
        return percentImperviousArea;
    }

    void setPercentImperviousArea(String value)
    {
        final String old = percentImperviousArea;
        percentImperviousArea = value;
        changeSupport.firePropertyChange("percentImperviousArea", old, value);
    }
    
    boolean isPercentImperviousAreaModified()
    {
    	return !subbasin.getPercentImpervious().toString().equals(percentImperviousArea);
    }
}
