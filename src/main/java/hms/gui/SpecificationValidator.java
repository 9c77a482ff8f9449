/*
 * Runnable that checks one compute specification against the owning dialog's current selection. It
 * marks the dialog's view invalid when the specification is null, not of the depth-area type, or
 * named differently under the name comparator; otherwise it leaves validity unchanged.
 */
package hms.gui;

import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

class SpecificationValidator implements Runnable {
	
	final ComputeSpecification specification;
	
	final SpecificationDialog owner;
	
	SpecificationValidator(SpecificationDialog dialog, ComputeSpecification specification) {
		this.owner = dialog;
		this.specification = specification;
	}
	
	@Override
	public void run() {
		try {
			if(specification == null) {
				owner.view.setValid(false);
			}else if(!specification.getType().equals(ComputeType.DEPTH_AREA)) {
				owner.view.setValid(false);
			} else if(DataUtil.getNameComparator().compare(specification.getName(), owner.selection.specification.getName()) != 0) {
				owner.view.setValid(false);
			}
		} catch (NullPointerException e) {
		}
	}
	
	
}
