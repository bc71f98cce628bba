/*
 * Example: a frame that does a web page's part for the lorrirex applet (browsers no longer run
 * applets). It holds the applet, gives it its parameters and calls init and start.
 *
 *   java -cp target/lorrirex.jar examples/AppletPage.java port=5555 onapplet=true [dialsonapplet=true] [key=value ...]
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Hashtable;
import javax.swing.JFrame;
import javxclientcontrol.ConnectionControl;
import lorrirex.SwingApplet;

public class AppletPage {
	public static void main(String[] args) throws Exception {
		Hashtable params = ConnectionControl.parseArgs(args);
		SwingApplet applet = new SwingApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return getCodeBase(); }
			public URL getCodeBase() {
				try {
					return new java.io.File(".").toURI().toURL();
				} catch (Exception e) {
					return null;
				}
			}
			public String getParameter(String name) { return (String)params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int w, int h) {}
		});
		JFrame page = new JFrame("lorrirex in a page");
		page.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		page.add(applet);
		page.setSize(800, 600);
		page.setVisible(true);
		applet.init();
		applet.start();
	}
}
