// Stand-in for XPopup (com.lxj.xpopup): the show animations a popup can be given.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    // grows from 80% to full size while fading in
    ScaleAlphaFromCenter
}
