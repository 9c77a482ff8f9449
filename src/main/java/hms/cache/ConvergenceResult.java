/*
 * Persists the results of an optimization trial as an XML results file and reads them back.
 * writeResults clears cached state and copies run metadata from the trial into the inherited
 * fields. It then lets the trial and the element store add their content and pretty-prints the
 * tree into the results directory. load runs under the inherited lock, starting from the
 * constructor. It restores metadata, then the search record, element results, objective and
 * variables, in that order. The search record is created lazily as a Markov or a general record,
 * following the type parsed from the file, and the variable list is shared by every reader.
 */
package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.ModelParameter;
import hms.model.basin.BasinElement2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.ModelContext;
import hms.model.optimization.OptimizationStage;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;
import hms.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.optim.PointValuePair;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * Container used to store and read the persisted results of an
 * optimization analysis.
 */

public class ConvergenceResult extends ElementStateStore {
  // INSTANCE VARIABLES
  private TrialProject analysis;
  /**
   * Created on first use by getVariables; both variable readers append to it, and reset empties
   * it.
   */
  private java.util.List<MarkovItem> variables;
  /**
   * Built lazily by getSearch; its concrete class follows searchType at the moment it is created.
   */
  private OptimizationRecord search;
  /**
   * Set only by parseSearchType; reset leaves it alone, so a record recreated after reset keeps
   * the last parsed type.
   */
  private SearchType searchType;
  /**
   * Filled from the root status attribute on load; writeResults takes the status from the search
   * method instead.
   */
  private OptimizationStage status;
  /** When the sample size of the stored Markov search was last changed (undefined when not stored). */
  private final HecTime sampleSizeTime = new HecTime(10);
	
  // CONSTRUCTOR
  public ConvergenceResult(TrialProject analysis) {
    super(analysis);
    this.analysis = analysis;
    this.searchType = SearchType.UNDEFINED;
    this.status = OptimizationStage.UNKNOWN;
    // Loading here means a new instance reflects any readable results file at once; with no
    // readable file the defaults above stay.
    load();
  }

  // METHODS
  private TrialProject getAnalysis() {
    return analysis;
  }
  private String getAnalysisName() {
    return getAnalysis().getName();
  }
  private String getAnalysisKey() {
    return getAnalysis().getOptimPathname();
  }
  @Override
  protected String getFilePrefix() {
    return getAnalysisName();
  }
  @Override
  protected hms.model.project.ComputeType getRunType() {
    return hms.model.project.ComputeType.OPTIM_ANALYSIS;
  }
  
  private void setStatus(OptimizationStage stage) {
    status = stage;
  }
  /** 
   * Save convergence results to a file.
   */
  @Override
  public void writeResults() {
    // Clears the search record, variables and sample size time before writing, so those cached
    // values do not outlive a write.
    reset();
    Element root = new Element("OptimizationResults");
    Document document = new Document(root);
    ModelContext mc = getAnalysis().getSearchMethod();
    if (mc != null) {
    	// The attribute is written only when the trial has a search method; load leaves the status
    	// unchanged when it is absent.
    	root.setAttribute("status", mc.getStatus().toString());
    }
    Element el = new Element("AnalysisName");
    el.addContent(getAnalysisName());
    root.addContent(el);
    TrialProject opm = getAnalysis();
    // The inherited fields carry trial metadata: name holds the basin model name, description the
    // meteorology model name and version the time interval in minutes, matching the elements
    // written below and parsed by load.
    setExecutionTime(opm.getExecutionTime());
    setName(opm.getBasinModelName());
    setDescription(opm.getMetModelName());
    setStartTime(opm.getStartTime());
    setEndTime(opm.getEndTime());
    setVersion(opm.getTimeInterval());
    el = new Element("ExecutionTime");
    // Execution time is stored in UTC; load converts it back to local time.
    el.addContent(FileUtil.toUtcTime(getExecutionTime()).dateAndTime(4));
    root.addContent(el);
    el = new Element("BasinName");
    el.addContent(getName());
    root.addContent(el);
    el = new Element("MeteorologyName");
    el.addContent(getDescription());
    root.addContent(el);
    el = new Element("StartTime");
    el.addContent(getStartTime().toString(4));
    root.addContent(el);
    el = new Element("EndTime");
    el.addContent(getEndTime().toString(4));
    root.addContent(el);
    el = new Element("TimeInterval");
    el.addContent(Integer.toString(getVersion()));
    el.setAttribute("units", "minutes");
    root.addContent(el);
    // The trial adds its own content to the root before the element results are appended.
    opm.addResults(root);
    writeElements(root);

    // Open the file
    String fileName = getFileName();
    String filePath = FileUtil.joinPath(DataUtil.getResultsDir(), fileName);
    Writer writer = null;
    try {
      writer = new FileWriter(filePath);
      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
      outputter.output(document, writer);
    } catch (IOException e) {
      Logger.getLogger(ConvergenceResult.class.getName()).log(Level.WARNING,
          "Unable to write results file " + filePath, e);
    } finally {
      // A failed write is only logged, so callers get no signal; the writer is closed either way.
      if (writer != null)
        try {writer.close();} catch (IOException e) {}
    }
  }
  /** 
   * Load results from the disk.
   */
  @Override
  public void load() {
    // The inherited lock keeps other users of this store from seeing the fields while they are
    // cleared and refilled.
    lock.lock();
    try {
      // Open the file
      String fileName = getFileName();
      String filePath = FileUtil.joinPath(DataUtil.getResultsDir(), fileName);
      Document document = null;
      SAXBuilder builder = new SAXBuilder();
      // Never resolve external entities
      builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      FileReader reader = null;
      try {
        reader = new FileReader(filePath);
        document = builder.build(reader);
      } catch (FileNotFoundException e) {  // OK
				// Any read or parse failure returns before reset, so the fields keep their
				// previous values and no error reaches the caller; the outer finally still
				// releases the lock.
				return;
      } catch (JDOMException e) {
				return;
      } catch (IOException e) {
				return;
      } finally {
        if (reader != null)
          try {reader.close();} catch (IOException e) {}
      }
      // Reset happens only after a successful parse.
      reset();

      // Read the file
      if (document != null) {
        Element root = document.getRootElement();
        String txt = root.getAttributeValue("status");
        if (txt != null) {
        	setStatus(OptimizationStage.fromLabel(txt));
        }
        txt = root.getChildText("AnalysisName");
        if (txt != null) {
        	// The analysis is replaced by the trial of that name in the current project's
        	// optimization manager, and the later readers resolve parameters against it.
        	analysis = ProjectDataRegistry.getProject().getOptimizationManager().findByName(txt);
        }
        txt = root.getChildText("ExecutionTime");
        if (txt != null) {
          HecTime time = new HecTime(10);
          time.set(txt);
          setExecutionTime(FileUtil.toLocalTime(time));
        }
        txt = root.getChildText("BasinName");
        if (txt != null) {
        	setName(txt);
        }
        txt = root.getChildText("MeteorologyName");
        if (txt != null) {
          setDescription(txt);
        }
        txt = root.getChildText("StartTime");
        if (txt != null) {
        	// Start and end times are parsed from the toString(4) form that writeResults writes.
        	setStartTime(new HecTime(txt));
        }
        txt = root.getChildText("EndTime");
        if (txt != null) {
        	setEndTime(new HecTime(txt));
        }
        txt = root.getChildText("TimeInterval");
        if (txt != null) {
        	// A non-integer interval throws NumberFormatException out of load.
        	setVersion(Integer.parseInt(txt));
        }
        // The search must be read before the objective, because readObjective fills the record
        // getSearch returns, and that record's class depends on the type parsed in readSearch.
        readSearch(root);
        readElements(root, getElements());
				readObjective(root);    
        // Root-level variables are appended after any variables read from the Search element.
        readVariables(root);
      }
    } finally {
      lock.unlock();
    }
  }
  /** 
   * Gets the record corresponding to the optimization search details.
   */
  public OptimizationRecord getSearch() {
    // A MARKOV type gives a ConvergenceMarker, any other type a plain OptimizationRecord; the
    // casts to ConvergenceMarker rely on the type being MARKOV when the record is first made.
    if (search == null) {
      SearchType st = getSearchType();
      if (st.equals(SearchType.MARKOV)) {
				search = new ConvergenceMarker();
      } else {
				search = new OptimizationRecord();
      }
    }
    return search;
  }
  /** 
   * Reads the record corresponding to the optimization search details.
   */
  private void readSearch(Element root) {
    Element el = root.getChild("Search");
    if (el != null) {
      // Parsing the type first also stores it in searchType, which getSearch needs before it
      // creates the record on the next line.
      SearchType st = parseSearchType(el.getAttributeValue("type"));
      String txt = el.getAttributeValue("converged");
      if (txt != null) {
        getSearch().setEnabled(Boolean.parseBoolean(txt));
      }
      if (st.equals(SearchType.MARKOV)) {
				// The cast holds because st is MARKOV and reset has already cleared any record of
				// the other kind before load reaches here.
				ConvergenceMarker cm = (ConvergenceMarker)getSearch();
				txt = el.getAttributeValue("threshold");
				if (txt != null) {
					cm.setValue(Double.parseDouble(txt));
				}
				txt = el.getAttributeValue("evolutionsAtEquilibrium");
				if (txt != null) {
					cm.setIndex(Integer.parseInt(txt));
				}
				txt = el.getAttributeValue("numberEvolutions");
				if (txt != null) {
					cm.setIndexAndCount(Integer.parseInt(txt));
				}
				txt = el.getAttributeValue("sampleSize");
				// a search whose sample size was left blank writes it empty
				if (txt != null && !txt.isEmpty()) {
					cm.setCount(Integer.parseInt(txt));
				}
				txt = el.getAttributeValue("sampleSizeModifiedTime");
				// An empty or missing attribute leaves the time undefined, as reset set it.
				if (txt != null && !txt.isEmpty()) {
					sampleSizeTime.set(txt);
				}
        // Markov searches keep per-parameter chain records instead of plain variables.
        readVariableRecords(el);
      } else {
        OptimizationRecord mer = getSearch();
        // The general record takes numberIterations as the evaluation limit, numberEvaluations as
        // the population size and tolerance as the initial value; go by these pairings rather than
        // by the names.
        txt = el.getAttributeValue("numberIterations");
        if (txt != null) {
        	mer.setMaxEvaluations(Integer.parseInt(txt));
        }
        txt = el.getAttributeValue("numberEvaluations");
        if (txt != null) {
        	mer.setPopulationSize(Integer.parseInt(txt));
        }
        txt = el.getAttributeValue("tolerance");
        if (txt != null) {
        	mer.setInitialValue(Double.parseDouble(txt));
        }
        if (st.equals(SearchType.SIMPLEX)) {
        	// Simplex vertices and differential evolution populations are restored only for those
        	// search types.
        	readSimplex(el);
        } else if (st.equals(SearchType.DIFFERENTIALEVOLUTION)) {
        	readPopulation(el);
        }
        readVariables(el);
      }
    }
  }
  
  private void readSimplex(Element el) {
  	Element el2 = el.getChild("Simplex");
  	if (el2 != null) {
  		String txt;
  		Element el3;
  		@SuppressWarnings("unchecked")
 			List<Element> values = el2.getChildren("Point"); 
  		int n = values.size();
  		if (n>1) {
  			String[] vals2;
  			// A simplex in d dimensions has d+1 vertices, so n points give n-1 coordinates each:
  			// with three Point elements, each row keeps its first two comma-separated values.
  			// Fewer than two points leaves the record untouched, and a point with fewer than n-1
  			// values throws.
  			double[][] points = new double[n][n-1];
  	  	for (int i=0; i<n; i++) {
  	  		el3 = values.get(i);
  	  		txt = el3.getText();
  	  		vals2 = txt.split("[,]");
  	  		for (int k=0; k<n-1; k++) {
  	  			points[i][k] = Double.parseDouble(vals2[k]);
  	  		}
  	  	}
  	  	this.getSearch().setPoints(points);
  		}
  	}
  }
  
  private void readPopulation(Element el) {
  	Element el2 = el.getChild("Population");
  	if (el2 != null) {
  		String txt;
  		String value;
  		String[] vals2;
  		@SuppressWarnings("unchecked")
 			List<Element> values = el2.getChildren("Point"); 
  		int n = values.size();
  		// A population of one point or none is ignored.
  		if (n>1) {
  			java.util.List<PointValuePair> points = new ArrayList<>(n);
  			int k, m;
  			double d;
  	  	// Each Point's text gives its coordinates, of any length, and its value attribute gives
  	  	// the objective value; the attribute must be present, since parsing null throws.
  	  	for (Element el4 : values) {
  	  		value = el4.getAttributeValue("value");
  	  		txt = el4.getText();
  	  		vals2 = txt.split("[,]");
  	  		m = vals2.length;
  	  		double[] temp = new double[m];
  				for (k=0; k<m; k++) {
  					temp[k] = Double.parseDouble(vals2[k]);
  				}
  	  		d = Double.parseDouble(value);
  	  		points.add(new PointValuePair(temp, d));
  			}
  	  	this.getSearch().setResults(points);
  		}
  	}
  }

  /** 
   * Identifies whether the convergence analysis is based on Markov or an
   * optimization algorithm.
   */
  public SearchType getSearchType() {
    return searchType;
	}

  /** The start of the run the result was computed for, written as the trial writes its own. */
  public String getStartDate() {
    return getStartTime().date(4);
  }

  /** The end of the run the result was computed for, written as the trial writes its own. */
  public String getEndDate() {
    return getEndTime().date(4);
  }

  /**
   * Converts the name of the search type to its enumerated value.
   */
  private SearchType parseSearchType(String value) {
  	// A missing or empty type maps to UNDEFINED, which getSearch treats like any non-Markov type.
  	if (value == null || value.isEmpty()) {
  		searchType = SearchType.UNDEFINED;
  	} else {
  		searchType = SearchType.fromInternalName(value);
  	}
  	return searchType;
  }

  /** 
   * Indicates whether the analysis converged.
   */
  public boolean isConverged() {
    // Convergence is kept in the record's enabled flag, which readSearch sets from the converged
    // attribute.
    return getSearch().isEnabled();
  }
  /** 
   * Reads the record corresponding to the optimization objective details.
   */
  private void readObjective(Element root) {
    // XML names and record setters do not match by name (FinalValue units to setLabel and text
    // to setTolerance, DssPathname to setUpperLimit); this pairing is the storage mapping, so
    // change both sides together.
    Element el = root.getChild("Objective");
    if (el != null) {
      String txt;
      Element el2;
      OptimizationRecord mer = getSearch();  
      el2 = el.getChild("TargetElementName");
      if (el2 != null) {
        txt = el2.getText();
        if (txt != null) {
        	mer.setObjectiveName(txt);
        }
      }
      // Each setting is applied only when present, so missing parts leave the record's values as
      // they were.
      txt = el.getAttributeValue("goal");
      if (txt != null) {
      	mer.setGoalType(txt);
      }
			el2 = el.getChild("ObjectiveType");
			if (el2 != null) {
        txt = el2.getText();
        if (txt != null) {
        	mer.setObjectiveType(txt);
        }
			}
      el2 = el.getChild("ObjectiveFunction");
      if (el2 != null) {
        txt = el2.getAttributeValue("type");
        if (txt != null) {
        	mer.setObjectiveStatistic(txt);
        }
        Element el3 = el2.getChild("StartTime");
        if (el3 != null) {
          txt = el3.getText();
          if (txt != null) {
          	mer.setStartTime(txt);
          }
        }
        el3 = el2.getChild("EndTime");
        if (el3 != null) {
          txt = el3.getText();
          if (txt != null) {
          	mer.setEndTime(txt);
          }
        }
      }
      el2 = el.getChild("FinalValue");
      if (el2 != null) {       
      	mer.setLabel(el2.getAttributeValue("units"));
        txt = el2.getText();
        if (txt != null) {
        	mer.setTolerance(txt);
        }
      }
			el2 = el.getChild("EvaluationValueRecord");
			if (el2 == null) {
				el2 = el.getChild("EvaluationValueRecord");
			}
	  	if (el2 != null) {
				Element el3 = el2.getChild("DssFileName");
				if (el3 != null) {
					mer.setDssFileName(el3.getText());
				}
				el3 = el2.getChild("DssPathname");
				if (el3 != null) {
					mer.setUpperLimit(el3.getText());
				}
			}
    }
  }
  /** 
   * Reads the records corresponding to the optimization parameter details.
   */
  private void readVariables(Element root) {
		String txt;
		Element el2, element;
		String dssFileName;
		String dssPathname;
    // Appends to the shared list without clearing it; the reset in load is what empties it first.
    java.util.List<MarkovItem> variables = getVariables();
    @SuppressWarnings("unchecked")
		java.util.List<Element> values = root.getChildren("OptimizationVariable");
    for (Element el : values) {
		// New values for each entry; a missing child leaves its value as constructed.
		HecDouble vals1 = new HecDouble();
		HecDouble vals2 = new HecDouble();
		HecDouble vals3 = new HecDouble();
    	// File name and pathname return to empty for each entry, so one variable's DSS reference
    	// never carries into the next.
    	dssFileName = "";
    	dssPathname = "";
    	txt = el.getAttributeValue("displayString");
    	// Entries whose displayString names no parameter of the analysis are skipped.
    	hms.model.optimization.OptimizationVariable found = analysis.findParameter(txt);
    	ModelParameter mpr = (found == null) ? null : found.getParameter();
    	if (mpr != null) {
    		MarkovItem var = new MarkovItem();
    		var.setDataSpec(mpr);
    		txt = el.getAttributeValue("units");
    		if (txt != null) {
    			var.setUnits(txt);
    		}
    		el2 = el.getChild("ElementName");
    		if (el2 != null) {
    			txt = el2.getText();
    			if (txt != null) {
    				var.setLabel(txt);
    			}
    		}
    		el2 = el.getChild("InitialValue");
    		if (el2 != null) {
    			txt = el2.getText();
    			if (txt != null) {
						vals1.set(txt);
    			}
    		}
    		el2 = el.getChild("FinalValue");
    		if (el2 != null) {
    			txt = el2.getText();
    			if (txt != null) {
						vals2.set(txt);
    			}
    		}
    		el2 = el.getChild("LastValue");
    		if (el2 != null) {
    			txt = el2.getText();
    			if (txt != null) {
						vals3.set(txt);
    			}
    		}
				el2 = el.getChild("EvaluationValueRecord");
				if (el2 == null) {
					el2 = el.getChild("EvaluationValueRecord");
				}
				if (el2 != null) {
					element = el2.getChild("DssFileName");
					if (element != null) {
						dssFileName = element.getText();
					}
					element = el2.getChild("DssPathname");
					if (element != null) {
						dssPathname = element.getText();
					}
				}
    		// InitialValue, FinalValue and LastValue are kept as the item's minimum, maximum and
    		// step.
    		var.setMinimum(vals1);
    		var.setMaximum(vals2);
    		var.setStep(vals3);
    		var.setFilePath(dssFileName);
    		var.setPathname(dssPathname);
				variables.add(var);
    	}
		}
  }
  /**
   * Reads the likelihood and Markov chain records of each parameter.
   */
  private void readVariableRecords(Element root) {
		String txt;
		Element el2, element;
		String dssFileName;
		String dssPathname;
    java.util.List<MarkovItem> mList = getVariables();
    el2 = root.getChild("LikelihoodFunction");
  	if (el2 != null) {
  		String dss = "";
  		String path = "";
  		element = el2.getChild("DssFileName");
  		if (element != null) {
  			dss = element.getText();
  		}
  		element = el2.getChild("DssPathname");
  		if (element != null) {
  			path = element.getText();
  		}
  		// A likelihood record is applied only when both file and pathname are non-empty; a sample
  		// record handled below then overwrites the file name.
  		if (dss.length()>0 && path.length()>0) {
				// The cast holds because readVariableRecords is called only for MARKOV searches.
				ConvergenceMarker marker = (ConvergenceMarker) getSearch();
				marker.setDssFileName(dss);
				marker.setName(path);
  		}
  	}
    el2 = root.getChild("SampleLikelihoodFunction");
  	if (el2 != null) {
  		String dss = "";
  		String path = "";
  		element = el2.getChild("DssFileName");
  		if (element != null) {
  			dss = element.getText();
  		}
  		element = el2.getChild("DssPathname");
  		if (element != null) {
  			path = element.getText();
  		}
  		if (dss.length()>0 && path.length()>0) {
				ConvergenceMarker marker = (ConvergenceMarker) getSearch();
				marker.setDssFileName(dss);
				marker.setDescription2(path);
  		}
  	}
		@SuppressWarnings("unchecked")
		java.util.List<Element> els = root.getChildren("OptimizationVariable");
    for (Element e : els) {
    	dssFileName = "";
    	dssPathname = "";
    	txt = e.getAttributeValue("displayString");
    	hms.model.optimization.OptimizationVariable found = analysis.findParameter(txt);
    	ModelParameter mpr = (found == null) ? null : found.getParameter();
    	if (mpr != null) {
    		// Each matching variable becomes a MarkovSubItem in the same list that readVariables
    		// fills.
    		MarkovSubItem sub = new MarkovSubItem();
    		sub.setDataSpec(mpr);
    		txt = e.getAttributeValue("units");
    		if (txt != null) {
    			sub.setUnits(txt);
    		}
    		txt = e.getAttributeValue("locked");
    		if (txt != null) {
    			// The locked attribute sets the valid flag.
    			sub.setValid(Boolean.parseBoolean(txt));
    		}
    		txt = e.getAttributeValue("minConstraint");
    		if (txt != null) {
    			sub.setStartValue(new HecDouble(txt));
    		}
    		txt = e.getAttributeValue("maxConstraint");
    		if (txt != null) {
    			sub.setEndValue(new HecDouble(txt));
    		}
    		el2 = e.getChild("ElementName");
    		if (el2 != null) {
    			txt = el2.getText();
    			if (txt != null) {
						sub.setLabel(txt);
    			}
    		}
    		el2 = e.getChild("GelmanRubinRecord");
  			if (el2 != null) {
  				txt = el2.getAttributeValue("value");
  				// An empty Gelman-Rubin value is skipped instead of failing to parse.
  				if (txt != null && txt.length()>0) {
  					sub.setConstant(Double.parseDouble(txt));
  				}
	  			element = el2.getChild("DssFileName");
	  			if (element != null) {
	  				dssFileName = element.getText();
	  			}
	  			element = el2.getChild("DssPathname");
	  			if (element != null) {
	  				sub.setPathname(element.getText());
	  			}
    		}
    		el2 = e.getChild("SampleGelmanRubinRecord");
  			if (el2 != null) {
	  			element = el2.getChild("DssFileName");
	  			if (element != null) {
	  				dssFileName = element.getText();
	  			}
	  			element = el2.getChild("DssPathname");
	  			if (element != null) {
	  				sub.setPathname2(element.getText());
	  			}
    		}
    		el2 = e.getChild("ChainTraceRecord");
  			if (el2 != null) {
	  			element = el2.getChild("DssFileName");
	  			if (element != null) {
	  				dssFileName = element.getText();
	  			}
	  			@SuppressWarnings("unchecked")
					java.util.List<Element> e2 = el2.getChildren("DssPathname");
	  			for (Element e3 : e2) {
	  				txt = e3.getText();
	  				// Every DssPathname child is appended in document order.
	  				sub.getPathnames().add(txt);
	  			}
    		}
  			// The file path is the DssFileName of the last record that has one among the
  			// Gelman-Rubin, sample Gelman-Rubin and chain trace records.
  			sub.setFilePath(dssFileName);
    		el2 = e.getChild("SampleTraceRecord");
  			if (el2 != null) {
	  			element = el2.getChild("DssFileName");
	  			if (element != null) {
	  				dssFileName = element.getText();
	  			}
	  			@SuppressWarnings("unchecked")
					java.util.List<Element> e2 = el2.getChildren("DssPathname");
	  			for (Element e3 : e2) {
	  				txt = e3.getText();
	  				sub.getPathnames3().add(txt);
	  			}
    		}
				mList.add(sub);
    	}
		}
  }
  /** 
   * Discards previously accessed data.
   */
  private void reset() {
    // Only these three are cleared; searchType and the inherited metadata keep their values until
    // they are overwritten.
    search = null;
    getVariables().clear();
    sampleSizeTime.setUndefined();
  }

  /**
   * When the sample size of the stored Markov search was last changed, as written with the result.
   */
  public HecTime getSampleSizeTime() {
    // Returns a new HecTime built from the field, not the field itself.
    return new HecTime(sampleSizeTime);
  }

	/**
	 * Gets the optimization variables read from the results.
	 */
  public java.util.List<MarkovItem> getVariables() {
  	if (variables == null) {
  		variables = new ArrayList<>();
  	}
  	return variables;
  }
  
  /** 
   * Gets the names of the parameters identified in this analysis.
   */
  public java.util.List<String> getVariableNames() {
   	java.util.List<String> names = new ArrayList<>();
   	for (MarkovItem subject : getVariables()) {
   		// Names come in list order, with repeats if a parameter was read more than once.
   		names.add(subject.getDataSpecName());
   	}
   	return names;
  }
  /** 
   * Finds the variable for the requested parameter name.
   */
  public MarkovItem findVariable(String name) {
  	for (MarkovItem subject : getVariables()) {
  		// Returns the first match, or null when no variable has that name.
  		if (subject.getDataSpecName().equals(name)) {
  			return subject;
  		}
 		}
  	return null;
  }
  /** 
   * Gets the static file name for the results file using the name of the
   * analysis.
   */
  public static String resultsFileName(String analysisName, boolean withFolder) {
    // For an analysis named Trial the name starts as OPT_Trial and is then made file-safe with the
    // .results extension; withFolder prefixes the results directory.
    String fName = "OPT_" + analysisName;
    fName = FileUtil.buildSafeFileName(fName, ".results");
		if (withFolder) {
			fName = FileUtil.joinPath(DataUtil.getResultsDir(), fName);
		}
    return fName;
  }
  /** 
   * Gets the file name for the results file using the name of the
   * current analysis.
   */
  @Override
  public String getFileName() {
    // Returned without the folder, so writeResults and load join it to the results directory
    // themselves.
    return resultsFileName(getAnalysisName(), false);
  }
  /**
   * Prepares an object to hold the processed convergence metrics.
   */
  @Override
  protected SimulationResult createElement(
		hms.model.project.ElementType type, String pathname) {
    // Element results are keyed by analysis name and the trial's optimization pathname.
    return createElement(getAnalysisName(), type, pathname, getAnalysisKey());
  }
  /**
   * Prepares an object to hold the processed convergence metrics for the state
   * of the element.
   */
  @Override
  protected SimulationResult createState(BasinElement2 el) {
    return createElement(getAnalysisName(), el, getAnalysisKey());
  }

  /** A complete refresh is written to the results file, once the search ran since the project was opened. */
  @Override
  public void onRefreshed() {
    ModelContext mc = getAnalysis().getSearchMethod();
    // Writes only when a search method exists and has reached a known status, so refreshing a
    // trial whose search has not run leaves the file alone.
    if (mc != null && mc.getStatus() != OptimizationStage.UNKNOWN)
      writeResults();
  }

  /**
   * The same object as getSearch, created if needed.
   */
  public OptimizationRecord getRecord() {
    return getSearch();
  }

  public java.util.List<MarkovItem> getItems() {
    return getVariables();
  }
}
