/*
 * Stores a component's property list string and its separator. The separator starts at a fixed
 * default, and getPropSep returns that same default whenever an empty string has been set.
 */
package lorrirex;

import javxbaseui.PropertyListHelper;
import javxbaseui.PvxComponent;

public class DefaultPropertyListHelper implements PropertyListHelper {

    PvxComponent pvxComp;
    String _PropList;
    String _PropSep = "\u008A";

    public DefaultPropertyListHelper(PvxComponent initPvxComp) {
        this.pvxComp = initPvxComp;
    }

    public String getPropList() {
        return _PropList;
    }

    public void setPropList(String initPropList) {
        this._PropList = initPropList;
    }

    /**
     * An empty separator falls back to the default one.
     */
    public String getPropSep() {
        // The field must not be null here, since equals is called on it.
        if (_PropSep.equals("")) {
            return "\u008A";
        } else {
            return _PropSep;
        }
    }

    public void setPropSep(String sep) {
        this._PropSep = sep;
    }

}
