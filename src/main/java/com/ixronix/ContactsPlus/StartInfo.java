/*
 * Fetches startup-screen and carousel data from the server, keeps it in ParamMng as JSON strings,
 * and later turns those strings back into beans, a delay and a bitmap. The constructor fixes the
 * request URL. getData sends it through MyNetProcess, and its completion callback saves
 * STARTUP_INFO and ADVERT_INFO and starts a background download of the startup picture into
 * /dh/.temp on external storage. The other public methods work from what ParamMng and that folder
 * already hold. So they see the result of an earlier getData, or fall back to the bundled image
 * and 2500 ms when nothing is stored.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.StartInfoBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartInfo {

	/**
	 * Holds the fetched JSON between getData and the getters; the constructor calls init() on it
	 * before any use.
	 */
	private ParamMng params;
	/**
	 * Request address for getData; it is never empty once the constructor has run.
	 */
	private String url;
	private Context context;
	
	/**
	 * 构造函数，初始化系统参数控制工具、服务器地址 等
	 * @param context 启动界面的上下文
	 * @param url 启动信息的请求地址，为空时拼成默认地址，不为空时取该地址的信息 
	 */
	public StartInfo(Context context,String url){
		
		this.context=context;
		this.url=url;
		
		params = new ParamMng(context);
		// init() must run before GetJTBM and GetPhoneNumber are read for the default URL below.
		params.init();
		
		
		// A null or empty url argument selects the default servlet address. That address is built
		// from the GlobalVariable host, port and context, with the stored group code, phone
		// number, app version and package name as query parameters.
		if (this.url == null || this.url.equals("")){			
			   this.url ="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+
					   "/servlet/BaseQuestServ?ACTION=GET_BASE_INFO&JTBM="+params.GetJTBM()
					   +"&SJHM="+params.GetPhoneNumber()
					   +"&VERSION="+GlobalVariable.PACKAGE_CODE
					   +"&APP="+GlobalVariable.PACKAGE_NAME;
		}
		
		Log.v("startinfo url--->", this.url);
	}
	
	/**
	 * 从已配置好的服务器地址取得数据
	 */
	public void getData() {
		MyNetProcess net = new MyNetProcess();
		// Runs when the request completes. A failed request, a null body or a SUCCESS that is not
		// true leaves what ParamMng already holds unchanged.
		net.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if(isSuccess && object!=null){
					Log.d("start_weather->", object.toString());
					JSONArray ja;
					try {
						JSONObject json = new JSONObject(object.toString());
						if (json.optBoolean("SUCCESS")){
							JSONObject j = json.optJSONObject("STARTUP_INFO");//取得启动信息
							// A response without STARTUP_INFO clears the stored start info.
							// getStartInfo then returns an empty bean, getTime returns 2500 and
							// getBitmap returns the bundled image.
							if (j == null) {
								params.setStartInfo("");
							} else {
								
								String name = j.optString("startpic");
								String path =""+j.optString("picpath");
								
								String picurl = "http://" + GlobalVariable.IP+ GlobalVariable.PORT + "/middle/jtxx_pic/" + name;
								

								//如果是带http的路径直接用，不带的加上默认路径
								if (path.startsWith("http"))
								{
									picurl = path + name;
								}else{
									picurl = "http://" + GlobalVariable.IP+ GlobalVariable.PORT + "/middle/jtxx_pic/" + name;
									path = "http://" + GlobalVariable.IP+ GlobalVariable.PORT + "/middle/jtxx_pic/";
								}
								
								// The whole object is kept so getStartInfo, getTime and getBitmap
								// can read startpic, delay and the other keys later.
								params.setStartInfo(j.toString());
								
								downPic(name, path);
							}
							
							ja = json.optJSONArray("ADVERT_INFO");//取得轮播图信息
							if ( ja == null) {
								params.setAdvertiseInfo("");
							} else {
								Log.v("advert info--->",ja.toString());
								params.setAdvertiseInfo(ja.toString());
							}
						}
					} catch (JSONException e1) {
						// A body that is not a JSON object is only logged, and nothing is stored.
						e1.printStackTrace();
					}
					
				}
			}
		});
		net.doGet(url,context);
	}
	
	/**
	 * 取得启动图片 信息
	 * @return 返回StartInfoBean 封装好的启动图片的信息实体
	 */
	public StartInfoBean getStartInfo(){
		// Missing keys map to empty strings through optString. An empty or unparsable stored
		// string yields a bean with no fields set.
		StartInfoBean sb = new StartInfoBean();
		String str = params.getStartInfo();
		if (!StringUtil.isEmpty(str)){
			try {
				JSONObject j = new JSONObject(str);
				sb.setAid(j.optString("aid"));
				sb.setDelay(j.optString("delay"));
				sb.setJtbm(j.optString("jtbm"));
				sb.setNamepic(j.optString("startpic"));
				sb.setPathpic(j.optString("picpath"));
				sb.setType(j.optString("lx"));
				sb.setUrl(j.optString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sb;
	}
	

	/**
	 * 取得轮播图片 所有信息
	 * @return 返回一个ArrayList对象，里面储存着所有的轮播图片信息
	 */
	public ArrayList<StartInfoBean> getStartInfoList(){
		ArrayList<StartInfoBean> slist = new ArrayList<StartInfoBean>();
		String str = params.getAdvertiseInfo();
		// The weather flag is reset on every call and set again only if some entry's picpath is
		// exactly "weather".
		params.setIsWeather(false);
		if (!StringUtil.isEmpty(str)){
			try {
				JSONArray jarray = new JSONArray(str);
				
				// Each array entry becomes one bean in the same order, using the same key mapping
				// as getStartInfo.
				for (int i=0;i<jarray.length();i++){
					JSONObject j = jarray.optJSONObject(i);
					StartInfoBean sb = new StartInfoBean();
					sb.setAid(j.optString("aid"));
					sb.setDelay(j.optString("delay"));
					sb.setJtbm(j.optString("jtbm"));
					sb.setNamepic(j.optString("startpic"));
					sb.setPathpic(j.optString("picpath"));
					sb.setType(j.optString("lx"));
					sb.setUrl(j.optString("url"));
					slist.add(sb);
					if ("weather".equals(j.optString("picpath"))){
						params.setIsWeather(true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return slist;
	}
	
	/**
	 * 下载启动图片 
	 * @param filename 启动图片的文件名
	 * @param path	下载图片的路径
	 */
	private void downPic(final String filename,String path){
		// The download address is path plus filename, and the file is saved under that same name
		// in /dh/.temp.
		final String url = path+filename;
		final File dir = new File(Environment.getExternalStorageDirectory()+"/dh/.temp");
		final File file = new File(dir,filename);
		// A filename that resolves outside the temp folder, such as one containing "../", is
		// refused before anything is written.
		if (!isInsideDir(dir, file)){
			return;
		}
		
		// An existing non-empty file with the same name is reused, so a changed picture needs a
		// new startpic name to be fetched again.
		if (!file.exists() || file.length()<=0){
			// The download runs on its own thread, so the network callback returns at once. Errors
			// are only logged, and getBitmap keeps using the bundled image until the file exists.
			new Thread(){

				@Override
				public void run() {
					super.run();
					try {
						BitmapUtil.readBitmapByIn(url, file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}.start();
		}
	}
	
	/**
	 * 取得启动图片跳转的延迟时间
	 * @return 延迟时间 默认为2500毫秒
	 */
	public int getTime(){
		int time = 2500;
		String str = params.getStartInfo();
		if (StringUtil.isEmpty(str)){
			time = 2500;
		}else{
			try {
				// delay is in seconds, so "3" gives 3000 ms. A missing or non-numeric delay gives
				// 0 through optInt.
				time = new JSONObject(str).optInt("delay")*1000;
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		
		return time;
	}
		
	/**
	 * 取得启动图片的位图信息
	 * @param iv 显示启动图片的控件
	 * @return 位图对象
	 * @throws OutOfMemoryError
	 * @throws Exception
	 */
	public Bitmap getBitmap(ImageView iv) throws OutOfMemoryError,Exception{
		Bitmap bmp;
		
		// These options apply only to the bundled default image; the downloaded file is decoded
		// with its own sampled options.
		BitmapFactory.Options opts =  new BitmapFactory.Options(); 
	    opts.inPurgeable = true; 
	    opts.inPreferredConfig =  Bitmap.Config.ARGB_8888; 
	    opts.inSampleSize = 1;
	    opts.inJustDecodeBounds = false;
	    
		String str = params.getStartInfo();
		if (StringUtil.isEmpty(str)){
			bmp = decodeDefaultBitmap(opts);
		}else{
						// A stored string that no longer parses throws JSONException out of this
						// method.
						JSONObject json = new JSONObject(str);
			String name = json.optString("startpic");
			ImageSize imageSize = getImageViewWidth(iv);
			//已下载的启动图片从本地读取，没有时使用默认图片
			String path = Environment.getExternalStorageDirectory()+"/dh/.temp/"+name;
			File f = new File(path);
			// The local copy is used only when it is non-empty and lies inside the temp folder;
			// otherwise the bundled image is decoded.
			if (f.exists() && f.length()>0
					&& isInsideDir(new File(Environment.getExternalStorageDirectory()+"/dh/.temp"), f)){
				// Decoding is sampled down to the view's size, and the result is null if memory
				// ran out.
				bmp = decodeSampledBitmapFromResource(path, imageSize.width, imageSize.height);
			}else{
				bmp = decodeDefaultBitmap(opts);
			}
			Log.v("startInfo getbitmap--->", json.toString());
			Log.v("startInfo--->", Environment.getExternalStorageDirectory()+"/dh/.temp/"+name
					+"  w:"+imageSize.width+"  H:"+imageSize.height);
		}
		return bmp;
	}
	
	private Bitmap decodeDefaultBitmap(BitmapFactory.Options opts) throws IOException {
		InputStream in = context.getResources().openRawResource(R.drawable.new_loading_page3);
		// The raw-resource stream is closed in finally, even when decoding throws.
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}
	
	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling such as "/sd/dh/.temp2/x" from counting as
			// inside "/sd/dh/.temp". Canonical paths resolve ".." first, and a failure to resolve
			// them counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private Bitmap decodeSampledBitmapFromResource(String pathName, 
	        int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass reads only outWidth and outHeight without allocating pixels; the second
	    // pass decodes with the sample size computed from them.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(pathName, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    Bitmap bitmap = null;
	    try{
	    	bitmap = BitmapFactory.decodeFile(pathName, options);
	    }catch(OutOfMemoryError e){
	    	e.printStackTrace();
	    }catch (Exception e){
	    	e.printStackTrace();
	    }
	    return bitmap;
	}
	
	private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Sampling applies only when both sides exceed the target. E.g. a 2000x3000 file for a
	    // 1000x1000 view gives ratios 2 and 3, and the larger one, 3, is used so both sides fit.
	    if (width > reqWidth && height > reqHeight) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);

	        // Choose the larger ratio as inSampleSize value
	        inSampleSize = Math.max(heightRatio, widthRatio);
	    }

	    return inSampleSize;
	}
	
	/**
	 * Each side falls back in turn to the measured size, the layout parameter, the ImageView
	 * maximum and finally the screen size, taking the first positive value. E.g. a WRAP_CONTENT
	 * width with no maximum ends at displayMetrics.widthPixels.
	 */
	private ImageSize getImageViewWidth(ImageView imageView) {
	        ImageSize imageSize = new ImageSize();
	        final DisplayMetrics displayMetrics = 
	                imageView.getContext().getResources().getDisplayMetrics();
	        final ViewGroup.LayoutParams params = imageView.getLayoutParams();

	        int width = params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 
	                : imageView.getWidth(); // Get actual image width
	        if (width <= 0)
	            width = params.width; // Get layout width parameter
	        if (width <= 0)
	            width = getImageViewFieldValue(imageView, "mMaxWidth"); // Check maxWidth parameter
	        if (width <= 0)
	            width = displayMetrics.widthPixels;
	        int height = params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 
	                : imageView.getHeight(); // Get actual image height
	        if (height <= 0)
	            height = params.height; // Get layout height parameter
	        if (height <= 0)
	            height = getImageViewFieldValue(imageView, "mMaxHeight"); // Check maxHeight parameter
	        if (height <= 0)
	            height = displayMetrics.heightPixels;
	        imageSize.width = width;
	        imageSize.height = height;
	        return imageSize;

	}
	
	private class ImageSize {
        int width;
        int height;
    }

	/**
	 * Reads a private int field of ImageView by reflection. A missing field, failed access, or a
	 * value of 0 or Integer.MAX_VALUE all give 0, so the caller moves to its next fallback.
	 */
	private static int getImageViewFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
				Log.e("TAG", value + "");
			}
		} catch (Exception e) {
		}
		return value;
	}
}
