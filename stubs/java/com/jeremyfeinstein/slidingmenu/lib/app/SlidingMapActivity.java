// Working replacement for the SlidingMenu library's map activity: the same sliding activity, for screens that host a map view.
package com.jeremyfeinstein.slidingmenu.lib.app;

public class SlidingMapActivity extends SlidingActivity {
}
