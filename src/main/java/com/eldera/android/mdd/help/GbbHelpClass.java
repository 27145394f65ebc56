package com.eldera.android.mdd.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;

/**
 * Description: 公共帮助方法（地址拼接、时间、数值、截图）
 */
public class GbbHelpClass {

	/** 最近一次第三方登录记下的时间 */
	private static String time = "";

	/**
	 * httpUrl + path, then "?" and the datas joined with "&". Nothing is encoded here: callers
	 * encode what needs it.
	 */
	public static String getUrl(String path, String[] datas) {
		StringBuilder url = new StringBuilder(AnalysisJsonUtil.httpUrl).append(path);
		for (int i = 0; i < datas.length; i++) {
			url.append(i == 0 ? "?" : "&").append(datas[i]);
		}
		return url.toString();
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static void setTime(String t) {
		time = t;
	}

	/** 当天日期 yyyy-MM-dd */
	public static String getTime2() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 列表的最后刷新时间 */
	public static String getTime3() {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}

	/** Whole days from b to a. */
	public static int daysBetween(Date a, Date b) {
		return (int) ((a.getTime() - b.getTime()) / (24L * 3600 * 1000));
	}

	/** One or more digits, nothing else. */
	public static boolean isNumeric(String str) {
		return str.matches("[0-9]+");
	}

	/** 金额显示：万、亿为单位，小额保留两位小数 */
	public static String dataConversion(float value) {
		float abs = Math.abs(value);
		if (abs >= 100000000f) {
			return new DecimalFormat("0.00").format(value / 100000000f) + "亿";
		} else if (abs >= 10000f) {
			return new DecimalFormat("0.00").format(value / 10000f) + "万";
		}
		return new DecimalFormat("0.##").format(value);
	}

	/**
	 * The shot without its bottom cut pixels, with the watermark drawn in its lower right corner.
	 */
	public static Bitmap createBitmap(Bitmap shot, Bitmap watermark, int cut) {
		int w = shot.getWidth();
		int h = Math.max(1, shot.getHeight() - cut);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(shot, 0, 0, null);
		if (watermark != null) {
			canvas.drawBitmap(watermark, w - watermark.getWidth() - 10, h - watermark.getHeight() - 10, null);
		}
		return result;
	}

	public static int getWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static double getMin(double[] values) {
		double min = values[0];
		for (double v : values) {
			min = Math.min(min, v);
		}
		return min;
	}

	public static double getMax(double[] values) {
		double max = values[0];
		for (double v : values) {
			max = Math.max(max, v);
		}
		return max;
	}

	/** The list without repeats, each kept at its first place. */
	public static ArrayList<String> removeDuplicateWithOrder(ArrayList<String> list) {
		return new ArrayList<String>(new LinkedHashSet<String>(list));
	}

	/** 外部存储根目录 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
