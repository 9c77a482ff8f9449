package hms.map.layer;

import hec.map.LocalPt;
import hec.map.WorldPt;

import hms.Hms;
import hms.Messages;
import hms.gui.results.animation.AnimationToolbar;
import hms.map.MapPanel;
import hms.map.color.DisplayRange;
import hms.map.color.RasterDisplayProperties;
import hms.map.layer.declination.MagneticDeclinationCalculator;
import hms.model.basin.BasinModel2;
import hms.model.basin.layer.BasinExtent;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariableType;
import hms.cache.PerformanceStatistic;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.measure.spi.SystemOfUnits;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.gdal.osr.SpatialReference;

import rma.lang.RmaMath;
import rma.util.FillPatternFactory;

import si.uom.SI;

import systems.uom.common.USCustomary;

import tech.units.indriya.quantity.Quantities;

/**
 * This class paints legends (color-bars), north arrows, and scale bars
 * onto the Map.
 */
public class MapAnnotationPainter 
{
	//Whether the scale bar is drawn in the corner currently being painted.
	private boolean showScaleBar = false;
	
	//Whether the north arrow is drawn in the corner currently being painted.
	private boolean showNorthArrow = false;
	
	//Whether the legend is drawn in the corner currently being painted; requires
	// displayed results.
	private boolean showLegend = false;
	
	//Contains the painted legend image.
	private BufferedImage legendImage = null;
	
	//Contains the painted north arrow image.
	private BufferedImage northArrowImage = null;
	
	//Contains the painted scale bar image.
	private BufferedImage scaleBarImage = null;
	
	//Pixel bounds of the displayed scale bar.
	private Rectangle scaleBarBounds = null;
	
	//Pixel bounds of the displayed north arrow
	private Rectangle northArrowBounds = null;
	
	//Pixel bounds of the displayed legend
	private Rectangle legendBounds = null;
	
	//Reasonable distances for scale bar at different zoom levels.
	private static final double FOOT_STEPS[] = {
		1.0, 5.0, 10.0, 20.0, 50.0, 100.0, 200.0, 500.0, 1000., 2000.0 
	};
	
	private static final double MILE_STEPS[] = {
		1.0, 2.0, 5.0, 10.0, 20.0, 50.0, 100.0, 200.0, 500.0
	};
		
	private static final double METRE_STEPS[] = {
		0.1, 0.5, 1.0, 2.0, 5.0, 10.0, 20.0, 50.0, 100.0, 200.0, 500.0
	};
	
	private static final double KILOMETRE_STEPS[] = {
		1.0, 2.0, 5.0, 10.0, 50.0, 100.0, 1000.0
	};
	
	//Appropriate distances and labels for English units
	private static final List<Quantity<Length>> IMPERIAL_DISTANCES = new ArrayList<Quantity<Length>>();
	static {
		Arrays.stream(FOOT_STEPS).forEach(x -> {
			IMPERIAL_DISTANCES.add(Quantities.getQuantity(x, USCustomary.FOOT));
		});
		Arrays.stream(MILE_STEPS).forEach(x -> {
			IMPERIAL_DISTANCES.add(Quantities.getQuantity(x, USCustomary.MILE));
		});
	}
	private static final List<String> IMPERIAL_LABELS = new ArrayList<String>();
	static {
		Arrays.stream(FOOT_STEPS).forEach(x -> {
			IMPERIAL_LABELS.add(USCustomary.FOOT.toString());
		});
		Arrays.stream(MILE_STEPS).forEach(x -> {
			IMPERIAL_LABELS.add(USCustomary.MILE.toString());
		});
	}
	
	//Appropriate distances and labels for metric units
	private static final List<Quantity<Length>> METRIC_DISTANCES; 
	static {
		// METRIC_DISTANCES and METRIC_LABELS are filled in the same order, so index i of one
		// matches index i of the other.
		METRIC_DISTANCES = new ArrayList<Quantity<Length>>();
		Arrays.stream(METRE_STEPS).forEach(x -> {
			METRIC_DISTANCES.add(Quantities.getQuantity(x, SI.METRE));
		});
		Arrays.stream(KILOMETRE_STEPS).forEach(x -> {
			// Kilometres are metres scaled by 1000, and the matching label is the literal "km".
			METRIC_DISTANCES.add(Quantities.getQuantity(x, SI.METRE.multiply(1000.0)));
		});
	}
	private static final List<String> METRIC_LABELS;
	static {
		METRIC_LABELS = new ArrayList<String>();
		Arrays.stream(METRE_STEPS).forEach(x -> {
			METRIC_LABELS.add(SI.METRE.toString());
		});
		Arrays.stream(KILOMETRE_STEPS).forEach( x -> {
			METRIC_LABELS.add("km");
		});
	}
	
	/**
	 * Shows the appropriate annotation menu if the user right clicked an
	 * annotation graphic. 
	 * 
	 * @param loc Mouse location x,y of right click.
	 * @param parent Component that clicked (used for popup menu). 
	 * @return True if the user right clicked an annotation graphic; false if right clicked elsewhere
	 */
	public boolean showAnnotationMenu(LocalPt loc, Component parent) {
		MapAnnotationSettings settings = DataStore.getSettings().getMapAnnotationSettings();
		
		// Checks run in the order scale bar, north arrow, legend, so where bounds overlap the
		// first match wins. The bounds stay null until the first drawAnnotations.
		if (settings.displayScaleBar() && scaleBarBounds!=null && scaleBarBounds.contains(new Point(loc.x, loc.y))) {
			JPopupMenu legendPopup = new JPopupMenu();
			
			//Edit scale bar item.
			JMenuItem editScaleBarItem = new JMenuItem(Messages.getText("Legend_EditScaleBarProperties"));
			editScaleBarItem.addActionListener(x -> editScaleBarProperties());
			legendPopup.add(editScaleBarItem);
			
			legendPopup.show(parent, loc.x, loc.y);
			
			return true;
		} else if (settings.displayNorthArrow() && northArrowBounds!=null && northArrowBounds.contains(new Point(loc.x, loc.y))) {
			JPopupMenu northArrowPopup = new JPopupMenu();
			
			//Edit northarrow item.
			JMenuItem editNorthArrowItem = new JMenuItem(Messages.getText("Legend_EditNorthArrowProperties"));
			editNorthArrowItem.addActionListener(x -> editNorthArrowProperties());
			northArrowPopup.add(editNorthArrowItem);
			
			northArrowPopup.show(parent, loc.x, loc.y);
			
			return true;
		} else if (settings.displayLegend() && legendBounds!=null && legendBounds.contains(new Point(loc.x, loc.y))) {
			JPopupMenu legendPopup = new JPopupMenu();
			
			//Edit legend item.
			JMenuItem editLegendItem = new JMenuItem(Messages.getText("Legend_EditLegendImageProperties"));
			editLegendItem.addActionListener(x -> editLegendImageProperties());
			legendPopup.add(editLegendItem);
			
			legendPopup.show(parent, loc.x, loc.y);
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Shows the legend/colorbar dialog and saves the properties
	 * if the user clicks 'OK'.
	 * 
	 * @param props The initial properties of the annotation image.
	 * @param title The title of the dialog box.
	 * @return True if the user clicks 'OK', otherwise false if the user
	 * clicks cancel/closes window.
	 */
	private boolean showLegendDialog(LegendDrawProperties props, String title) {
		Window hmsWindow = SwingUtilities.windowForComponent(Hms.hmsFrame().getMapPanel());
		
		LegendDrawPropertiesDialog dialog = new LegendDrawPropertiesDialog(hmsWindow, Dialog.ModalityType.APPLICATION_MODAL, title);
		
		dialog.loadProperties(props);
		
		return runDialog(dialog); 
	}
	
	/**
	 * Shows the north arrow dialog and saves the properties
	 * if the user clicks 'OK'.
	 * 
	 * @param props The initial properties of the annotation image.
	 * @param title The title of the dialog box.
	 * @return True if the user clicks 'OK', otherwise false if the user
	 * clicks cancel/closes window.
	 */
	private boolean showNorthArrowDialog(NorthArrowProperties props, String title) {
		Window hmsWindow = SwingUtilities.windowForComponent(Hms.hmsFrame().getMapPanel());
		
		NorthArrowPropertiesDialog dialog = new NorthArrowPropertiesDialog(hmsWindow, Dialog.ModalityType.APPLICATION_MODAL, title);
		dialog.loadProperties(props);
		
		// NorthArrowPropertiesDialog is passed as a LegendDrawPropertiesDialog, so it shares the
		// same load, save and cancel handling.
		return runDialog(dialog);
	}
	
	/**
	 * Shows the dialog modally and saves its properties unless the user clicked 'Cancel'
	 * or closed the window.
	 *  
	 * @param dialog Representation of the dialog we want user interaction control over.
	 * @return True if the user clicks 'OK', otherwise false if the user clicks 'Cancel'/closes window.
	 */
	private boolean runDialog(LegendDrawPropertiesDialog dialog) {
		// Position the dialog relative to the hms window
		dialog.setLocationRelativeTo(SwingUtilities.windowForComponent(Hms.hmsFrame().getMapPanel()));

		// Show the window
		dialog.pack();
		// The dialog is application modal, so this call returns only after it closes. isCancelled
		// is read afterwards from the dialog object's own state.
		dialog.setVisible(true); // Blocking call
		dialog.dispose();
		
		//If they decide to not cancel, save the properties.
		if (!dialog.isCancelled()) {
			dialog.saveProperties();
		}
		
		return !dialog.isCancelled();
	}   
	
	/**
	 * Called when the user right clicks on the legend image and chooses
	 * 'Edit Legend Image Properties.' Refreshes the map when the user 
	 * click 'OK.'
	 */
	private void editLegendImageProperties() {
		MapAnnotationSettings curr = DataStore.getSettings().getMapAnnotationSettings();
		if (showLegendDialog(curr.getLegendProperties(), 
				Messages.getText("Legend_EditLegendImageProperties"))) {
			//If they canceled, don't do anything. If they clicked OK, refresh.
			Hms.hmsFrame().getMapPanel().refreshMap();
		} 
	}
	
	/**
	 * Called when the user right clicks on the north arrow image and chooses
	 * 'Edit North Arrow Properties.' Refreshes the map when the user 
	 * click 'OK.'
	 */
	private void editNorthArrowProperties() {
		MapAnnotationSettings curr = DataStore.getSettings().getMapAnnotationSettings();
		if (showNorthArrowDialog(curr.getNorthArrowProperties(), 
				Messages.getText("Legend_EditNorthArrowProperties"))) {
			//If they canceled, don't do anything. If they clicked OK, refresh.
			Hms.hmsFrame().getMapPanel().refreshMap();
		}	
	}
	
	/**
	 * Called when the user right clicks on the scale bar image and chooses
	 * 'Edit Scale Bar Properties.' Refreshes the map when the user 
	 * click 'OK.'
	 */
	private void editScaleBarProperties() {
		MapAnnotationSettings curr = DataStore.getSettings().getMapAnnotationSettings();
		// The scale bar has no dialog type of its own; its properties are edited in the legend
		// dialog.
		if (showLegendDialog(curr.getScaleBarProperties(), 
				Messages.getText("Legend_EditScaleBarProperties"))) {
			//If they canceled, don't do anything. If they clicked OK, refresh.
			Hms.hmsFrame().getMapPanel().refreshMap();
		}
	}
	
	/**
	 * Paints the legend, north arrow and scale bar images. Called
	 * anytime the map changes or is refreshed.
	 */
	public void updateAnnotationImages() {
		MapPanel panel = Hms.hmsFrame().getMapPanel();
		// A map frame still painting while it closes has no active map panel left.
		if (panel == null) {
			return;
		}
		
		BasinModel2 basin = panel.getBasin();
		BasinExtent extent = basin.getSpatialProperties();
		
		boolean hasSpatialReference = ((extent != null) && (extent.hasCoordinateSystem()));
		
		//Queried on every refresh; the returned value is not used here.
		Hms.hmsFrame().getAnimationToolbar().getAnimationModel().getVariableType();
		
		MapAnnotationSettings settings = DataStore.getSettings().getMapAnnotationSettings();
		Font labelFont = UIManager.getFont("Label.font");
		
		// Without a coordinate system no image is rebuilt here, and drawAnnotations draws nothing
		// either.
		if (settings.displayLegend() && hasSpatialReference) {
			//First we need to figure out the text information to decide how big to make the legend window
			String label = legendTitle(); 
			int sug_width=90;
			int sug_height=150;
			
			//Plain version of the label font, measured with the map panel's graphics.
			Graphics g = panel.getGraphics();
			Font desiredFont = new Font(labelFont.getName(), Font.PLAIN, labelFont.getSize());
			FontMetrics labelFontMetrics = g.getFontMetrics(desiredFont);
			g.dispose();
			
			//This is the rendering description of the raster pixel values to the viewed colors
			TreeMap<Float, String> label_pts = new TreeMap<Float, String>();
			
			// Both start at 0, so a classified range always includes 0: max is never below 0 and
			// min is never above 0.
			float max = 0;
			float min = 0;
			int label_max_width = 0;
			
			//Get the symbology information from the currently displayed result/raster layer.
			RasterDisplayProperties layerProperties = activeRasterProperties();
			
			// With no raster properties, the legend holds only the background and the title.
			if (layerProperties != null) {
				
				if (RasterDisplayProperties.SYMBOLOGY_STRETCH.equals(layerProperties.getType())) {
					max = layerProperties.getMax();
					min = layerProperties.getMin();
					
					//Exactly two labels that might be really long - min, max. Get the max width.
					String min_str = min + ""; 
					String max_str = max + "";
					
					// If min equals max, the second put replaces the first and only one label is
					// drawn.
					label_pts.put(min, min_str);
					label_pts.put(max, max_str);
					
					label_max_width = Math.max(labelFontMetrics.stringWidth(min_str), labelFontMetrics.stringWidth(max_str));
				} else if (RasterDisplayProperties.SYMBOLOGY_CLASSIFY.equals(layerProperties.getType())) {
					//Get the minimum and maximum values and put the associated labels in the label_pts.
					for (DisplayRange cur : layerProperties.getDisplayRangeList()) {
						float curMax = cur.getMax();
						float curMin = cur.getMin();
						String label_str = cur.getLabel();
						
						// Labels are keyed only by each range's upper bound. Ranges sharing an
						// upper bound keep the last label, because TreeMap.put replaces the
						// earlier one.
						label_pts.put(curMax, label_str);
						label_max_width = Math.max(label_max_width, labelFontMetrics.stringWidth(label_str));
						
						//Need to keep track of the 'max' return.
						max = Math.max(max, curMax);
						
						//Only keep track of the min if its not standing for 'negative infinity.'
						if (curMin != Float.NEGATIVE_INFINITY) {
							min = Math.min(min, curMin);
						}	
					}	
				}
			}
			
			//We need to wrap the title to minimize the width of the window and avoid extreme compression of
			//colorbar height in the case where the title is longer than the width of the window.
			String label_pieces[] = new String[]{ label };
		
			int text_height = labelFontMetrics.getHeight();
			int label_line_width = labelFontMetrics.stringWidth(label_pieces[0]);
			
			// Each pass splits every piece at its last space. Only the first piece can still hold
			// a space, because every other piece is either the text after a last space or an
			// unsplit word, so one extra slot per pass is always enough. The loop stops once the
			// widest line fits within sug_width - 1 (89 px) or no piece has a space left.
			while (label_line_width > (sug_width - 1)) {
				label_line_width = -1;
				int wrap_label_pieces_length = label_pieces.length + 1;
				String wrap_label_pieces[] = label_pieces;
				label_pieces = new String[wrap_label_pieces_length]; 
				Arrays.fill(label_pieces, "");
				
				boolean was_wrapped = false;
				
				int label_pieces_idx = label_pieces.length - 1;
	
				//Working from the back of each string
				for (int idx = wrap_label_pieces.length - 1; idx >= 0; idx--) {
					//Store the pieces, moving backwards
					int last_space_idx = wrap_label_pieces[idx].lastIndexOf(' ');
					
					if (last_space_idx >= 0) {
						//Something was wrapped! label_pieces length will increase by at least 1 in the next iteration.
						was_wrapped = true;
						
						//set the label_pieces after the last space index; do this first because working backwards
						String last_part_of_line = wrap_label_pieces[idx].substring(last_space_idx).trim();
						label_line_width = Math.max(label_line_width, labelFontMetrics.stringWidth(last_part_of_line));
						
						//This is the last part of the string; decrement label_pieces_idx.
						label_pieces[label_pieces_idx--] = last_part_of_line;
						
						//set the label_pieces from the front of the line to the last space index
						String first_part_of_line = wrap_label_pieces[idx].substring(0, last_space_idx).trim();
						label_line_width = Math.max(label_line_width, labelFontMetrics.stringWidth(first_part_of_line));
						
						label_pieces[label_pieces_idx--] = first_part_of_line;	//After storing the first part, go on to grab the next piece.
					} else {
						//Didn't wrap, keep the line as is
						label_line_width = Math.max(label_line_width, labelFontMetrics.stringWidth(wrap_label_pieces[idx]));
						label_pieces[label_pieces_idx--] = wrap_label_pieces[idx];
					}
				}
				
				// No piece had a space, so the pieces from the previous pass are kept, even if a
				// single word is still wider than the box.
				if (!was_wrapped) {
					label_pieces = wrap_label_pieces;
					break;
				}
			}
			
			int legendTitleHeight = label_pieces.length * text_height;
			int physical_border_pad = 4;
			int desired_color_label_width_pad = 5;
			int page_border_pad = 5;
			// This is the space left for the bar beside its labels. With the defaults it is 90 - 1
			// - 1 - 5 - 10 = 73 px minus the widest label, so a 40 px label leaves a 33 px bar.
			int maxColorBarWidth = (sug_width - 1) - 1 - desired_color_label_width_pad - label_max_width - 2 * page_border_pad;
			// This is the height left under the title: 150 - 4 - 5 - 3 - 5 - 1 = 132 px minus the
			// title height, so two 16 px lines leave 100 px. A tall enough title makes it zero or
			// negative, and then no bar rows are painted.
			int maxColorBarHeight = sug_height - physical_border_pad - legendTitleHeight - 5 - 3 - page_border_pad - 1;
			
			
			//verify any non-negative width given to the legend
			if (maxColorBarWidth < 0) {
				// Example: a 90 px label gives -17, so the image grows by 27 px to 117 px and the
				// bar gets exactly 10 px.
				int widthAdjustment = -1 * maxColorBarWidth + 10;
				
				//Give it 10 more than the minimum needed
				sug_width += widthAdjustment;
				
				//Also adjust maxColorBarWidth...the colorbar will still be cut off because it will be == 10.
				maxColorBarWidth += widthAdjustment;
			}
			
			legendImage = new BufferedImage(sug_width, sug_height, BufferedImage.TYPE_INT_ARGB);

			//Legend background painting:
			paintBackground(legendImage, settings.getLegendProperties());
			
			//Legend foreground painting: title, color bar, color bar labels.
			Graphics2D img_g = (Graphics2D) legendImage.getGraphics();
			
			try {
				img_g.setFont(desiredFont);
				FontMetrics fm = img_g.getFontMetrics(desiredFont);
				
				JLabel dlg = new JLabel(); 
				dlg.setFont(desiredFont);
				
				Color desiredColor = (new JLabel()).getForeground();
				dlg.setForeground(desiredColor);
				
				//Paint the legend label. Handle multi-line titles by receiving pieces of where the text need be appended.
				Graphics2D label_g = (Graphics2D) img_g.create();
				
				for (int label_pieces_idx = 0; label_pieces_idx < label_pieces.length; label_pieces_idx++) {
					// The JLabel has no parent, so it is sized by hand and painted straight into
					// the translated graphics.
					dlg.setBounds(0, 0, label_line_width, text_height);
					dlg.setText(label_pieces[label_pieces_idx]);
					
					//Paint the single line of text
					int x_string = (legendImage.getWidth()/2 - fm.stringWidth(label_pieces[label_pieces_idx])/2);
					int y_string = physical_border_pad + (label_pieces_idx * text_height);
					label_g.translate(x_string, y_string);
					dlg.paint(label_g);
					label_g.translate(-x_string, -y_string);
				}
			
				label_g.dispose();
				
				if (layerProperties != null) {
					//Translate so that the colorBar is painted after the border and title.
					img_g.translate( 1 + page_border_pad, 5 + legendTitleHeight + 6);
					
					//Loop through all heights and paint the color for each.
					for (int idx = 0; idx < maxColorBarHeight; idx++) {
						//The raster value starts at the max and moves down. 
						if (this.hasSelectedVariable()) {
							//limit the max when the selected statistic is RSR/PBIAS.
							max = clampToVariableRange(max);
						}
						// Row 0 pairs with max and row maxColorBarHeight pairs with min, so the
						// bar runs from high values at the top to low values at the bottom. For
						// example, max 10, min 0, height 100 and row 25 give 7.5.
						float cur_raster_value = (float) RmaMath.linearInterpolate(0., (double) max, (double) maxColorBarHeight, (double) min, (double) idx);
						img_g.setColor(layerProperties.getColorFromValue(cur_raster_value));
						img_g.drawLine(0, idx, maxColorBarWidth, idx);
					}
					
					//Draw the border around the whole color-bar (note we've translated)
					img_g.setColor(Color.black);
					img_g.drawRect(0, 0, maxColorBarWidth, maxColorBarHeight);
					
					final int labelWidth = label_max_width;
					final float barMax = max;
					final float barMin = min;
					final int barWidth = maxColorBarWidth;
					
					//Bounds of the label being placed
					Rectangle panelForCollisionCheck = new Rectangle();
					
					//Bounds of the last painted label - if the next label overlaps it, it is not painted.
					Rectangle legendLabelCollisonRectangle = new Rectangle(0, 0, 0, 0);
					
					//Write the labels where they should go
					label_pts.entrySet().forEach(x -> {
						// This is the inverse of the bar mapping: a value equal to the capped max
						// lands at y 0 and min lands at the bar height. Keys above an RSR or PBIAS
						// cap are capped too, so they all land at the top.
						int curY = (int) RmaMath.linearInterpolate(this.hasSelectedVariable() ? clampToVariableRange(barMax) : barMax, 0., barMin, maxColorBarHeight, 
							this.hasSelectedVariable() ? clampToVariableRange(x.getKey()) : x.getKey());
						dlg.setText(x.getValue());
						
						int textX = barWidth + desired_color_label_width_pad;
						// This centres the label text on its bar row.
						int textY = curY - fm.getHeight()/2 + 1;  
						
						panelForCollisionCheck.setBounds(textX, textY, labelWidth, fm.getHeight());
						
						// Entries arrive in ascending key order, from the bottom of the bar
						// upward. Each is checked only against the last label that was painted,
						// and a label that overlaps it is skipped.
						if (!panelForCollisionCheck.intersects(legendLabelCollisonRectangle)) {
							img_g.translate(textX, textY);
							
							dlg.setBounds(0, 0, labelWidth, fm.getHeight());
							dlg.paint(img_g);
							
							img_g.translate(-textX, -textY);
							
							legendLabelCollisonRectangle.setBounds(panelForCollisionCheck);
							panelForCollisionCheck.setBounds(textX, textY, labelWidth, fm.getHeight());
						}
					});
				}
			} finally {
				img_g.dispose();
			}
		}
	
		if (settings.displayNorthArrow() && hasSpatialReference) {
			// The image is 45 px wide, with 30 px on top for the "N" and a 45 px square below for
			// the arrow.
			northArrowImage = new BufferedImage(45, 30+45, BufferedImage.TYPE_INT_ARGB);
			
			//North arrow background painting:
			paintBackground(northArrowImage, settings.getNorthArrowProperties());
			
			//North arrow rotation calculation
			WorldPt origin = panel.getMapView().getOrigin();
			Point2D originAsLatLon = panel.getCoordinateTransform().toLatLon(origin.e, origin.n);
			int year = Calendar.getInstance().get(Calendar.YEAR);
			
			MapAnnotationSettings mapAnnotationSettings = DataStore.getSettings().getMapAnnotationSettings();
			NorthArrowProperties props = mapAnnotationSettings.getNorthArrowProperties();
			
			// Only magnetic north is rotated; otherwise the arrow points straight up. The
			// declination is computed at the viewport origin for the current calendar year.
			double declinationOfNorth = (NorthArrowType.MAGNETIC_NORTH.equals(props.getNorthArrow()))?
				new MagneticDeclinationCalculator().getDeclination(originAsLatLon.getY(), originAsLatLon.getX(), year, 0):0;
			
			//North arrow foreground: label and arrow
			Graphics2D img_g = (Graphics2D) northArrowImage.getGraphics();
			
			try {
				img_g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				img_g.setColor(Color.black);
				
				//Draw N above arrow
				String northLbl = "N";
				
				Font buttonFont = UIManager.getLookAndFeel().getDefaults().getFont("Button.font");
				Font desiredFont = new Font(buttonFont.getName(), Font.PLAIN, 13);
				FontMetrics n_fm = img_g.getFontMetrics(desiredFont);
				int n_width = n_fm.stringWidth(northLbl);
				int n_x = (northArrowImage.getWidth() / 2) - n_width/2;
				// The baseline sits one text height plus 5 px below the top edge.
				int n_y = n_fm.getHeight()+5;
				
				img_g.setFont(desiredFont);
				img_g.drawString(northLbl, n_x, n_y);
		
				//Draw rotated arrow
				int arrow_start_x = northArrowImage.getWidth() / 2;
				// The arrow pivots at the centre of the 45 px square below the "N" band: y = 30 +
				// 45 / 2 = 52 with integer division.
				int arrow_start_y = 30 + ((northArrowImage.getHeight()-30)/2);	
				
				double height = 35;
				//70 degrees, in radians
				double top_angle = 1.2217304763960306;
				// This is the half-width of the arrow base: 35 * cos 70 deg / sin 70 deg, about
				// 12.7 px, which is truncated to 12 where it is used.
				double width = (height / Math.sin(top_angle)) * Math.cos(top_angle);
				// This shifts the arrow up so the tip sits 22 px above the pivot and the base 13
				// px below it, keeping it roughly centred as it rotates.
				int top_down = 22;
				
				//Translate to the start of the arrow
				img_g.translate(arrow_start_x+1, arrow_start_y);
		
				//Rotate the coordinate frame for the arrow (degrees to radians)
				img_g.rotate(declinationOfNorth * Math.PI / 180.0);
				
				//Paint the arrow
				Polygon poly = new Polygon();
				poly.addPoint(0, 0 - top_down);
				poly.addPoint(-1 * (int) width, (int) height - top_down);
				poly.addPoint(0, (int) (height - width * Math.tan(35.0)) - top_down);
				poly.addPoint((int) width, (int) height - top_down);
				poly.addPoint(0, 0 - top_down);
				
				img_g.fill(poly);
			} finally {
				img_g.dispose();
			}
		}
		
		if (hasSpatialReference) {
			//SCALE BAR
			//Calculate pixels per foot(meter).
			double displayedValue = -1;
					
			//Need the SpatialReference for the base layer to get the units of the spatial reference system.
			String coordSystem = basin.getSpatialProperties().getCoordinateSystem();
			SpatialReference spRef = new SpatialReference(coordSystem);
			double distanceFromCenter = spRef.GetLinearUnits();
	
			//Need the units that the user has set for their model (SI versus Imperial). Make things more
			//easy by grouping steps with the corresponding labels.
			SystemOfUnits units = basin.getSystemOfUnits();
			// Any unit system other than SI falls back to the imperial steps.
			List<Quantity<Length>> units_steps = units.equals(SI.getInstance())? METRIC_DISTANCES : IMPERIAL_DISTANCES;
			List<String> labels = units.equals(SI.getInstance())? METRIC_LABELS : IMPERIAL_LABELS;
			
			//Map coordinates are in metres when the linear unit is 1, otherwise in feet.
			Unit<Length> smallestDesiredUnit = distanceFromCenter == 1.0 ? SI.METRE : USCustomary.FOOT;
			
			//Get the best value for the displayed value; we want it to be as large as possible without exceeding a window size of 200px.
			Point zeroPoint = new Point();
			panel.modelToScreen(0, 0, zeroPoint);
			
			Quantity<Length> displayedQty = null;
			String displayedLabel = null;
			Point barPt = new Point();
			
			// Steps are scanned from the largest down, and the first that spans under 200 px is
			// kept. This needs each list in ascending physical length, with the larger unit's
			// steps after the smaller: 2000 ft comes before 1 mi, and 500 m before 1 km.
			for (int idx = units_steps.size() - 1; idx >= 0; --idx) {
				//Get the pixels formed for this distance and unit
				Quantity<Length> cur = units_steps.get(idx);
				// Steps are converted into the map's coordinate unit so they can be used as map
				// distances; for example, 1 mi becomes 5280 ft.
				Quantity<Length> curStepConverted = cur.to(smallestDesiredUnit);
				
				// The step's screen length is measured from map (0, 0) to (step, 0), so only the
				// distance between the two points matters, not where the origin falls on screen.
				panel.modelToScreen(curStepConverted.getValue().doubleValue(), 0, barPt);
				
				int line_width = (int) Point2D.distance(zeroPoint.x, zeroPoint.y, barPt.x, barPt.y);
				if (line_width < 200) {
					displayedValue = line_width;
					displayedQty = cur;
					displayedLabel = labels.get(idx);
					
					//Use this iteration
					break;
				}
			}
			
			// If even the smallest step spans 200 px or more, displayedValue stays -1 and no new
			// scale bar image is painted.
			if (displayedValue != -1) {
				Font buttonFont = UIManager.getLookAndFeel().getDefaults().getFont("Button.font");
				Font desiredFont = new Font(buttonFont.getName(), Font.PLAIN, buttonFont.getSize());
				
				int padding = 4;
				
				//Format the string for the unit
				String cur_val = displayedQty.getValue().toString() + " " + displayedLabel;
				
				//Measure the text so that we can make an appropriately sized image.
				//The barWidth = displayedValue
				FontMetrics fm = panel.getFontMetrics(desiredFont);
				int str_width = fm.stringWidth(cur_val);
				
				int scaleBarLineLeftPadding = 1;
				
				// The width is two side paddings of 5 px, the bar, the text and a 10 px gap. For
				// example, a 150 px bar and 40 px text give 10 + 150 + 40 + 10 = 210.
				int img_width = (scaleBarLineLeftPadding + padding) * 2 + ((int) displayedValue + str_width + 10);
				
				//The min width should be 100
				if (img_width < 100) {
					img_width = 100;
				}
				
				scaleBarImage = new BufferedImage(img_width, 20, BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics_obj = (Graphics2D) scaleBarImage.getGraphics();
				
				//Paint the scale bar with the background paint instructions
				paintBackground(scaleBarImage, settings.getScaleBarProperties());
				
				try {
					//Now get ready to paint the foreground - consists of a scale bar line, label line, and the scalebar value.
					graphics_obj.translate(scaleBarLineLeftPadding + padding, 1 + padding);
					
					//Bracket-shaped line whose width is the displayed distance.
					Path2D.Double scaleBarLine = new Path2D.Double();
					
					scaleBarLine.moveTo(0, 0);
					// The end ticks are 20 - (4 * 2 + 2) = 10 px tall, running from y 5 to y 15 of
					// the 20 px image after the translate.
					scaleBarLine.lineTo(0, 20 - (padding * 2 + 2));
					scaleBarLine.lineTo(displayedValue, 20 - (padding * 2 + 2));
					scaleBarLine.lineTo(displayedValue, 0);
					
					graphics_obj.setColor(Color.black);
					graphics_obj.draw(scaleBarLine);
					
					//Paint the text
					int x_string = scaleBarImage.getWidth() - 1 - padding - str_width;
					int y_string = (scaleBarImage.getHeight()/2 - fm.getDescent());
					
					graphics_obj.setFont(desiredFont);
					graphics_obj.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
	                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					
					//replicate jlabel's Graphics functionality
					graphics_obj.translate(-scaleBarLineLeftPadding - padding, 0); //must be relative to the top
					graphics_obj.translate(x_string, y_string); //move the start of the text lower
					graphics_obj.drawString(cur_val, 0, 0);	//offset 0 from top of text for y printout
				} finally {
					graphics_obj.dispose();
				}
			}
		}
	}
	
	/**
	 * Paints the fill and border.
	 * 
	 * @param image Image to paint to.
	 * @param props LegendDrawProperties corresponding to the image. 
	 */
	private void paintBackground(BufferedImage image, LegendDrawProperties props) {
		// This Graphics is separate from the foreground ones, so the alpha composites set here do
		// not fade the lines and text painted later.
		Graphics2D graphics = image.createGraphics();
		
		//---------------- Paint Fill ----------------- 
		Color fillColor = props.getFillColor();
		graphics.setColor(fillColor);
		
		//transparency
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)((100 - props.getFillTransparency())/100.0)));
		
		//Pattern
		graphics.setPaint(FillPatternFactory.createFillPattern(props.getFillStyle(), fillColor));
		
		//fill
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		
		//-------------------Paint Border -------------------
		int lineSize = 1;
		int padding = 1;
		
		int x = 0 + padding;
		int y = 0 + padding;
		int width = image.getWidth() - 2 * padding;	//technically this is minus the line width
		int height = image.getHeight() - 2 * padding;
	
		graphics.setColor(props.getBorderColor());
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)((100 - props.getBorderTransparency())/100.0)));

		// The border style is the dash pattern, and a null array draws a solid line. The miter
		// limit is 10 and the dash phase is 0.
		graphics.setStroke(new BasicStroke(lineSize, 
					                       BasicStroke.CAP_BUTT,
					                       BasicStroke.JOIN_MITER, 
					                       lineSize * 10, 
					                       props.getBorderStyle(), 
					                       0));
		
		//Border drawn just inside the image edges
		graphics.draw(new Rectangle(x, y, width, height));
		graphics.dispose();
	}
	
	/**
	 * This is the main method for drawing the annotation properties onto the map.
	 * 
	 * @param g The canvas
	 */
	public void drawAnnotations(Graphics g) {
		BasinExtent extent = Hms.hmsFrame().getMapPanel().getBasin().getSpatialProperties();
		boolean hasSpatialReference = ((extent != null) && (extent.hasCoordinateSystem()));
		
		if (!hasSpatialReference) {
			return;
		}
		
		// Empty rectangles contain no point, so an annotation not drawn in any corner during this
		// paint cannot be hit by a right click. Each corner replaces the bounds only for what it
		// draws.
		scaleBarBounds = new Rectangle();
		legendBounds = new Rectangle();
		northArrowBounds = new Rectangle();
		
		//Lower corners are painted first, then upper corners.
		drawLowerRightAnnotations(g);
		drawLowerLeftAnnotations(g);
		drawUpperRightAnnotations(g);
		drawUpperLeftAnnotations(g);
	}
	
	//TODO: avoid excessive duplication of code - especially in dealing with setting 
	//		X and Y items.
	
	///Painting the scale bar, color bar, and north arrow into the lower right corner of the window
	public void drawLowerRightAnnotations(Graphics g) {
		// Lower right: the scale bar sits in the corner, the legend is stacked above it, and the
		// north arrow sits to the legend's left on the same bottom line, each 5 px apart. On an
		// 800 x 600 panel, a 210 x 20 bar lands at (585, 575), a 90 x 150 legend at (705, 420) and
		// the arrow at (655, 495).
		MapAnnotationSettings settings = DataStore.getSettings().getMapAnnotationSettings();
		AnimationToolbar animationToolbar = Hms.hmsFrame().getAnimationToolbar();
		
		// These fields are shared by all four corner methods and overwritten by each one, so they
		// only describe the corner being painted.
		showLegend = settings.displayLegend();
		showLegend &= (DataStore.getComputeSpec() != null); //otherwise there can't be any results layer item.
		// A result name or a performance statistic must be selected, matching the two sources that
		// legendTitle reads.
		showLegend &= ((animationToolbar.getSelectedResultUnits() != null) || (animationToolbar.getSelectedStatistic() != null));
		showLegend &= LegendCorner.LOWER_RIGHT.equals(settings.getLegendProperties().getPlacement());
		
		showNorthArrow = settings.displayNorthArrow();
		showNorthArrow &= LegendCorner.LOWER_RIGHT.equals(settings.getNorthArrowProperties().getPlacement());
		
		showScaleBar = settings.displayScaleBar();
		showScaleBar &= LegendCorner.LOWER_RIGHT.equals(settings.getScaleBarProperties().getPlacement());
		
		MapPanel panel = Hms.hmsFrame().getMapPanel();
		
		Rectangle bounds = panel.getBounds(); 
		Rectangle scaleBarDim = new Rectangle();
		scaleBarDim.x = (int) bounds.getWidth();
		scaleBarDim.y = (int) bounds.getHeight();
				
		if (showScaleBar) {		
			scaleBarDim.x -= scbSubPanelSplitter + scaleBarImage.getWidth();
			scaleBarDim.y -=  scbSubPanelSplitter + scaleBarImage.getHeight();
			scaleBarDim.width = scaleBarImage.getWidth();
			scaleBarDim.height = scaleBarImage.getHeight();
			
			g.drawImage(scaleBarImage, scaleBarDim.x, scaleBarDim.y, null);
			scaleBarBounds = scaleBarDim;
		}
		
		Rectangle legendDim = new Rectangle();
		legendDim.x = (int) bounds.getWidth();
		legendDim.y = showScaleBar ? scaleBarDim.y : (int) bounds.getHeight();
		
		if (showLegend) {
			legendDim.x = legendDim.x - scbSubPanelSplitter - legendImage.getWidth();
			legendDim.y = legendDim.y -scbSubPanelSplitter - legendImage.getHeight();
			legendDim.width = legendImage.getWidth();
			legendDim.height = legendImage.getHeight();
			
			g.drawImage(legendImage, legendDim.x, legendDim.y, null);
			legendBounds = legendDim; // save bounds for clicks
		}
		
		Rectangle northArrowDim = new Rectangle();
		northArrowDim.x = (showLegend ? legendDim.x : (int) bounds.getWidth());
		northArrowDim.y = (showScaleBar ? scaleBarDim.y : (int) bounds.getHeight());
		
		if (showNorthArrow) {
			northArrowDim.x = northArrowDim.x - scbSubPanelSplitter - northArrowImage.getWidth();
			northArrowDim.y = northArrowDim.y - scbSubPanelSplitter - northArrowImage.getHeight();
			northArrowDim.width = northArrowImage.getWidth();
			northArrowDim.height = northArrowImage.getHeight();
			
			g.drawImage(northArrowImage, northArrowDim.x, northArrowDim.y, null);
			northArrowBounds = northArrowDim; // save bounds for clicks
		}
	}
	
	//Painting the scale bar, color bar, and north arrow into the lower left corner of the window
	public void drawLowerLeftAnnotations(Graphics g) {
		// Lower left: the scale bar is at x 5, the legend is at x 5 above it, and the north arrow
		// is to the legend's right, all bottom-aligned above the scale bar.
		MapAnnotationSettings settings = DataStore.getSettings().getMapAnnotationSettings();
		AnimationToolbar animationToolbar = Hms.hmsFrame().getAnimationToolbar();
		MapPanel panel = Hms.hmsFrame().getMapPanel();
		
		showLegend = settings.displayLegend();
		showLegend &= (DataStore.getComputeSpec() != null); //otherwise there can't be any results layer item.
		showLegend &= ((animationToolbar.getSelectedResultUnits() != null) || (animationToolbar.getSelectedStatistic() != null));
		showLegend &= LegendCorner.LOWER_LEFT.equals(settings.getLegendProperties().getPlacement());
		
		showNorthArrow = settings.displayNorthArrow();
		showNorthArrow &= LegendCorner.LOWER_LEFT.equals(settings.getNorthArrowProperties().getPlacement());
		
		showScaleBar = settings.displayScaleBar();
		showScaleBar &= LegendCorner.LOWER_LEFT.equals(settings.getScaleBarProperties().getPlacement());
		
		Rectangle bounds = panel.getBounds();
		
		Rectangle scaleBarDim = new Rectangle(0,0,0,0);
		scaleBarDim.x = (int) bounds.getWidth();
		scaleBarDim.y = (int) bounds.getHeight();
		
		if (showScaleBar) {
			scaleBarDim.x = scbSubPanelSplitter;	//scale bar always draws the same size
			scaleBarDim.y -=  scbSubPanelSplitter + scaleBarImage.getHeight();
			scaleBarDim.width = scaleBarImage.getWidth();
			scaleBarDim.height = scaleBarImage.getHeight();
			
			g.drawImage(scaleBarImage, scaleBarDim.x, scaleBarDim.y, null);
			scaleBarBounds = scaleBarDim;
		}
		
		Rectangle legendDim = new Rectangle(0,0,0,0);
		legendDim.x = 0;	//indent nothing
		legendDim.y = showScaleBar ? scaleBarDim.y : (int) bounds.getHeight();
		
		if (showLegend) {
			legendDim.x += scbSubPanelSplitter;	//indent the legend by standard amount.
			legendDim.y = legendDim.y -scbSubPanelSplitter - legendImage.getHeight();
			legendDim.width = legendImage.getWidth();
			legendDim.height = legendImage.getHeight();
			
			g.drawImage(legendImage, legendDim.x, legendDim.y, null);
			legendBounds = legendDim;
		}
		
		Rectangle northArrowDim = new Rectangle();
		northArrowDim.x = (showLegend ? legendDim.x + legendDim.width : 0);
		northArrowDim.y = (showScaleBar ? scaleBarDim.y : (int) bounds.getHeight());
		
		if (showNorthArrow) {
			northArrowDim.x = northArrowDim.x + scbSubPanelSplitter;
			northArrowDim.y = northArrowDim.y - scbSubPanelSplitter - northArrowImage.getHeight();
			northArrowDim.width = northArrowImage.getWidth();
			northArrowDim.height = northArrowImage.getHeight();
			
			g.drawImage(northArrowImage, northArrowDim.x, northArrowDim.y, null);
			northArrowBounds = northArrowDim; // open for clicks
		}
	}
	
	//Painting the legend and north arrow into the upper right corner of the window
	public void drawUpperRightAnnotations(Graphics g) {
		// Upper right: items stack downward from the top, with the scale bar first, the legend
		// below it, and the north arrow to the legend's left at the legend's top.
		MapAnnotationSettings settings = DataStore.getSettings().getMapAnnotationSettings();
		AnimationToolbar animationToolbar = Hms.hmsFrame().getAnimationToolbar();
		
		showLegend = settings.displayLegend();
		showLegend &= (DataStore.getComputeSpec() != null); //otherwise there can't be any results layer item.
		showLegend &= ((animationToolbar.getSelectedResultUnits() != null) || (animationToolbar.getSelectedStatistic() != null));
		showLegend &= LegendCorner.UPPER_RIGHT.equals(settings.getLegendProperties().getPlacement());
		
		showNorthArrow = settings.displayNorthArrow();
		showNorthArrow &= LegendCorner.UPPER_RIGHT.equals(settings.getNorthArrowProperties().getPlacement());
		
		showScaleBar = settings.displayScaleBar();
		showScaleBar &= LegendCorner.UPPER_RIGHT.equals(settings.getScaleBarProperties().getPlacement());
		
		MapPanel panel = Hms.hmsFrame().getMapPanel();
		
		Rectangle bounds = panel.getBounds(); 
		Rectangle scaleBarDim = new Rectangle(0,0,0,0);
		scaleBarDim.x = (int) bounds.getWidth();
		scaleBarDim.y = 0;
		
		if (showScaleBar) {		
			scaleBarDim.x -= scbSubPanelSplitter + scaleBarImage.getWidth();
			scaleBarDim.y +=  scbSubPanelSplitter;
			scaleBarDim.width = scaleBarImage.getWidth();
			scaleBarDim.height = scaleBarImage.getHeight();
			
			g.drawImage(scaleBarImage, scaleBarDim.x, scaleBarDim.y, null);
			scaleBarBounds = scaleBarDim; // open for clicks
		}
		
		Rectangle legendDim = new Rectangle();
		legendDim.x = (int) bounds.getWidth();
		legendDim.y = showScaleBar ? (scaleBarDim.y + scaleBarDim.height) : 0;
		
		if (showLegend) {
			legendDim.x = legendDim.x - scbSubPanelSplitter - legendImage.getWidth();
			legendDim.y += scbSubPanelSplitter;
			legendDim.width = legendImage.getWidth();
			legendDim.height = legendImage.getHeight();
			
			g.drawImage(legendImage, legendDim.x, legendDim.y, null);
			legendBounds = legendDim;
		}
		
		Rectangle northArrowDim = new Rectangle();
		northArrowDim.x = (showLegend ? legendDim.x : (int) bounds.getWidth());
		northArrowDim.y = (showScaleBar ? (scaleBarDim.y + scaleBarDim.height) : 0);
		
		if (showNorthArrow) {
			northArrowDim.x = northArrowDim.x - scbSubPanelSplitter - northArrowImage.getWidth();
			northArrowDim.y +=  scbSubPanelSplitter;
			northArrowDim.width = northArrowImage.getWidth();
			northArrowDim.height = northArrowImage.getHeight();
			
			g.drawImage(northArrowImage, northArrowDim.x, northArrowDim.y, null);
			northArrowBounds = northArrowDim; // open for clicks
		}
	}
	
	//Painting the legend and north arrow into the upper left corner of the window
	public void drawUpperLeftAnnotations(Graphics g) {
		// Upper left mirrors upper right: the legend sits below the scale bar and the arrow to the
		// legend's right.
		MapAnnotationSettings settings = DataStore.getSettings().getMapAnnotationSettings();
		AnimationToolbar animationToolbar = Hms.hmsFrame().getAnimationToolbar();
		
		showLegend = settings.displayLegend();
		showLegend &= (DataStore.getComputeSpec() != null); //otherwise there can't be any results layer item.
		showLegend &= ((animationToolbar.getSelectedResultUnits() != null) || (animationToolbar.getSelectedStatistic() != null));
		showLegend &= LegendCorner.UPPER_LEFT.equals(settings.getLegendProperties().getPlacement());
		
		showNorthArrow = settings.displayNorthArrow();
		showNorthArrow &= LegendCorner.UPPER_LEFT.equals(settings.getNorthArrowProperties().getPlacement());
		
		showScaleBar = settings.displayScaleBar();
		showScaleBar &= LegendCorner.UPPER_LEFT.equals(settings.getScaleBarProperties().getPlacement());
		
		Rectangle scaleBarDim = new Rectangle();
		scaleBarDim.x = 0;
		scaleBarDim.y = 0;
		
		if (showScaleBar) {		
			scaleBarDim.x += scbSubPanelSplitter;
			scaleBarDim.y +=  scbSubPanelSplitter;
			scaleBarDim.width = scaleBarImage.getWidth();
			scaleBarDim.height = scaleBarImage.getHeight();
			
			g.drawImage(scaleBarImage, scaleBarDim.x, scaleBarDim.y, null);
			scaleBarBounds = scaleBarDim;
		}
		
		Rectangle legendDim = new Rectangle();
		legendDim.x = 0;
		legendDim.y = showScaleBar ? (scaleBarDim.y + scaleBarDim.height) : 0;
		
		if (showLegend) {
			legendDim.x += scbSubPanelSplitter;
			legendDim.y += scbSubPanelSplitter;
			legendDim.width = legendImage.getWidth();
			legendDim.height = legendImage.getHeight();
			
			g.drawImage(legendImage, legendDim.x, legendDim.y, null);
			legendBounds = legendDim;
		}
		
		Rectangle northArrowDim = new Rectangle();
		northArrowDim.x = (showLegend ? legendDim.x + legendDim.width : 0);
		northArrowDim.y = (showScaleBar ? (scaleBarDim.y + scaleBarDim.height) : 0);
		
		if (showNorthArrow) {
			northArrowDim.x += scbSubPanelSplitter;
			northArrowDim.y +=  scbSubPanelSplitter;
			northArrowDim.width = northArrowImage.getWidth();
			northArrowDim.height = northArrowImage.getHeight();
			
			g.drawImage(northArrowImage, northArrowDim.x, northArrowDim.y, null);
			northArrowBounds = northArrowDim;
		}
	}

	/**
	 * @return The title of the currently displayed results variable. Should only be
	 * called if we know we have a raster/results to display.
	 */
	private String legendTitle() {
		String label = "";
		
		AnimationToolbar animToolbar = Hms.hmsFrame().getAnimationToolbar();
		
		PerformanceStatistic selectedPerfStat = animToolbar.getSelectedStatistic();
		
		// A selected performance statistic's name wins over the variable and result name.
		if (selectedPerfStat != null) {
			return selectedPerfStat.getDisplayName();
		} else {
			SpatialVariableType currentSpatialVariableType = animToolbar.getAnimationModel().getVariableType();
			String currResultName = animToolbar.getSelectedResultUnits();
			
			label = currentSpatialVariableType.getDisplayName() + " (" + currResultName + ")";
		}
		
		return label;
	}
	
	/**
	 * @return The RasterDisplayProperties that define the currently displayed results/raster layer. 
	 */
	private RasterDisplayProperties activeRasterProperties() {
		AnimationToolbar animToolbar = Hms.hmsFrame().getAnimationToolbar();
		
		RasterDisplayProperties layerProperties = animToolbar.getLayerController().loadProperties();
		RasterDisplayProperties active = animToolbar.getAnimationModel().getOrLoadProperties();
		
		// A selected performance statistic takes its colours from the layer controller; otherwise
		// they come from the animation model. Both are fetched either way.
		return animToolbar.getSelectedStatistic() != null ? layerProperties : active;
	}
	
	
	/**
	 * Check to see if a performance statistic is being displayed.
	 * 
	 * @return True if a performance statistic is selected; False otherwise.
	 */
	private boolean hasSelectedVariable() {
		AnimationToolbar animationToolbar = Hms.hmsFrame().getAnimationToolbar();
		PerformanceStatistic selectedPerfStat = animationToolbar.getSelectedStatistic();
		
		return (selectedPerfStat != null);
	}
	
	/**
	 * @param max The current max.
	 * @return Limits the max if displaying an RSR/PBIAS performance statistic.
	 */
	private float clampToVariableRange(float max) {
		AnimationToolbar animationToolbar = Hms.hmsFrame().getAnimationToolbar();
		PerformanceStatistic selectedPerfStat = animationToolbar.getSelectedStatistic();
		
		boolean isRSRStat = (PerformanceStatistic.SWE_RSR.equals(selectedPerfStat) ||
				             PerformanceStatistic.FLOW_RSR.equals(selectedPerfStat)) ? true : false;
		
		boolean isPBIASStat = (PerformanceStatistic.SWE_PBIAS.equals(selectedPerfStat) ||
				               PerformanceStatistic.FLOW_PBIAS.equals(selectedPerfStat)) ? true : false;
		
		// The caps only lower the value. For example, an RSR max of 3.2 becomes 1.0, while a PBIAS
		// max of 20 stays 20. The min is never capped here.
		if (isRSRStat) {
			return Math.min(max, 1.0f);
		} else if(isPBIASStat) {
			return Math.min(max, 50.0f);
		} 
		
		return max;
	}
	
	///Gap between the annotations and the edges of the map.
	private static final int scbSubPanelSplitter = 5;
}
