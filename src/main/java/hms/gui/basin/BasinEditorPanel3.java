package hms.gui.basin;

import hms.model.basin.BasinModel3;

/**
 * The basin model tab of the explorer: routingConfigBox, the editor of a basin model's own
 * settings (description, unit system, routing options, terrain).
 */
public class BasinEditorPanel3 extends routingConfigBox {

	public BasinEditorPanel3(BasinModel3 model) {
		super(model);
	}

	/**
	 * @return the name of the edited basin model
	 */
	public String getModelName() {
		return getBasinName();
	}
}
