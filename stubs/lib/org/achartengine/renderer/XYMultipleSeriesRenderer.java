package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine (not served): the chart's settings. The axis ranges, margins,
 * background and grid are used in drawing; the label, legend, zoom and pan settings have no effect.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	/**
	 * Axis bounds start at 0 in this stub, so a range left unset draws nothing; AChartEngine fills
	 * unset bounds from the data.
	 */
	private double xMin, xMax, yMin, yMax;
	private int backgroundColor, marginsColor;
	/**
	 * Margins start at zero here, not at AChartEngine's non-zero defaults.
	 */
	private int[] margins = { 0, 0, 0, 0 };
	private boolean showGrid;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setXAxisMin(double v) { xMin = v; }
	public void setXAxisMax(double v) { xMax = v; }
	public void setYAxisMin(double v) { yMin = v; }
	public void setYAxisMax(double v) { yMax = v; }
	public double getXAxisMin() { return xMin; }
	public double getXAxisMax() { return xMax; }
	public double getYAxisMin() { return yMin; }
	public double getYAxisMax() { return yMax; }

	/** top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public int getMarginsColor() { return marginsColor; }
	public void setShowGrid(boolean show) { showGrid = show; }
	public boolean isShowGrid() { return showGrid; }

	public void setXLabels(int n) { }
	public void setYLabels(int n) { }
	public void setXLabelsColor(int color) { }
	public void setYLabelsColor(int scale, int color) { }
	public void setXLabelsAlign(Paint.Align align) { }
	public void setYLabelsAlign(Paint.Align align) { }
	public void setLabelsTextSize(float size) { }
	public void setLegendTextSize(float size) { }
	public void setShowLegend(boolean show) { }
	public void setPointSize(float size) { }
	public void setZoomEnabled(boolean x, boolean y) { }
	public void setPanEnabled(boolean x, boolean y) { }
}
