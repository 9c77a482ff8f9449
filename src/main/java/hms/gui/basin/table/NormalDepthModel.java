/*
 * Holds one normal depth routing reach as editable text for a table row. The constructor makes
 * sure the route has a channel and copies its values as strings, including only the shape-specific
 * values that the channel type has. Setters change just those strings and fire property changes
 * through one shared PropertyChangeSupport. The *Changed methods compare each string with the
 * route's current value, and dispose writes all the strings back into the route. The constructor
 * also creates helper objects holding this model, and refresh detaches them.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.routing.BasinElement;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.CircularSection;
import hms.model.basin.routing.EightPointCrossSection;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.ParamKind;
import hms.model.basin.routing.RectangularChannel;
import hms.model.basin.routing.TrapezoidSection;
import hms.model.basin.routing.TriangularSection;
import hms.model.basin.routing.VariableType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Table row model for normal depth routing elements.
 */
public class NormalDepthModel implements Disposable2, ElementView, AttributeSetter
{
    /**
     * The route that every field is copied from, that every *Changed method compares against and
     * that dispose writes back into.
     */
    private final NormalDepthRoute basinElement;

    private final hms.model.basin.routing.ElevationVisitor basinRows;

    /**
     * Package-private so NameListener4 can replace it directly on a rename; getId is derived from
     * it.
     */
    String name;

    /**
     * Holds the display string of the route's initial type; dispose turns it back into a type with
     * VariableType.fromDisplayString.
     */
    private String initialType;

    private String initialOutflow;

    private String length;

    private String slope;

    private String manningsN;

    private String indexFlow;

    /**
     * Holds the localized text from shapeName rather than the enum. shapeFromName converts it back
     * in dispose and in the apply helpers. It is package-private.
     */
    String shape;

    /**
     * The shape-specific fields start empty, and createBaseflowView fills only those the channel
     * type uses. For example, a triangular channel leaves diameter, width and both Manning's n
     * fields empty.
     */
    private String diameter = "";

    private String width = "";
    
    private String sideSlope = "";
    
    private String leftManningsN = "";

    private String rightManningsN = "";
    
    /**
     * An empty cross-section name on the route is held here as DEFAULT_TABLE_NAME;
     * crossSectionChanged applies the same mapping before comparing.
     */
    private String crossSection;

    private String invertElevation;

    /**
     * Shared by every setter and by NameListener4, which fires "name" events through it; every
     * listener added with addPropertyChangeListener receives all of them.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * Kept only so that refresh can detach it.
     */
    private final BasinEditorBase nameHolder;

    /**
     * Null unless the channel was eight-point when the model was built.
     */
    private CrossSectionListener crossSectionListener;
    
    /**
     * Localized text looked up once, when the class loads; it is used wherever a cross-section
     * name is empty.
     */
    public static final String DEFAULT_TABLE_NAME = hms.Messages.getString("Global_NormalDepth_TableNoName");

    /**
     * @param basinElement NormalDepthRoute instance that is represented
     */
    public NormalDepthModel(NormalDepthRoute basinElement)
    {
        this.basinElement = basinElement;
        // The row name comes from the basin, not from a route property.
        this.name = basinElement.getBasin().getName();

        this.changeSupport = new PropertyChangeSupport(this);

        // A route just given this method has no channel yet; a trapezoid is set, as the reach editor does
        if (basinElement.getChannel() == null) {
            basinElement.setChannelType(ChannelShape.TRAPEZOID);
        }
        BasinElement element = basinElement.getChannel();
        // Each value is stored as its toString text, because the matching *Changed method later
        // compares against that same text.
        this.initialType = basinElement.getInitialType().getDisplayString();
        this.initialOutflow = basinElement.getInitialOutflow().toString();
        this.length = element.getLength().toString();
        this.slope = element.getSlope().toString();
        this.manningsN = element.getManningsN().toString();
        this.indexFlow = basinElement.getIndexFlowValue().toString();
        this.invertElevation = basinElement.getInvertElevValue().toString();
        this.shape = this.shapeName(basinElement.getChannelType());
        // Set first; for an eight-point channel, createBaseflowView replaces it with the section's
        // own name.
        this.crossSection = DEFAULT_TABLE_NAME;

        // Uses the channel read after the null guard, so a route that had no channel is read as a
        // trapezoid and its width and side slope are filled.
        createBaseflowView(element);
        // Both helpers receive this model and are stored so that refresh can detach them.
        this.basinRows = new ElevationVisitorImpl(this, basinElement);
        this.nameHolder = new NameListener4(this, basinElement.getBasin());
    }

    /**
     * Each cast relies on getChannel returning the class that matches getChannelType. Tabular and
     * unknown types match no branch, so every shape-specific field stays empty for them.
     */
    private void createBaseflowView(BasinElement element)
    {
        if (this.basinElement.getChannelType().equals(ChannelShape.CIRCULAR))
        {
            this.diameter = ((CircularSection) element).getDiameterValue().toString();
        }
        else if (this.basinElement.getChannelType().equals(ChannelShape.EIGHT_POINT))
        {
            EightPointCrossSection section = (EightPointCrossSection) element;
            this.leftManningsN = section.getLeftManningsNValue().toString();
            this.rightManningsN = section.getRightManningsNValue().toString();
            this.crossSection = section.getCrossSectionName();
            if (this.crossSection.isEmpty())
            {
                this.crossSection = DEFAULT_TABLE_NAME;
            }
            observeCrossSection(section);
        }
        else if (this.basinElement.getChannelType().equals(ChannelShape.RECTANGULAR))
        {
            this.width = ((RectangularChannel) element).getBottomWidthQuantity().toString();
        }
        else if (this.basinElement.getChannelType().equals(ChannelShape.TRAPEZOID))
    	{
        	TrapezoidSection trapezoid = (TrapezoidSection) element;
        	this.width = trapezoid.getBottomWidthQuantity().toString();
        	this.sideSlope = trapezoid.getSideSlopeQuantity().toString();
    	}
        else if (this.basinElement.getChannelType().equals(ChannelShape.TRIANGULAR))
        {
        	TriangularSection triangular = (TriangularSection) element;
        	this.sideSlope = triangular.getSideSlopeQuantity().toString();
        }
    }

    /**
     * Indication that the named crossSection has been changed. If left blank, this
     * is indicated using the default string constant.
     */

    private void observeCrossSection(final EightPointCrossSection section)
    {
    	// The listener registers itself in its super constructor; the instance is kept so that
    	// refresh() can detach it.
    	this.crossSectionListener = new CrossSectionListener(this, section);	
    }

    /**
     * @return the name used to represent a given shape in the model and view.
     */
    private String shapeName(ChannelShape shape)
    {
        // Any shape without its own case, such as CIRCULAR or UNKNOWN, falls to the default and
        // gets the circle text. shapeFromName therefore turns shapeName(UNKNOWN) into CIRCULAR.
        String name;
        switch(shape)
        {
        case EIGHT_POINT:
        	name = hms.Messages.getString("Global_NormalDepth_8Point");
            break;
        case TRIANGULAR:
        	name = hms.Messages.getString("Global_NormalDepth_Triangle");
            break;
        case RECTANGULAR:
        	name = hms.Messages.getString("Global_NormalDepth_Rectangle");
            break;
        case TRAPEZOID:
        	name = hms.Messages.getString("Global_NormalDepth_Trapezoid");
            break;
        case TABULAR:
        	name = hms.Messages.getString("Global_NormalDepth_Tabular");
        	break;
        default:
        	name = hms.Messages.getString("Global_NormalDepth_Circle");
            break;
        }
        return name;
    }

    /**
     * @return the shape (an enumeration) represented by its full, human-readable
     * name
     */
    static ChannelShape shapeFromName(String name)
    {
        // Every test runs with no else, comparing ignoring case against the same localized texts
        // that shapeName returns. A name that matches none stays UNKNOWN, and name must not be
        // null. For example, feeding back shapeName(TRAPEZOID) yields TRAPEZOID.
        ChannelShape shape = ChannelShape.UNKNOWN;
        if (name.equalsIgnoreCase(hms.Messages.getString("Global_NormalDepth_8Point")))
        {
            shape = ChannelShape.EIGHT_POINT;
        }
        if (name.equalsIgnoreCase(hms.Messages.getString("Global_NormalDepth_Triangle")))
        {
            shape = ChannelShape.TRIANGULAR;
        }
        if (name.equalsIgnoreCase(hms.Messages.getString("Global_NormalDepth_Rectangle")))
        {
            shape = ChannelShape.RECTANGULAR;
        }
        if (name.equalsIgnoreCase(hms.Messages.getString("Global_NormalDepth_Trapezoid")))
        {
            shape = ChannelShape.TRAPEZOID;
        }
        if (name.equalsIgnoreCase(hms.Messages.getString("Global_NormalDepth_Circle")))
        {
            shape = ChannelShape.CIRCULAR;
        }
        if (name.equalsIgnoreCase(hms.Messages.getString("Global_NormalDepth_Tabular")))
        {
            shape = ChannelShape.TABULAR;
        }
        return shape;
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

    /**
     * Like every setter here, this changes only the model text and fires an event under the
     * field's name. PropertyChangeSupport sends nothing when the old and new values are equal and
     * non-null. The route is left untouched until dispose.
     */
    public void setInitialType(String initialType)
    {
    	String oldInitialType = this.initialType;
        this.initialType = initialType;
        this.changeSupport.firePropertyChange("initialType", oldInitialType, initialType);
    }

    /**
     * Uses exact string comparison with the route's current text. So if the route prints 5.0 and
     * the user typed 5, the value counts as changed.
     */
    public boolean initialTypeChanged()
    {
        return !initialType.equals(basinElement.getInitialType().getDisplayString());
    }

    public String getInvertElevation()
    {
        return invertElevation;
    }

    public void setInvertElevation(String invertElevation)
    {
    	String oldInvertElevation = this.invertElevation;
        this.invertElevation = invertElevation;
        this.changeSupport.firePropertyChange("invertElevation", oldInvertElevation, invertElevation);
    }

    public boolean invertElevationChanged()
    {
        return !invertElevation.equals(basinElement.getInvertElevValue().toString());
    }

    public String getIndexFlow()
    {
        return indexFlow;
    }

    public void setIndexFlow(String indexFlow)
    {
    	String oldIndexFlow = this.indexFlow;
        this.indexFlow = indexFlow;
        this.changeSupport.firePropertyChange("indexFlow", oldIndexFlow, indexFlow);
    }

    public boolean indexFlowChanged()
    {
        return !indexFlow.equals(basinElement.getIndexFlowValue().toString());
    }

    public String getLength()
    {
        return length;
    }

    public void setLength(String length)
    {
    	String oldLength = this.length;
        this.length = length;
        this.changeSupport.firePropertyChange("length", oldLength, length);
    }

    /**
     * Reads the route's channel afresh on each call, so the comparison is with whichever channel
     * the route holds now.
     */
    public boolean lengthChanged()
    {
        return !length.equals(basinElement.getChannel().getLength().toString());
    }

    public String getSlope()
    {
        return slope;
    }

    public void setSlope(String slope)
    {
    	String oldSlope = this.slope;
    	this.slope = slope;
        this.changeSupport.firePropertyChange("slope", oldSlope, slope);
    }

    public boolean slopeChanged()
    {
        return !slope.equals(basinElement.getChannel().getSlope().toString());
    }

    public String getManningsN()
    {
        return manningsN;
    }

    public void setManningsN(String manningsN)
    {
    	String oldManningsN = this.manningsN;
        this.manningsN = manningsN;
        this.changeSupport.firePropertyChange("manningsN", oldManningsN, manningsN);
    }

    public boolean manningsNChanged()
    {
        return !manningsN.equals( basinElement.getChannel().getManningsN().toString());
    }

    public String getShape()
    {
        return shape;
    }

    public void setShape(String shape)
    {
    	String oldShape = this.shape;
    	this.shape = shape;
        this.changeSupport.firePropertyChange("shape", oldShape, shape);
    }

    /**
     * Both sides are display texts, so the route's type first goes through shapeName; an UNKNOWN
     * route type is compared as the circle text.
     */
    public boolean shapeChanged()
    {
        return !shape.equals(shapeName(basinElement.getChannelType()));
    }

    public String getDiameter()
    {
        return diameter;
    }

    public void setDiameter(String diameter)
    {
    	String oldDiameter = this.diameter;
        this.diameter = diameter;
        this.changeSupport.firePropertyChange("diameter", oldDiameter, diameter);
    }

    /**
     * For any channel type other than circular, this returns true without comparing anything.
     */
    public boolean diameterChanged()
    {
        boolean changed = true;
        if (basinElement.getChannelType().equals(ChannelShape.CIRCULAR))
        {
            changed = !diameter.equals(((CircularSection) basinElement.getChannel()).getDiameterValue()
                    .toString());
        }
        return changed;
    }

    public String getWidth()
    {
        return width;
    }

    public void setWidth(String width)
    {
    	String oldWidth = this.width;
        this.width = width;
        this.changeSupport.firePropertyChange("width", oldWidth, width);
    }

    /**
     * Rectangular and trapezoid channels compare their bottom width; every other type reports
     * true.
     */
    public boolean widthChanged()
    {
        boolean changed = true;
        if (basinElement.getChannelType().equals(ChannelShape.RECTANGULAR))
        {
            changed = !width.equals(((RectangularChannel) basinElement.getChannel()).getBottomWidthQuantity().toString());
        }
        else if (basinElement.getChannelType().equals(ChannelShape.TRAPEZOID))
        {
            changed = !width.equals(((TrapezoidSection) basinElement.getChannel()).getBottomWidthQuantity().toString());
        }
        return changed;
    }

    public String getSideSlope()
    {
        return sideSlope;
    }

    public void setSideSlope(String sideSlope)
    {
    	String oldSideSlope = this.sideSlope;
        this.sideSlope = sideSlope;
        this.changeSupport.firePropertyChange("sideSlope", oldSideSlope, sideSlope);
    }

    /**
     * Trapezoid and triangular channels compare their side slope; every other type reports true.
     */
    public boolean sideSlopeChanged()
    {
        boolean changed = true;
        if (basinElement.getChannelType().equals(ChannelShape.TRAPEZOID))
        {
            changed = !sideSlope.equals(((TrapezoidSection) basinElement.getChannel()).getSideSlopeQuantity().toString());
        }
        else if (basinElement.getChannelType().equals(ChannelShape.TRIANGULAR))
        {
            changed = !sideSlope.equals(((TriangularSection) basinElement.getChannel()).getSideSlopeQuantity().toString());
        }
        return changed;
    }

    public String getInitialOutflow()
    {
        return initialOutflow;
    }

    public void setInitialOutflow(String initialOutflow)
    {
    	String oldInitialOutflow = this.initialOutflow;
        this.initialOutflow = initialOutflow;
        this.changeSupport.firePropertyChange("initialOutflow", oldInitialOutflow, initialOutflow);
    }

    public boolean initialOutflowChanged()
    {
        return !initialOutflow.equals(basinElement.getInitialOutflow().toString());
    }

    public String getLeftManningsN()
    {
        return leftManningsN;
    }

    public void setLeftManningsN(String leftManningsN)
    {
    	String oldLeftManningsN =this.leftManningsN;
        this.leftManningsN = leftManningsN;
        this.changeSupport.firePropertyChange("leftManningsN", oldLeftManningsN, leftManningsN);
    }

    /**
     * Only an eight-point channel is compared; for every other type the result is true.
     */
    public boolean leftManningsNChanged()
    {
        boolean changed = true;
        if (basinElement.getChannelType().equals(ChannelShape.EIGHT_POINT))
        {
            changed = !leftManningsN.equals(((EightPointCrossSection) basinElement.getChannel())
                    .getLeftManningsNValue().toString());
        }
        return changed;
    }

    public String getRightManningsN()
    {
        return rightManningsN;
    }

    public void setRightManningsN(String rightManningsN)
    {
    	String oldRightManningsN = this.rightManningsN;
        this.rightManningsN = rightManningsN;
        this.changeSupport.firePropertyChange("rightManningsN", oldRightManningsN, rightManningsN);
    }

    /**
     * Same rule as leftManningsNChanged: the result is true unless the channel is eight-point.
     */
    public boolean rightManningsNChanged()
    {
        boolean changed = true;
        if (basinElement.getChannelType().equals(ChannelShape.EIGHT_POINT))
        {
            changed = !rightManningsN.equals(((EightPointCrossSection) basinElement.getChannel())
                    .getRightManningsNValue().toString());
        }
        return changed;
    }

	public String getCrossSection()
    {
    	return crossSection;
    }

    public void setCrossSection(String crossSectionName)
    {
    	String oldCrossSection = this.crossSection;
    	this.crossSection = crossSectionName;
    	this.changeSupport.firePropertyChange("crossSection", oldCrossSection, crossSectionName);

    }

    /**
     * Without an eight-point channel, the result is whether the field differs from
     * DEFAULT_TABLE_NAME. With one, the field is compared with the route's name, which is mapped
     * to DEFAULT_TABLE_NAME when empty. For example, an empty route name and a field holding
     * DEFAULT_TABLE_NAME give false.
     */
    public boolean crossSectionChanged()
    {
    	boolean changed = !crossSection.equals(DEFAULT_TABLE_NAME);
    	if (basinElement.getChannelType().equals(ChannelShape.EIGHT_POINT))
    	{
    		String currentName = ((EightPointCrossSection) basinElement.getChannel()).getCrossSectionName();
    		if (currentName.isEmpty())
    		{
    			currentName = DEFAULT_TABLE_NAME;
    		}
    		changed = !crossSection.equals(currentName);
    	}
    	return changed;
    }

    /**
     * Built from the current name, so it follows renames that NameListener4 writes into that
     * field.
     */
    @Override
	public BasinInfo getId()
    {
        return BasinLookup.of(name);
    }

    /**
     * Writes every edited string back into the route. For most values, a non-zero result from the
     * setter leads to a second call with an empty string in place of the rejected text. Length,
     * slope and Manning's n go to the channel held before setChannelType runs; the shape-specific
     * values go to the channel read after it.
     */
    @Override
	public void dispose()
    {
        basinElement.setInitialType(VariableType.fromDisplayString(initialType));

        if (basinElement.setInitialOutflow(initialOutflow) != 0)
        {
            basinElement.setInitialOutflow("");
        }
        if (basinElement.getChannel().setLength(length) != 0)
        {
            basinElement.getChannel().setLength("");
        }
        if (basinElement.getChannel().setSlope(slope) != 0)
        {
            basinElement.getChannel().setSlope("");
        }
        if (basinElement.getChannel().setManningsN(manningsN) != 0)
        {
            basinElement.getChannel().setManningsN("");
        }
        // Index flow, and invert elevation below, go through the find*Index methods with the same
        // retry-with-empty-string rule.
        if (basinElement.findIndexFlowIndex(indexFlow) != 0)
        {
            basinElement.findIndexFlowIndex("");
        }
        // Must come before the apply helpers and the eight-point block, whose casts expect the
        // channel to match the type chosen from shape. A shape text that matches no known name
        // sets UNKNOWN, and all three then do nothing.
        basinElement.setChannelType(shapeFromName(shape));
        applyWidthDiameter();
        applySideSlope();
        if (basinElement.getChannelType().equals(ChannelShape.EIGHT_POINT))
        {
            // These three setters are called without examining any result.
            EightPointCrossSection section = (EightPointCrossSection) basinElement.getChannel();
            section.setLeftManningsN(leftManningsN);
            section.setRightManningsN(rightManningsN);
            section.setCrossSectionName(crossSection);
        }
        if (basinElement.findInvertElevIndex(invertElevation) != 0)
        {
            basinElement.findInvertElevIndex("");
        }
    }
    
    /**
     * Chooses by the model's shape text, not by the route, so it relies on dispose having already
     * set the route's channel type from that same text.
     */
    private void applySideSlope()
    {
    	if (ChannelShape.TRAPEZOID.equals(shapeFromName(shape)))
    	{
    		TrapezoidSection trapezoid = (TrapezoidSection) basinElement.getChannel();
    		if (trapezoid.setSideSlope(sideSlope) != 0)
    		{
    			trapezoid.setSideSlope("");
    		}
    	}
    	else if (ChannelShape.TRIANGULAR.equals(shapeFromName(shape)))
    	{
    		TriangularSection triangular = (TriangularSection) basinElement.getChannel();
    		if (triangular.setSideSlope(sideSlope) != 0)
    		{
    			triangular.setSideSlope("");
    		}
    	}
    }

    /**
     * A circular channel gets the diameter, and rectangular and trapezoid channels get the bottom
     * width. Any value the setter rejects with a non-zero result is replaced by an empty string.
     */
    private void applyWidthDiameter()
    {
        if (ChannelShape.CIRCULAR.equals(shapeFromName(shape)))
        {
            CircularSection circular = (CircularSection) basinElement.getChannel();
            if ( circular.setDiameterByName(diameter) != 0)
            {
                circular.setDiameterByName("");
            }
        }
        else if (ChannelShape.RECTANGULAR.equals(shapeFromName(shape)))
        {
            RectangularChannel rectangular = (RectangularChannel) basinElement.getChannel();
            if (rectangular.setBottomWidth(width) != 0)
            {
                rectangular.setBottomWidth("");
            }
        }
        else if (ChannelShape.TRAPEZOID.equals(shapeFromName(shape)))
    	{
        	TrapezoidSection trapezoid = (TrapezoidSection) basinElement.getChannel();
        	if (trapezoid.setBottomWidth(width) != 0)
            {
                trapezoid.setBottomWidth("");
            }
    	}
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
    public void refresh()
    {
        // Detaches all listeners so the route no longer updates this model.
        basinRows.detach();
        nameHolder.detach();
        // Only present when the channel was eight-point at construction.
        if (crossSectionListener != null)
        {
            crossSectionListener.unregister();
        }
	}
	
	@Override
    public void setAttribute(String name, String value)
    {
        // Only the three route-level parameters are accepted, matched exactly against ParamKind
        // labels from getLabel(false). Each goes through its normal setter, so a property change
        // fires. Any other name, including channel values such as length, throws
        // IllegalArgumentException.
        if (name.equals(ParamKind.INITIAL_OUTFLOW.getLabel(false)))
        {
        	this.setInitialOutflow(value);
        }
        else if (name.equals(ParamKind.INVERT_ELEV.getLabel(false)))
        {
        	this.setInvertElevation(value);
        }
        else if (name.equals(ParamKind.INDEX_FLOW.getLabel(false)))
        {
        	this.setIndexFlow(value);
        }
        else
        {
        	throw new IllegalArgumentException("Invalid parameter = " + name);
        }
	}
}
