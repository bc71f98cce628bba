package lorrirex;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Overrides the document model so only X number of characters can be
 * added.
 */

public class LimitedPlainDocument
        extends PlainDocument {


    int maxCharacters;
    private int options;
    boolean rightJust = false;
    boolean checked = false;
    boolean checkedB = false;
    boolean templt = false;

    //max is maximum number of character spaces allowed for
    //in the document
    public LimitedPlainDocument(int maxChars, int opt) {
        setOptions(opt);
        // A negative limit loses only its sign bit. For example, 0x8000000A becomes 10, and -1
        // becomes Integer.MAX_VALUE.
        if (maxChars < 0) maxChars ^= 0x80000000;  //clear the sign bit
        maxCharacters = maxChars;
    }


    //Numeric right justified
    public String numericField(String str)
            throws BadLocationException {
        String prevStr = "";
        // An empty insertion returns the current text unchanged.
        if (str.equals("")) {
            return getText(0, super.getLength());
        }
        prevStr = getText(0, super.getLength());
        str = prevStr + str;
        //Chop off front
        str = str.substring(1);
        return str;
    }

    public String removeNumeric()
            throws BadLocationException {
        String prevStr = "";
        int len = super.getLength();
        if (len == 0) return prevStr;
        prevStr = getText(0, len);
        // The last character is dropped and a space is added in front. For example, " 123" becomes
        // "  12".
        prevStr = " " + prevStr.substring(0, len - 1);
        //Chop off end, pad front
        return prevStr;
    }

    /*Beeps when the text would exceed the maximum length, otherwise inserts it
     right justified or upper cased as configured*/
    public void insertString(int offs, String str, AttributeSet attrs)
            throws BadLocationException {

        // A limit of 0 means unlimited, and templt bypasses the limit entirely.
        if (maxCharacters == 0 || (getLength() + str.length() <= maxCharacters) || templt == true) {
            if (rightJust && checked == false && checkedB == false) {
                // The shifted text replaces the whole content.
                str = numericField(str);
                remove(0, getLength());
                offs = 0;
            } else if ((getOptions() & 0x40) != 0) {
                str = str.toUpperCase();
            } //upper case option

            super.insertString(offs, str, attrs);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    } //end insertString


    public void setOptions(int options) {
        this.options = options;
    } //end of setOptions


    public int getOptions() {
        return options;
    } //end of getOptions

} //end of LimitedPlainDocument class
