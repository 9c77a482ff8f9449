/*
 * Holds an S-graph transform's S-graph name and lag method as text so a table can edit them before
 * they are written back. The constructor copies both values and the owner's name from the
 * transform; the setters change only these copies and fire property changes, and the is...Changed
 * methods compare the copies with the transform. dispose writes both copies into the transform,
 * turning the method text back into a lag method, while a GraphNameListener keeps the name in step
 * with the owner until refresh detaches it.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SGraphTransform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class GraphModel implements Disposable2, ElementView, AttributeSetter {

	final SGraphTransform graph;
	/**
	 * name of the S-graph.
	 */
	String graphName;
	/**
	 * name of the element.
	 */
	String name;
	String method;
	final PropertyChangeSupport changeSupport;
	final BasinEditorBase nameListener;

	public GraphModel(SGraphTransform graph) {
		this.graph = graph;
		this.name = graph.getOwner().getName();
		graphName = graph.getSGraph();
		// The method is kept as its localized name, so the table shows and compares that text and
		// dispose has to convert it back through fromLocalizedName.
		method = graph.getLagMethod()
				.getLocalizedName();
		changeSupport = new PropertyChangeSupport(this);
		// Created last, after changeSupport exists, because the listener fires through that
		// support when the owner is renamed.
		nameListener = new GraphNameListener(this, this.graph.getOwner());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public BasinInfo getId() {
		return BasinLookup.of(name);
	}

	SGraphTransform getGraph() {
		return graph;
	}

	public String getGraphName() {
		return graphName;
	}

	void setGraphName(String s) {
		String old = graphName;
		graphName = s;
		changeSupport.firePropertyChange("sGraphName", old, s);
	}

	boolean isGraphNameChanged() {
		return !Objects.equals(graphName, graph.getSGraph());
	}

	String getGraphMethod() {
		return method;
	}

	void setGraphMethod(String s) {
		String old = method;
		method = s;
		changeSupport.firePropertyChange("sGraphMethod", old, method);
	}

	boolean isGraphMethodChanged() {
		return !this.method.equals(graph.getLagMethod()
				.getLocalizedName());
	}

	@Override
	public void dispose() {
		graph.setSGraph(graphName);
		graph.setLagMethod(
				SGraphLagMethod.fromLocalizedName(
						method));
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void refresh() {
		// Releases the row when the table drops it: the name listener is detached.
		nameListener.detach();
	}

	@Override
	public void setAttribute(String name, String value) {

	}
}
