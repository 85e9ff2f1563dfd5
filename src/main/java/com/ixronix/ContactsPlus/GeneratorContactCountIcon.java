/*
 * Draws count badges onto contact and notice icons. The overloads that take a resource id or a
 * Drawable first rasterize it with drawableToBitmap, then hand it to a Bitmap variant. Each Bitmap
 * variant wraps the given bitmap in a Canvas, draws onto it in place and returns that same object.
 * The variants differ in the badge. Two use a red circle one-fifth of the icon's width, enlarged
 * 1.5 times for positive counts, in the top-right corner with the count centred on it. One draws
 * an enlarged copy of the icon with text near its lower left. One places a notice drawable with
 * fixed-size text. The font-metric helpers supply the text placement and log output.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Log;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.BitmapUtil;

public class GeneratorContactCountIcon {
	Context context;

	public GeneratorContactCountIcon(Context context) {
		this.context = context;
	}

	/**
	 * 为联系人图标设置联系人数目
	 * 
	 * @param icon
	 * @param count
	 * @return
	 */
	public Bitmap generatorContactCountIcon(Drawable icon, int count) {
		Bitmap bitIcon = drawableToBitmap(icon);
		return generatorContactCountIcon(bitIcon, count);
	}

	/**
	 * 为联系人图标设置联系人数目
	 * 
	 * @param resources
	 * @param count
	 * @return
	 */
	public Bitmap generatorContactCountIcon(int resources, int count) {
		Drawable drawable = context.getResources().getDrawable(resources);
		Bitmap bitIcon = drawableToBitmap(drawable);
		return generatorContactCountIcon(bitIcon, count);
	}

	/**
	 * 为联系人图标设置联系人数目
	 * 
	 * @param resources
	 * @param count
	 * @return
	 */
	public Bitmap generatorContactCountIconALL(int resources, int count) {
		Drawable drawable = context.getResources().getDrawable(resources);
		Bitmap bitIcon = drawableToBitmap(drawable);
		return generatorContactCountIconWithALL(bitIcon, count);
	}

	/**
	 * 为联系人图标设置在组内联系人数目
	 * 
	 * @param resources
	 * @param count
	 * @return
	 */
	public Bitmap generatorContactCountIconWithoutFit(int resources, int count) {
		Drawable drawable = context.getResources().getDrawable(resources);
		Bitmap bitIcon = drawableToBitmap(drawable);
		return generatorContactCountIconWithoutFit(bitIcon, count);
	}

	/**
	 * 为联系人图标设置在所有的联系人数目
	 * 
	 * @param icon
	 * @param count
	 * @return
	 */
	public Bitmap generatorContactCountIconWithALL(Bitmap icon, int count) {
		// The canvas writes straight into icon, so the caller's bitmap is changed and must be
		// mutable.
		Canvas canvas = new Canvas(icon);
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect dst = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		canvas.drawBitmap(icon, null, dst, iconPaint);

		float scaleWidth = 1;
		float scaleHeight = 1;
		// The enlarged copy is 1.5 times the icon only for a positive count; for zero or negative
		// counts it stays the same size.
		if (count > 0) {
			scaleWidth = (float) (1 * 1.5);
			scaleHeight = (float) (1 * 1.5);
		}
		// create matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(),
				icon.getHeight(), matrix, true);
		canvas.drawBitmap(bitmap, icon.getWidth(), 0, iconPaint);

		if (count > 0) {
			int offset = bitmap.getWidth() / 2;

			Paint countPaint = new Paint(TextPaint.ANTI_ALIAS_FLAG
					| TextPaint.DEV_KERN_TEXT_FLAG);
			countPaint.setColor(Color.WHITE);
			// Integer division comes first: a width of 90 gives 90/3*2 = 60. Counts from 100 to
			// 9999 drop to width/3 = 30, while 10–99 and 10000 or more keep the larger size.
			countPaint.setTextSize(icon.getWidth() / 3 * 2);
			countPaint.setTypeface(Typeface.DEFAULT_BOLD);

			if (count > 99 && count < 10000) {
				countPaint.setTextSize(icon.getWidth() / 3);
				offset = bitmap.getWidth() / 2;
			}
			// Single digits start a quarter of the width in, longer numbers a sixth. The baseline
			// sits at four-fifths of the height: for a 90x90 icon, x is 22 or 15 and y is 72.
			if (count < 10) {
				canvas.drawText(String.valueOf(count), (icon.getWidth() / 4),
						(icon.getHeight() / 5 * 4), countPaint);
			} else {
				canvas.drawText(String.valueOf(count), (icon.getWidth() / 6),
						(icon.getHeight() / 5 * 4), countPaint);
			}
			Log.v("text height", getFontHeight(countPaint) + "____"
					+ getFontLeading(countPaint));
		}

		return icon;
	}

	/**
	 * 为联系人图标设置在部门内的联系人数目
	 * 
	 * @param icon
	 * @param count
	 * @return
	 */
	public Bitmap generatorContactCountIconWithoutFit(Bitmap icon, int count) {
		Canvas canvas = new Canvas(icon);
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect dst = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		canvas.drawBitmap(icon, null, dst, iconPaint);

		Paint newPaint = new Paint();
		newPaint.setColor(Color.RED);
		newPaint.setDither(true);
		newPaint.setFilterBitmap(true);
		// The badge is a square whose side is the icon width divided by 5, rounded down. A
		// 100-pixel icon gives 20, and the circle below has radius 10 centred at (10,10).
		Bitmap newIcon = Bitmap.createBitmap(icon.getWidth() / 5,
				icon.getWidth() / 5, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(newIcon);
		newCanvas.drawCircle(newIcon.getWidth() / 2, newIcon.getWidth() / 2,
				newIcon.getWidth() / 2, newPaint);
		float scaleWidth = 1;
		float scaleHeight = 1;
		if (count > 0) {
			scaleWidth = (float) (1 * 1.5);
			scaleHeight = (float) (1 * 1.5);
		}
		// create matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// With a positive count the badge is scaled to 30x30 for that example. Otherwise it stays
		// 20x20 and no text is drawn.
		Bitmap bitmap = Bitmap.createBitmap(newIcon, 0, 0, newIcon.getWidth(),
				newIcon.getHeight(), matrix, true);
		// The badge's right edge meets the icon's right edge at the top: x = 100 - 30 = 70.
		canvas.drawBitmap(bitmap, icon.getWidth() - bitmap.getWidth(), 0,
				iconPaint);

		if (count > 0) {
			int offset = bitmap.getWidth() / 2;

			Paint countPaint = new Paint(TextPaint.ANTI_ALIAS_FLAG
					| TextPaint.DEV_KERN_TEXT_FLAG);
			countPaint.setColor(Color.WHITE);
			countPaint.setTextSize(newIcon.getWidth());
			countPaint.setTypeface(Typeface.DEFAULT_BOLD);

			if (count > 99 && count < 10000) {
				countPaint.setTextSize(newIcon.getWidth() / 2);
				offset = bitmap.getWidth() / 2;
			}
			// The x value centres the text on the badge: icon width minus half of (badge width +
			// text width). With a 30-pixel badge at 70..100 and 12-pixel text, x = 100 - 21 = 79,
			// spanning 79..91 around the centre 85. The y value is half of (badge height + text
			// height above the baseline).
			canvas.drawText(String.valueOf(count), icon.getWidth()
					- (bitmap.getWidth() + countPaint.measureText(count + "")) / 2,
					(bitmap.getHeight() + getFontLeading(countPaint)) / 2,
					countPaint);
			Log.v("text height", getFontHeight(countPaint) + "____"
					+ getFontLeading(countPaint));
		}

		return icon;
	}

	/**
	 * 为联系人图标设置联系人数目，同时将图标变成圆形头像
	 * 
	 * @param icon
	 * @param count
	 * @return
	 */
	public Bitmap generatorContactCountIcon(Bitmap icon, int count) {
		// A null icon is replaced by the default_head drawable, and both branches then fit and
		// reshape the bitmap through BitmapUtil. If getFitBitmap throws, the error is only logged
		// and the unfitted bitmap goes on to deformBitmap.
		if (icon != null) {
			try {
				icon = BitmapUtil.getFitBitmap(icon);
			} catch (Exception e) {
				e.printStackTrace();
			}

			icon = BitmapUtil.deformBitmap(icon);
		} else {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.default_head);
			icon = drawableToBitmap(drawable);
			try {
				icon = BitmapUtil.getFitBitmap(icon);
			} catch (Exception e) {
				e.printStackTrace();
			}

			icon = BitmapUtil.deformBitmap(icon);
		}
		Canvas canvas = new Canvas(icon);
		Paint iconPaint = new Paint();

		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect dst = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		canvas.drawBitmap(icon, null, dst, iconPaint);

		Paint newPaint = new Paint();
		newPaint.setColor(Color.RED);
		newPaint.setDither(true);
		// This circle paint also enables anti-aliasing, so the badge edge is smoothed here.
		newPaint.setAntiAlias(true);
		newPaint.setFilterBitmap(true);
		Bitmap newIcon = Bitmap.createBitmap(icon.getWidth() / 5,
				icon.getWidth() / 5, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(newIcon);
		newCanvas.drawCircle(newIcon.getWidth() / 2, newIcon.getWidth() / 2,
				newIcon.getWidth() / 2, newPaint);

		float scaleWidth = 1;
		float scaleHeight = 1;
		if (count > 0) {
			scaleWidth = (float) (1 * 1.5);
			scaleHeight = (float) (1 * 1.5);
		}
		// create matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(newIcon, 0, 0, newIcon.getWidth(),
				newIcon.getHeight(), matrix, true);

		canvas.drawBitmap(bitmap, icon.getWidth() - bitmap.getWidth(), 0,
				iconPaint);

		if (count > 0) {
			int offset = bitmap.getWidth() / 2;

			Paint countPaint = new Paint(TextPaint.ANTI_ALIAS_FLAG
					| TextPaint.DEV_KERN_TEXT_FLAG);
			countPaint.setFilterBitmap(true);
			countPaint.setColor(Color.WHITE);
			// Text is as tall as the unscaled badge side (20 for a 100-pixel icon). It halves to
			// 10 for counts from 100 to 9999 so that three or four digits fit.
			countPaint.setTextSize(newIcon.getWidth());
			countPaint.setTypeface(Typeface.DEFAULT_BOLD);

			if (count > 99 && count < 10000) {
				countPaint.setTextSize(newIcon.getWidth() / 2);
				offset = bitmap.getWidth() / 2;
			}

			canvas.drawText(String.valueOf(count), icon.getWidth()
					- (bitmap.getWidth() + countPaint.measureText(count + "")) / 2,
					(bitmap.getHeight() + getFontLeading(countPaint)) / 2,
					countPaint);
			Log.v("text height", getFontHeight(countPaint) + "____"
					+ getFontLeading(countPaint));
		}

		return icon;
	}

	/**
	 * @param paint
	 * @param str
	 * @return 返回指定笔和指定字符串的长度
	 */
	public static float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}

	/**
	 * @param paint
	 * @return 返回指定笔的文字高度
	 */
	public static float getFontHeight(Paint paint) {
		// Ascent is negative, so descent minus ascent is the full line height; an ascent of -18.6
		// and a descent of 4.9 give 23.5.
		FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/**
	 * @param paint
	 * @return 返回指定笔离文字顶部的基准距离
	 */
	public static float getFontLeading(Paint paint) {
		// With a leading of 0 this is just the height above the baseline, which the badge variants
		// use to centre text vertically.
		FontMetrics fm = paint.getFontMetrics();
		return fm.leading - fm.ascent;
	}

	/**
	 * 为联系人图标设置提示
	 * 
	 * @param icon
	 * @param count
	 * @return
	 */
	public Bitmap generatorFavoritesCountIcon(Bitmap icon, int count) {
		Canvas canvas = new Canvas(icon);
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect dst = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		canvas.drawBitmap(icon, null, dst, iconPaint);
		// The notice drawable is rasterized at its intrinsic size, and the fixed 1.0 scale keeps
		// the copy the same size.
		Bitmap newNoticeBitmap = drawableToBitmap(context.getResources()
				.getDrawable(R.drawable.newnotice_count));
		int newNoticeWidth = newNoticeBitmap.getWidth();
		int newNoticeHeight = newNoticeBitmap.getHeight();
		float scaleWidth = 1;
		float scaleHeight = 1;
		scaleWidth = (float) (1 * 1.0);
		scaleHeight = (float) (1 * 1.0);
		// create matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(newNoticeBitmap, 0, 0,
				newNoticeWidth, newNoticeHeight, matrix, true);
		// The notice image is placed flush against the icon's top-right corner.
		canvas.drawBitmap(bitmap, icon.getWidth()
				- newNoticeWidth * scaleWidth, 0, iconPaint);

		if (count > 0) {
			// Text is a fixed 22 pixels, independent of icon size. It is shifted left 7 pixels for
			// one digit or 11 for more, from the notice centre. A 40x40 notice on a 100-pixel icon
			// puts a single digit at x = 73, y = 26.
			int offset = 7;
			Paint countPaint = new Paint(TextPaint.ANTI_ALIAS_FLAG
					| TextPaint.DEV_KERN_TEXT_FLAG);
			countPaint.setColor(Color.WHITE);
			countPaint.setTextSize(22);
			countPaint.setTypeface(Typeface.DEFAULT_BOLD);

			if (count > 9) {
				offset = 11;
			}

			canvas.drawText(String.valueOf(count), icon.getWidth()
					- newNoticeWidth * scaleWidth / 2 - offset, newNoticeHeight
					* scaleHeight / 2 + 6, countPaint);
		}
		return icon;
	}

	/**
	 * drawable转换为bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable with no intrinsic size reports -1 here, which createBitmap rejects.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// ARGB_8888 keeps transparency. Only a drawable reporting itself as opaque gets the
		// smaller RGB_565 format, which has no alpha.
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable renders into its default empty bounds.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;

	}

}
