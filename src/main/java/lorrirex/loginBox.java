/*
 * Shows a modal dialog that asks for two strings, either a user name and password or a pair of
 * passwords, and passes them to a UserLogin when the dialog closes. The constructor picks the kind
 * of first field, stores the labels, builds the layout in jbInit, sizes and places the window and
 * shows it. OK copies the typed values and Exit clears them. Both then call dispose, which is the
 * one place that calls setLogin, so closing the window reports results too.
 */
package lorrirex;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import javxbaseui.UserLogin;

public class loginBox extends JDialog {

  JLabel user = new JLabel();
  JPasswordField passValue = new JPasswordField();
  JButton okBtn = new JButton();
  JButton exitBtn = new JButton();
  JLabel pass = new JLabel();
  JTextField userValue;
  JCheckBox chngPassBx = new JCheckBox();
  UserLogin userLogin;
  String userStr = "";
  String password = "";
  String firstLbl;
  String scndLbl;
  boolean changePss=false;

  public loginBox(Frame frame, String title, boolean modal,UserLogin inituserLogin,String firstLbl,String scndLbl) {
    super(frame, title, modal);
    // the first field is masked when the dialog asks for a new password
    if (title.equals("Please Change Your Password"))
    	this.userValue= new JPasswordField();
    else
    	this.userValue= new JTextField();
    this.firstLbl=firstLbl;
    this.scndLbl=scndLbl;
	userLogin=inituserLogin;
    // jbInit reads userValue, firstLbl and scndLbl, so they must be assigned before this call.
    try {
      jbInit();
      setSize(320, 220);
	  Point loc=getLocation();
      Dimension screenSize=getToolkit().getScreenSize();
  	  // The dialog is offset from the screen centre by its full size, clamped at zero; on a
  	  // 1920x1080 screen x is 960-320=640 and y is 540-220=320.
  	  loc.x=Math.max(0,(screenSize.width/2)-(320));
  	  loc.y=Math.max(0,(screenSize.height/2)-(220));
  	  setLocation(loc.x, loc.y);
      // jbInit has already called setModal(true), so this call blocks whatever the modal argument
      // was, and the constructor returns only after the dialog has closed and setLogin has run.
      setVisible(true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

	public loginBox() {
	  this(null, "", false,null,"","");
	}
  void jbInit() throws Exception {
      pass.setPreferredSize(new Dimension(81, 17));
      pass.setHorizontalAlignment(SwingConstants.RIGHT);
      pass.setText(scndLbl);
      pass.setBounds(new Rectangle(13, 71, 74, 29));
      exitBtn.setBounds(new Rectangle(210, 149, 56, 28));
      exitBtn.setText("Exit");
      exitBtn.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exitBtn_actionPerformed(e);
        }
      });
      okBtn.setBounds(new Rectangle(147, 149, 57, 28));
      okBtn.setText("OK");
      okBtn.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          okBtn_actionPerformed(e);
        }
      });
    // Pressing Enter in either field acts as the OK button.
    this.getRootPane().setDefaultButton(okBtn);
      passValue.setBounds(new Rectangle(98, 72, 193, 29));
      user.setPreferredSize(new Dimension(81, 17));
      user.setHorizontalAlignment(SwingConstants.RIGHT);
      user.setText(firstLbl);
      user.setBounds(new Rectangle(10, 34, 75, 29));
      // With no layout manager, the Rectangle bounds set above are absolute pixel positions in the
      // content pane.
      getContentPane().setLayout(null);
      userValue.setBounds(new Rectangle(98, 36, 193, 29));
      // Closing from the title bar also goes through dispose, so it reports the current fields,
      // which are still empty strings unless OK ran first.
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setModal(true);
      setResizable(false);
      getContentPane().add(okBtn, null);
      getContentPane().add(user, null);
      getContentPane().add(pass, null);
      getContentPane().add(userValue, null);
      getContentPane().add(passValue, null);
      getContentPane().add(exitBtn, null);
      // only the plain login dialog offers the change-password option
      if (firstLbl.equals("User Name:"))
      {
	      chngPassBx.setHorizontalTextPosition(SwingConstants.LEADING);
	      chngPassBx.setText("Change My Password");
	      chngPassBx.setBounds(new Rectangle(117, 110, 150, 35));
	      getContentPane().add(chngPassBx, null);
      }
  }

	void passValue_actionPerformed(ActionEvent e) {
	}
  
  void userValue_actionPerformed(ActionEvent e) {
  }
  
  void okBtn_actionPerformed(ActionEvent e) {
	  userStr=userValue.getText();
	  password=passValue.getText();
	  // The checkbox is only added for the "User Name:" label, so in a dialog without it the user
	  // cannot tick it.
	  changePss=chngPassBx.isSelected();
	  dispose();
  }
  
  /**
   * Each way of closing ends here, so the caller always gets exactly one setLogin call per dialog.
   */
  public void dispose() {
		userLogin.setLogin(userStr, password,changePss);
	  	super.dispose();
  }

  void exitBtn_actionPerformed(ActionEvent e) {
	  // Exit reports empty strings and no change request, which the caller receives in place of
	  // credentials.
	  userStr="";
	  password="";
	  changePss=false;
	  dispose();
  }
}
