package com.jaldevex.install.data;

/**
 * Flat holder for one set of xw values, with no number suffixes and no SerializedName bindings, so field
 * names are not tied to JSON keys here.
 */
public class ToolInnerData {

    public String xwurl;
    public String xwlogo;
    public String xwname;
    public String xwpic;
    public String xwshortcutlogo;
    public String xwshortcut;

    public String getXwurl() {
        return xwurl;
    }

    public void setXwurl(String xwurl) {
        this.xwurl = xwurl;
    }

    public String getXwlogo() {
        return xwlogo;
    }

    public void setXwlogo(String xwlogo) {
        this.xwlogo = xwlogo;
    }

    public String getXwname() {
        return xwname;
    }

    public void setXwname(String xwname) {
        this.xwname = xwname;
    }

    public String getXwpic() {
        return xwpic;
    }

    public void setXwpic(String xwpic) {
        this.xwpic = xwpic;
    }

    public String getXwshortcutlogo() {
        return xwshortcutlogo;
    }

    public void setXwshortcutlogo(String xwshortcutlogo) {
        this.xwshortcutlogo = xwshortcutlogo;
    }

    public String getXwshortcut() {
        return xwshortcut;
    }

    public void setXwshortcut(String xwshortcut) {
        this.xwshortcut = xwshortcut;
    }
}
