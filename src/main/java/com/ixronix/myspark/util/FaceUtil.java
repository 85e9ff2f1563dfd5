/*
 * Turns chat text into SpannableStrings that carry inline images for display. parseFace looks up
 * each bracketed emoticon name in GlobalVariable's name table and draws the drawable whose
 * resource name sits at the same index of its companion table; other text is left as is.
 * parseImage shows a picture from the dh folder on external storage in place of the whole text.
 * Both reach resources through the Context given to the constructor.
 */
package com.ixronix.myspark.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixronix.ContactsPlus.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class FaceUtil {
	Context context;

	public FaceUtil(Context context) {
		this.context = context;
	}

	public String convertFace(String tempText) {
		String text = "";
		return text;
	}

	/**
	 * 转换为表情图标
	 * 
	 * @param tempText
	 */
	public SpannableString parseFace(final String tempText) {
		
		// Null or empty input returns null rather than an empty span.
		SpannableString spannableString = null;
		
		List<Integer> indexList = new ArrayList<Integer>();
		int startIndex = 0;
		int endIndex = 0;
		int tempStartIndex = 0;
		
		if (tempText != null && !tempText.equals("")) {
			spannableString = new SpannableString(tempText);
			System.out.println(spannableString);
			// The first pass records every '[' position and the second pairs each with the next
			// ']' after it, so in a[smile]b the span covers [smile], indexes 1 to 8.
			while (tempText.indexOf("[", tempStartIndex) >= 0) {
				startIndex = tempText.indexOf("[", tempStartIndex);
				indexList.add(startIndex);
				tempStartIndex = startIndex + 1;
			}
			for (int i = 0; i < indexList.size(); i++) {
				startIndex = indexList.get(i);
				endIndex = tempText.indexOf("]", startIndex);
				// A '[' with no later ']' gives -1 and is skipped.
				if (endIndex > 0) {
					String faceName = tempText.substring(startIndex + 1, endIndex);
					String faceFile = getFaceFile(faceName);
					System.out.println(faceName);
					try {
						// Names absent from the table give an empty string and stay as plain text.
						if (faceFile.equals("")) {
							continue;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						continue;
					}
					// Resolves the resource name to a drawable id at run time.
					int faceId = context.getResources().getIdentifier(faceFile, "drawable", context.getPackageName());
					Drawable drawable = context.getResources().getDrawable(faceId);
					// A 20dp square, drawn 2dp below the top of its line box.
					drawable.setBounds(0, StringUtil.dip2px(context, 2), StringUtil.dip2px(context, 20), StringUtil.dip2px(context, 22));
					ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					spannableString.setSpan(imageSpan, startIndex, endIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannableString;
	}

	/**
	 * 根据表情名称获取表情图标文件名
	 * 
	 * @param tempFaceName
	 */
	private String getFaceFile(String tempFaceName) {
		String faceFile = "";
		// Table entries include the brackets, so the name is wrapped before matching; the two
		// tables are parallel arrays and the first match wins.
		tempFaceName = "[" + tempFaceName + "]";
		for (int i = 0; i < GlobalVariable.FACES_STATIC_NAME.length; i++) {
			if (tempFaceName.equals(GlobalVariable.FACES_STATIC_NAME[i])) {
				faceFile = GlobalVariable.FACES_STATIC_STR[i];
				break;
			}
		}
		return faceFile;
	}

	public SpannableString parseImage(final String tempText) {
		
		SpannableString spannableString = new SpannableString(tempText);
		// tempText is a file name relative to dh on external storage; a missing or undecodable
		// file leaves the text without an image.
		String storagePath = Environment.getExternalStorageDirectory() + "/dh/"+tempText;
        android.graphics.Bitmap bitmap =android.graphics.BitmapFactory.decodeFile(storagePath);  
        if(bitmap!=null){
        int width=bitmap.getWidth();  
        int height=bitmap.getHeight();  
        Matrix matrix = new Matrix();  
        // Each axis is scaled separately to 100 pixels, so a 400x200 image gets factors 0.25 and
        // 0.5 and becomes 100x100, ignoring aspect ratio.
        float scaleWidht = 100.0f/width;  
        float scaleHeight = 100.0f/height;  
        matrix.postScale(scaleWidht, scaleHeight);  
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true); 
		Drawable drawable = new BitmapDrawable(context.getResources(), newbmp);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		ImageSpan imagespan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// The image spans the whole text, hiding the file name.
		spannableString.setSpan(imagespan, 0, tempText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
		return spannableString;
	}
}
