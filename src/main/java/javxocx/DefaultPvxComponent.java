package javxocx;

import java.awt.Component;
import javxbaseui.PvxComponent;

/** A component embedded for the host that is no control of this client; its properties are its own. */
public interface DefaultPvxComponent extends PvxComponent {
	Component getJavaComponent();
}
