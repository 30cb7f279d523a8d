/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain MIDP Canvas that
 * covers the whole screen. Only what MainCanvas needs of it is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
