/*
 * Holds one set of snow state values behind package-private accessors; isValid reports whether
 * five of them pass FileUtil.isValid.
 */
package hms.model.basin.snow;

import hms.util.FileUtil;

public class SnowStateValues {
	
	private double snowCover;
	private double liquidWater;
	private double coldContent;
	private double snowDepth;
	private double heatDeficit;
	private double airTemperature;
	
	SnowStateValues () {
		// Every field starts at the same large negative value and keeps it until its setter is
		// called.
		snowCover = -3.4028234663852886E38;
		liquidWater = -3.4028234663852886E38;
		coldContent = -3.4028234663852886E38;
		snowDepth = -3.4028234663852886E38;
		heatDeficit = -3.4028234663852886E38;
		airTemperature = -3.4028234663852886E38;
	}
	
	void setSnowCover(double snowCover_) {
		snowCover = snowCover_;
	}
	
	double getSnowCover() {
		return snowCover;
	}
	
	void setLiquidWater(double liquidWater_) {
		liquidWater = liquidWater_;
	}
	
	double getLiquidWater() {
		return liquidWater;
	}
	
	void setColdContent(double coldContent_) {
		coldContent = coldContent_;
	}
	
	double getColdContent() {
		return coldContent;
	}
	
	void setSnowDepth(double snowDepth_) {
		snowDepth = snowDepth_;
	}
	
	double getSnowDepth() {
		return snowDepth;
	}
	
	void setHeatDeficit(double heatDeficit_) {
		heatDeficit = heatDeficit_;
	}
	
	double getHeatDeficit() {
		return heatDeficit;
	}
	
	double getAirTemperature() {
		return airTemperature;
	}
	
	void setAirTemperature(double airTemperature_) {
		airTemperature = airTemperature_;
	}
	
	boolean isValid() {
		
		// Air temperature is not checked and has no effect on the result. True requires all five
		// other fields to pass FileUtil.isValid, and a single failing field gives false.
		if (
				(FileUtil.isValid(snowDepth)) &&
				(FileUtil.isValid(heatDeficit)) &&
				(FileUtil.isValid(liquidWater)) &&
				(FileUtil.isValid(snowCover)) &&
				(FileUtil.isValid(coldContent))
				) {
			return true;
		}
		return false;
	}
	
}
