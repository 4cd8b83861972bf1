/*
 * Downloads one image by HTTP GET on a background thread and stores it at the fixed path
 * WELCOME_SPLUSH. On the UI thread it then sends GET_IMAGE_SUCESS to the supplied Handler if the
 * copy finished. doInBackground reports "yes" on success, "no" for a non-200 status, and "" after
 * a connection or I/O exception. The HttpClient is built lazily with 8-second connect and read
 * timeouts and supports only plain http.
 */
package com.evrotia.bookv4.common;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * <p>标题: ImageDownLoadUtil.java<／p>
 * <p>描述: 图片下载处理类<／p>
 */
public class ImageDownLoadUtil extends AsyncTask<Void, Void, String>{

	/**
	 * Every download writes to this one file, so each run replaces the previous image.
	 */
	public static final String WELCOME_SPLUSH = AppConfig.SDPATH+"splush"+File.separator+"welcome.jpg";

	private String savePath = AppConfig.SDPATH+"splush"+File.separator;

	private String url;

	private Handler handler ;

	private HttpClient httpClient;
	private HttpGet httpGet;
	public final static int GET_IMAGE_SUCESS = 1000;
	public final static int GET_IMAGE_FAILED = 2000;
	public ImageDownLoadUtil(String url,Handler handler){
			this.url = url;
			this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		HttpResponse response;
		httpClient = getHttpClient();
		httpGet = new HttpGet(url);
		try {
			response = httpClient.execute(httpGet);
			// Any status other than 200 yields "no" and writes nothing.
			if(response.getStatusLine().getStatusCode()==200){
				InputStream inStream = response.getEntity().getContent();
				String path = savePath;
				File filePath = new File(path);
				if(!filePath.exists()){
					filePath.mkdirs();
				}
				File file = new File(WELCOME_SPLUSH);
				if(!file.exists()){
					file.createNewFile();
				}
				// Opening the stream truncates an existing file, so a partial earlier image is
				// overwritten from the start.
				FileOutputStream outStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				while(true){
					// While at least 1024 bytes are reported as ready, data is copied in 1024-byte
					// chunks. Once fewer are reported, the rest is copied byte by byte until end
					// of stream, both streams are closed, and the run is marked "yes".
					int length = inStream.available();
					if(length<1024){
				        int c;
				        while ((c = inStream.read()) != -1) {
				        	outStream.write(c);
				        }
				        inStream.close();
				        outStream.close();
						result = "yes";
						break;

					}else{
						int count = inStream.read(buffer);
						outStream.write(buffer, 0, count);
					}
				}
			}else{
				result = "no";
			}
		} catch (ConnectException e) {
			e.printStackTrace();
			System.out.println("网络不可达--->"+e.toString());
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			System.out.println("请求连接超时---->"+e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("IOException---->"+e.toString());
		}finally{
			// Aborting the request in finally releases the connection on success and on every
			// caught failure.
			httpGet.abort();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only "yes" produces a message; "no" and "" leave the Handler without any notice.
		if(result.equals("yes")){
			handler.sendEmptyMessage(GET_IMAGE_SUCESS);
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	public HttpClient getHttpClient(){
		// Reuses the client once built, so repeated calls within this task share one connection
		// manager.
		if(httpClient==null){
			//创建HttpParams以用来设置HTTP参数
			BasicHttpParams params = new BasicHttpParams();
			//设置连接超时和Socket超时
			HttpConnectionParams.setConnectionTimeout(params, 8000);
			HttpConnectionParams.setSoTimeout(params,8000);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			//注册http协议
			SchemeRegistry schreg = new SchemeRegistry();
			// Only the "http" scheme on port 80 is registered, so the url passed to the
			// constructor must use plain http.
			schreg.register(new Scheme("http",PlainSocketFactory.getSocketFactory(), 80));
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params,schreg);
			httpClient =new DefaultHttpClient(ccm,params);
		}
		return httpClient;
	}
}
