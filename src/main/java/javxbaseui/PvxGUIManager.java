package javxbaseui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.SwingUtilities;
import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

/**
 * The GUI manager's state that does not depend on Swing's look: the window list, the
 * control tables, colours, fonts, images and properties common to all controls.
 */
public abstract class PvxGUIManager {
	/** The 16 colours of the text plane; 15 is the light grey face of controls. */
	public static Color[] screenColours = {
		Color.black, new Color(0, 0, 128), new Color(0, 128, 0), new Color(0, 128, 128),
		new Color(128, 0, 0), new Color(128, 0, 128), new Color(128, 128, 0), Color.white,
		new Color(128, 128, 128), Color.blue, Color.green, Color.cyan,
		Color.red, Color.magenta, Color.yellow, new Color(192, 192, 192) };
	/** The names the host gives the colours of screenColours, in the same order. */
	public static final String[] colourNames = {
		"BLACK", "DARK BLUE", "DARK GREEN", "DARK CYAN", "DARK RED", "DARK MAGENTA", "BROWN", "WHITE",
		"DARK GRAY", "BLUE", "GREEN", "CYAN", "RED", "MAGENTA", "YELLOW", "LIGHT GRAY" };
	/** The screen colours and, past them, the colours the look and feel gives: 15 the button face. */
	public static Color[] extendedScreenColours = new Color[18];
	static {
		System.arraycopy(screenColours, 0, extendedScreenColours, 0, 16);
		extendedScreenColours[16] = Color.white;
		extendedScreenColours[17] = Color.black;
	}
	/** The window that stays above the others while it is up. */
	public static PvxWindow WINDOW_ON_TOP = null;

	public ConnectionControl pvxHost;
	public String commonProps = "Auto,BackColour,BackColor,Col,Cols,CtlName,Enabled,Eom,Focus,Font,Height,hWnd,Key,Left,Line,Lines,Msg,OnFocusCtl,Parent,PropList,PropSep,PropValues,Text,TextColour,TextColor,Tip,Top,Value,Visible,Width";
	public Hashtable comnProps = new Hashtable();
	public Color textCtrlColor = Color.white;
	public Hashtable highActiveCtrls = new Hashtable();
	public Hashtable globalCtrls = new Hashtable();
	public Hashtable ActiveWindows = new Hashtable();
	public Hashtable topMenu = new Hashtable();
	Hashtable menuBars = new Hashtable();
	public boolean speedVisible = true;
	public boolean macPlaf, windowPlaf, isDialsOnApplet, isMAS, paintPrev;
	public Container applet;
	public String prevMess = "";
	public String chosenMnuItm = "";
	public Dimension screenSize;
	public Image wdwIcon;
	public PvxCanvas oldCvs;
	public WinList winList = new WinList();
	public OcxHelper ocxHelper = new OcxHelper();
	PvxComponent highCtrl;
	boolean popupVis, optionPanVis;

	static final String[] propNames = { "BACKCOLOUR", "BACKCOLOR", "COL", "COLS", "CTLNAME", "ENABLED", "HEIGHT",
		"HWND", "KEY", "LEFT", "LINE", "LINES", "PARENT", "TEXTCOLOUR", "TEXTCOLOR", "TOP", "VALUE", "VISIBLE",
		"WIDTH", "AUTO", "BIGJUMP", "INDEX", "FOCUS", "FONT", "MSG", "ONFOCUSCTL", "TEXT", "EOM", "TIP",
		"SIGNALONEXIT", "MENUCTL", "SIGNALONLY", "PROPVALUES", "PROPLIST", "PROPSEP" };

	public PvxGUIManager(PvxHost host) {
		pvxHost = (ConnectionControl)host;
		for (int i = 0; i < propNames.length; i++) comnProps.put(propNames[i], new Integer(i));
	}

	public abstract PvxBaseWindow getHighWindow();
	public abstract void setHighWindow(PvxBaseWindow w);
	public abstract Window getMainWindow();
	public abstract PvxCanvas getHighCanvas();
	public abstract Container getCurrentWindowContainer();
	public abstract Container getCurrentComponentContainer();
	public abstract TextPlaneView makeTextPlaneView(PvxCanvas canvas, Component statBar, PvxHost host);
	public abstract String getComponentPropertyValue(String name, Object comp, boolean numeric);

	/** A colour the host names: a name of colourNames, or "RGB:r:g:b". */
	public Color getPvxColor(String name, boolean background) {
		name = name.trim().toUpperCase(JavXUtil.local);
		for (int i = 0; i < colourNames.length; i++)
			if (colourNames[i].equals(name)) return screenColours[i];
		if (name.startsWith("RGB:")) {
			StringTokenizer t = new StringTokenizer(name.substring(4), ":, ");
			try {
				return new Color(Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()));
			} catch (Exception e) {}
		}
		return background ? textCtrlColor : Color.black;
	}

	public String getStrColor(Color c) {
		for (int i = 0; i < screenColours.length; i++)
			if (screenColours[i].equals(c)) return colourNames[i];
		return "RGB:" + c.getRed() + ":" + c.getGreen() + ":" + c.getBlue();
	}

	/**
	 * The font field at indx (a 16-bit length, then "Name[,size[,"BI"]]") as a Font.decode
	 * spec. A negative size is the percentage the host's base size is of the font:
	 * -120 on a base of 12 gives 10. No field gives "".
	 */
	public String getFntOpt(byte[] data, java.awt.Font curFont, int indx, int defSize) {
		String spec = JavXUtil.getStrExprs(data, indx).trim();
		if (spec.equals("")) return "";
		StringTokenizer t = new StringTokenizer(spec, ",");
		String name = t.nextToken().trim();
		int size = defSize;
		String style = "PLAIN";
		if (t.hasMoreTokens()) {
			int n = JavXUtil.stringToInt(t.nextToken());
			if (n > 0) size = n;
			else if (n < 0) size = Math.round(defSize * 100f / -n);
		}
		if (t.hasMoreTokens()) {
			String s = t.nextToken().replace('"', ' ').trim().toUpperCase(JavXUtil.local);
			if (s.indexOf('B') >= 0 && s.indexOf('I') >= 0) style = "BOLDITALIC";
			else if (s.indexOf('B') >= 0) style = "BOLD";
			else if (s.indexOf('I') >= 0) style = "ITALIC";
		}
		if (name.equals("")) name = "Dialog";
		return name + "-" + style + "-" + size;
	}

	/**
	 * An image by name: "!" names the client's own images ("!clear", "!Down", "!mnd_no_icon",
	 * "!mnd_dragdrop_cursor", "!mnd_dragdrop_no_cursor"); any other name is a file, an address
	 * or a resource of the client. Null when there is none.
	 */
	public Image uniGetImage(String name, boolean flag, Component comp) {
		if (name == null || name.equals("")) return null;
		if (name.startsWith("!")) return builtInImage(name.substring(1));
		try {
			URL u = PvxGUIManager.class.getResource(name);
			if (u == null && name.indexOf("://") > 0) u = new URL(name);
			if (u == null && new File(name).exists()) u = new File(name).toURI().toURL();
			if (u == null) return null;
			javax.swing.ImageIcon icon = new javax.swing.ImageIcon(u);
			return icon.getIconWidth() > 0 ? icon.getImage() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** An image the client ships, such as "check.gif". */
	public Image getBMP(String name, boolean flag, Component comp) {
		return uniGetImage(name, flag, comp);
	}

	Image builtInImage(String name) {
		int w = name.startsWith("mnd_dragdrop") ? 32 : 16;
		BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_ARGB);
		if (name.equals("Down")) {
			Graphics2D g = img.createGraphics();
			g.setColor(Color.black);
			g.fillPolygon(new int[] {4, 12, 8}, new int[] {6, 6, 11}, 3);
			g.dispose();
		}
		return img;
	}

	public Hashtable getMenuBars() { return menuBars; }
	public void setOptionPanVis(boolean b) { optionPanVis = b; }
	public void setPopupVis(boolean b) { popupVis = b; }
	public boolean isPopupVis() { return popupVis; }
	public PvxComponent getHighCtrl() { return highCtrl; }
	public void setHighCtrl(PvxComponent c) { highCtrl = c; }
	public Hashtable getHighActiveCtrls() { return highActiveCtrls; }
	public void setHighActiveCtrls(Hashtable h) { highActiveCtrls = h; }
	public Hashtable getGlobalCtrls() { return globalCtrls; }
	public Hashtable getActiveWindows() { return ActiveWindows; }

	/** The values of a control's PropList, joined by its PropSep. */
	public String get_PROPVALUES(Component jc) {
		PropertyListHelper plh = ((PvxComponent)jc).getPropertyListHelper();
		if (plh == null || plh.getPropList() == null) return "";
		StringBuffer sb = new StringBuffer();
		StringTokenizer t = new StringTokenizer(plh.getPropList(), ",");
		for (int i = 0; t.hasMoreTokens(); i++) {
			String p = t.nextToken();
			boolean num = !p.endsWith("$");
			if (!num) p = p.substring(0, p.length() - 1);
			if (i > 0) sb.append(plh.getPropSep());
			sb.append(getComponentPropertyValue(p, jc, num));
		}
		return sb.toString();
	}

	public String get_PROPLIST(Component jc) {
		PropertyListHelper plh = ((PvxComponent)jc).getPropertyListHelper();
		return plh == null || plh.getPropList() == null ? "" : plh.getPropList();
	}

	public String get_PROPSEP(Component jc) {
		PropertyListHelper plh = ((PvxComponent)jc).getPropertyListHelper();
		return plh == null ? "" : plh.getPropSep();
	}

	/** Forgets an embedded component of that name. */
	public void removeCtrl(String ctl, PvxBaseWindow wnd) {
		ocxHelper.remove(ctl);
	}

	/**
	 * A control's focus change: on gaining it becomes the high control and its OnFocusCtl
	 * value goes to the host, unless it was the last control to lose focus (a radio group's
	 * members share one number); a loss records it as that control, and a permanent loss is
	 * signalled when it signals on exit.
	 */
	public void focusUpdate(FocusEvent evt, PvxComponent comp) {
		PvxCanvas cvs = getHighCanvas();
		MseI mse = cvs == null || cvs.getTextPlaneView() == null ? null : cvs.getTextPlaneView().getMse();
		if (evt.getID() == FocusEvent.FOCUS_GAINED) {
			setHighCtrl(comp);
			if (comp.getFocusVal() != 0 && (mse == null || mse.getLstCtrlToLoseFocus() != comp.getCtl()))
				pvxHost.sendCtl(comp.getFocusVal());
		} else {
			if (mse != null) mse.setLstCtrlToLoseFocus(comp.getCtl());
			if (!evt.isTemporary() && comp instanceof PvxTextComponent && ((PvxTextComponent)comp).getSignalOnLostFocus())
				pvxHost.sendCtl(comp.getCtl());
		}
	}

	public void invokeInEventQue(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeAndWait(r);
	}

	/** "GETPARAM name" gives that start parameter; other keys give nothing. */
	public byte[] getFINValue(String key) {
		if (key.toUpperCase().startsWith("GETPARAM") && key.length() > 9) {
			Object v = pvxHost.params.get(key.substring(9).trim());
			if (v != null) return JavXUtil.getBytes(v.toString());
		}
		return new byte[0];
	}

	public Obj getObj(PvxComponent comp, int status) {
		return new Obj(comp, status);
	}

	public void setWDWICON(Object img) {
		wdwIcon = (Image)img;
	}

	/**
	 * The window numbers in use and the order windows had focus in. Window 1 is the base
	 * window and is never dropped.
	 */
	public static class WinList {
		Vector focusStack = new Vector();
		Vector created = new Vector();

		/**
		 * The number for a new window: the one asked for, or the lowest free one for 0. 255 and
		 * above make no window, so they are not recorded.
		 */
		public int getWindNumber(int requested) {
			int n = requested;
			if (n <= 0) {
				n = 1;
				while (created.contains(new Integer(n))) n++;
			}
			Integer i = new Integer(n);
			created.removeElement(i);
			if (n < 255) created.addElement(i);
			return n;
		}

		public void addToFocusStack(int n) {
			Integer i = new Integer(n);
			focusStack.removeElement(i);
			focusStack.addElement(i);
		}

		public void dropWindNum(int n) {
			Integer i = new Integer(n);
			focusStack.removeElement(i);
			created.removeElement(i);
		}

		public int getLastWindowWithFocus() {
			return focusStack.isEmpty() ? 1 : ((Integer)focusStack.lastElement()).intValue();
		}

		/** The newest window, or 255 when only window 1 is left. */
		public int getLastWindowCreated() {
			for (int k = created.size() - 1; k >= 0; k--) {
				int n = ((Integer)created.elementAt(k)).intValue();
				if (n != 1) return n;
			}
			return 255;
		}

		/** The windows among comps, the one that had focus last first. */
		public PvxWindow[] sortByFocusStack(Component[] comps) {
			Vector v = new Vector();
			for (int k = focusStack.size() - 1; k >= 0; k--)
				for (int c = 0; c < comps.length; c++)
					if (comps[c] instanceof PvxWindow && ((PvxWindow)comps[c]).getCanvas() != null
						&& ((PvxWindow)comps[c]).getCanvas().getTextPlaneModel().getWinNumber() == ((Integer)focusStack.elementAt(k)).intValue()
						&& !v.contains(comps[c])) v.addElement(comps[c]);
			for (int c = 0; c < comps.length; c++)
				if (comps[c] instanceof PvxWindow && !v.contains(comps[c])) v.addElement(comps[c]);
			PvxWindow[] w = new PvxWindow[v.size()];
			v.copyInto(w);
			return w;
		}
	}

	/** The embedded components (javxocx) the host made, by control name. */
	public static class OcxHelper {
		public Hashtable ctrls = new Hashtable();

		public void remove(String ctl) {
			ctrls.remove(ctl);
		}

		public void removeAllCtrls() {
			for (Enumeration e = ctrls.elements(); e.hasMoreElements();) {
				Object c = e.nextElement();
				if (c instanceof Component && ((Component)c).getParent() != null)
					((Component)c).getParent().remove((Component)c);
			}
			ctrls.clear();
		}
	}
}
