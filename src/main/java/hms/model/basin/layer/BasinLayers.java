/*
 * Keeps the ordered list of layers for one basin model, along with the observers that watch it.
 * Insert, remove and move calls change the list while holding a reentrant lock. Each change then
 * goes through a notify method, which marks the basin save-pending and calls every observer on a
 * snapshot of the observer list. Default element collections sit at fixed positions near the top,
 * imported maps go right after them, and each terrain grid is inserted before the nearest existing
 * grid that comes earlier in the chain Terrain, Reconditioned Terrain, Sink Fill, Sink Locations,
 * Flow Direction, Flow Accumulation, Identified Streams. The read methods rebuild the list from
 * parsed project lines, and writeLayers prints it back in list order.
 */
package hms.model.basin.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.TerrainLayer;
import hms.Strings;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collection of information layers for a basin model.
 */
public class BasinLayers {
	private static final Logger logger = Logger.getLogger(BasinLayers.class.getName());

	/**
	 * Owning basin; every notify method marks it save-pending, and getName reads its coordinate
	 * system.
	 */
	protected BasinModel2 basin;

	/**
	 * Order matters here: default collections are added and removed by fixed index, and new grids
	 * and map layers are placed relative to other layers. Vector synchronizes single calls, but
	 * compound steps depend on lock.
	 */
	private List<ElementGroup> layers = new Vector<>();
	/**
	 * Guarded by synchronizing on the list itself; notify methods loop over a copy, so an observer
	 * can add or remove listeners from its callback without a ConcurrentModificationException.
	 */
	protected final List<LayerObserver> listeners = new ArrayList<>();
	/**
	 * Created in initialize and released in dispose.
	 */
	private BasinListenerAdapter3 disposer;
	/**
	 * Reentrant, so a method that already holds it can call the public find and indexOfLayer
	 * methods, which lock again on the same thread without deadlock.
	 */
	private ReentrantLock lock = new ReentrantLock();

	// =========1=========2=========3=========4=========5=========6=========7=========8
	// === constructors ===========================================================

	public BasinLayers(BasinModel2 basinModel) {
		// basin to contain these layers
		basin = basinModel;

		// Runs after basin is set, because the cleaner is given the basin.
		initialize();
	}

	/**
	 * Builds the layers for another basin: each layer of other copies itself for this owner and is
	 * appended in other's order, and each append fires notifyLayerAdded, which marks the new basin
	 * save-pending.
	 */
	public BasinLayers(BasinModel2 basinModel, BasinLayers other) {
		// basin to contain these layers
		basin = basinModel;

		// copy all layers from 'other'
		if (other.getLayerCount() > 0) {
			// getLayers returns a snapshot, so the loop does not hold other's lock while copying.
			for (var it : other.getLayers()) {
				appendLayer(it.copyFor(this));
			}
		}

		// The cleaner is created only after the copied layers are in place.
		initialize();
	}

	/**
	 * Drops all layers without onRemoved calls or detach, then releases each observer and finally
	 * the cleaner.
	 */
	public void dispose() {

		// release all layers
		layers.clear();

		// release all listeners
		if (listeners != null && listeners.size() > 0) {
			synchronized (listeners) {
				// Iterating a copy lets release() call removeListener on this thread; synchronized
				// is reentrant, and the list being looped over is not the one being changed.
				var copy = new ArrayList<LayerObserver>(listeners);
				for (var it : copy) {
					it.release();
				}
				listeners.clear();
				copy = null;
			}
		}

		// Skips the release when no cleaner was ever made.
		Optional.ofNullable(disposer).ifPresent(BasinListenerAdapter3::release);
	}

	private void initialize() {
		disposer = new FlowpathLayerCleaner(this, basin);
	}

	// =========1=========2=========3=========4=========5=========6=========7=========8
	// === listeners ==============================================================

	public void addListener(LayerObserver listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(LayerObserver listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Observers get the layer together with the index it was inserted at, in registration order.
	 */
	private void notifyLayerAdded(ElementGroup layer, int index) {
		basin.setSavePending(true);

		List<LayerObserver> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (var it : copy) {
			it.onAdded(layer, index);
		}
	}

	private void notifyLayerRemoved(ElementGroup layer) {
		basin.setSavePending(true);

		List<LayerObserver> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (var it : copy) {
			it.onRemoved(layer);
		}
	}

	private void notifyLayerMoved(ElementGroup layer) {
		basin.setSavePending(true);

		List<LayerObserver> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (var it : copy) {
			it.onMoved(layer);
		}
	}

	/**
	 * Sends onRefresh to the first layer whose name matches. ElementCollection is matched on
	 * getName and BaseLayer on getName6; other layer types never match, and an unknown name does
	 * nothing.
	 */
	public void notifyLayerNamed(String name) {
		// find the layer that matchs 'name' and tell it has changed
		for (var layer : layers) {
			if (layer instanceof final ElementCollection collection) {
				if (collection.getName().equals(name)) {
					notifyLayerChanged(collection);
					break;
				}
			} else if (layer instanceof final BaseLayer it && it.getName6().equals(name)) {
				notifyLayerChanged(it);
				break;
			}
		}
	}

	/**
	 * Observers receive onRefresh, the call used when a layer's content has changed.
	 */
	protected void notifyLayerChanged(ElementGroup layer) {
		basin.setSavePending(true);

		List<LayerObserver> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (var it : copy) {
			it.onRefresh(layer);
		}
	}

	/**
	 * Observers receive onUpdate, for a change to the layer's state rather than its content.
	 */
	public void notifyLayerStateChanged(ElementGroup layer) {
		basin.setSavePending(true);

		List<LayerObserver> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (var it : copy) {
			it.onUpdate(layer);
		}
	}

	/**
	 * Observers receive onShown for the given layer.
	 */
	protected void notifyLayerLoaded(ElementGroup layer) {
		basin.setSavePending(true);

		List<LayerObserver> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (var it : copy) {
			it.onShown(layer);
		}
	}

	/**
	 * Observers receive onHidden for the given layer.
	 */
	protected void notifyLayerDisabled(ElementGroup layer) {
		basin.setSavePending(true);

		List<LayerObserver> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		for (var it : copy) {
			it.onHidden(layer);
		}
	}

	// =========1=========2=========3=========4=========5=========6=========7=========8
	// === properties =============================================================

	public boolean hasGridLayer() {
		// True when any layer is a BaseLayer, checked on a snapshot of the list.
		boolean found = false;
		for (var layer : getLayers()) {
			if (layer instanceof BaseLayer) {
				found = true;
				break;
			}
		}
		return found;
	}

	protected BasinModel2 getBasin() {
		return basin;
	}

	@JsonIgnore
	public String getName() {
		// Returns the basin's coordinate system string, not a layer name; @JsonIgnore keeps it out
		// of Jackson serialization.
		return getBasin().getSpatialProperties().getCoordinateSystem();
	}

	/**
	 * Inserts the default collection for one element type at a fixed index that assumes Icons is
	 * at 0. Reservoirs go to 2 when Reaches exists, otherwise to 1. Subbasins bring three layers
	 * in the order 2D connection, Subbasins, Discretization, starting at 3 when both Reaches and
	 * Reservoirs exist, at 1 when neither does, and at 2 otherwise. An index past the end of the
	 * list makes Vector.add throw, which insertLayer logs before skipping the notification.
	 */
	public void addDefaultLayers(ElementType type) {
		lock.lock();
		try {
			// Asking for a default that already exists does nothing; element types other than
			// these four fall through and add nothing.
			if (type.equals(ElementType.UNSPECIFIED) && hasIconsLayer()) {
				return;
			}

			if (type.equals(ElementType.REACH) && hasReachLayer()) {
				return;
			}

			if (type.equals(ElementType.RESERVOIR) && hasReservoirLayer()) {
				return;
			}

			if (type.equals(ElementType.SUBBASIN) && hasSubbasinLayer()) {
				return;
			}

			if (type.equals(ElementType.UNSPECIFIED)) {

				insertLayer(0, new ElementCollection(this, "Icons"));

			} else if (type.equals(ElementType.REACH)) {

				insertLayer(1, new ElementCollection(this, "Reaches"));

			} else if (type.equals(ElementType.RESERVOIR)) {

				ElementCollection reservoirs = new ElementCollection(this, "Reservoirs");
				if (hasReachLayer()) {
					insertLayer(2, reservoirs);
				} else {
					insertLayer(1, reservoirs);
				}
			} else if (type.equals(ElementType.SUBBASIN)) {

				ElementCollection subbasins = new ElementCollection(this, "Subbasins");
				DiscretizationLayer discretization = new DiscretizationLayer(this);
				TwoDConnectionLayer twoD = new TwoDConnectionLayer(this);

				if (hasReachLayer() && hasReservoirLayer()) {

					insertLayer(3, twoD);
					insertLayer(4, subbasins);
					insertLayer(5, discretization);

				} else {

					if (!hasReachLayer() && !hasReservoirLayer()) {
						insertLayer(1, twoD);
						insertLayer(2, subbasins);
						insertLayer(3, discretization);
					} else {
						insertLayer(2, twoD);
						insertLayer(3, subbasins);
						insertLayer(4, discretization);
					}
				}
			}

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Places the breakpoint layer at the index of the first grid found in the order Identified
	 * Streams, Flow Accumulation, Flow Direction, Sink Locations, Sink Fill, Reconditioned
	 * Terrain, Terrain. That grid shifts down one place, and with no grid the layer is appended.
	 */
	public void addStreamLayers() {
		lock.lock();
		try {
			// A second breakpoint layer is never added.
			if (hasBreakpointLayer()) {
				return;
			}

			BreakPointLayer breakpoints = new BreakPointLayer(this);

			if (hasIdentifiedStreamsLayer()) {

				insertLayer(indexOfLayer(findIdentifiedStreamsLayer()), breakpoints);

			} else if (hasFlowAccumulationLayer()) {

				insertLayer(indexOfLayer(findFlowAccumulationLayer()), breakpoints);

			} else if (hasFlowDirectionLayer()) {

				insertLayer(indexOfLayer(findFlowDirectionLayer()), breakpoints);

			} else if (hasSinkLocationsLayer()) {

				insertLayer(indexOfLayer(findSinkLocationsLayer()), breakpoints);

			} else if (hasSinkFillLayer()) {

				insertLayer(indexOfLayer(findSinkFillLayer()), breakpoints);

			} else if (hasReconditionedTerrainLayer()) {

				insertLayer(indexOfLayer(findReconditionedTerrainLayer()), breakpoints);

			} else if (hasTerrainLayer()) {

				insertLayer(indexOfLayer(findTerrainLayer()), breakpoints);

			} else {
				appendLayer(breakpoints);
			}

		} finally {
			lock.unlock();
		}
	}

	/**
	 * When the requested grid already exists, it is only refreshed through notifyLayerNamed.
	 * Otherwise a BaseLayer named for the type is inserted at the index of the nearest existing
	 * grid earlier in the chain. For example, adding Flow Direction with Sink Fill at 4 and
	 * Terrain at 5 finds no Sink Locations, so it goes to 4 and pushes Sink Fill to 5 and Terrain
	 * to 6. Types outside the seven create nothing.
	 */
	public void addLayerOfType(TerrainLayer type) {
		lock.lock();
		try {
			if (type.equals(TerrainLayer.TERRAIN) && hasTerrainLayer()) {
				notifyLayerNamed("Terrain");
				return;
			}

			if (type.equals(TerrainLayer.RECONDITIONED_TERRAIN) && hasReconditionedTerrainLayer()) {
				notifyLayerNamed("Reconditioned Terrain");
				return;
			}

			if (type.equals(TerrainLayer.SINK_FILL) && hasSinkFillLayer()) {
				notifyLayerNamed("Sink Fill");
				return;
			}

			if (type.equals(TerrainLayer.SINK_LOCATIONS) && hasSinkLocationsLayer()) {
				notifyLayerNamed("Sink Locations");
				return;
			}

			if (type.equals(TerrainLayer.FLOW_DIRECTION) && hasFlowDirectionLayer()) {
				notifyLayerNamed("Flow Direction");
				return;
			}

			if (type.equals(TerrainLayer.FLOW_ACCUMULATION) && hasFlowAccumulationLayer()) {
				notifyLayerNamed("Flow Accumulation");
				return;
			}

			if (type.equals(TerrainLayer.STREAMS) && hasIdentifiedStreamsLayer()) {
				notifyLayerNamed("Identified Streams");
				return;
			}

			ElementGroup layer = null;

			if (type.equals(TerrainLayer.TERRAIN)) {

				// Terrain is the base of the chain, so it is always appended at the end of the
				// list.
				layer = new BaseLayer(this, "Terrain");
				appendLayer(layer);

			} else if (type.equals(TerrainLayer.RECONDITIONED_TERRAIN)) {

				layer = new BaseLayer(this, "Reconditioned Terrain");

				if (hasTerrainLayer()) {
					insertLayer(indexOfLayer(findTerrainLayer()), layer);
				} else {
					appendLayer(layer);
				}

			} else if (type.equals(TerrainLayer.SINK_FILL)) {

				layer = new BaseLayer(this, "Sink Fill");

				if (hasReconditionedTerrainLayer()) {
					insertLayer(indexOfLayer(findReconditionedTerrainLayer()), layer);
				} else if (hasTerrainLayer()) {
					insertLayer(indexOfLayer(findTerrainLayer()), layer);
				} else {
					appendLayer(layer);
				}

			} else if (type.equals(TerrainLayer.SINK_LOCATIONS)) {

				layer = new BaseLayer(this, "Sink Locations");

				if (hasSinkFillLayer()) {
					insertLayer(indexOfLayer(findSinkFillLayer()), layer);
				} else if (hasReconditionedTerrainLayer()) {
					insertLayer(indexOfLayer(findReconditionedTerrainLayer()), layer);
				} else if (hasTerrainLayer()) {
					insertLayer(indexOfLayer(findTerrainLayer()), layer);
				} else {
					appendLayer(layer);
				}

			} else if (type.equals(TerrainLayer.FLOW_DIRECTION)) {

				layer = new BaseLayer(this, "Flow Direction");

				if (hasSinkLocationsLayer()) {
					insertLayer(indexOfLayer(findSinkLocationsLayer()), layer);
				} else if (hasSinkFillLayer()) {
					insertLayer(indexOfLayer(findSinkFillLayer()), layer);
				} else if (hasReconditionedTerrainLayer()) {
					insertLayer(indexOfLayer(findReconditionedTerrainLayer()), layer);
				} else if (hasTerrainLayer()) {
					insertLayer(indexOfLayer(findTerrainLayer()), layer);
				} else {
					appendLayer(layer);
				}

			} else if (type.equals(TerrainLayer.FLOW_ACCUMULATION)) {

				layer = new BaseLayer(this, "Flow Accumulation");

				if (hasFlowDirectionLayer()) {
					insertLayer(indexOfLayer(findFlowDirectionLayer()), layer);
				} else if (hasSinkLocationsLayer()) {
					insertLayer(indexOfLayer(findSinkLocationsLayer()), layer);
				} else if (hasSinkFillLayer()) {
					insertLayer(indexOfLayer(findSinkFillLayer()), layer);
				} else if (hasReconditionedTerrainLayer()) {
					insertLayer(indexOfLayer(findReconditionedTerrainLayer()), layer);
				} else if (hasTerrainLayer()) {
					insertLayer(indexOfLayer(findTerrainLayer()), layer);
				} else {
					appendLayer(layer);
				}

			} else if (type.equals(TerrainLayer.STREAMS)) {

				layer = new BaseLayer(this, "Identified Streams");

				if (hasFlowAccumulationLayer()) {
					insertLayer(indexOfLayer(findFlowAccumulationLayer()), layer);
				} else if (hasFlowDirectionLayer()) {
					insertLayer(indexOfLayer(findFlowDirectionLayer()), layer);
				} else if (hasSinkLocationsLayer()) {
					insertLayer(indexOfLayer(findSinkLocationsLayer()), layer);
				} else if (hasSinkFillLayer()) {
					insertLayer(indexOfLayer(findSinkFillLayer()), layer);
				} else if (hasReconditionedTerrainLayer()) {
					insertLayer(indexOfLayer(findReconditionedTerrainLayer()), layer);
				} else if (hasTerrainLayer()) {
					insertLayer(indexOfLayer(findTerrainLayer()), layer);
				} else {
					appendLayer(layer);
				}
			}

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Removes the default collection for a type by the same fixed indices addDefaultLayers uses.
	 * This expects each default still to be at the position it was given; a missing default makes
	 * the call return early without change.
	 */
	public void removeDefaultLayers(ElementType type) {
		lock.lock();
		try {
			if (type.equals(ElementType.UNSPECIFIED) && !hasIconsLayer()) {
				return;
			}

			if (type.equals(ElementType.REACH) && !hasReachLayer()) {
				return;
			}

			if (type.equals(ElementType.RESERVOIR) && !hasReservoirLayer()) {
				return;
			}

			if (type.equals(ElementType.SUBBASIN) && !hasSubbasinLayer()) {
				return;
			}

			ElementGroup layer = null;

			if (type.equals(ElementType.UNSPECIFIED)) {

				// get and then remove at the same index take out one layer, keeping a reference
				// for the notification.
				layer = layers.get(0);
				layers.remove(0);

			} else if (type.equals(ElementType.REACH)) {

				layer = layers.get(1);
				layers.remove(1);

			} else if (type.equals(ElementType.RESERVOIR)) {

				if (hasReachLayer()) {
					layer = layers.get(2);
					layers.remove(2);
				} else {
					layer = layers.get(1);
					layers.remove(1);
				}

			} else if (type.equals(ElementType.SUBBASIN)) {
				if (hasReachLayer() && hasReservoirLayer()) {

					// With the three subbasin layers starting at 3, each removal at 3 slides the
					// next one into that slot, so the 2D connection, Subbasins and Discretization
					// layers all leave in that order.
					layer = layers.get(3);
					layers.remove(3);
					// The second and third layers are notified and detached here, before the first
					// one.
					detachRemoved(layers.remove(3));
					detachRemoved(layers.remove(3));

				} else {

					if (!hasReachLayer() && !hasReservoirLayer()) {
						layer = layers.get(1);
						layers.remove(1);
						detachRemoved(layers.remove(1));
						detachRemoved(layers.remove(1));
					} else {
						layer = layers.get(2);
						layers.remove(2);
						detachRemoved(layers.remove(2));
						detachRemoved(layers.remove(2));
					}
				}
			}

			// The first removed layer is notified and detached last, after any extra subbasin
			// layers.
			notifyLayerRemoved(layer);
			layer.detach();

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Tells observers about a layer already taken out of the list, then detaches it.
	 */
	private void detachRemoved(ElementGroup removed) {
		notifyLayerRemoved(removed);
		removed.detach();
	}

	public void removeStreamLayers() {
		lock.lock();
		try {
			if (!hasBreakpointLayer()) {
				return;
			}

			// The cast holds because findBreakpointLayer only returns a BreakPointLayer instance.
			BreakPointLayer breakpoints = (BreakPointLayer) findBreakpointLayer();
			layers.remove(indexOfLayer(breakpoints));
			notifyLayerRemoved(breakpoints);
			breakpoints.detach();

		} finally {
			lock.unlock();
		}
	}

	// =========1=========2=========3=========4=========5=========6=========7=========8
	// === default collections ====================================================

	@JsonIgnore
	public int countDefaultLayers() {
		// Counts which of the four named default collections (Icons, Reaches, Reservoirs,
		// Subbasins) exist, giving 0 to 4; the 2D connection and discretization layers are not
		// counted.
		lock.lock();
		try {
			int count = 0;

			if (hasIconsLayer()) {
				count++;
			}

			if (hasReachLayer()) {
				count++;
			}

			if (hasReservoirLayer()) {
				count++;
			}

			if (hasSubbasinLayer()) {
				count++;
			}

			return count;

		} finally {
			lock.unlock();
		}
	}

	// =========1=========2=========3=========4=========5=========6=========7=========8
	// === user import layers =====================================================

	@JsonIgnore
	public int countMapLayers() {
		// Gives the index just before where the next map belongs: default count plus map count
		// minus one. For example, with Icons, Reaches and two maps, 2 + 2 - 1 = 3, the index of
		// the second map, so addMapLayer inserts at 4. With no defaults and no maps the result is
		// -1, and a new map goes to 0.
		lock.lock();
		try {
			int count = 0;

			for (var layer : layers) {
				if (layer instanceof BasinFeature) {
					count++;
				}
			}

			return countDefaultLayers() + count - 1;

		} finally {
			lock.unlock();
		}
	}

	// =========1=========2=========3=========4=========5=========6=========7=========8
	// === layers & elements ======================================================

	@JsonIgnore
	public ElementGroup findReachLayer() {
		lock.lock();
		try {
			// Default collections are found by name, so a collection renamed away from "Reaches"
			// no longer counts as the reach layer.
			return layers.stream().filter(l -> l instanceof ElementCollection)
					.filter(l -> ((ElementCollection) l).getName().equals("Reaches")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	private boolean hasReachLayer() {
		if (findReachLayer() != null) {
			return true;
		}
		return false;
	}

	public ElementGroup findReservoirLayer() {
		lock.lock();
		try {
			return layers.stream().filter(l -> l instanceof ElementCollection)
					.filter(l -> ((ElementCollection) l).getName().equals("Reservoirs")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	private boolean hasReservoirLayer() {
		return findReservoirLayer() != null;
	}

	@JsonIgnore
	public ElementGroup findSubbasinLayer() {
		lock.lock();
		try {
			return layers.stream().filter(l -> l instanceof ElementCollection)
					.filter(l -> ((ElementCollection) l).getName().equals("Subbasins")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	private boolean hasSubbasinLayer() {
		return findSubbasinLayer() != null;
	}

	@JsonIgnore
	public DiscretizationLayer findDiscretizationLayer() {
		lock.lock();
		try {
			// Found by class, not by name; the result is null when absent.
			return layers.stream().filter(l -> l instanceof DiscretizationLayer)
					.findAny().map(l -> (DiscretizationLayer) l)
					.orElse(null);

		} finally {
			lock.unlock();
		}
	}

	private boolean hasDiscretizationLayer() {
		return findDiscretizationLayer() != null;
	}

	@JsonIgnore
	public TwoDConnectionLayer find2DConnectionLayer() {
		lock.lock();
		try {
			// Found by class; the result is null when absent.
			return layers.stream().filter(l -> l instanceof TwoDConnectionLayer)
					.findAny().map(l -> (TwoDConnectionLayer) l)
					.orElse(null);

		} finally {
			lock.unlock();
		}
	}

	private boolean has2DConnectionLayer() {
		return find2DConnectionLayer() != null;
	}

	@JsonIgnore
	public ElementGroup findIconsLayer() {
		lock.lock();
		try {
			// Matches the ElementCollection named "Icons", which addDefaultLayers puts at index 0.
			return layers.stream().filter(l -> l instanceof ElementCollection)
					.filter(l -> ((ElementCollection) l).getName().equals("Icons")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	private boolean hasIconsLayer() {
		return findIconsLayer() != null;
	}

	// =========1=========2=========3=========4=========5=========6=========7=========8
	// === grid layers ============================================================

	@JsonIgnore
	public ElementGroup findTerrainLayer() {
		lock.lock();
		try {
			// Grids are identified by their getName6 display name; findTerrainLayerByType matches
			// getLayerType instead.
			return layers.stream().filter(l -> l instanceof BaseLayer)
					.filter(l -> ((BaseLayer) l).getName6().equals("Terrain")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads the list without taking the lock; every caller in this class already holds it.
	 */
	private boolean hasTerrainLayer() {
		return layers.stream()
				.filter(l -> l instanceof BaseLayer)
				.filter(l -> ((BaseLayer) l).getName6().equals("Terrain"))
				.findAny().isPresent();
	}

	@JsonIgnore
	public ElementGroup findReconditionedTerrainLayer() {
		lock.lock();
		try {
			return layers.stream().filter(l -> l instanceof BaseLayer)
					.filter(l -> ((BaseLayer) l).getName6().equals("Reconditioned Terrain")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads the list without locking; it is only called from methods that hold the lock.
	 */
	private boolean hasReconditionedTerrainLayer() {
		return layers.stream()
				.filter(l -> l instanceof BaseLayer)
				.filter(l -> ((BaseLayer) l).getName6().equals("Reconditioned Terrain"))
				.findAny().isPresent();
	}

	@JsonIgnore
	public ElementGroup findSinkFillLayer() {
		lock.lock();
		try {
			return layers.stream().filter(l -> l instanceof BaseLayer)
					.filter(l -> ((BaseLayer) l).getName6().equals("Sink Fill")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads the list without locking; it is only called from methods that hold the lock.
	 */
	private boolean hasSinkFillLayer() {
		return layers.stream()
				.filter(l -> l instanceof BaseLayer)
				.filter(l -> ((BaseLayer) l).getName6().equals("Sink Fill"))
				.findAny().isPresent();
	}

	@JsonIgnore
	public ElementGroup findSinkLocationsLayer() {
		lock.lock();
		try {
			return layers.stream().filter(l -> l instanceof BaseLayer)
					.filter(l -> ((BaseLayer) l).getName6().equals("Sink Locations")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads the list without locking; it is only called from methods that hold the lock.
	 */
	private boolean hasSinkLocationsLayer() {
		return layers.stream()
				.filter(l -> l instanceof BaseLayer)
				.filter(l -> ((BaseLayer) l).getName6().equals("Sink Locations"))
				.findAny().isPresent();
	}

	@JsonIgnore
	public ElementGroup findFlowDirectionLayer() {
		lock.lock();
		try {
			return layers.stream().filter(l -> l instanceof BaseLayer)
					.filter(l -> ((BaseLayer) l).getName6().equals("Flow Direction")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	@JsonIgnore
	public ElementGroup findFlowAccumulationLayer() {
		lock.lock();
		try {
			// Casts before filtering; the match is on the same getName6 string as the other grid
			// finders.
			return layers.stream().filter(l -> l instanceof BaseLayer)
					.map(l -> (BaseLayer) l)
					.filter(l -> l.getName6().equals("Flow Accumulation")).findAny()
					.orElse(null);

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads the list without locking; it is only called from methods that hold the lock.
	 */
	private boolean hasFlowDirectionLayer() {
		return layers.stream()
				.filter(l -> l instanceof BaseLayer)
				.filter(l -> ((BaseLayer) l).getName6().equals("Flow Direction"))
				.findAny().isPresent();
	}

	/**
	 * Reads the list without locking; it is only called from methods that hold the lock.
	 */
	private boolean hasFlowAccumulationLayer() {
		return layers.stream()
				.filter(l -> l instanceof BaseLayer)
				.filter(l -> ((BaseLayer) l).getName6().equals("Flow Accumulation"))
				.findAny().isPresent();
	}

	@JsonIgnore
	public ElementGroup findIdentifiedStreamsLayer() {
		lock.lock();
		try {
			return layers.stream().filter(l -> l instanceof BaseLayer)
					.filter(l -> ((BaseLayer) l).getName6().equals("Identified Streams")).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads the list without locking; it is only called from methods that hold the lock.
	 */
	private boolean hasIdentifiedStreamsLayer() {
		return layers.stream()
				.filter(l -> l instanceof BaseLayer)
				.filter(l -> ((BaseLayer) l).getName6().equals("Identified Streams"))
				.findAny().isPresent();
	}

	public BaseLayer findTerrainLayerByType(TerrainLayer type) {
		lock.lock();
		try {
			// Returns a grid whose layer type matches; other layer classes are filtered out first.
			return layers.stream().filter(BaseLayer.class::isInstance).map(BaseLayer.class::cast)
					.filter(l -> l.getLayerType() == type).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	@JsonIgnore
	public ElementGroup findBreakpointLayer() {
		lock.lock();
		try {
			return layers.stream().filter(l -> l instanceof BreakPointLayer).findAny().orElse(null);

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads the list without locking; it is only called from addStreamLayers and
	 * removeStreamLayers, which hold the lock.
	 */
	private boolean hasBreakpointLayer() {
		return layers.stream().filter(l -> l instanceof BreakPointLayer).findAny().isPresent();
	}

	// =========1=========2=========3=========4=========5=========6=========7=========8
	// === layers =================================================================

	@JsonIgnore
	public int getLayerCount() {
		lock.lock();
		try {
			return layers.size();

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Skips a layer already in the list (matched by equals), so inserting twice neither duplicates
	 * nor notifies. index may equal the list size, which appends.
	 */
	private void insertLayer(int index, ElementGroup layer) {
		if (indexOfLayer(layer) >= 0) {
			return;
		}

		boolean failed = false;

		try {
			// An index below 0 or above the size throws here; the failure is logged, and observers
			// are not told.
			layers.add(index, layer);

		} catch (final Exception ex) {
			logger.log(Level.SEVERE, ex, ex::getMessage);
			failed = true;
		}

		if (!failed) {
			notifyLayerAdded(layer, index);
		}
	}

	private void appendLayer(ElementGroup layer) {
		// Uses the current size as the index, so appending never fails on range.
		insertLayer(layers.size(), layer);
	}

	public void reportMissingMapFile(BasinFeature map) {
		// The message arguments are the basin name and then the map path, in that order.
		var args = new Object[] { basin.name(), map.getPath() };
		ErrorProcessor.notifyError(42720, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	}

	public void addMapLayer(BasinFeature map) {
		lock.lock();
		try {
			// countMapLayers + 1 places the new map right after the last default or map layer; see
			// countMapLayers for the arithmetic.
			insertLayer(countMapLayers() + 1, map);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Removal matches by equals; observers are notified and the layer is detached only when
	 * something was actually removed, so removing an absent layer is silent.
	 */
	public void removeLayer(ElementGroup layer) {
		lock.lock();
		try {
			if (layers.remove(layer)) {
				notifyLayerRemoved(layer);
				layer.detach();
			}
		} finally {
			lock.unlock();
		}
	}

	public void removeLayersOfType(TerrainLayer layerType) {
		// UNSPECIFIED returns at once, so layers with an unspecified type are never removed in
		// bulk.
		if (layerType == TerrainLayer.UNSPECIFIED) {
			return;
		}

		// Loops over an immutable copy because removeLayer changes layers during the loop.
		for (var layer : List.copyOf(layers)) {
			if (layerType.equals(layer.getLayerType())) {
				removeLayer(layer);
			}
		}
	}

	/**
	 * Swaps a layer with the one above it; for example, a layer at 3 moves to 2. At index 0 or
	 * when the layer is absent (-1), nothing changes.
	 */
	public void moveLayerUp(ElementGroup layer) {
		lock.lock();
		try {
			int index = indexOfLayer(layer);

			if (index > 0) {
				// Removing by value takes out the first equal element, which is the one
				// indexOfLayer found.
				layers.remove(layer);
				layers.add(index - 1, layer);
				notifyLayerMoved(layer);
			}
		} finally {
			lock.unlock();
		}
	}

	public void moveLayerDown(ElementGroup layer) {
		lock.lock();
		try {
			int index = indexOfLayer(layer);

			// Excludes both an absent layer and the last one; for example, in a list of 5 the
			// layer at 4 stays put.
			if (index >= 0 && index < layers.size() - 1) {
				layers.remove(layer);
				layers.add(index + 1, layer);
				notifyLayerMoved(layer);
			}
		} finally {
			lock.unlock();
		}
	}

	public List<ElementGroup> getLayers() {
		lock.lock();
		try {
			// The caller gets a copy, so changing or looping over it does not touch the live list
			// or need the lock.
			return new ArrayList<>(layers);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the position of the first layer equal to the argument, or -1. When an equals call
	 * throws ClassCastException, it is logged and that layer is skipped.
	 */
	public int indexOfLayer(ElementGroup layer) {
		lock.lock();
		try {
			int index = -1;

			for (var it : layers) {
				try {
					if (it.equals(layer)) {
						index = layers.indexOf(it);
						break;
					}
				} catch (final ClassCastException ex) {
					logger.log(Level.SEVERE, ex, ex::getMessage);
				}
			}

			return index;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Parses blocks of lines that each end with EndLayer. A layer keyword sets a flag, and every
	 * unused line up to EndLayer is gathered into points, the keyword line included. At EndLayer
	 * the flagged class is built, reads its own entries, and is merged or appended in the order
	 * read. Lines already marked used are skipped, and the header line is marked used.
	 */
	public void readLayerProperties(List<ParsedLine> sets, String parm, String eol) {
		ParsedLine s;

		final int size = sets.size();

		// Each flag is 1 when its keyword has been seen in the current block and 0 otherwise.
		int ElementLayer = 0;
		int TwoDConLayer = 0;
		int DiscretizationLayer = 0;
		int BreakptLayer = 0;
		int MapLayer = 0;
		int BaseLayer = 0;

		List<ParsedLine> points = new ArrayList<>();

		ElementGroup layer;

		for (int i = 0; i < size; i++) {
			s = sets.get(i);

			if (s.used) {
				continue;
			}

			if (s.key.compareToIgnoreCase("BasinLayerProperties") == 0) {
				s.used = true;
			} else if (s.key.compareToIgnoreCase("ElementLayer") == 0) {
				ElementLayer = 1;
				points.add(s);
			} else if (s.key.compareToIgnoreCase("2DConnectionLayer") == 0) {
				TwoDConLayer = 1;
				points.add(s);
			} else if (s.key.compareToIgnoreCase("DiscretizationLayer") == 0) {
				DiscretizationLayer = 1;
				points.add(s);
			} else if (s.key.compareToIgnoreCase("BreakpointLayer") == 0) {
				BreakptLayer = 1;
				points.add(s);
			} else if (s.key.compareToIgnoreCase("MapLayer") == 0) {
				MapLayer = 1;
				points.add(s);
			} else if (s.key.compareToIgnoreCase("BaseLayer") == 0) {
				BaseLayer = 1;
				points.add(s);
			} else if (s.key.compareToIgnoreCase("EndLayer") == 0) {
				layer = null;

				// If more than one flag is set, the later checks win: TwoDConnection overrides
				// Element, and the else-if chain picks at most one of the remaining four,
				// replacing anything set before it.
				if (ElementLayer != 0) {
					layer = new ElementCollection(this);
				}
				if (TwoDConLayer != 0) {
					layer = new TwoDConnectionLayer(this);
				}
				if (DiscretizationLayer != 0) {
					layer = new DiscretizationLayer(this);
				} else if (BreakptLayer != 0) {
					layer = new BreakPointLayer(this);
				} else if (MapLayer != 0) {
					layer = new BasinFeature(this);
				} else if (BaseLayer != 0) {
					layer = new BaseLayer(this);
				}

				layer.readEntries(points, parm, eol);

				// A saved icons collection is merged into the Icons layer that already exists
				// instead of becoming a second one.
				if (layer instanceof final ElementCollection collection) {
					if (collection.isIconsLayer()) {
						final var icons = (ElementCollection) findIconsLayer();
						if (icons != null) {
							icons.copyFrom(collection);
							layer = null;
						}
					}
				} else if (layer instanceof final BasinFeature map) {
					// A map whose path cannot be reached is reported, detached and dropped, so
					// loading goes on without it.
					if (!FileUtil.isHostReachable(map.getPath())) {
						reportMissingMapFile(map);
						layer.detach();
						layer = null;
					}
				}

				if (layer != null) {
					// A layer that stands already (a terrain layer of the basin's terrain record, or the
					// shapes' layer) gives way to the saved one, so the layers keep their saved order.
					final int existing = indexOfLayer(layer);
					if (existing >= 0) {
						removeLayer(layers.get(existing));
					}
					appendLayer(layer);
				}

				// Clearing the points and the flags starts the next block fresh.
				points.clear();

				ElementLayer = 0;
				TwoDConLayer = 0;
				DiscretizationLayer = 0;
				BreakptLayer = 0;
				MapLayer = 0;
				BaseLayer = 0;

			} else {
				// Non-keyword lines belong to the current block, including any lines that come
				// before the first keyword.
				points.add(s);
			}
		}

		// When subbasins exist but no discretization layer was read, one is added just after
		// Subbasins and is shown if Subbasins is shown.
		if (!hasDiscretizationLayer() && hasSubbasinLayer()) {
			layer = new DiscretizationLayer(this);

			if (findSubbasinLayer().isShown()) {
				layer.setShown(true);
			}

			insertLayer(indexOfLayer(findSubbasinLayer()) + 1, layer);
		}

		// The 2D connection layer goes after the discretization layer, which the step above
		// guarantees whenever Subbasins exists. For example, Subbasins at 4 gives Discretization
		// at 5 and 2D connection at 6.
		if (!has2DConnectionLayer() && hasSubbasinLayer()) {
			layer = new TwoDConnectionLayer(this);

			if (findSubbasinLayer().isShown()) {
				layer.setShown(true);
			}

			insertLayer(indexOfLayer(findDiscretizationLayer()) + 1, layer);
		}
	}

	/**
	 * Reads map records in the older list format: Map starts a record, MapFileName and the scale
	 * keys fill it in, and MapShown ends it by creating a BasinFeature. parm is joined in front of
	 * each file name to form the map path.
	 */
	public void readMapLayers(List<ParsedLine> sets, String parm, String eol) {
		ParsedLine s;

		final int size = sets.size();

		boolean mapisbasingrid;
		String mapFileName, minimumScale, maximumScale;

		mapisbasingrid = false;
		mapFileName = minimumScale = maximumScale = "";

		for (int i = 0; i < size; i++) {
			s = sets.get(i);

			if (s.key.compareToIgnoreCase("DrawIcons") == 0) {
				s.used = true;
			} else if (s.key.compareToIgnoreCase("Map") == 0) {
				// A Map value of hms.map.MapGeoMap marks the record to be skipped when its
				// MapShown line arrives.
				if (s.value.compareToIgnoreCase("hms.map.MapGeoMap") == 0) {
					mapisbasingrid = true;
				} else {
					mapisbasingrid = false;
				}

				// zero out the import map parms
				mapFileName = minimumScale = maximumScale = "";
			} else if (s.key.compareToIgnoreCase("MapFileName") == 0) {
				// normalize the mapfilename separators
				mapFileName = FileUtil.normalizeSeparators(s.value, eol);
			} else if (s.key.compareToIgnoreCase("MinimumScale") == 0) {
				minimumScale = s.value;
			} else if (s.key.compareToIgnoreCase("MaximumScale") == 0) {
				maximumScale = s.value;
			} else if (s.key.compareToIgnoreCase("MapShown") == 0) {

				// don't import old model basinGrid maps
				if (mapisbasingrid || mapFileName.length() == 0) {
					// Records with no file name are skipped as well.
					continue;
				}

				BasinFeature map = new BasinFeature(this);
				map.setPath(FileUtil.joinPath(parm, mapFileName));

				if (minimumScale.length() > 0) {
					// A scale that is not an integer makes parseInt throw NumberFormatException
					// out of this method.
					map.setMinScale(Integer.parseInt(minimumScale));
				}

				if (maximumScale.length() > 0) {
					map.setMaxScale(Integer.parseInt(maximumScale));
				}

				if (s.value.compareToIgnoreCase("Yes") == 0) {
					map.setShown(true);

				} else {
					map.setShown(false);
				}

				// Same rule as readLayerProperties: a map that cannot be reached is reported and
				// not added.
				if (!FileUtil.isHostReachable(map.getPath())) {
					reportMissingMapFile(map);
					map.detach();
					map = null;
				}

				if (map != null) {
					// add map layer to basin
					addMapLayer(map);

					// block to get valid basin name if necessary
					if (!getBasin().getSpatialProperties().hasCoordinateSystem()) {
						// When the basin has no coordinate system yet, text read from the map's
						// path becomes its coordinate system if Strings.isValid accepts it. Any
						// failure is logged, and the map stays added.
						File file = new File(map.getPath());
						try {
							String name = Strings.readText(file.toString());
							if (Strings.isValid(name)) {
								getBasin().getSpatialProperties().setCoordinateSystem(name);
							}
						} catch (NullPointerException ex) {
							logger.log(Level.SEVERE, ex, ex::getMessage);
						} catch (RuntimeException ex) {
							logger.log(Level.SEVERE, ex.getMessage(), ex);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes a header, each layer's own summary in list order, and a closing End: line, which is
	 * the block shape readLayerProperties parses. The size is read once, before the loop.
	 */
	public void writeLayers(PrintWriter dest) {
		dest.println("Basin Layer Properties:");

		final int size = layers.size();

		for (int i = 0; i < size; i++) {
			layers.get(i).writeSummary(dest);
		}

		dest.println("End:");
	}

}
