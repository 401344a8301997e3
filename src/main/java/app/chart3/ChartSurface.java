/*
 * Concrete chart surface that inherits ListenerList behaviour and adds nothing.
 */
package app.chart3;

import util.listeners.ListenerList;

public class ChartSurface extends ListenerList {}
