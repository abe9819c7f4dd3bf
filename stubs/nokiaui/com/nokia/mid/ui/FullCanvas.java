/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no registry serves: only what XMAS_N40
 * calls, a Canvas that covers the whole screen, on MIDP 2.0's full screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
