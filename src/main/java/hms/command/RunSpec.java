/*
 * Builds a run specification from an XML element: the name and type attributes set the run's name
 * and compute type, and an optional ComputeOptions child is parsed into a ComputeOptions2 record.
 * The getters read through to that record. When no options were parsed they fall back to fixed
 * defaults: empty strings, -1, NaN, a new HecTime or false. Only fromElement fills an instance;
 * the bare constructor leaves an empty name, the RUN type and no options.
 */
package hms.command;

import hec.heclib.util.HecTime;
import hms.model.project.ComputeType;

import org.jdom.Element;

public class RunSpec {

    private String name = "";
    private ComputeType type = ComputeType.RUN;
	private ComputeOptions2 options = null;

    protected RunSpec() {
    }

    protected static RunSpec fromElement(Element element) {
        RunSpec spec = new RunSpec();
        spec.setName(element.getAttributeValue("name"));
        ComputeType computeType = ComputeType.RUN;
        String attributeValue = element.getAttributeValue("type");
        // Only a type of MCA, in any letter case, selects MONTE_CARLO, so "mca" gives MONTE_CARLO.
        // A missing type or any other value, such as "Sim", keeps RUN.
        if ("MCA".equalsIgnoreCase(attributeValue)) {
            computeType = ComputeType.MONTE_CARLO;
        }
        spec.setType(computeType);

        spec.setOptions(spec.parseOptions(element));
        return spec;
    }

    /**
     * Returns null when the element or its ComputeOptions child is absent, and the getters treat
     * that as no options. Otherwise any numeric field whose XML is missing stays at Java's default
     * 0, not the -1 the getters return for absent options.
     */
    private ComputeOptions2 parseOptions(Element element) {
    	ComputeOptions2 c = null;
    	if (element == null) {
    		return null;
    	}
    	Element eOptions = element.getChild("ComputeOptions");
    	if (eOptions != null) {
    		c = new ComputeOptions2();
    		c.present = true;
    		String fraCompute = eOptions.getChildText("FRACompute"); 
    		if (fraCompute == null) {
    			c.fraCompute = false;
    		} else {
    			// Only the text Yes, in any letter case, turns FRA compute on; true or 1 leave it
    			// false.
    			c.fraCompute = fraCompute.equalsIgnoreCase("Yes");
    		}
    		Element eReal = eOptions.getChild("Realization");
    		if(eReal != null){
    			String r = eReal.getAttributeValue("number");
	            if (r != null) {
	            	// A non-numeric attribute makes Integer.parseInt throw NumberFormatException,
	            	// which propagates out of fromElement; the same holds for the other number
	            	// attributes.
	            	c.realization = Integer.parseInt(r);
	            }
    		}
    		Element eLife = eOptions.getChild("LifeCycle");
    		if(eLife != null){
    			String r = eLife.getAttributeValue("number");
	            if (r != null) {
	            	c.lifeCycle = Integer.parseInt(r);
	            }
    			r = eLife.getAttributeValue("totalLifecycles");
	            if (r != null) {
	            	c.totalLifecycles = Integer.parseInt(r);
	            }
    		}
    		Element eEvent = eOptions.getChild("Event");
            // NaN is set before the Event child is examined, so a missing Event or EventSeed
            // leaves the seed at NaN instead of 0.
            c.eventSeed = Double.NaN;
    		if(eEvent != null){
    			String r = eEvent.getAttributeValue("number");
	            if (r != null) {
	            	c.event = Integer.parseInt(r);
	            }
	            r = eEvent.getAttributeValue("totalEvents");
	            if (r != null) {
		            c.totalEvents = Integer.parseInt(r);
	            }

                String seed = eEvent.getChildText("EventSeed");
                if (seed != null) {
                    c.eventSeed = Double.parseDouble(seed);
                }

    		}
    		Element eMFT = eOptions.getChild("isModelFirstTime");
    		if(eMFT != null){
    			String r = eMFT.getText();
	            if (r != null) {
	            	// Boolean.parseBoolean yields true only for the text true in any letter case;
	            	// any other text gives false.
	            	c.modelFirstTime = Boolean.parseBoolean(r);
	            }
    		}
            c.dssFileName = eOptions.getChildText("DssFileName");
            c.outputFPart = eOptions.getChildText("OutputFPart");
            c.computeDirectory = eOptions.getChildText("ComputeDirectory");
            String time = eOptions.getChildText("RunStartTime");
            c.runStartTime = new HecTime(time);
            time = eOptions.getChildText("RunEndTime");
            c.runEndTime = new HecTime(time);
            c.simulationName = eOptions.getChildText("SimulationName");
            // Boolean.parseBoolean returns false for null, so a missing ForceRecompute element
            // means no forced recompute.
            c.forceRecompute = Boolean.parseBoolean(eOptions.getChildText("ForceRecompute"));
		}
		return c;
	}

	private void setOptions(ComputeOptions2 compute) {
		options = compute;
	}

	protected String getName() {
        return name;
    }

    private void setName(String name) {
        // A missing name attribute is stored as an empty string, so getName never returns null.
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    protected ComputeType getType() {
        return type;
    }

    private void setType(ComputeType type) {
        this.type = type;
    }

	protected boolean isFraCompute() {
		if (options != null) {
			return options.fraCompute;
		}
		return false;
	}
	
	public String getDssFileName() {
        if (options != null) {
			return options.dssFileName;
		}
		return "";
	}
	
    public String getOutputFPart() {
        if (options != null) {
			return options.outputFPart;
		}
		return "";
    }
    
    public String getComputeDirectory() {
        if (options != null) {
			return options.computeDirectory;
		}
		return "";
    }

    public double getEventSeed() {
        if (options != null) {
            return options.eventSeed;
        }
        return Double.NaN;
    }

    public HecTime getRunStartTime() {
		if (options != null) {
			return options.runStartTime;
		}
		return new HecTime();
	}

	public HecTime getRunEndTime() {
		if (options != null) {
			return options.runEndTime;
		}
		return new HecTime();
	}

	/**
	 * When no options were parsed, -1 separates that case from parsed options, whose absent
	 * numbers read as 0.
	 */
	public int getRealization() {
		if (options != null) {
			return options.realization;
		}
		return -1;
	}

	public int getLifeCycle() {
		if (options != null) {
			return options.lifeCycle;
		}
		return -1;
	}

	public int getTotalLifecycles() {
		if (options != null) {
			return options.totalLifecycles;
		}
		return -1;
	}

	public int getEvent() {
		if (options != null) {
			return options.event;
		}
		return -1;
	}

	public int getTotalEvents() {
		if (options != null) {
			return options.totalEvents;
		}
		return -1;
	}
}
