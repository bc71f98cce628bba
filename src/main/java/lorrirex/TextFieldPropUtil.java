/*
 * Reads and writes named runtime properties of a Swing text component as strings. A name is looked
 * up in dynProps to pick a case in getPropVal or setPropVal. Names not in the table read as "",
 * and writes to them do nothing. Len and Nul are kept in this object. The other properties read or
 * change the text component, its LimitedPlainDocument options, or the nearest enclosing
 * JScrollPane, which is found on first need and cached.
 */
package lorrirex;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import javxclientcontrol.JavXUtil;

public class TextFieldPropUtil {
    
   /**
    * These names are mixed case and bounded by commas, while dynProps keys are upper case and
    * matched exactly. SignalOnExit has no dynProps entry, so both methods pass over it.
    */
   public static final String avalProps=",Len,Lock,Nul,Scroll,Sep,SelectLength,SelectOffset,SelectText,SignalOnExit,Uppercase,";
 
  private static final int LEN=1;
  private static final int SELECTLENGTH=2;
  private static final int SELECTOFFSET=3;
  private static final int SELECTTEXT=5;
  private static final int LOCK=6;
  private static final int NUL=7;
  private static final int SCROLL=8;
  private static final int UPPERCASE=10;
  private static final int SEP=11;
  
  /**
   * Maps each upper-case property name to one of the case codes above; filled once when the class
   * loads.
   */
  public static final Hashtable dynProps=new Hashtable();
  
  static{
      dynProps.put("LEN",new Integer(LEN));
      dynProps.put("LOCK",new Integer(LOCK));
      dynProps.put("NUL", new Integer(NUL));
      dynProps.put("SCROLL",new Integer(SCROLL));
      dynProps.put("SELECTLENGTH", new Integer(SELECTLENGTH));
      dynProps.put("SELECTOFFSET", new Integer(SELECTOFFSET));
      dynProps.put("SELECTTEXT",new Integer(SELECTTEXT));
      dynProps.put("SEP", new Integer(SEP));
      dynProps.put("UPPERCASE", new Integer(UPPERCASE));
  }
  
  JTextComponent txtField;
  JScrollPane scroll;
  int options;
  int mxChr;
  String nulStr;
  
  /**
   * nulStr starts as the control's text at construction, or "" when that is null. Within this
   * class, mxChr is only read and set through Len.
   */
  public TextFieldPropUtil(JTextComponent control,int opt,int mxLen){
      this.txtField=control;
      this.options=opt;
      mxChr=mxLen;
      String text=txtField.getText();
      if (text != null) nulStr=text;
      else nulStr="";
  }
  
  
  
  /**
   * Climbs the parent chain to the first JScrollPane and caches it. When none is found, null is
   * returned and the search runs again on the next call.
   */
  private JScrollPane getScrollPane(){
      if (this.scroll ==null){
	  Component anchorpoint=txtField.getParent();
	  while ((anchorpoint !=null) && !(anchorpoint instanceof javax.swing.JScrollPane)){
	      anchorpoint=anchorpoint.getParent();
	  }
	  if (anchorpoint instanceof javax.swing.JScrollPane){
	      this.scroll=(JScrollPane)anchorpoint;
	  } 
      }
      return this.scroll;
  }
  
  public String getPropVal(String propName){
      String retVal="";
      if (dynProps.containsKey(propName)){
	 switch (((Integer)dynProps.get(propName)).intValue()){
	    case LEN:{ retVal=Integer.toString(mxChr); break;}
	    case LOCK:{
		if (txtField.isEditable()) retVal="0";
		else retVal="1";
		break;
	    }
	    case NUL:{
		retVal=nulStr;
		break;
	    }
	    // Encodes the scroll bars as 0 none, 1 vertical, 2 horizontal, 3 both, the codes
	    // setPropVal accepts. With the horizontal bar ALWAYS or AS_NEEDED, the result is 3 only if
	    // the vertical bar is ALWAYS, so both AS_NEEDED reads 2. With the horizontal bar NEVER, a
	    // vertical bar that is ALWAYS or AS_NEEDED reads 1. Without a scroll pane the value is "".
	    case SCROLL:{
		if (this.getScrollPane() !=null){
		  int vert= scroll.getVerticalScrollBarPolicy();
		  int horz= scroll.getHorizontalScrollBarPolicy();
		  switch (horz){
		   case javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS:
		   case javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED:{
		       if (vert==javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS) retVal="3";
		       else retVal="2";
		       break;
		   }
		   case javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER:{
		       if ((vert==javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED) ||
		          (vert==javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS)){
			  retVal="1";
		       }
		       else retVal="0";
		   }
		  }
		}
		break;
		}
	    // With no selection the length is 0; otherwise it is end minus start, so a selection from
	    // 2 to 5 reads "3".
	    case SELECTLENGTH:{
		if (this.txtField.getSelectedText() ==null){
		    return "0";
		}
		retVal=Integer.toString(txtField.getSelectionEnd()-txtField.getSelectionStart());
		break;
	    }
	    case SELECTOFFSET:{
		if (this.txtField.getSelectedText() ==null){
		    return "0";
		}
		int selStart=txtField.getSelectionStart();
		// A negative start is replaced by the text length.
		if (selStart < 0) selStart=txtField.getText().length();
		retVal= Integer.toString(selStart);
	      break;
	    }
	    case SELECTTEXT:{
		if (txtField.getSelectedText() !=null){
		    retVal=txtField.getSelectedText();
		}
		break;
	    }
	    // Only a pvxMultiLine has a separator; other controls read "".
	    case SEP:{
		if (txtField instanceof pvxMultiLine){
		    return String.valueOf((char)((pvxMultiLine)txtField).sep);
		}
		break;
	    }
	    // The uppercase flag is bit 0x40 of the document options; a document that is not a
	    // LimitedPlainDocument reads "".
	    case UPPERCASE:{
		Document doc=txtField.getDocument();
		if (doc instanceof LimitedPlainDocument){
		    LimitedPlainDocument lpd=(LimitedPlainDocument)doc;
		    if ((lpd.getOptions()&0x40)!=0) retVal="1";
		    else retVal="0";
		}
	    }
	 }
      }
     return retVal; 
  }
  
  public void setPropVal(String propName ,String writeValue) {
      if (dynProps.containsKey(propName)){
	 switch (((Integer)dynProps.get(propName)).intValue()){
	    // A value that is not a decimal integer throws NumberFormatException from parseInt, here
	    // and for the two selection number properties.
	    case LEN:{ mxChr=Integer.parseInt(writeValue); break;}
	    case LOCK:{
		// Only "0" makes the field editable; any other value locks it.
		if (writeValue.equals("0")) txtField.setEditable(true);
		else txtField.setEditable(false);
		break;
	    }
	    case NUL:{
		nulStr=writeValue;
		break;
	    }
	    // Codes other than 0 to 3 leave the policies unchanged.
	    case SCROLL:{
		if (this.getScrollPane() !=null){
		    if (writeValue.equals("0")){
			scroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			scroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		    } else if (writeValue.equals("1")){
			scroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		    } else if (writeValue.equals("2")){
			scroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			scroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		    }
		    else if (writeValue.equals("3")){
			scroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		    }
		}
		break;
	    }
	    case SELECTLENGTH:{
		// The end is placed relative to the current start, so SelectOffset must be set before
		// SelectLength: offset 4 then length 3 selects 4 to 7.
		txtField.setSelectionEnd((Integer.parseInt(writeValue))+txtField.getSelectionStart());
		
		break;
	    }
	    case SELECTOFFSET:{
		txtField.setSelectionStart(Integer.parseInt(writeValue));
	      break;
	    }
	    case SELECTTEXT:{
		String txt=txtField.getText();
		// Searches case-insensitively in the JavXUtil.local locale and selects the first match;
		// with text "Hello World", "world" selects 6 to 11. With no match, the selection is left
		// as it was.
		int strPos=txt.toUpperCase(JavXUtil.local).indexOf(writeValue.toUpperCase(JavXUtil.local));
		if (strPos !=-1) {
		    txtField.select(strPos,strPos+writeValue.length());
		    txtField.repaint();
		}
		break;
	    }
	    case SEP:{
		// Only the first character of the value is stored, and an empty value throws
		// StringIndexOutOfBoundsException.
		if (txtField instanceof pvxMultiLine){
		     ((pvxMultiLine)txtField).sep=writeValue.charAt(0);
		}
		break;
	    }
	    case UPPERCASE:{
		Document doc=txtField.getDocument();
		if (doc instanceof LimitedPlainDocument){
		    LimitedPlainDocument lpd=(LimitedPlainDocument)doc;
		    boolean turnOnUpperCaseBit=true;
		    if (writeValue.equals("0")) turnOnUpperCaseBit=false;
		    // Sets or clears bit 64, the same 0x40 bit that getPropVal reads; any value but "0"
		    // turns it on.
		    lpd.setOptions(JavXUtil.turnOnOrOffBit(turnOnUpperCaseBit,lpd.getOptions(),64));
		}
	    }
	 }  
      }
   
  }
}
