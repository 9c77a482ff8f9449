package hms.model.basin.sediment;

import hms.util.ParsedLine;

import java.util.List;

public class CharacteristicLengthErosion extends ErosionMethod {

  public CharacteristicLengthErosion() {
    super();
  }

  public CharacteristicLengthErosion(CharacteristicLengthErosion source) {
    super();
  }

  @Override
  public ErosionLimit getLimitMethod() {
    return ErosionLimit.CHARACTERISTIC_LENGTH;
  }

  @Override
  public int getIterationCount() {
    return 0;
  }

  @Override
  public void setIterationCount(int iterationCount) {

  }

  @Override
  public void setInputs(List<ParsedLine> lines) {

  }

  @Override
  public double computeErosion(double excess,
                               double wetArea,
                               double wetPerimeter) {
    // Length times 1000 is divided by 30 times the wetted area. The wetted perimeter is not used.
    // The reach length is the channel length of the reach's routing.
    double lOverD = getOwner().getSubreach().getLength() * 1000.0 / (30.0 * wetArea);
    // The multiplier is capped at 1. For example, lOverD = 1 gives 1.368 - 0.368 = 1.0.
    double m = Math.min(1.368 - Math.exp(-lOverD), 1.0);
    return excess * m;
  }



}
