package lorrirex;

import javax.swing.JOptionPane;

/**
 * Extension of JOptionPane restricting the number of characters that
 * can be displayed per line.
 */
public class PvxOptionPane extends JOptionPane {
    private int len;

    public PvxOptionPane(String str, int messageType, int optionType, Object[] options, int ln) {
        super(str, messageType, optionType, null, options, null);
        len = ln;
    }

    /**
     * JOptionPane's UI calls this when wrapping the message. An out-of-range value is also stored
     * back into len.
     */
    public int getMaxCharactersPerLineCount() {
        //out of range lengths fall back to 100
        if (len < 1 || len > 100)
            len = 100;
        return len;
    }

}
