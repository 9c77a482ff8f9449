/*
 * Passes each label given to setLabel to the owning NormalDepthModel as its cross-section name. An
 * empty label becomes DEFAULT_TABLE_NAME, which is the same mapping crossSectionChanged uses.
 * newName must not be null.
 */
package hms.gui.basin.table;

import hms.model.basin.routing.EightPointCrossSection;
import hms.model.basin.routing.LabeledSection;

class CrossSectionListener extends LabeledSection
{
	final NormalDepthModel owner;
	
	CrossSectionListener(NormalDepthModel normalDepth, EightPointCrossSection target)
	{
		super(target);
		owner = normalDepth;
	}
	
	@Override
	public void setLabel(String newName)
	{
		if (newName.isEmpty())
		{
			newName = NormalDepthModel.DEFAULT_TABLE_NAME;
		}
		owner.setCrossSection(newName);
	}
}
