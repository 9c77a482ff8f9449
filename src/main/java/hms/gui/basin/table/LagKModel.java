/*
 * Holds editable text copies of one reach's Lag and K routing values, loaded from a LagAndKRoute
 * in the constructor and written back to it only in dispose. Each setter fires a
 * PropertyChangeSupport event named after its field. Each is...Modified or is...Changed method
 * compares the current text with the route's stored value, so edited values can be detected. Two
 * helpers keep the copy in step with the basin: LagKBasinSync forwards route values into the
 * setters, and LagKNameSync updates name and fires a name event. setAttribute sets the three
 * numeric values by parameter label.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.routing.LagAndKRouteBase;
import hms.model.basin.routing.LagAndKParameter;
import hms.model.basin.routing.LagAndKRoute;
import hms.model.basin.routing.VariableType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The model for the editable Lag K table data.
 */
public class LagKModel implements Disposable2, ElementView, AttributeSetter
{
	/**
	 * The method labels are read once when the class loads and are shared with LagKBasinSync and
	 * LagKTable. lagMethod and kMethod hold these strings, and every constant-or-variable test
	 * compares against them.
	 */
	static final String lagMethodConstant = Messages.getText("Global_LagK_LagMethod_Constant");

	static final String lagMethodVariable = Messages.getText("Global_LagK_LagMethod_Variable");

	static final String kMethodConstant = Messages.getText("Global_LagK_KMethod_Constant");

	static final String kMethodVariable = Messages.getText("Global_LagK_KMethod_Variable");

    private final LagAndKRoute basinData;
	private final LagAndKRouteBase basinSync;

	/**
	 * Package-visible so LagKNameSync can replace it on a rename; getId looks up the element by
	 * this value.
	 */
	String name;

	private String initialType;

	private String initialOutflow;

	private String lagMethod;

	private String constantLag;

	private String lagFunction;

	private String kMethod;

	private String constantK;

	private String kFunction;

	/**
	 * Package-visible so LagKNameSync can fire the name event to the same listeners.
	 */
	final PropertyChangeSupport changeSupport;

	private final BasinEditorBase nameSync;

    /**
	 * Constructs the Lag K model of a reach.
	 *
	 * @param basinData          Lag K data of the reach.
	 */
	public LagKModel(final LagAndKRoute basinData)
	{
		this.basinData = basinData;

		name = basinData.getBasin().getName();
		// The support must exist before setLagFunction and setKFunction run below, because those
		// setters fire events; creating it later would throw NullPointerException.
		changeSupport = new PropertyChangeSupport(this);

		initialType = basinData.getInitialType().getDisplayString();
		initialOutflow = basinData.getInitialOutflow().toString();
		lagMethod = basinData.isLagConstant() ? lagMethodConstant : lagMethodVariable;
		constantLag = basinData.getConstantLag().toString();
		this.setLagFunction(basinData.getLagFunction());
		kMethod = basinData.isKConstant() ? kMethodConstant : kMethodVariable;
		constantK = basinData.getConstantK().toString();
		setKFunction(basinData.getKFunction());

		basinSync = new LagKBasinSync(this, basinData);
		nameSync = new LagKNameSync(this, basinData.getBasin());
	}

	@Override
	public String getName()
	{
		return name;
	}

	public String getInitialType()
	{
		return initialType;
	}

	public void setInitialType(final String data)
	{
		final String oldValue = initialType;
		initialType = data;

		changeSupport.firePropertyChange("initialType", oldValue, initialType);
	}

	public boolean isInitialTypeModified()
	{
		// Compares with the route's current display string, so the flag clears again if the text
		// is set back to the stored value. A null initialType throws here.
		return  !initialType.equals(basinData.getInitialType().getDisplayString());
	}

	public String getInitialOutflow()
	{
		return initialOutflow;
	}

	public void setInitialOutflow(final String data)
	{
		final String oldValue = initialOutflow;
		initialOutflow = data;

		changeSupport.firePropertyChange("initialOutflow", oldValue, initialOutflow);
	}

	public boolean isInitialOutflowModified()
	{
		return !initialOutflow.equals(basinData.getInitialOutflow().toString());
	}

	public String getLagMethod()
	{
		return lagMethod;
	}

	public void setLagMethod(final String data)
	{
		final String oldValue = lagMethod;
		lagMethod = data;
		changeSupport.firePropertyChange("lagMethod", oldValue, lagMethod);
	}

	public boolean isLagMethodChanged()
	{
		// Any text other than the constant label counts as variable, so the method has changed
		// when the chosen label and the route's constant flag disagree.
		if (lagMethod.equals(lagMethodConstant))
		{
			return !basinData.isLagConstant();
		}
		else
		{
			return basinData.isLagConstant();
		}
	}

	public String getConstantLag()
	{
		return constantLag;
	}

	public void setConstantLag(final String data)
	{
		final String oldValue = constantLag;
		constantLag = data;

		changeSupport.firePropertyChange("constantLag", oldValue, constantLag);
	}

	public boolean isConstantLagChanged()
	{
		return !constantLag.equals(basinData.getConstantLag().toString());
	}

	public String getLagFunction()
	{
		return lagFunction;
	}

	public void setLagFunction(String data)
	{
		// An empty function name is stored as the None label, the first choice in LagKTable's lag
		// function list. isLagFunctionChanged makes the same substitution, so an empty route value
		// and None compare as unchanged.
		if (data.isEmpty())
		{
			data = Messages.getText("Global_LagK_LagVariable_None");
		}

		final String oldValue = lagFunction;
		lagFunction = data;
		changeSupport.firePropertyChange("lagFunction", oldValue, lagFunction);
	}

	public boolean isLagFunctionChanged()
	{
		String data = basinData.getLagFunction();

		if (data.isEmpty())
		{
			data = Messages.getText("Global_LagK_LagVariable_None");
		}

		return !lagFunction.equals(data);
	}

	public String getKMethod()
	{
		return kMethod;
	}

	public void setKMethod(final String data)
	{
		final String oldValue = kMethod;
		kMethod = data;
		changeSupport.firePropertyChange("kMethod", oldValue, kMethod);
	}

	public boolean isKMethodChanged()
	{
		if (kMethod.equals(kMethodConstant))
		{
			return !basinData.isKConstant();
		}
		else
		{
			return basinData.isKConstant();
		}
	}

	public String getConstantK()
	{
		return constantK;
	}

	public void setConstantK(final String data)
	{
		final String oldValue = constantK;
		constantK = data;
		changeSupport.firePropertyChange("constantK", oldValue, constantK);
	}

	public boolean isConstantKChanged()
	{
		return !constantK.equals(basinData.getConstantK().toString());
	}

	public String getKFunction()
	{
		return kFunction;
	}

	public void setKFunction(String data)
	{
		// Same None substitution as setLagFunction, using the K None label.
		if (data.isEmpty())
		{
			data = Messages.getText("Global_LagK_KVariable_None");
		}

		final String oldValue = kFunction;
		kFunction = data;
		changeSupport.firePropertyChange("kFunction", oldValue, kFunction);
	}

	public boolean isKFunctionChanged()
	{
		String data = basinData.getKFunction();

		if (data.isEmpty())
		{
			data = Messages.getText("Global_LagK_KVariable_None");
		}

		return !kFunction.equals(data);
	}

	@Override
	public BasinInfo getId()
	{
		// Looks up by the current name, which LagKNameSync keeps in step with renames.
		return BasinLookup.of(this.name);
	}

	/**
	 * Retrieves values from table model and sets them in their respective
	 * elements.
	 */
	@Override
	public void dispose()
	{
		// The initial type text is converted back through VariableType.fromDisplayString before it
		// is stored.
		basinData.setInitialType(VariableType.fromDisplayString(initialType));
		
		// A nonzero return from setInitialOutflow makes the route store the empty string instead;
		// constant lag and constant K follow the same pattern below.
		if (basinData.setInitialOutflow(initialOutflow) != 0)
		{
			basinData.setInitialOutflow("");
		}

		// The constant flag is true only when the text equals the constant label; any other text
		// stores variable.
		basinData.setLagConstant(lagMethod.equals(lagMethodConstant));
		if (basinData.setConstantLag(constantLag) != 0)
		{
			basinData.setConstantLag("");
		}
		basinData.setLagFunction(lagFunction);

		basinData.setKConstant(kMethod.equals(kMethodConstant));
		if (basinData.setConstantK(constantK) != 0)
		{
			basinData.setConstantK("");
		}
		basinData.setKFunction(kFunction);
	}

	/**
	 * Removes a PropertyChangeListener.
	 *
	 * @param data The referenced PropertyChangeListener.
	 */
	@Override
	public void removePropertyChangeListener(final PropertyChangeListener data)
	{
		changeSupport.removePropertyChangeListener(data);
	}

	/**
	 * Adds a PropertyChangeListener.
	 *
	 * @param data The referenced PropertyChangeListener.
	 */
	@Override
	public void addPropertyChangeListener(final PropertyChangeListener data)
	{
		changeSupport.addPropertyChangeListener(data);
	}

	@Override
	public void refresh()
	{
		basinSync.refresh();
		nameSync.detach();
	}

	@Override
	public void setAttribute(final String attName, final String value)
	{
		// Only the three numeric parameters can be set by label. Matching is exact on the short
		// label from getLabel(false), and any other name throws IllegalArgumentException.
		if (attName.equals(LagAndKParameter.INITIAL_OUTFLOW.getLabel(false)))
		{
			setInitialOutflow(value);
		}
		else if (attName.equals(LagAndKParameter.LAG.getLabel(false)))
		{
			setConstantLag(value);
		}
		else if (attName.equals(LagAndKParameter.K.getLabel(false)))
		{
			setConstantK(value);
		}
		else
		{
			throw new IllegalArgumentException("Invalid parameter = " + attName);
		}
	}
}
