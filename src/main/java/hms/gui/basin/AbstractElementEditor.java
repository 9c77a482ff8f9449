/*
 * Abstract element editor that only hands its reservoir and basin model to ElementEditorBase.
 */
package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;

/**
 * Abstract superclass for element editors.
 */
public abstract class AbstractElementEditor extends ElementEditorBase
{

	public AbstractElementEditor 
	(Reservoir  er	, BasinModel2  em)
	{
		super (er, em);
	}
}
