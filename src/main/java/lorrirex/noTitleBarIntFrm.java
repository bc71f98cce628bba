/*
 * Removes an internal frame's title bar by returning an empty label as its north pane, while still
 * building the standard title pane.
 */
package lorrirex;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class noTitleBarIntFrm extends BasicInternalFrameUI {
public noTitleBarIntFrm(JInternalFrame b) {
      super(b);
    }
   protected JComponent createNorthPane(JInternalFrame w) {
      titlePane=new BasicInternalFrameTitlePane(w);
      return new JLabel();
    }
}
