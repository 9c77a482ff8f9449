package hms.util;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.themes.FlatMacDarkLaf;
import com.formdev.flatlaf.themes.FlatMacLightLaf;

import hms.IconStore;
import hms.gui.ComponentLinker;
import hms.model.data.ProjectDataRegistry;

import java.awt.Color;
import java.awt.Taskbar;
import java.awt.Window;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

/**
 * Utility class for managing the Look and Feel (LAF) of the application.
 * <p>
 * This class provides thread-safe methods for configuring the application's appearance, including modifying fonts,
 * switching between themes, updating UI colors, and applying platform-specific UI settings. It supports switching 
 * between dark mode, light mode, and system-default themes and ensures that only one initialization process occurs.
 * <p>
 * The class uses {@link ReentrantLock} to guarantee thread safety and avoiding race conditions.
 */
public class LookAndFeelManager {
    
    
    /**
     * Logger instance for logging messages within this class.
     */
    private static final Logger logger = Logger.getLogger(LookAndFeelManager.class.getName());
    
    /**
     * Reentrant lock for thread-safe look and feel management.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    
    /**
     * Flag indicating whether the look and feel has been initialized.
     */
    private static boolean initialized = false;
    
    
    /**
     * Private constructor to prevent instantiation of this utility class.
     * This design ensures that the class is not instantiated, enforcing its use as a static utility class.
     */
    private LookAndFeelManager() {
    }
    
    
    /**
     * Initializes the look and feel for the application.
     * <p>
     * This method sets up the application's appearance based on the user's preferences and the platform-specific
     * settings.
     * The look and feel is configured with the following steps:
     * <ul>
     *   <li>Ensures that the look and feel initialization occurs only once using a flag.</li>
     *   <li>Uses a {@link ReentrantLock} for thread safety during initialization to prevent race conditions.</li>
     *   <li>Sets up the look and feel according to the application's configuration, such as font size and theme
     *   (light, dark, or system default), stored in a configuration object.</li>
     *   <li>Handles platform-specific settings for macOS, including menu bar configuration, application name, and
     *   other macOS-specific properties.</li>
     * </ul>
     */
    public static void initialize() {
        // The lock is reentrant, so the setTheme call below can take it again on the same thread.
        lock.lock();
        try {
            // Repeated calls after the first are no-ops while the flag stays set.
            if (initialized) return;
            
            try {
                // Получаем имя операционной системы
                String osName = System.getProperty("os.name").toLowerCase();
                // Popups closed by a click let that click reach the component underneath.
                UIManager.put("PopupMenu.consumeEventOnClose", false);
                
                // Применяем конфигурацию LAF (размер шрифта и тему интерфейса)
                applyFontSize(ProjectDataRegistry.getSettings().getFontSize());
                // setTheme clears initialized, but the finally block below sets it again, so
                // initialization still runs only once.
                setTheme(ProjectDataRegistry.getSettings().getThemeMode());
                
                // The os.name value is lowercased, so the match ignores case.
                if (osName.startsWith("mac os x")) {
                    // Настройки для macOS: меню бар, имя приложения, сглаживание текста
                    System.setProperty("apple.laf.useScreenMenuBar", "true");
                    System.setProperty("com.apple.mrj.application.apple.menu.about.name", "WikiStar");
                    System.setProperty("apple.awt.brushMetalLook", "true");
                    System.setProperty("apple.awt.textantialiasing", "true");
                    
                    // Меняем иконку приложения
                    Taskbar taskbar = Taskbar.getTaskbar();
                    // Taskbar.getTaskbar throws where the taskbar is not supported; the finally
                    // block still marks initialization done.
                    taskbar.setIconImage(IconStore.getIcon("PROG_48").getImage());
                }
            } finally {
                // Ensure initialized is set to true even if an exception occurs
                initialized = true;
            }
        } finally {
            // The lock is released in every case, including when the look and feel setup throws.
            lock.unlock();
        }
    }
    
    
    /**
     * Applies a new font size to all Swing UI components.
     * <p>
     * This method traverses the keys in {@link UIManager#getDefaults()} and updates any {@link FontUIResource} instances
     * to use the specified font size. It then refreshes all open application windows to reflect the change.
     *
     * @param size the new font size to apply to the application's UI.
     */
    public static void applyFontSize(final int size) {
        // Only FontUIResource values are replaced; fonts set directly by the application keep
        // their size.
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            
            if (value instanceof FontUIResource resource) {
                // The font name and style are kept and only the point size changes.
                UIManager.put(key, new FontUIResource(resource.getName(), resource.getStyle(), size));
            }
        }
        
        // Open windows are rebuilt so the new fonts show immediately.
        refreshWindows();
    }
    
    
    /**
     * Sets the application's UI theme based on the specified {@link ThemeMode}.
     * <p>
     * Supported themes include:
     * <ul>
     *     <li><b>LIGHT</b>: Applies a light theme using FlatLaf.</li>
     *     <li><b>DARK</b>: Applies a dark theme using FlatLaf.</li>
     *     <li>any other value: Uses the system's default look and feel.</li>
     * </ul>
     * <p>
     * After setting the theme, all open windows are refreshed to reflect the new UI settings.
     * <p>
     * The method acquires a lock to ensure thread safety, preventing concurrent modifications to the UI theme.
     *
     * @param theme the desired theme mode to apply to the application.
     * @throws RuntimeException if the look and feel class is not found or cannot be instantiated.
     */
    public static void setTheme(ThemeMode theme) {
        String osName = System.getProperty("os.name").toLowerCase();
        // The flag is cleared outside the lock, so a later initialize call may run again.
        initialized = false;
        lock.lock(); // Ensure thread safety
        
        try {
            // A null theme throws NullPointerException here.
            if (theme.equals(ThemeMode.LIGHT)) {
                if (osName.startsWith("mac os x")) {
                    FlatMacLightLaf.setup();
                } else {
                    FlatLightLaf.setup();
                }
            } else if (theme.equals(ThemeMode.DARK)) {
                if (osName.startsWith("mac os x")) {
                    FlatMacDarkLaf.setup();
                } else {
                    FlatDarkLaf.setup();
                }
            } else {
                // Any theme besides LIGHT and DARK falls back to the platform's look and feel.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            
            // Derived colors are computed after the new look and feel installs its defaults, so
            // they follow the new theme.
            updateColors();
            refreshWindows();
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException |
                 InstantiationException | IllegalAccessException e) {
            // Look and feel failures are rethrown unchecked, but the finally block still releases
            // the lock.
            throw new RuntimeException(e);
        } finally {
            lock.unlock(); // Ensure lock is released even if an exception occurs
        }
    }
    
    
    /**
     * Refreshes all open windows in the application to apply the most recent UI settings.
     * <p>
     * This method iterates over all the application's windows and updates their UI components, ensuring that changes in
     * the look and feel are applied immediately.
     */
    private static void refreshWindows() {
        // Update the UI for all open windows
        for (Window window : Window.getWindows()) {
            // Swing components should be updated on the event dispatch thread; this method does
            // not switch threads.
            SwingUtilities.updateComponentTreeUI(window);
        }
    }
    
    
    /**
     * Updates the colors for specific UI components in the application based on a predefined color mapping.
     * <p>
     * This method stores a derived color for the background colors of UI components (e.g., combo boxes, text fields,
     * spinners, and text areas) under replacement keys defined in a mapping.
     * <p>
     * The method performs the following steps:
     * <ul>
     *   <li>Creates a map that defines the replacement keys for the colors of certain UI components.</li>
     *   <li>Iterates through all the UI manager defaults.</li>
     *   <li>Checks if the value is a {@link ColorUIResource} and if its key is found in the color map.</li>
     *   <li>If a match is found, derives a new {@link Color} and puts it into the UI manager under the replacement
     *   key.</li>
     * </ul>
     * <p>
     * Specifically, the following UI components are considered:
     * <ul>
     *   <li>ComboBox</li>
     *   <li>TextField</li>
     *   <li>Spinner</li>
     *   <li>TextArea</li>
     * </ul>
     * <p>
     * This method does not take any parameters and does not return anything. It only modifies the UI settings in place.
     */
    public static void updateColors() {
        // Map of expected UI keys to replace their color
        Map<String, String> colorMap = new HashMap<>();
        
        // Each background key maps to a new ".modified" key, so the original background colors are
        // never overwritten.
        colorMap.put("ComboBox.background", "ComboBox.modified");
        colorMap.put("TextField.background", "TextField.modified");
        colorMap.put("Spinner.background", "Spinner.modified");
        colorMap.put("TextArea.background", "TextArea.modified");
        
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // Each value is looked up through UIManager, so values set by the application take
            // priority over the look and feel defaults.
            Object value = UIManager.get(key);
            
            if (value instanceof ColorUIResource colorResource && colorMap.containsKey(key)) {
                // The color is rebuilt from its RGB value, so the derived color is a plain Color
                // rather than a UI resource and survives later look and feel refreshes.
                Color newColor = ComponentLinker.contrastColor(new Color(colorResource.getRGB()));
                UIManager.put(colorMap.get(key), newColor);
            }
        }
    }
}
