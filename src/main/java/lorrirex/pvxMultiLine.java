/*
 * A multi-line text area serves as a host-driven control: host text arrives with a separator
 * character in place of line breaks and goes back as bytes led by an end-of-message code and two
 * 0xFF bytes. Its own document listener marks edits in changed, and the key, focus and mouse
 * handlers set the EOM code and decide when focusSubject notifies observers with ctlValue. The
 * handlers share the changed, ctlSent and ctlSend flags: a key press that already notified sets
 * ctlSent, so the later focus loss does not notify again, and focusLost clears ctlSent. getEOM
 * resets eom, so each code is read once.
 */
package lorrirex;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;

import javxbaseui.ConcretePvxFocusSubject;
import javxbaseui.PropertyListHelper;
import javxbaseui.TextPlaneMouseListener;
import javxbaseui.pvxKeyListener;

import javxclientcontrol.JavXUtil;

/**
 * The area is its own ActionListener, which the hot key triggers, and its own DocumentListener on
 * the LimitedPlainDocument it installs.
 */
public class pvxMultiLine extends JTextArea implements ActionListener,DocumentListener,SwingBasicTextComponet{
    /**
     * ctlValue identifies this ctl in every notification, options holds the bit flags read by
     * scanOptions, and sep is the character code that stands for a line break in host text.
     */
    int ctlValue,options,sep, focusValue=0;//<-focusValue is a signal ctl sent when this ctl gains focus
    byte major;
    /**
     * eom holds the end-of-message code that getPvxText sends; getEOM resets it to 0 after reading
     * it.
     */
    private byte eom=0;
    boolean hasFocus,  auto,striptrl,inGrid,ctlSent,ctlSend;
    public boolean changed;
    String message,prevMess;
    ActionListener actionListener;
    Hashtable actions;
    MainWindow applet;
    TextPlaneMouseListener mlist;
    pvxKeyListener pkl;
    int mctl;
    ConcretePvxFocusSubject focusSubject;
    TextFieldPropUtil propUtil;
    RightMouseListener rml;//<-may or may not be used/initialized.
    PropertyListHelper plh;
    KeyStroke key;
    
    /**
     * The grid form sets no font, text, options or length limit, and sep stays 0, so setText turns
     * char 0 into newlines. Because inGrid is true, getText and setText never clear changed, and
     * focus changes are not registered with the applet.
     */
    public pvxMultiLine(int ctl,MainWindow appl,int mctl){//<-constructor for a ctl inside a grid.

        this.ctlValue=ctl;
        this.applet=appl;
        message="";
        
        inGrid = true;
        
       LimitedPlainDocument ltd =new LimitedPlainDocument(0,0);
        this.setDocument(ltd);
        ltd.addDocumentListener(this);
        this.mctl=mctl;
        addAllList();
       
       this.propUtil=new TextFieldPropUtil(this,this.options,0);
    }

    /**
     * The document and its listener are installed before setText, and sep is set first, so the
     * initial text already gets the separator mapping.
     */
    public pvxMultiLine(int ctl,int height,int width,  String mess,Font font,int opt,String tip, int mxLen,String nulStr, KeyStroke key,byte maj ,MainWindow appl,int sep,int mctl){
        // height and width are the pixels of the box, which its scroll pane gets; they are no
        // rows and columns for JTextArea, whose size follows the text.
        super();
        this.sep=sep;
        this.applet=appl;
        this.major=maj;
        setOpaque(true);
        
        
        LimitedPlainDocument ltd =new LimitedPlainDocument(0,opt);
        this.setDocument(ltd);
        ltd.addDocumentListener(this);

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.ctlValue=ctl;
        this.setFont(font);

        this.options=opt;
        this.message=mess;
        setLineWrap(true);
        setWrapStyleWord(true);
        // striptrl is still false here because scanOptions runs later, so nulStr is not trimmed;
        // the insert sets changed, and setText then clears it because the ctl is not in a grid.
        setText(nulStr);
        // tip must not be null, because equals is called on it.
        if(!tip.equals(""))
            this.setToolTipText(tip);

        scanOptions();
        setHotKeyCh(key);
        this.mctl=mctl;
        addAllList();
       
       // mxLen goes to propUtil, whose mxChr is the character limit that keyTyped enforces.
       this.propUtil=new TextFieldPropUtil(this,this.options,mxLen);
    
      

   }
    
     /**
      * Needs applet.conCon and applet.highCanvas to exist. mlist is only fetched here; it is
      * attached as a mouse motion listener only while the ctl is disabled.
      */
     private void addAllList(){
        focusSubject=new ConcretePvxFocusSubject(this,applet.conCon,applet.conCon.getPvxGuiManager());
         addFocusListener(new FocusEventHandler(this));
        addKeyListener(new enterListener(this));
        pkl= new pvxKeyListener(applet.conCon,true);
       addMouseListener(new MouseEventHandler(this));
        mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
        
        if(this.mctl!=0){//<- Do this only if the user specified a menu control when creating this ctl.
            rml=new RightMouseListener(mctl,applet);
            addMouseListener(rml);
        }
            
    }
  /**
   * Only the mouse motion handler, the context-menu listener and focusSubject's observers are
   * removed; the focus, key and mouse handlers stay attached.
   */
  public void removeAllPvxListeners(){
    

        removeMouseMotionListener(mlist);
        if(rml!=null)
            removeMouseListener(rml);
        focusSubject.removeAll();
    }
    public void scanOptions(){
        if((options & 0x80)==0){
            
        }
        // Bit 0x80000 removes the border, 0x800 makes the text read-only, 0x1 disables the ctl,
        // 0x1000 turns on auto and 0x100000 turns on striptrl.
        if((options & 0x80000)!=0){
            setBorder(null);
        }
        if((options & 0x800)!=0){
            setEditable(false);
        }
       
         // This call goes through the override, which hooks mlist for mouse motion while the ctl
         // is disabled.
         if((options & 0x1)!=0){
                this.setEnabled(false);
        }
         
         if((options & 0x1)!=0){
                super.setEnabled(false);
        }
        if((options & 0x1000)!=0){
            this.auto=true;
        }
        // With striptrl set, both getText and setText trim whitespace from both ends, not only
        // trailing whitespace.
        if((options & 0x100000)!=0){
            this.striptrl=true;
        }

        // The margin is a single static value in MainWindow, shared by every multi-line ctl.
        Insets mlp=MainWindow.mlPad;
        
        if(mlp!=null){
             setMargin(mlp);
        }
        
    }
    public byte getMajor(){
        return this.major;
    }

    /**
     * Read-and-clear: a second call returns 0 until a handler sets a new code.
     */
    public byte getEOM(){
            byte retByte=eom;
            eom=0;
            return retByte;
    }
    public void setEOM(byte eo){
            this.eom= eo;
    }
    public void registerCtl(){
        applet.setHighCtrl(this);
    }
    public void registerCtlLostFocus(){
        applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue);
    }
    public int getCtl(){
        return this.ctlValue;
    }
    
    /**
     * The property names are framed by commas, so each name sits between two commas.
     */
    public String getProps(){
        return ",Len,Lock,Nul,Scroll,Sep,SelectLength,SelectOffset,SelectText,SignalOnExit,Uppercase,";
    }
    public String getPropVal(String propName,boolean bNumeric){
        return this.propUtil.getPropVal(propName);
    }
    public void setPropVal(String propName, String writeValue,boolean bNumeric){
        this.propUtil.setPropVal(propName,writeValue);
   }
    public void doClick(int time){
        
    }
    public String getCtlString(){
        return "Ctl" + this.ctlValue;
    }
    @Override
     public void setEnabled(boolean enabled){//<-while disabled, mouse motion goes to the text plane's mouse handler.
            // The listener is changed only when the state really changes, so repeated calls never
            // attach mlist twice.
            if(enabled!=this.isEnabled()){
                if(mlist==null)
                     mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
               if(enabled){
                   
                    removeMouseMotionListener(mlist);
               }
               else{

                    addMouseMotionListener(mlist);
               }
               super.setEnabled(enabled);
            }
    }
    /**
     * Outside a grid every read clears changed, so keyTyped saves and restores the flag around its
     * own getText call.
     */
    public String getText(){
       if(!this.inGrid){
           changed=false;
       }
            if(this.striptrl)
                return super.getText().trim();
            return super.getText();
    }
    /**
     * For example, with text "ab\ncd" the newline becomes sep, giving 5 characters and an 8-byte
     * array: the EOM code, 0xFF, 0xFF, then a, b, sep, c, d. Reading the EOM code here also resets
     * it.
     */
    public byte[] getPvxText(){
       String retString =getText();
        retString=retString.replace('\n',(char)sep);
        int len = retString.length();
       
        byte[] returnTxt;
        returnTxt=new byte[len+3];//<-add 3 for the EOM byte and two 0xFF bytes.
        
            returnTxt[0]=getEOM();
           
            returnTxt[1]=(byte)-1;
            returnTxt[2]=(byte)-1;
           // ISO-8859-1 maps each char to one byte, so len matches the encoded length; every Java
           // platform must support it, so the catch does not run.
           try{
               System.arraycopy(retString.getBytes("ISO-8859-1"), 0, returnTxt, 3, len);
            }catch(UnsupportedEncodingException e){}
            return(returnTxt);
            
    }
    
    public void setAuto(boolean aut){
        this.auto=aut;
    }
    public boolean getAuto(){
        return this.auto;
    }

    /**
     * The inverse of getPvxText: sep characters become newlines before the text is stored.
     */
    public void setText(String text){
       text=text.replace((char)this.sep,'\n');
            if(this.striptrl)
                super.setText(text.trim());
            else
                super.setText(text); 
       // The replacement just fired the document listener, so this reset keeps a program-set value
       // from counting as a user edit outside a grid.
       if(!this.inGrid){
           changed=false;
       }
        setCaretPosition(0);//<-always send the caret to the top.
        
    }
    
    /**
     * Attribute changes do not count as edits; only inserts and removals set changed.
     */
    public void changedUpdate(DocumentEvent event){
       
    }
    public void removeUpdate(DocumentEvent event){
         changed=true;
    }
    public void insertUpdate(DocumentEvent event){
         changed=true;
    }

    /**
     * Called when the hot key registered in setHotKeyCh is pressed anywhere in the focused window.
     */
    public void actionPerformed(ActionEvent ae){
        if(!hasFocus){
            requestFocusInWindow();
        }
    }

    public boolean isManagingFocus(){
        return true;
    }

    public boolean isFocusTraversable(){
        return true;
    }
    

    //Process events generated by the enter keySystem
    static class enterListener extends KeyAdapter  {
         final pvxMultiLine owner;
        
        enterListener(pvxMultiLine owner) {
                this.owner = owner;
        }
        
        @Override
        public void keyTyped(KeyEvent evt){
            // With a limit of 10 and 10 characters present, typing "x" with no selection is
            // consumed and beeps, while Backspace still goes through. Because getText trims under
            // striptrl, whitespace at either end is not counted.
            int mxChr = owner.propUtil.mxChr;
             if(mxChr!=0){
                boolean chg=owner.changed;//<-getText clears changed, which a key typed must keep.
                if(owner.getText().length() >= (mxChr) && 
                        evt.getKeyChar() != KeyEvent.VK_BACK_SPACE && 
                        owner.getSelectedText() == null){//<-Added this check because if user is selecting text, then he is trying to get rid of the selection , so let nature take its course.
                                evt.consume();  // ignore event
                                Toolkit.getDefaultToolkit().beep();
                }
                owner.changed=chg;
             }
        }
    
            
        @Override
        public void keyPressed(KeyEvent evt) {
             int kc=evt.getKeyCode();
            // Bare modifier keys and any Alt combination pass through without touching EOM or the
            // flags.
            if(evt.isAltDown()||(kc==KeyEvent.VK_ALT||kc==KeyEvent.VK_SHIFT||kc==KeyEvent.VK_CONTROL)){
                return;
            }
            switch(kc){
                case KeyEvent.VK_ENTER:
                
                        owner.setEOM((byte)0);
                        break;
                case KeyEvent.VK_F1:
                case KeyEvent.VK_F2:
                case KeyEvent.VK_F3:
                case KeyEvent.VK_F4:
                case KeyEvent.VK_F5:
                case KeyEvent.VK_F6:
                case KeyEvent.VK_F7:
                case KeyEvent.VK_F8:
                case KeyEvent.VK_F9:
                case KeyEvent.VK_F10:
                case KeyEvent.VK_F11:
                case KeyEvent.VK_F12:
                    if(owner.changed){
                        // With F1 (key code 112) the code is 17+112=129, which stored as a byte is
                        // -127. Without an edit the code is 0.
                        owner.setEOM((byte) (17+kc));
                    }
                    else{
                        owner.setEOM((byte)0);
                    }
                    // ctlSend is set whether or not the text changed, so the notify test below
                    // still needs changed.
                    owner.ctlSend = true;
                    break;
                case KeyEvent.VK_TAB:
                    // Tab always sends EOM 9, clears changed and marks the ctl as sent, so
                    // focusLost does not notify again. It returns before the auto notification.
                    owner.setEOM((byte)9);
                    owner.changed=false;
                    owner.ctlSent=true;
                    owner.pkl.keyPressed(evt);
                    return;
            }
            // With auto set, any key except modifiers and Tab notifies observers; otherwise only a
            // changed F-key does. ctlSend holds for this key alone.
            if(owner.auto || (owner.changed && owner.ctlSend)){
               owner.focusSubject.notifyCtlEventObservers(owner.ctlValue);//Let listeners know about the ctl change and current value of the ctl.
               owner.changed=false;
               owner.ctlSent=true;
            }
            // ctlSend is cleared after every other key, so it never carries over to the next key
            // press.
            owner.ctlSend=false;
            owner.pkl.keyPressed(evt);
           
        }
    }
    public String getMessage(){
        return this.message;
    }
    public void setMessage(String mess){
        this.message=mess;
    }
    
    /**
     * Focus gain saves and replaces the status bar message; a permanent focus loss restores it,
     * notifies observers when needed and refills empty text.
     */
    static class FocusEventHandler extends FocusAdapter{
         final pvxMultiLine owner;
        FocusEventHandler(pvxMultiLine owner) {
                this.owner = owner;
        }


        public void focusGained(FocusEvent evt){
           owner.hasFocus =true;
           owner.changed=false;
           
            if(!owner.inGrid)
                owner.registerCtl();
            // An empty message leaves the status bar alone; prevMess keeps the old text for
            // focusLost to restore.
            if(owner.applet.highCanvas.getTextPlaneView().getStatusBar()!=null&&!owner.message.equals("")){
                StatusBar stb = (StatusBar)owner.applet.highCanvas.getTextPlaneView().getStatusBar();
                owner.prevMess=stb.getMessage();
                stb.setMessage(owner.message);
            }
            if(owner.focusValue!=0&&owner.applet.highCanvas.getTextPlaneView().getMse().getLstCtrlToLoseFocus()!=owner.ctlValue){//focusVal!=0, meaning that this ctl needs to tell the system when it gains focus.
                owner.focusSubject.notifyCtlEventObservers(owner.focusValue);

            }
                
         }
        public void focusLost(FocusEvent evt){
          owner.hasFocus = false;
          // A temporary loss, such as switching windows, leaves the status bar and the
          // notification alone; only ctlSent and the lost-focus registration are handled.
          if (evt.isTemporary()) {
          } 
          else{
              if(owner.applet.highCanvas.getTextPlaneView().getStatusBar()!=null&&!owner.message.equals(""))
                   ((StatusBar)owner.applet.highCanvas.getTextPlaneView().getStatusBar()).setMessage(owner.prevMess);
            if(!owner.ctlSent && ((owner.options& 0x200) != 0|| owner.changed))//<-skip if the ctl was already sent by a key press.
                    owner.focusSubject.notifyCtlEventObservers(owner.ctlValue);//Let listeners know about the ctl change and current value of the ctl.
                owner.changed=false;
               // When the text is left empty and propUtil has a non-empty nulStr, that string is
               // put back.
               if(owner.getText().equals("")){
                    if(owner.propUtil.nulStr!=null&&!owner.propUtil.nulStr.equals("")){//No null string specified is okay.
                        owner.setText(owner.propUtil.nulStr);
                    }
                }
            }
            if(!owner.inGrid)
                 owner.registerCtlLostFocus();
          // ctlSent is cleared on every loss, temporary or not, so the next edit can notify again.
          owner.ctlSent=false;
        }
        

    }
    static class MouseEventHandler extends MouseInputAdapter  {
         final pvxMultiLine owner;
        
        MouseEventHandler(pvxMultiLine owner) {
                this.owner= owner;
               
        }
            
        /**
         * A single click sets EOM 1 and a multiple click sets EOM 2, right button included. Only a
         * double click with the left or middle button, and with auto off, notifies observers.
         */
        public void mouseClicked(MouseEvent e) {
            if(e.getClickCount()>1){
                    owner.setEOM((byte)2);
            }
            else
                owner.setEOM((byte)1);
           
            if(!owner.auto&&e.getClickCount()>1 && !SwingUtilities.isRightMouseButton(e))
                owner.focusSubject.notifyCtlEventObservers(owner.ctlValue);//Let listeners know about the ctl change and current value of the ctl.
        }
        public void mousePressed(MouseEvent e) {
           
        }
        public void mouseReleased(MouseEvent e) {
        
        }
        public void mouseEntered(MouseEvent e) {

        }
        public void mouseExited(MouseEvent e) {
        }
        
    }
   
    public void setFocusVal(int ctl){
        this.focusValue=ctl;
    }
    public int getFocusVal(){
        return focusValue;
    }
    /**
     * Gives the same test focusLost uses, without the ctlSent check.
     */
    public boolean getSignalOnLostFocus()
    {
        if((options&0x200) != 0|| changed){
            return true;
        }
        return false;
    }

    public void setSignalOnLostFocus(boolean signlOnExit)
    {
        // 512 is 0x200, the bit that focusLost and getSignalOnLostFocus test.
        options = JavXUtil.turnOnOrOffBit(signlOnExit,options,512);
    }
    //The next methods implement this ctl's context menu (a menu popped up by right button click)
         public boolean isLoading(){
            return false;
        }
        
        public RightMouseListener getRightMouseListener(){
            return this.rml;
        }
        
        /**
         * rml then refers to the new listener, and removeAllPvxListeners removes that one.
         */
        public void addRightMouseListener(int mnu_ctl){
            rml=new RightMouseListener(mnu_ctl,applet);
             addMouseListener(rml);
        }


		 public PropertyListHelper getPropertyListHelper(){
                    return this.plh;
                }
                 public void setPropertyListHelper(PropertyListHelper initPlh){
                   this.plh =initPlh;
                }
            
                 public void setHotKeyCh(KeyStroke key){
                    // Registering uses this as the ActionListener with WHEN_IN_FOCUSED_WINDOW, so
                    // the key reaches actionPerformed even while another component has focus.
                    if(this.key!=null)//<-unregister the original function key if it exists.
                          this.unregisterKeyboardAction(this.key);
                    this.key=key;
                    this.registerKeyboardAction(this,this.key,WHEN_IN_FOCUSED_WINDOW);
                }
                
                public String getHotKeyCh(){
                   if(this.key==null){
                       return "";
                   }
                   // Only the key code is returned as a character, without modifiers; VK_A (65)
                   // gives "A".
                   return "" + (char)key.getKeyCode();
                    
                }
}
