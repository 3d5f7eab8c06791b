// Working replacement for the SlidingMenu library's activity contract: what the menu's adapter calls on its activity.
package com.jeremyfeinstein.slidingmenu.lib.app;

public interface SlidingActivityBase {
    void toggle();
}
