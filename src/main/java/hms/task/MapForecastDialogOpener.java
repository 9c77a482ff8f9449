/*
 * Opens a ForecastDialog for one forecast of a map-driven ForecastBatchTask, where name is the map
 * key and label its value, and returns it through an AtomicReference so the batch can close it if
 * that forecast run fails.
 */
package hms.task;

import hms.Hms;
import hms.gui.ForecastDialog;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

class MapForecastDialogOpener implements Runnable {

	final String name;

	final String label;

	final Point point;

	final int xOffset;

	final int yOffset;

	final boolean last;

	final AtomicReference holder;

	final ForecastBatchTask owner;

	MapForecastDialogOpener(
		ForecastBatchTask owner,
		String name,
		String label,
		Point point,
		int xOffset,
		int yOffset,
		boolean last,
		AtomicReference holder ) {

		this.owner = owner;

		this.name = name;

		this.label = label;

		this.point = point;

		this.xOffset = xOffset;

		this.yOffset = yOffset;

		this.last = last;

		this.holder = holder;

	}

	public void run() {

		Forecast forecast = ProjectDataRegistry.getProject()
			.getForecastManager()
			.getForecast(this.name);

		ForecastDialog fd = null;

		// Parents the dialog to the main frame when one exists; without it the dialog stands
		// alone.
		if(Hms.hmsFrame() != null) {

			fd = new ForecastDialog(
				Hms.hmsFrame(),
				forecast, this.label,
				Hms.hmsFrame() );

		} else {

			fd = new ForecastDialog(forecast, this.label);

		}

		// A count of 12 gives xOffset 25 and yOffset 50, so from point (250, 250) the dialog lands
		// at (375, 350).
		fd.setLocation(
			this.point.x +
			50 + this.xOffset + this.yOffset,
			this.point.y +
			50 + this.yOffset );

		// Dialogs before the last are shown read-only on tab 0; the last keeps its default tab and
		// editing.
		if(!this.last) {

			fd.setTab(0);

			fd.setEditable(false);

		}

		fd.display();

		// Stored only after display, so the waiting batch finds the dialog in the holder.
		this.holder.set(fd);

	}

}
