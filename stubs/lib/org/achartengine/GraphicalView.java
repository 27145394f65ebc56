package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for AChartEngine's chart view: the margins in their colour, the plot area in the
 * background colour, a grid when asked, and each series as a line in its renderer's colour and
 * width, scaled to the renderer's axis ranges.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	/**
	 * Unlike AChartEngine, this draws no axes, labels, legend, titles or point markers, and zoom
	 * and pan do nothing; the grid is always four by four cells in a fixed translucent white.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		canvas.drawColor(renderer.getMarginsColor());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getBackgroundColor());
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		if (renderer.isShowGrid()) {
			paint.setColor(Color.argb(80, 255, 255, 255));
			paint.setStrokeWidth(1);
			for (int i = 0; i <= 4; i++) {
				float y = top + (bottom - top) * i / 4;
				float x = left + (right - left) * i / 4;
				canvas.drawLine(left, y, right, y, paint);
				canvas.drawLine(x, top, x, bottom, paint);
			}
		}
		double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin();
		double ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();
		// With unset bounds both spans are zero, so no series is drawn, whereas AChartEngine takes
		// unset ranges from the data.
		if (xSpan <= 0 || ySpan <= 0) {
			return;
		}
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			Path path = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - renderer.getXAxisMin()) / xSpan * (right - left));
				float y = (float) (bottom - (series.getY(i) - renderer.getYAxisMin()) / ySpan * (bottom - top));
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, paint);
		}
	}
}
