package hms.gui.results.animation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The PopupHolder maintains the essential host window and contents for a popup component.
 */
public class PopupHolder {
  Component window;
  final TimeSlider slider;

  /**
   * Constructs a PopupHolder with the given owner as well as
   * the content component and an initial position.
   * <p>
   * The owner is only used if the window needs to be created.
   *
   * @param owner    a component to use for positioning the window
   * @param contents the component to show
   * @param x        the window's initial x position
   * @param y        the window's initial y position
   */
  protected PopupHolder(TimeSlider slider, Component owner, Component contents, int x, int y) {
    this(slider);
    // Null contents are rejected before any host window is created.
    if (contents == null) {
      throw new IllegalArgumentException("Contents must be non-null");
    }
    setContents(owner, contents, x, y);
  }

  /**
   * Create an "empty" PopupHolder without a host window.
   *
   * @see #setContents(java.awt.Component, java.awt.Component, int, int)
   */
  protected PopupHolder(TimeSlider slider) {
    this.slider = slider;
  }

  /**
   * Show the popup window.
   */
  public void showPopup() {
    Component w = getWindow();
    if (w != null) {
      w.show();
    }
  }

  /**
   * Hide the popup.
   */
  public void hidePopup() {
    Component w = getWindow();
    // The contents are removed so the same tooltip can be added to a later window.
    if (w instanceof JWindow) {
      w.hide();
      ((JWindow) w).getContentPane().removeAll();
    }
    disposeWindow();
  }

  void disposeWindow() {
    Component w = getWindow();
    // The ancestor is looked up before dispose. A HostFrame owner exists only for this popup, so
    // it is disposed as well.
    Window win = w == null ? null : SwingUtilities.getWindowAncestor(w);
    if (w instanceof JWindow) {
      ((Window) w).dispose();
      w = null;
    }
    if (win instanceof HostFrame) {
      win.dispose();
    }
  }

  /**
   * Adds the contents to the host window at the given position,
   * creating the host window first if there is none.
   *
   * @param owner    a component to use for positioning the window
   * @param contents the component to show
   * @param x        the window's initial x position
   * @param y        the window's initial y position
   */
  void setContents(Component owner, Component contents, int x, int y) {
    // The window is created once and then reused. In headless mode it stays null, so nothing is
    // added and showPopup does nothing.
    if (getWindow() == null) {
      window = createHostWindow(owner);
    }
    if (getWindow() instanceof JWindow) {
      JWindow w = (JWindow) getWindow();
      w.setLocation(x, y);
      w.getContentPane().add(contents, BorderLayout.CENTER);
      w.invalidate();
      w.validate();

      // Repacks only when the window is already visible. A hidden window is packed by
      // PopupWindow.show.
      if (w.isVisible()) packWindow();
    }
  }

  void packWindow() {
    Component w = getWindow();
    if (w instanceof Window) ((Window) w).pack();
  }

  private Window windowFor(Component owner) {
    Window win = null;
    if (owner instanceof Window) {
      win = (Window) owner;
    } else if (owner != null) {
      win = SwingUtilities.getWindowAncestor(owner);
    }
    // An owner outside any window, or no owner at all, gets a new HostFrame as parent.
    if (win == null) {
      win = new HostFrame(this);
    }
    return win;
  }

  Component createHostWindow(Component owner) {
    // No window can exist without a display.
    if (GraphicsEnvironment.isHeadless()) {
      return null;
    }
    return new PopupWindow(this, windowFor(owner));
  }


  // --- Accessors -----------------------------------------

  /**
   * Returns the current host window for the popup.
   *
   * @return the host window used for the popup contents
   */
  Component getWindow() {
    return window;
  }


}
