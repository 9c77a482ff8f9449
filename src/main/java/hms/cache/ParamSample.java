package hms.cache;

import hec.heclib.dss.HecDataConversion;

import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.ModelMethodFactory;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.util.FileUtil;

import org.jdom.Element;

/**
 * The Class ParamSample.
 */
public class ParamSample {
  
  /** The instance. */
  private int instance = 0;
  
  /** The owner. */
  final ModelSet owner;

  /** The target. */
  private String target = "";
  
  /** Parameter parameter. */
  private Parameter<?> parameter = null;
  
  /** The dss file name. */
  private String dssFileName = "";
  
  /** The dss pathname. */
  private String dssPathname = "";

  /**
   * Instantiates a new param sample.
   *
   * @param owner the owner
   */
  public ParamSample(ModelSet owner) {
    this.owner = owner;
  }

  /** A sample read from its "ParameterSample" node. */
  ParamSample(ModelSet owner, Element root) {
    this.owner = owner;
    readXml(root);
  }

  /**
   * Gets the instance.
   *
   * @return the instance
   */
  private int getInstance() {
    return instance;
  }

  /**
   * Sets the instance.
   *
   * @param instance the new instance
   */
  public void setInstance(int instance) {
    this.instance = instance;
  }

  /**
   * Gets the target.
   *
   * @return the target
   */
  public String getTarget() {
    return target;
  }

  public String getElementName() {
    return getTarget();
  }

  /**
   * Sets the target.
   *
   * @param target the new target
   */
  public void setTarget(String target) {
    this.target = target;
  }

  /**
   * Gets the parameter.
   *
   * @return the parameter
   */
  public Parameter<?> getParameter() {
    return parameter;
  }

  /**
   * Sets the parameter.
   *
   * @param type the new parameter
   */
  public void setParameter(Parameter<?> type) {
    this.parameter = type;
  }

  /**
   * Gets the dss file name.
   *
   * @return the dss file name
   */
  public String getDssFileName() {
    return dssFileName;
  }

  /**
   * Sets the dss file name.
   *
   * @param dssFileName the new dss file name
   */
  protected void setDssFileName(String dssFileName) {
    this.dssFileName = dssFileName;
  }

  /**
   * Gets the dss pathname.
   *
   * @return the dss pathname
   */
  public String getDssPathname() {
    return dssPathname;
  }

  /**
   * Sets the dss pathname.
   *
   * @param dssPathname the new dss pathname
   */
  protected void setDssPathname(String dssPathname) {
    this.dssPathname = dssPathname;
  }

  /**
   * Write xml.
   *
   * @param root the root
   */
  protected void writeXml(Element root) {
    // if no parameter defined or no dss pathname available, there is no 
    // data worth writing
    if (parameter == null || dssPathname.length() < 1) return;

    // write sample record
    Element sample = new Element("ParameterSample");
    
    Element parameterTypeElement = new Element ("ParameterType");
    Parameter<?> parameter = this.getParameter();
    parameterTypeElement.setAttribute("category", parameter.getType().getCategory().toString());
    parameterTypeElement.setAttribute("method", parameter.getType().toString());
    parameterTypeElement.setAttribute("name", parameter.getTypeName());
    int units = parameter.getUnitSystem();
    // Unit system 2 is written as SI and 1 as USCustomary. Any other value leaves the attribute
    // out, and readXml then sets units to 0 unless a units attribute is present.
    if (units == 2) {
      parameterTypeElement.setAttribute("unitSystem", "SI");
    } else if (units == 1) {
      parameterTypeElement.setAttribute("unitSystem", "USCustomary");
    }
    
    // The instance comes from the parameter's index, not from this sample's instance field. An
    // index of 0 is left out of the document.
    int instance = parameter.getIndex();
    if (instance != 0) {
      parameterTypeElement.setAttribute("instance", Integer.toString(instance));
    }
    sample.addContent(parameterTypeElement);

    Element tempElem = new Element("Target");
    tempElem.addContent(getTarget());
    sample.addContent(tempElem);

    tempElem = new Element("DssFileName");
    String filename = this.getDssFileName();
    String wdir = DataUtil.getWorkingDir();
    // The file name is stored relative to the working directory. readXml resolves it back against
    // the same directory through the owner.
    tempElem.addContent(FileUtil.stripParentPath(wdir, filename));
    sample.addContent(tempElem);

    tempElem = new Element("DssPathname");
    tempElem.addContent(getDssPathname());
    sample.addContent(tempElem);

    root.addContent(sample);
  }

  /**
   * Read xml.
   *
   * @param root the root
   */
  private void readXml(Element root) {
    // read parameter type names from document
    Element parameterTypeElem;
    parameterTypeElem = root.getChild("ParameterType");

    // The ParameterType child is required. Without it the attribute reads fail with a
    // NullPointerException.
    String name = parameterTypeElem.getAttributeValue("name");
    
    MethodCategory cat = null;
    String category = parameterTypeElem.getAttributeValue("category");
    if (category != null) {
      cat = MethodCategory.fromName(category);
    }
    
    ModelMethod meth = null;
    String sub = parameterTypeElem.getAttributeValue("method");
    // A method is created only when both the category and method attributes are present.
    if (sub != null && cat != null) {
      meth = ModelMethodFactory.createMethod(cat, sub);
    }

    int units = 0;
    String temp = parameterTypeElem.getAttributeValue("unitSystem");
    if ("USCustomary".equals(temp)) {
      units = 1;
    } else if ("SI".equals(temp)) {
      units = 2;
    } else {
      // Used only when unitSystem is neither USCustomary nor SI. The units text is mapped through
      // HecDataConversion.
      temp = parameterTypeElem.getAttributeValue("units");
      if (temp != null) {
        units = HecDataConversion.getUnitSystem(temp);
      }
    }
    
    // Without a resolved method no parameter is set, so a later writeXml writes nothing for this
    // sample.
    if (meth != null) {
      Parameter<?> param = ModelMethodFactory.createParameter(meth, name, units);
      this.setParameter(param);

      temp = parameterTypeElem.getAttributeValue("instance");
      if (temp != null) {
        // A non-integer instance attribute throws NumberFormatException.
        param.setIndex(Integer.parseInt(temp));
      }
    }

    temp = root.getChildText("Target");
    this.setTarget(temp);
    
    temp = root.getChildText("DssFileName");
    temp = owner.resolvePath(DataUtil.getWorkingDir(), temp);
    this.setDssFileName(temp);
    
    temp = root.getChildText("DssPathname");
    this.setDssPathname(temp);
  }
}
