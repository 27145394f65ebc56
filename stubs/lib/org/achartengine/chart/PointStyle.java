package org.achartengine.chart;

/** Stand-in for AChartEngine (not served): the point styles the app names. */
public enum PointStyle {
	CIRCLE
}
