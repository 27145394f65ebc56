package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for Fresco's SimpleDraweeView: an ImageView that shows the hierarchy's placeholder,
 * loads the controller's URI over HTTP on a thread of its own, then shows the image, or the
 * failure image when loading fails.
 */
public class SimpleDraweeView extends ImageView {
	private GenericDraweeHierarchy hierarchy;
	private DraweeController controller;

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHierarchy(GenericDraweeHierarchy hierarchy) {
		this.hierarchy = hierarchy;
		if (hierarchy.getScaleType() != null) {
			setScaleType(hierarchy.getScaleType().imageScaleType);
		}
		setImageDrawable(hierarchy.getPlaceholderImage());
	}

	public GenericDraweeHierarchy getHierarchy() {
		return hierarchy;
	}

	public DraweeController getController() {
		return controller;
	}

	/**
	 * Unlike Fresco, which accepts a null controller, this stub throws on null here. Each call
	 * downloads again on a thread of its own with no cache, and a result is dropped if the
	 * controller has changed meanwhile.
	 */
	public void setController(final DraweeController controller) {
		this.controller = controller;
		final String uri = controller.getUri();
		new Thread() {
			public void run() {
				final Bitmap bitmap = load(uri);
				post(new Runnable() {
					public void run() {
						if (SimpleDraweeView.this.controller != controller) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (hierarchy != null && hierarchy.getFailureImage() != null) {
							setImageDrawable(hierarchy.getFailureImage());
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String uri) {
		// Only addresses starting with http load in this stub, so schemes Fresco serves, such as
		// res or file, get the failure image if the hierarchy has one.
		if (uri == null || !uri.startsWith("http")) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
