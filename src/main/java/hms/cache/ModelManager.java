package hms.cache;

import hms.model.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The parameter samples of one zone target of a Monte Carlo analysis: one sample per element of
 * the zone, all written for the same iteration and parameter. The model set keeps the group.
 */
public class ModelManager {
  private final ModelSet owner;
  private int iteration;
  private String targetName = "";
  private String zoneConfigName = "";
  private Parameter<?> parameter;
  private final List<ParamSample> samples = new ArrayList<>();

  ModelManager(ModelSet owner) {
    this.owner = owner;
  }

  public void setIteration(int iteration) {
    this.iteration = iteration;
  }

  public void setTargetName(String targetName) {
    this.targetName = targetName;
  }

  public void setZoneConfigName(String zoneConfigName) {
    this.zoneConfigName = zoneConfigName;
  }

  public void setParameter(Parameter<?> parameter) {
    this.parameter = parameter;
  }

  /** Adds the sample of one element of the zone, stored in the DSS file under the pathname. */
  public void addRecord(String elementName, Parameter<?> param, String dssFileName, String dssPathname) {
    ParamSample sample = new ParamSample(owner);
    sample.setInstance(iteration);
    sample.setTarget(elementName);
    sample.setParameter(param != null ? param : parameter);
    sample.setDssFileName(dssFileName);
    sample.setDssPathname(dssPathname);
    samples.add(sample);
  }

  boolean isTarget(String name) {
    return hms.model.data.DataUtil.nameComparator().equals(name, targetName);
  }

  List<ParamSample> getSamples() {
    return samples;
  }

  /** Writes the zone target with its element samples as a "ZoneSample" node. */
  void writeXml(Element root) {
    Element zone = new Element("ZoneSample");
    zone.setAttribute("target", targetName);
    zone.setAttribute("zoneConfiguration", zoneConfigName);
    zone.setAttribute("iteration", Integer.toString(iteration));
    for (ParamSample sample : samples) {
      sample.writeXml(zone);
    }
    root.addContent(zone);
  }

  /** Reads a "ZoneSample" node written by writeXml. */
  void readXml(Element zone) {
    targetName = zone.getAttributeValue("target", "");
    zoneConfigName = zone.getAttributeValue("zoneConfiguration", "");
    try {
      iteration = Integer.parseInt(zone.getAttributeValue("iteration", "0"));
    } catch (NumberFormatException e) {
      iteration = 0;
    }
    for (Object child : zone.getChildren("ParameterSample")) {
      ParamSample sample = new ParamSample(owner, (Element) child);
      sample.setInstance(iteration);
      samples.add(sample);
    }
    if (!samples.isEmpty()) {
      parameter = samples.get(0).getParameter();
    }
  }
}
