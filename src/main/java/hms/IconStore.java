package hms;

import java.awt.Image;
import java.net.URL;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;

/**
 * Exactly the place where all of our Icons are stored.
 * Pretty simple, really. Only thought required is making sure no resource is placed into the iconCache twice...
 */
public class IconStore {
	
	static ResourceBundle resourceBundle;
	static HashMap<String, ImageIcon> iconCache;
	static CountDownLatch loadedLatch;
	
	private static AtomicBoolean iconsLoading=new AtomicBoolean(false);
	
	static {
		loadedLatch=new CountDownLatch(1);
	}
	
	
	
	private IconStore() {
		//Don't allow instantiation.
	}
	/**
	 * Synchronized, so that only one loader thread is started; the flag is set after start inside
	 * the lock.
	 */
	public static synchronized void startIconLoader(){
		if(iconsLoading.get())return;
		IconLoader iconLoader=new IconLoader();
		Thread iconLoaderThread=new Thread(iconLoader);
		iconLoaderThread.setName("HMS-UTILITY-ICONS");
		iconLoaderThread.setPriority(Thread.NORM_PRIORITY+1);
		iconLoaderThread.start();
		iconsLoading.set(true);
		
	}
	
	/**
	 * Gets an icon
	 * @param iconKey The name of the icon -- should ALWAYS be indepdendent of path.
	 * @return The icon
	 */
	public static ImageIcon getIcon(String iconKey) {
		ImageIcon icon=null;
		//Wait for the images to load if needed.
		boolean interrupted=false;
		if(!iconsLoading.get()){
			startIconLoader();
		}
		// Blocks until the loader thread releases the latch; an interrupt is remembered and
		// restored once the cache is loaded.
		while (true) {
			try {
				loadedLatch.await();
				break;
			} catch (InterruptedException iex) {
				interrupted=true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		synchronized (IconStore.class) {
			icon = iconCache.get(iconKey);
			if (icon==null) {
				// A cache miss falls back to a direct bundle lookup, which stores the icon in the
				// cache on success.
				icon = loadIcon(iconKey);
			}
		}
		return icon;
	}
	
		
	/**
	 * Does the actual icon work.
	 * @param iconKey The lookup key for the icon.
	 * @return A valid icon, or null, if it cannot be found.
	 */
	static ImageIcon loadIcon(String iconKey) {
		ImageIcon icon = null;
		String fileName = null;
		try {
			// Resolves the key to a classpath resource path through the bundle; a missing key
			// returns null.
			fileName = resourceBundle.getString(iconKey);
		} catch (MissingResourceException mrex) {
			System.out.println("IconStore.loadIcon: " +
				"Cannot find resource for \"" + iconKey + "\"");
			return null;
		}
		if (fileName != null && fileName.length() > 0) {
			// get the URL of the resource
			URL url = IconStore.class.getResource(fileName);
			
			if (url != null) {
				icon = new ImageIcon(url);
				
				// Cache the retrieved icon
				synchronized (IconStore.class) {
					iconCache.put(iconKey, icon);
				}
			}
			else {
				System.out.println("Could not load the requested " +
						"icon: bad universal resource locator: " + fileName);
			}
		}
		else {
			System.out.println("Could not load the requested " +
					"icon: no path specified");
		}
		return icon;
	}
	
	/**
	 * Return an image for the icon at the given path
	 * @param path Path for icon.
	 * @return The Image.
	 */
	public static Image getImage2(String path)
	{
		// Returns null for a null or empty path or an unresolvable resource; the result is not
		// cached.
		Image image = null;
		if ((path != null) && (path.length() >= 1))
		{
			ImageIcon iIcon = null;
			URL url = IconStore.class.getResource(path);
			// We don't cache it here, so we don't have to bother with
			// any kind of ugly synchronization.
			if (url != null)
				image = new ImageIcon(url).getImage();
		}
		return image;
	}
}
