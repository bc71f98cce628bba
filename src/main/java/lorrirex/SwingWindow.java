/*
 * Window contract for Swing hosts: PvxWindow plus creating a JavXInternalFrame child from
 * character-cell geometry and window options.
 */
package lorrirex;

import javxbaseui.PvxWindow;

import javxclientcontrol.PvxHost;

public interface SwingWindow extends PvxWindow {
    
    
    public JavXInternalFrame addChildWindow(int argX, int argY, int argWidth, int argHeight, String title, int[]curAttrb,int winNumb,boolean resizable,boolean closable,boolean maximizable, boolean iconifiable,boolean withTitle, int barHeight, boolean statBar,boolean textWin,boolean border,PvxHost applet); 
   
}
