package com.ixronix.netstatus;

import android.util.Log;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.myspark.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Scanner;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class MyHttpUrlConnectionUtil
{
	/**
	 * Replaced at the start of every request method, so it holds the connection of the latest
	 * request only.
	 */
	private HttpURLConnection urlConnection;
	/**
	 * Holds the URL after rewriting and stamping; the redirect checks compare the connection's
	 * final URL against it.
	 */
	private String url;
	private File output;
	/**
	 * Read at every pass of the chunk loops and cleared by stopDownload, possibly from another
	 * thread, hence volatile; nothing in this class sets it back to true, so once it is cleared,
	 * later read loops on this instance end before their first read.
	 */
	volatile boolean isRunning = true;
	private OnDownloadProgressListener onprogress;
	private OnHttpUrlConnectionListener connectionListener;
	private OnHttpUrlErroListener errolistener;
	/**
	 * Receives the whole accumulated buffer after every chunk, not just the newest bytes.
	 */
	private OnHttpUrlByteOut boslistener;

	/**
	 * Posts the map as a form body after adding _timestamp and _keycode to it, and hands the
	 * response text to the completion listener on a 200.
	 */
	public void doPost(String url, HashMap<String, String> param)
	{
		String timestamp = StringUtil.getTimestamp();
		//生成签名验证
		String keycode = StringUtil.getKeyCode(FBReaderApplication.context,
				timestamp);
		// These puts change the caller's own map; on a redirect the recursive call puts again, so
		// the same two keys get fresh values rather than being added twice.
		param.put("_timestamp", timestamp + "");
		param.put("_keycode", keycode + "");
		this.url = url;
		if (this.url.startsWith("http://")
				&& this.url.contains(GlobalVariable.IP)) {
			this.url = this.url.replace("http://", GlobalVariable.HTTP);
		}
		try
		{
			urlConnection = (HttpURLConnection) new URL(this.url)
					.openConnection();

			// The trailing space separates the prefix from the system agent string; when
			// http.agent is unset, trim leaves just wizdom.
			String ua = "wizdom ";
			String sua = System.getProperty("http.agent");
			if (sua != null)
			{
				ua = (ua + sua).trim();
			} else
			{
				ua = ua.trim();
			}

			urlConnection.setRequestProperty("User-Agent", ua);
			urlConnection.setRequestProperty("Cookie", StringUtil.makeCookies(GlobalVariable.PHONE_NUMBER));
			// Each limit is 3000 ms; the read timeout covers a single blocking read, not the whole
			// response.
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			urlConnection.setRequestMethod("POST");
			// Must come before connect, since HttpURLConnection throws IllegalStateException for
			// setDoOutput once connected.
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			DataOutputStream out = new DataOutputStream(
					urlConnection.getOutputStream());
			for (String key : param.keySet())
			{
				// only the key is logged, values may carry credentials
				Log.v("key", key);
				// Each pair is written as key=value& with both parts URL-encoded in UTF-8, so a
				// value of 1 2 under key a becomes a=1+2&; the body keeps its trailing & and pairs
				// follow HashMap iteration order.
				out.writeBytes(URLEncoder.encode(key, "UTF-8") + "="
						+ URLEncoder.encode(param.get(key), "UTF-8") + "&");
			}
			out.flush();
			out.close(); // flush and close
			// Status codes other than 200 and the redirect codes below end the method with no
			// callback at all.
			int nCode = urlConnection.getResponseCode();
			// These are the 301, 302, 303 and 307 redirects. The call is made again with getURL(),
			// the URL the connection ended on, when it differs from the one requested.
			if (nCode == HttpURLConnection.HTTP_MOVED_PERM
					|| nCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| nCode == HttpURLConnection.HTTP_SEE_OTHER
					|| nCode == 307)
			{
				if (!urlConnection.getURL().toString().equals(this.url))
				{
					this.url = urlConnection.getURL().toString();
					doPost(this.url, param);
				}
			} else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream is = urlConnection.getInputStream();
				// The \\A delimiter makes the whole stream one token; an empty body makes next()
				// throw NoSuchElementException, which neither catch block handles. No progress or
				// byte callbacks fire on this path.
				String string = new Scanner(is, "UTF-8").useDelimiter("\\A")
						.next();
				if (connectionListener != null)
				{
					connectionListener.onComplete(string);
				}
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		} catch (IOException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		}
	}

	/**
	 * Sends a stamped GET and buffers a 200 body in memory, reporting progress and the growing
	 * buffer while reading, then passes the decoded text to the completion listener.
	 */
	public void doGet(String url)
	{
		this.url = url;
		if (this.url.startsWith("http://")
				&& this.url.contains(GlobalVariable.IP)) {
			this.url = this.url.replace("http://", GlobalVariable.HTTP);
		}
		// Picks the separator for the stamp: a URL ending in /list gets ? plus the stamp, while
		// /list?id=3 gets & plus the stamp.
		if (this.url.contains("?"))
		{
			this.url = this.url
					+ "&"
					+ StringUtil
							.getCodeTimestampUrl(FBReaderApplication.context);
		} else
		{
			this.url = this.url
					+ "?"
					+ StringUtil
							.getCodeTimestampUrl(FBReaderApplication.context);
		}
		try
		{
			// "<" and ">" in a query (MATH=< / MATH=>) go out percent-encoded, as Android's
			// HttpURLConnection sends them.
			urlConnection = (HttpURLConnection) new URL(this.url.replace("<", "%3C").replace(">", "%3E"))
					.openConnection();
			String ua = "wizdom ";
			String sua = System.getProperty("http.agent");
			if (sua != null)
			{
				ua = (ua + sua).trim();
			} else
			{
				ua = ua.trim();
			}
			urlConnection.setRequestProperty("User-Agent", ua);
			urlConnection.setRequestProperty("Cookie", StringUtil.makeCookies(GlobalVariable.PHONE_NUMBER));
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			int nCode = urlConnection.getResponseCode();
			if (nCode == HttpURLConnection.HTTP_MOVED_PERM
					|| nCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| nCode == HttpURLConnection.HTTP_SEE_OTHER
					|| nCode == 307)
			{
				// Compared against the same encoded form used to open the connection, so an
				// unchanged URL is not taken for a new redirect target.
				if (!urlConnection.getURL().toString().equals(this.url.replace("<", "%3C").replace(">", "%3E")))
				{
					this.url = urlConnection.getURL().toString();
					doGet(this.url);
				}
			} else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream is = urlConnection.getInputStream();

				// getContentLength returns an int, or -1 when the server sends no length; widening
				// it to float makes the percentage below use float division.
				float total = urlConnection.getContentLength();
				float totalTemp = 0;
				int len;
				int percent = 0;
				byte b[] = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while (isRunning)
				{
					// read may fill fewer than 1024 bytes; only len bytes are copied, and -1 marks
					// the end of the body.
					len = is.read(b);
					if (len == -1) break;
					totalTemp += len;
					bos.write(b, 0, len);
					if (boslistener != null)
					{
						boslistener.onByteOut(bos);
					}
					// Whole-number percent of bytes read: with a length of 2048, after 1024 bytes
					// it is (int)(1024 / 2048 * 100) = 50, and the progress listener is called
					// only when this value changes.
					int temp = (int) (totalTemp / total * 100);
					if (percent != temp)
					{
						if (onprogress != null) onprogress.onProgress(temp);
						percent = temp;
					}
				}
				// Decoding once after the loop keeps multi-byte UTF-8 characters that straddle two
				// chunks intact; after stopDownload the text is whatever was read so far.
				String string = bos.toString("UTF-8");
				if (connectionListener != null)
				{
					connectionListener.onComplete(string);
				}
				return;
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		} catch (IOException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		}
	}

	/**
	 * Same stamped GET and chunked read as doGet, but the decoded body is also returned; an empty
	 * string comes back on an exception or any status other than 200.
	 */
	public String doGetReturnStr(String url)
	{
		this.url = url;
		if (this.url.startsWith("http://")
				&& this.url.contains(GlobalVariable.IP)) {
			this.url = this.url.replace("http://", GlobalVariable.HTTP);
		}
		if (this.url.contains("?"))
		{
			this.url = this.url
					+ "&"
					+ StringUtil
							.getCodeTimestampUrl(FBReaderApplication.context);
		} else
		{
			this.url = this.url
					+ "?"
					+ StringUtil
							.getCodeTimestampUrl(FBReaderApplication.context);
		}
		try
		{
			urlConnection = (HttpURLConnection) new URL(this.url)
					.openConnection();
			String ua = "wizdom ";
			String sua = System.getProperty("http.agent");
			if (sua != null)
			{
				ua = (ua + sua).trim();
			} else
			{
				ua = ua.trim();
			}
			urlConnection.setRequestProperty("User-Agent", ua);
			urlConnection.setRequestProperty("Cookie", StringUtil.makeCookies(GlobalVariable.PHONE_NUMBER));
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			int nCode = urlConnection.getResponseCode();
			if (nCode == HttpURLConnection.HTTP_MOVED_PERM
					|| nCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| nCode == HttpURLConnection.HTTP_SEE_OTHER
					|| nCode == 307)
			{
				this.url = urlConnection.getURL().toString();
				doGet(this.url);
			} else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream is = urlConnection.getInputStream();
				float total = urlConnection.getContentLength();
				float totalTemp = 0;
				int len;
				int percent = 0;
				byte b[] = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while (isRunning)
				{
					len = is.read(b);
					if (len == -1) break;
					totalTemp += len;
					bos.write(b, 0, len);
					if (boslistener != null)
					{
						boslistener.onByteOut(bos);
					}
					int temp = (int) (totalTemp / total * 100);
					if (percent != temp)
					{
						if (onprogress != null) onprogress.onProgress(temp);
						percent = temp;
					}
				}
				String string = bos.toString("UTF-8");
				if (connectionListener != null)
				{
					connectionListener.onComplete(string);
				}
				return string + "";
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		} catch (IOException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		}
		return "";
	}

	/**
	 * Runs the same stamped GET and read; true means a 200 body was read and passed on, even if
	 * stopDownload cut it short, and false covers exceptions and every other status.
	 */
	public boolean doGetReturnBool(String url)
	{
		this.url = url;
		if (this.url.startsWith("http://")
				&& this.url.contains(GlobalVariable.IP)) {
			this.url = this.url.replace("http://", GlobalVariable.HTTP);
		}
		if (this.url.contains("?"))
		{
			this.url = this.url
					+ "&"
					+ StringUtil
							.getCodeTimestampUrl(FBReaderApplication.context);
		} else
		{
			this.url = this.url
					+ "?"
					+ StringUtil
							.getCodeTimestampUrl(FBReaderApplication.context);
		}
		try
		{
			urlConnection = (HttpURLConnection) new URL(this.url)
					.openConnection();
			String ua = "wizdom ";
			String sua = System.getProperty("http.agent");
			if (sua != null)
			{
				ua = (ua + sua).trim();
			} else
			{
				ua = ua.trim();
			}
			urlConnection.setRequestProperty("User-Agent", ua);
			urlConnection.setRequestProperty("Cookie", StringUtil.makeCookies(GlobalVariable.PHONE_NUMBER));
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			int nCode = urlConnection.getResponseCode();
			if (nCode == HttpURLConnection.HTTP_MOVED_PERM
					|| nCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| nCode == HttpURLConnection.HTTP_SEE_OTHER
					|| nCode == 307)
			{
				this.url = urlConnection.getURL().toString();
				doGet(this.url);
			} else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream is = urlConnection.getInputStream();
				float total = urlConnection.getContentLength();
				float totalTemp = 0;
				int len;
				int percent = 0;
				byte b[] = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while (isRunning)
				{
					len = is.read(b);
					if (len == -1) break;
					totalTemp += len;
					bos.write(b, 0, len);
					if (boslistener != null)
					{
						boslistener.onByteOut(bos);
					}
					int temp = (int) (totalTemp / total * 100);
					if (percent != temp)
					{
						if (onprogress != null) onprogress.onProgress(temp);
						percent = temp;
					}
				}
				String string = bos.toString("UTF-8");
				if (connectionListener != null)
				{
					connectionListener.onComplete(string);
				}
				return true;
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		} catch (IOException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		}
		return false;
	}

	/**
	 * Unlike the other GET methods it appends no code-and-timestamp query; a redirect to a
	 * different URL returns the repeated request's result, and one that ends on the same URL
	 * yields an empty string.
	 */
	public String doGetReturnStrWithoutKeyCode(String url)
	{
		this.url = url;
		if (this.url.startsWith("http://")
				&& this.url.contains(GlobalVariable.IP)) {
			this.url = this.url.replace("http://", GlobalVariable.HTTP);
		}
		try
		{
			urlConnection = (HttpURLConnection) new URL(this.url)
					.openConnection();

			String ua = "wizdom ";
			String sua = System.getProperty("http.agent");
			if (sua != null)
			{
				ua = (ua + sua).trim();
			} else
			{
				ua = ua.trim();
			}

			urlConnection.setRequestProperty("User-Agent", ua);
			urlConnection.setRequestProperty("Cookie", StringUtil.makeCookies(GlobalVariable.PHONE_NUMBER));
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			int nCode = urlConnection.getResponseCode();
			if (nCode == HttpURLConnection.HTTP_MOVED_PERM
					|| nCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| nCode == HttpURLConnection.HTTP_SEE_OTHER
					|| nCode == 307)
			{
				if (!urlConnection.getURL().toString().equals(this.url))
				{
					this.url = urlConnection.getURL().toString();
					return doGetReturnStrWithoutKeyCode(this.url);
				}
			} else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream is = urlConnection.getInputStream();
				float total = urlConnection.getContentLength();
				float totalTemp = 0;
				int len;
				int percent = 0;
				byte b[] = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while (isRunning)
				{
					len = is.read(b);
					if (len == -1) break;
					totalTemp += len;
					bos.write(b, 0, len);
					if (boslistener != null)
					{
						boslistener.onByteOut(bos);
					}
					int temp = (int) (totalTemp / total * 100);
					if (percent != temp)
					{
						if (onprogress != null) onprogress.onProgress(temp);
						percent = temp;
					}
				}
				String string = bos.toString("UTF-8");
				if (connectionListener != null)
				{
					connectionListener.onComplete(string);
				}
				return string + "";
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		} catch (IOException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		}
		return "";
	}

	/**
	 * Streams a stamped GET response into the given file, or a new temp file when none is given,
	 * and reports completion only if the written size equals the Content-Length.
	 */
	public void doDownload(String url, File output)
	{
		this.url = url;
		if (this.url.startsWith("http://")
				&& this.url.contains(GlobalVariable.IP)) {
			this.url = this.url.replace("http://", GlobalVariable.HTTP);
		}
		if (this.url.contains("?"))
		{
			this.url = this.url
					+ "&"
					+ StringUtil
							.getCodeTimestampUrl(FBReaderApplication.context);
		} else
		{
			this.url = this.url
					+ "?"
					+ StringUtil
							.getCodeTimestampUrl(FBReaderApplication.context);
		}
		this.output = output;
		try
		{
			urlConnection = (HttpURLConnection) new URL(this.url)
					.openConnection();
			String ua = "wizdom ";
			String sua = System.getProperty("http.agent");
			if (sua != null)
			{
				ua = (ua + sua).trim();
			} else
			{
				ua = ua.trim();
			}

			urlConnection.setRequestProperty("User-Agent", ua);
			urlConnection.setRequestProperty("Cookie", StringUtil.makeCookies(GlobalVariable.PHONE_NUMBER));
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			urlConnection.setRequestMethod("GET");
			// Asks for an unencoded body so the bytes read match Content-Length, which the size
			// check after the loop compares against.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.connect();
			int nCode = urlConnection.getResponseCode();
			if (nCode == HttpURLConnection.HTTP_MOVED_PERM
					|| nCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| nCode == HttpURLConnection.HTTP_SEE_OTHER
					|| nCode == 307)
			{
				if (!urlConnection.getURL().toString().equals(this.url))
				{
					this.url = urlConnection.getURL().toString();
					// Passes the caller's argument again, so a null output still leads the
					// repeated call to create its own temp file.
					doDownload(this.url, output);
				}
			} else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{

				float total = urlConnection.getContentLength();
				// Creates a file with a temp prefix and .tmp suffix in the default temp directory;
				// only the local variable changes, the output field keeps the caller's value.
				if (output == null) output = File.createTempFile("temp", null);
				// Records the expected length as text in a file named after the target plus
				// .dhtxt; a float total prints as 2048.0 for 2048 bytes.
				StringUtil.writeFileSdcard(output.getParent() + "/"+output.getName()+".dhtxt",total+"");
				InputStream is = urlConnection.getInputStream();
				// createNewFile runs only for a missing file; the FileOutputStream below truncates
				// an existing one.
				if (!output.exists())
				{
					output.createNewFile();
					Log.v("output--->", output.toString());
				}
				FileOutputStream fos = new FileOutputStream(output);

				float totalTemp = 0;
				int len;
				int percent = 0;
				byte b[] = new byte[1024];
				try
				{
				while (isRunning)
				{
					len = is.read(b);
					if (len == -1) break;
					totalTemp += len;
					fos.write(b, 0, len);
					int temp = (int) (totalTemp / total * 100);
					if (percent != temp)
					{
						if (onprogress != null) onprogress.onProgress(temp);
						percent = temp;
					}
				}
				} catch (IOException e)
				{
					fos.close();
					is.close();
					throw e;
				}
				// A stopped download deletes its partial file, so the size check below sees a
				// length of 0 against, say, 2048.0 and reports an error.
				if (!isRunning) output.delete();
				fos.flush();
				fos.close();
				is.close();
				// The long file length is widened to float for the comparison; a complete
				// 2048-byte file matches 2048.0 and the completion listener gets null, as nothing
				// was kept in memory.
				if (output.length() == total)
				{
					if (connectionListener != null)
					{
						connectionListener.onComplete(null);
					}
				} else
				{
					// A bare Exception with no message is what the error listener gets for a short
					// file, including one left by a stop.
					Exception exception = new Exception();
					if (errolistener != null) errolistener.onErro(exception);
				}
				return;
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		} catch (IOException e)
		{
			e.printStackTrace();
			if (errolistener != null) errolistener.onErro(e);
		}
	}

	/**
	 * Only clears the flag; the loop notices at its next pass, so a read already in progress still
	 * finishes and its chunk is written.
	 */
	public void stopDownload()
	{
		this.isRunning = false;
	}

	/**
	 * The setters return this so a caller can chain them before starting a request.
	 */
	public MyHttpUrlConnectionUtil setOnDownloadProgressListener(
			OnDownloadProgressListener onDownloadProgressListener)
	{
		this.onprogress = onDownloadProgressListener;
		return this;
	}

	public OnDownloadProgressListener getOnDownloadProgressListener()
	{
		return this.onprogress;
	}

	public MyHttpUrlConnectionUtil setOnHttpUrlConnectionListener(
			OnHttpUrlConnectionListener onHttpUrlConnectionListener)
	{
		this.connectionListener = onHttpUrlConnectionListener;
		return this;
	}

	public OnHttpUrlConnectionListener getOnHttpUrlConnectionListener()
	{
		return this.connectionListener;
	}

	public OnHttpUrlErroListener getOnHttpUrlErroListener()
	{
		return this.errolistener;
	}

	/**
	 * erro监听
	 * 
	 * @param erro
	 * @return
	 */
	public MyHttpUrlConnectionUtil setOnHttpUrlErroListener(
			OnHttpUrlErroListener erro)
	{
		this.errolistener = erro;
		return this;
	}

	/**
	 * Receives the caught MalformedURLException or IOException, or from doDownload a plain
	 * Exception when the file size does not match.
	 */
	public interface OnHttpUrlErroListener
	{
		void onErro(Exception e);
	}

	/**
	 * 连接后的监听
	 */
	public interface OnHttpUrlConnectionListener
	{
		/**
		 * obj is the response text from the POST and GET methods and null from a completed
		 * download.
		 */
		void onComplete(Object obj);
	}

	/**
	 * 下载进度监听
	 */
	public interface OnDownloadProgressListener
	{
		/**
		 * progress is the whole-number percent computed from Content-Length, passed only when it
		 * changes.
		 */
		void onProgress(int progress);
	}
	/**
	 * 返回字节流
	 */
	public interface OnHttpUrlByteOut
	{
		/**
		 * bos is the live buffer the read loop keeps appending to, handed over after every chunk.
		 */
		void onByteOut(ByteArrayOutputStream bos);
	}
	/**
	 * 返回字节流监听
	 * 
	 * @param bos
	 * @return
	 */
	public MyHttpUrlConnectionUtil setOnHttpUrlByteOut(OnHttpUrlByteOut bos)
	{
		this.boslistener = bos;
		return this;
	}
}
