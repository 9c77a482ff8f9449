/*
 * Passes the given TwoDConnection to the base editor at construction. The setters for element
 * type, naming, boundary, units, enabled state, description and values all have empty bodies in
 * this class, so calling them changes no state here.
 */
package hms.model.basin.transform;

import hec.surface.MeshBoundaryType;

import hms.ParameterValue;
import hms.model.BasinEditorBase;
import hms.model.basin.BasinElementType;

import java.util.List;

public class TransformEditor extends BasinEditorBase
{
	public TransformEditor(TwoDConnection transform)
	{
		super(transform);
	}

	public void setBasinElements(List<BasinElementType> elementTypes)
	{
	}

	public void setBasinElement(BasinElementType basinElementType)
	{
	}

	public void setName(String name)
	{
	}

	public void setBoundaryType(MeshBoundaryType meshBoundaryPairType)
	{
	}

	public void setUnits(String units)
	{
	}

	public void setEnabled(Boolean enabled)
	{
	}

	public void setDescription(String text)
	{
	}

	public void setInitialResult(ParameterValue parameterValue)
	{
	}

	public void setNote(String value)
	{
	}

	public void setParameter(ParameterValue parameterValue)
	{
	}

	public void setValue(ParameterValue parameterValue)
	{
	}
}
