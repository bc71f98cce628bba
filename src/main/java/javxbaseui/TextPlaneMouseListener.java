package javxbaseui;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** The text plane's mouse handler, also given to controls. */
public interface TextPlaneMouseListener extends MouseListener, MouseMotionListener {
}
