package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.data.DataUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a computation point which is the parameter settings and graphs associated with one or
 * more basin elements.
 */
public class ComputationPoint {
   private BasinElement2 element;
   private List<DataDisplayManager> graphs;
   private List<CalibrationVariable> parameterSet1;
   private List<CalibrationVariable> parameterSet2;
   private List<CalibrationVariable> parameterSet3;
   private List<CalibrationVariable> parameterSet4;
   private List<CalibrationVariable> parameterSet5;
   private List<ComputationPointListener> listeners;

   public ComputationPoint(BasinElement2 _element) {
      element = _element;
      listeners = new ArrayList<>();
      parameterSet1 = new ArrayList<>();
      parameterSet2 = new ArrayList<>();
      parameterSet3 = new ArrayList<>();
      parameterSet4 = new ArrayList<>();
      parameterSet5 = new ArrayList<>();
      graphs = new ArrayList<>();
      setGraphCount(5);
   }

   /**
    * The source point is not read; the result is an empty point with five fresh graphs for the
    * given element.
    */
   public ComputationPoint(ComputationPoint _comPtn, BasinElement2 _element) {
      element = _element;
      listeners = new ArrayList<>();
      parameterSet1 = new ArrayList<>();
      parameterSet2 = new ArrayList<>();
      parameterSet3 = new ArrayList<>();
      parameterSet4 = new ArrayList<>();
      parameterSet5 = new ArrayList<>();
      graphs = new ArrayList<>();

      setGraphCount(5);
   }

   /**
    * Clears all the values from the computation point
    */
   public void clearAll() {
      // Copies are iterated because dispose may call back and remove items from these lists.
      for (CalibrationVariable c : new ArrayList<>(parameterSet1)) {
         c.dispose();
      }
      parameterSet1.clear();

      for (CalibrationVariable c : new ArrayList<>(parameterSet2)) {
         c.dispose();
      }
      parameterSet2.clear();

      for (CalibrationVariable c : new ArrayList<>(parameterSet3)) {
         c.dispose();
      }
      parameterSet3.clear();

      for (CalibrationVariable c : new ArrayList<>(parameterSet4)) {
         c.dispose();
      }
      parameterSet4.clear();

      for (CalibrationVariable c : new ArrayList<>(parameterSet5)) {
         c.dispose();
      }
      parameterSet5.clear();

      for (DataDisplayManager g : new ArrayList<>(graphs)) {
         g.detachListeners();
      }
      graphs.clear();

      for (ComputationPointListener l : new ArrayList<>(listeners)) {
         l.dispose();
      }
      listeners.clear();
   }

   /**
    * Adds a listener.
    * @param _listener the listener to be added.
    */
   public void addListener(final ComputationPointListener _listener) {
      synchronized (this.listeners) {
         listeners.add(_listener);
      }
   }

   /**
    * Removes a listener.
    * @param _listener the listener to be removed.
    */
   public void removeListener(final ComputationPointListener _listener) {
      synchronized (this.listeners) {
         listeners.remove(_listener);
      }
   }

   public void setPrecision(final int _precision) {
      for (CalibrationVariable c : getParameterSet(1)) {
         c.setPrecision(_precision);
      }

      for (CalibrationVariable c : getParameterSet(2)) {
         c.setPrecision(_precision);
      }

      for (CalibrationVariable c : getParameterSet(3)) {
         c.setPrecision(_precision);
      }

      for (CalibrationVariable c : getParameterSet(4)) {
         c.setPrecision(_precision);
      }

      for (CalibrationVariable c : getParameterSet(5)) {
         c.setPrecision(_precision);
      }
   }

   /**
    * Converts the current, minimum and maximum values of every calibration variable to the given
    * unit system.
    */
   public void setUnitSystem(final int _unitSystem) {
      for (int i = 1; i <= 5; ++i) {
         for (CalibrationVariable c : getParameterSet(i)) {
            c.getCurrentValue().setUnitSystem(_unitSystem);
            c.getMinimumValue().setUnitSystem(_unitSystem);
            c.getMaximumValue().setUnitSystem(_unitSystem);
         }
      }
   }

   public BasinModel2 getUnitSystem() {
      return getElement().getBasinModel();
   }

   public BasinElement2 getElement() {return element;}

   /**
    * Only indexes 1 to 5 are valid; any other returns null and callers that loop over the result
    * then throw.
    */
   public List<CalibrationVariable> getParameterSet(final int _set) {
      List<CalibrationVariable> list = null;

      if (_set == 1) {
         list = parameterSet1;
      } else if (_set == 2) {
         list = parameterSet2;
      } else if (_set == 3) {
         list = parameterSet3;
      } else if (_set == 4) {
         list = parameterSet4;
      } else if (_set == 5) {
         list = parameterSet5;
      }

      return list;
   }

   public List<DataDisplayManager> getGraphs() {return graphs;}

   public List<BasinElement2> getChildElements() {
      return getElement().collectUpstream();
   }

   /**
    * Finds a child element by name.
    * @param _name the element name.
    * @return the element, or null if none matches.
    */
   public BasinElement2 findElement(final String _name) {
      List<BasinElement2> children = getChildElements();
      for (BasinElement2 child : children) {
         if (DataUtil.getCollator().compare((_name), child.getName()) == 0)
            { return child; }
      }
      return null;
   }

   /**
    * Re-applies the name of every calibration variable.
    */
   protected void refreshNames() {
      for (int i = 1; i <= 5; ++i) {
         for (CalibrationVariable cv : getParameterSet(i)) {
            // Setting each name to itself runs setVariableName again for every variable.
            cv.setVariableName(cv.getVariableName());
         }
      }
   }

   /**
    * Finds the calibration variable of the computation point.
    *
    * @param _elementName the name of the element.
    * @param _parameterName the parameter identifier.
    * @param _set the set index.
    * @return the calibration variable.
    */
   public CalibrationVariable findCalibrationVariable(final String _elementName,
         final String _parameterName, final int _set) {
      for (final CalibrationVariable cv : getParameterSet(_set)) {
         Collator collator = DataUtil.getCollator();

         if (collator.equals(cv.getVariableName(), _elementName)
               && collator.equals(cv.getSetting().getIdentifier(true), _parameterName))
            { return cv; }
      }

      return null;
   }

   /**
    * Re-names references to source names, method keys, etc.
    * @param _oldName the old name.
    * @param _newName the new name.
    */
   public void renameReferences(final String _oldName, final String _newName) {
      for (int i = 1; i <= 5; ++i) {
         for (CalibrationVariable c : getParameterSet(i)) {
            c.onRename(_oldName, _newName);
         }
      }

      for (DataDisplayManager g : getGraphs()) {
         g.renameElement(_oldName, _newName);
      }
   }

   /**
    * Removes all the references to the given element.
    * @param _element the element to be removed.
    */
   public void removeElement(final BasinElement2 _element) {
      final String elementName = _element.getName();
      Collator collator = DataUtil.getCollator();
      for (int i = 1; i <= 5; ++i) {
         List<CalibrationVariable> variables = getParameterSet(i);
         // Iterates a copy because removeCalibrationVariable changes the list.
         for (CalibrationVariable cv : new ArrayList<>(variables)) {
            if (cv.getTargetType().equals(TargetType.ELEMENT)
                  && collator.equals(cv.getVariableName(), elementName)) {
               // Only ELEMENT targets with a matching name are removed, and they are disposed.
               removeCalibrationVariable(cv, true, i);
            }
         }
      }

      List<DataDisplayManager> graphs = getGraphs();
      for (DataDisplayManager g : new ArrayList<>(graphs)) {
         g.removeElement(_element);
         // A graph left with no elements is removed as well.
         if (g.getDisplayInfos().size() == 0) {
            removeGraph(g);
         }
      }
   }

   /**
    * Writes the computation point's details.
    * @param _stream the output stream.
    */
   public void writeDetails(final PrintWriter _stream) {
      _stream.println();
      _stream.println("Computation Point: " + getElement().getName());
      for (int i = 1; i <= 5; ++i) {
         _stream.println("     Parameter Set: " + i);

         List<CalibrationVariable> list = getParameterSet(i);
         for (CalibrationVariable v : list) {
            v.writeDetails(_stream);
         }

         _stream.println("     End Parameter Set:");
      }

      for (DataDisplayManager g : getGraphs()) {
         g.writeGraphDefinition(_stream);
      }

      _stream.println();
      _stream.println("End Computation Point: ");
   }

   /**
    * Reads the calibration variables and graphs from the given lines.
    * @param _lines the parsed lines.
    */
   public void readProperties(final List<ParsedLine> _lines) {
      // first create all the calibration variables
      int set = 1;
      CalibrationVariable cv = null;
      List<ParsedLine> vars = new ArrayList<>();
      // Starts with no graphs so that only graphs read from the lines exist; the count is padded
      // back to five at the end.
      setGraphCount(0);

      for (ParsedLine l : _lines) {
         if (!l.used) {
            if (l.key.equalsIgnoreCase("CalibrationVariable")) {
               // Variables before any ParameterSet line go to set 1; a ZONE target throws from
               // createVariable.
               cv = createVariable(TargetType.fromName(l.value), false, set);
               vars.clear();
               vars.add(l);
               l.used = true;
            } else if (l.key.equalsIgnoreCase("EndCalibrationVariable")) {
               vars.add(l);
               // An EndCalibrationVariable without a preceding CalibrationVariable line throws
               // because cv is null.
               cv.readProperties(vars);
               vars.clear();
               l.used = true;
            } else if (l.key.equalsIgnoreCase("ParameterSet")) {
               set = Integer.parseInt(l.value);
               l.used = true;
            } else if (l.key.equalsIgnoreCase("EndParameterSet")) {
               l.used = true;
            } else if (l.key.equalsIgnoreCase("GraphDefinition")) {
               vars.clear();
               vars.add(l);
               l.used = true;
            } else if (l.key.equalsIgnoreCase("EndGraphDefinition")) {
               vars.add(l);
               DataDisplayManager g = new DataDisplayManager(this);
               addGraph(g);
               g.readGraphDefinition(vars);
               vars.clear();
               l.used = true;
            } else if (l.key.equalsIgnoreCase("EndComputationPoint")) {
               l.used = true;
               break;
            } else {
               // Other lines are buffered for the variable or graph block now open.
               vars.add(l);
            }
         }
      }

      setGraphCount(5);
   }

   /**
    * Finds the parameter set that holds the given variable.
    * @param _cv the calibration variable.
    * @return the set index, or 0 if not found.
    */
   protected int findSetIndex(final CalibrationVariable _cv) {
      // Matches with equals, so a different but equal variable yields the first set holding it; 0
      // when none.
      for (int i = 1; i <= 5; ++i) {
         List<CalibrationVariable> cvs = getParameterSet(i);
         for (CalibrationVariable cv : cvs) {
            if (cv.equals(_cv)) {
               return i;
            }
         }
      }
      return 0;
   }

   /**
    * Gets all the listeners of a computation point.
    * @return the listeners.
    */
   private synchronized List<ComputationPointListener> getListeners() {
      synchronized (this.listeners) {
         return new ArrayList<>(listeners);
      }
   }

   /**
    * Marks the parent element as dirty.
    */
   private void markDirty() {
      getElement().markModified();
   }

   /**
    * Fires when a calibration variable has been added.
    * @param _variable the variable that was added.
    * @param _set the set index.
    */
   private void fireCalibrationVariableAdded(final CalibrationVariable _variable, final int _set) {
      markDirty();

      for (ComputationPointListener l : new ArrayList<>(getListeners())) {
         l.onCalibrationVariableAdded(_variable, _set);
      }
   }

   /**
    * Fires when a calibration variable has been removed.
    * @param _variable the variable that was removed.
    * @param _set the parameter set index.
    */
   private void fireCalibrationVariableRemoved(final CalibrationVariable _variable, final int _set) {
      markDirty();

      for (ComputationPointListener l : new ArrayList<>(getListeners())) {
         l.onCalibrationVariableRemoved(_variable, _set);
      }
   }

   /**
    * Fires when a calibration variables properties have changed.
    * @param _variable the variable that was changed.
    */
   public void notifyVariableChanged(final CalibrationVariable _variable) {
      markDirty();

      int set = findSetIndex(_variable);

      for (ComputationPointListener l : new ArrayList<>(getListeners())) {
         l.onCalibrationVariableChanged(_variable, set);
      }
   }

   /**
    * Fires when a graph has been added to the computation point.
    * @param _graph the graph that was added.
    */
   private void fireGraphAdded(final DataDisplayManager _graph) {
      markDirty();

      for (ComputationPointListener l : new ArrayList<>(getListeners())) {
         l.onGraphAdded(_graph);
      }
   }

   /**
    * Fires when a graph has been removed from the computation point.
    * @param _graph the graph that was removed.
    */
   private void fireGraphRemoved(final DataDisplayManager _graph) {
      markDirty();

      for (ComputationPointListener l : new ArrayList<>(getListeners())) {
         l.onGraphRemoved(_graph);
      }
   }

   /**
    * Fires when a graph has been changed within the computation point.
    * @param _graph the graph that was changed.
    */
   public void fireGraphChanged(final DataDisplayManager _graph) {
      markDirty();

      for (ComputationPointListener l : new ArrayList<>(getListeners())) {
         l.onGraphChanged(_graph);
      }
   }

   /**
    * Creates a key pair which represents the key to this computation point.
    * @return the key pair.
    */
   public StringPair getKey() {
      String unitSystemName = getUnitSystem().name();
      String elementName = getElement().getName();
      return new StringPair(unitSystemName, elementName);
   }

   /**
    * Creates a new calibration variable and adds it to this computation point; when unique is
    * requested it is only added if an equal variable is not already in the set.
    *
    * @param _type the calibration variable type.
    * @param _name the name of the calibration variable.
    * @param _parameter the model parameter.
    * @param _unique whether the variable must be unique in the set.
    * @param _set the parameter set index.
    * @return the newly created variable.
    */
   public CalibrationVariable createParameter(final TargetType _type, final String _name,
         final ModelParameter _parameter, final boolean _unique, final int _set) {
      CalibrationVariable cv = createVariable(_type, _unique, _set);
      cv.setVariableName(_name);
      cv.setInstance(_parameter.getInstance());

      ParameterValue tempVal;

      cv.setSetting(_parameter);
      cv.setCurrentValue(_parameter.getValue());

      // The maximum and minimum values should be defaulted at
      // +/- 25% depending on the ranges.
      tempVal = new ParameterValue(_parameter.getValue());

      // Zero, missing or flagged values get the parameter limits directly instead of ±25%.
      // Example: 8.0 gives a maximum of 10.0 and a minimum of 6.0 within the limits.
      if (tempVal.hasValue() && !tempVal.isEqualToValue(0.0)
            && tempVal.getStatus() == 0) {
         HecDouble dblVal = new HecDouble(tempVal.getValue());

         // At least two decimals so the scaled bound keeps fractional digits.
         if (dblVal.precision() < 2) {
            dblVal.setPrecision(2);
         }

         if (dblVal.isDefined()) {
            // +25%
            dblVal.multiply(1.25);
            // Capped at the parameter's own maximum.
            if (dblVal.greaterThan(new HecDouble(_parameter.getValue().getMaximum()))) {
               dblVal.set(_parameter.getValue().getMaximum());
            }

            tempVal.setValue(dblVal);
         } else {
            dblVal.set(_parameter.getValue().getMaximum());
            tempVal.assign(dblVal);
         }

         cv.setMaximumValue(tempVal);
      } else {
         cv.setMaximumValue(new HecDouble(_parameter.getValue().getMaximum()));
      }

      tempVal = new ParameterValue(_parameter.getValue());
      if (tempVal.hasValue() && !tempVal.isEqualToValue(0.0)
            && tempVal.getStatus() == 0) {
         HecDouble dblVal = new HecDouble(tempVal.getValue());

         if (dblVal.precision() < 2) {
            dblVal.setPrecision(2);
         }

         if (dblVal.isDefined()) {
            // -25%
            dblVal.multiply(0.75);
            // Raised to the parameter's own minimum when the scaled value falls below it.
            if (dblVal.lessThan(new HecDouble(_parameter.getValue().getMinimum()))) {
               dblVal.set(_parameter.getValue().getMinimum());
            }

            tempVal.setValue(dblVal);
         } else {
            dblVal.set(_parameter.getValue().getMinimum());
            tempVal.assign(dblVal);
         }

         cv.setMinimumValue(tempVal);
      } else {
         cv.setMinimumValue(new HecDouble(_parameter.getValue().getMinimum()));
      }

      return cv;
   }

   /**
    * Creates a new calibration variable.
    * @param _type the calibration variable type.
    * @param _unique whether the calibration variable is unique.
    * @param _set the parameter set index.
    * @return the new calibration variable.
    */
   private CalibrationVariable createVariable(final TargetType _type, final boolean _unique,
         final int _set) {
      CalibrationVariable cv = null;

      // Only ELEMENT and METHOD can be created; ZONE throws IllegalArgumentException.
      switch (_type) {
         case ELEMENT :
            cv = new ElementCalibration(this);
            break;
         case METHOD :
            cv = new EndCalibrationMethod(this);
            break;
         default :
            throw new IllegalArgumentException("type = " + _type);
      }

      if (cv != null) {
         addCalibrationVariable(cv, _unique, _set);
      }

      return cv;
   }

   /**
    * Adds a calibration variable to the given parameter set.
    * @param _param the calibration variable.
    * @param _unique whether to skip it when an equal variable is already in the set.
    * @param _set the parameter set index.
    */
   protected void addCalibrationVariable(final CalibrationVariable _param, final boolean _unique,
         final int _set) {
      List<CalibrationVariable> list = getParameterSet(_set);

      if (_unique) {
         // When unique, an equal variable already in the set keeps it out; createVariable still
         // returns the new variable.
         if (!list.contains(_param)) {
            _param.setComputationPoint(this);
            list.add(_param);
            fireCalibrationVariableAdded(_param, _set);
         }
      } else {
         _param.setComputationPoint(this);
         list.add(_param);
         fireCalibrationVariableAdded(_param, _set);
      }
   }

   /**
    * Removes a calibration variable from the given parameter set.
    *
    * @param _param the calibration variable.
    * @param _ignore whether to dispose the variable afterwards.
    * @param _set the parameter set index.
    * @return true if the set contained the specified variable.
    */
   public boolean removeCalibrationVariable(final CalibrationVariable _param, final boolean _ignore,
         final int _set) {
      List<CalibrationVariable> targets = getParameterSet(_set);
      boolean removed = targets.remove(_param);
      if (removed)
         { fireCalibrationVariableRemoved(_param, _set); }

      // Disposes even when the variable was not in the set.
      if (_ignore) {
         _param.dispose();
      }

      return removed;
   }

   /**
    * Sets the graph count to a new value.
    * @param _newCount the new count value.
    */
   public void setGraphCount(final int _newCount) {
      List<DataDisplayManager> graphs = getGraphs();

      if (_newCount > graphs.size()) {
         int count = _newCount - graphs.size();
         for (int i = 0; i < count; ++i) {
            DataDisplayManager g = new DataDisplayManager(this);
            addGraph(g);
         }
      } else if (_newCount < graphs.size()) {
         int count = graphs.size() - _newCount;
         for (int i = 0; i < count; ++i) {
            // Removes from the end so the first graphs keep their positions.
            DataDisplayManager g = graphs.get(graphs.size() - 1);
            g.detachListeners();
            removeGraph(g);
         }
      }
   }

   /**
    * Adds a graph to the list if it is not already present and fires an added event.
    * @param _wheel the graph to be added
    */
   private void addGraph(final DataDisplayManager _wheel) {
      List<DataDisplayManager> graphs = getGraphs();
      if (!graphs.contains(_wheel)) {
         graphs.add(_wheel);
         fireGraphAdded(_wheel);
      }
   }

   /**
    * Removes a graph from the list and fires a removed event when it was present.
    *
    * @param _wheel the graph.
    * @return true if the list contained the specified graph.
    */
   private boolean removeGraph(final DataDisplayManager _wheel) {
      List<DataDisplayManager> graphs = getGraphs();
      boolean removed = graphs.remove(_wheel);
      if (removed)
         { fireGraphRemoved(_wheel); }
      return removed;
   }
}
