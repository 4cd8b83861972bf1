/*
 * Runs one GET or POST request on its own thread and reports a state code and the response text to
 * a Handler, in a Bundle under the keys state and json. run picks the method from mode. Each path
 * builds a client, may set a WAP proxy chosen from the active mobile network, encodes the URL,
 * executes the request, and reads the body only on status 200. Cancellation is a flag checked
 * before the request, after it returns and between read chunks; once it is set, the reported state
 * is REQUEST_CANCEL whatever else happened.
 */
package com.zentero.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpLoadThread extends Thread {
    private static String TAG = "HttpLoadThread";
    
    /**
     * 30 000 ms, handed to getNewHttpClient for each request.
     */
    private static int connectTimeout = 1000 * 30;
    
    private String url;
    private HttpRequestMode mode; //GET POST
    private Map<String, String> params;
    private Map<String, String> headers;
    private Context mContext;
    private Handler mHandler;
    private boolean isCancel;
    private String mHost;
    private int mPort;
    
    public HttpLoadThread(Context context, Handler handler, HttpRequestMode mode, String url,
        Map<String, String> params, Map<String, String> headers) {
        mContext = context;
        this.mode = mode;
        this.url = url;
        this.params = params;
        this.headers = headers;
        mHandler = handler;
    }
    
    private void sendMessage(int state, String json){
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("state", state);
		data.putString("json", json);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
    
    /**
     * Only sets a flag; a request already inside execute runs on until it returns, and its result
     * is then reported as REQUEST_CANCEL.
     */
    public void cancel() {
        isCancel = true;
    }
    
    /**
     * Makes a new, unstarted thread with the same request and handler, because a Thread can be
     * started only once; the cancel flag and proxy fields are not carried over.
     */
    public HttpLoadThread clone(){
    	return new HttpLoadThread(mContext, mHandler, mode, url, params, headers);
    }
    
    /**
     * True only for an available mobile network whose extra info, lower-cased, ends in wap; for
     * four listed names it also sets mHost and mPort, with port 80 in each case.
     */
    private boolean useProxy()
    {
        try
        {
            NetworkInfo ni = FrameworkUtil.getNetworkInfo(mContext);
            if (ni == null || !ni.isAvailable())
            {
                return false;
            }
            
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE
                && ni.getExtraInfo() != null)
            {
                String netType = ni.getExtraInfo().toLowerCase();
                LogUtil.d("type", "ni.getType() =" + netType);
                if (netType.equals("cmwap")||netType.equals("uniwap")||netType.equals("3gwap"))
                {
                    mHost = "10.0.0.172";
                    mPort = 80;
                }
                else if (netType.equals("ctwap"))
                {
                    mHost = "10.0.0.200";
                    mPort = 80;
                }
                if( netType.endsWith("wap")){
                	return true;
                }
            }
        } catch (Exception e)
        {
            LogUtil.e(TAG, "Exception", e);
        }
        return false;
    }
    
    /**
     * A null mode matches neither branch, so no request is made and the Handler gets no message.
     */
    public void run() {
    	if(mode == HttpRequestMode.GET){
    		httpclientGet();
    	}else if(mode == HttpRequestMode.POST){
    		httpclientPost();
    	}
    }
    
    private void httpclientGet() {
	     String strResponse = null;
	     int state = HttpConfig.REQUEST_SUCCESS;
		  try {
	         // The client is built from mHost and mPort as they stand; useProxy runs afterwards,
	         // may change them, and then sets the proxy route on the client.
	         DefaultHttpClient httpclient = (DefaultHttpClient)new MyHttpClient().getNewHttpClient(connectTimeout, mHost, mPort);
	         if(useProxy()){
	        	 	HttpHost host = new HttpHost(mHost, mPort);
	              httpclient.getParams().setParameter("http.route.default-proxy", host);
	         }
	         if(isCancel){
	      	   throw new InterruptedException();
	         }
	         // Params are appended as key=value pairs joined by &, with values URL-encoded as
	         // UTF-8 and keys left as given, and the trailing & is removed; e.g. {a: "x y"} gives
	         // url?a=x+y.
	         StringBuilder buf = new StringBuilder(url);
    		 if (params != null && !params.isEmpty())
    		 {
    			 buf.append("?");
    		     Set<Entry<String, String>> entrys = params.entrySet();
    		     for (Entry<String, String> entry : entrys)
    		     {
    		         String key = entry.getKey();
    		         String value = URLEncoder.encode(entry.getValue(), "UTF-8");
    		         buf.append(key).append("=").append(value).append("&");
    		     }
    		     buf.deleteCharAt(buf.length() - 1);
    		 }
    	     // urlEncode then escapes any non-ASCII characters left in the base URL or the keys.
    	     HttpGet httpGet = new HttpGet(urlEncode(buf.toString()));
    	     httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
             httpGet.setHeader("Charset", "UTF-8");
	         // Only status 200 reads a body; any other status still reports REQUEST_SUCCESS, with
	         // null json.
	         HttpResponse response = httpclient.execute(httpGet);
	         if(response != null){
		         int st = response.getStatusLine().getStatusCode();
		         if(isCancel){
		      	   throw new InterruptedException();
		         }
		         LogUtil.d(TAG, "httpclient--get--StateCode=" + st);
		         if(st == 200){
		        	InputStream content = response.getEntity().getContent();
			         if (content != null) {
			        	 strResponse = read2String(content);
			             LogUtil.d(TAG, "httpclient--get--response:" + strResponse);
			         }
		         }
	         }
	     }catch (InterruptedException e) {
	    	 // Cancellation arrives as this exception; state keeps its value, and the final
	    	 // isCancel check turns it into REQUEST_CANCEL.
	    	 LogUtil.e(TAG, "取消线程");
	     } catch (UnknownHostException e) {
		     state = HttpConfig.REQUEST_EX;
		     LogUtil.e(TAG, "UnknownHostException", e);
		} catch (SocketException e) {
			state = HttpConfig.REQUEST_EX;
			LogUtil.e(TAG, "SocketException", e);
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an InterruptedIOException, not a SocketException, so
			// timeouts land here before the general IOException catch.
			state = HttpConfig.REQUEST_TIMEOUT;
			LogUtil.e(TAG, "SocketTimeoutException", e);
		} catch (IOException e) {
			state = HttpConfig.REQUEST_IOEX;
			LogUtil.e(TAG, "IOException", e);
		}catch (NullPointerException e) {
			state = HttpConfig.REQUEST_NULLPOINTER;
			LogUtil.e(TAG, "NullPointerException", e);
		}catch (Exception e) {
			state = HttpConfig.REQUEST_EX;
			LogUtil.e(TAG, "Exception", e);
		}
		// Each run of either method sends exactly one message when it ends, and cancellation
		// overrides any error code.
		sendMessage(isCancel?HttpConfig.REQUEST_CANCEL:state, strResponse);
	}
    
    private void httpclientPost() {
	     String strResponse = null;
	     int state = HttpConfig.REQUEST_SUCCESS;
		  try {
	         DefaultHttpClient httpclient = (DefaultHttpClient)new MyHttpClient().getNewHttpClient(connectTimeout, mHost, mPort);
	         if(useProxy()){
	        	 	HttpHost host = new HttpHost(mHost, mPort);
	              httpclient.getParams().setParameter("http.route.default-proxy", host);
	         }
	         if(isCancel){
	      	   throw new InterruptedException();
	         }
	         // POST keeps the URL bare and sends params as a UTF-8 form-encoded body.
	         HttpPost post = new HttpPost(urlEncode(url));
	         post.setHeader("Content-Type", "application/x-www-form-urlencoded");
	         post.setHeader("Charset", "UTF-8");
	         if (params != null && !params.isEmpty())
	         {
	             List<NameValuePair> paramList = new ArrayList<NameValuePair>();
	             Set<Entry<String, String>> entrys = params.entrySet();
	             for(Entry<String, String> entry : entrys){
	            	   paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
	             }
	             UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "utf-8");
	             post.setEntity(entity);
	         }
	         
	         HttpResponse response = httpclient.execute(post);
	         if(response != null){
		         int	st = response.getStatusLine().getStatusCode();
		         if(isCancel){
		      	   throw new InterruptedException();
		         }
		         LogUtil.d(TAG, "httpclient--post--StateCode="+st);
		         if(st == 200){
		        	 	InputStream content = response.getEntity().getContent();
		             if (content != null) {
		            	 	strResponse = read2String(content);
		                 LogUtil.d(TAG, "httpclient--post--response:" + strResponse);
		             }
		         }
	         }
	     }catch (InterruptedException e) {
	    	 LogUtil.e(TAG, "取消线程");
	     } catch (UnknownHostException e) {
		     state = HttpConfig.REQUEST_EX;
		     LogUtil.e(TAG, "UnknownHostException", e);
		} catch (SocketException e) {
			state = HttpConfig.REQUEST_EX;
			LogUtil.e(TAG, "SocketException", e);
		} catch (SocketTimeoutException e) {
			state = HttpConfig.REQUEST_TIMEOUT;
			LogUtil.e(TAG, "SocketTimeoutException", e);
		} catch (IOException e) {
			state = HttpConfig.REQUEST_IOEX;
			LogUtil.e(TAG, "IOException", e);
		}catch (NullPointerException e) {
			state = HttpConfig.REQUEST_NULLPOINTER;
			LogUtil.e(TAG, "NullPointerException", e);
		}catch (Exception e) {
			state = HttpConfig.REQUEST_EX;
			LogUtil.e(TAG, "Exception", e);
		}
		sendMessage(isCancel?HttpConfig.REQUEST_CANCEL:state, strResponse);
    }
    
    /**
     * Spaces become %20, then each character that takes more than one byte in the platform charset
     * is percent-encoded as UTF-8 and the others are kept; e.g. a path ending in café ends in
     * caf%C3%A9, while /, ? and & stay as they are.
     */
    private String urlEncode(String uri) throws UnsupportedEncodingException {
        LogUtil.d(TAG, "uriEncode = " + uri);
        uri = uri.replaceAll(" ", "%20");
        StringBuffer sb = new StringBuffer();
        byte[] bytes = null;
        for (int i = 0; i < uri.length(); i++) {
            char ch = uri.charAt(i);
            bytes = String.valueOf(ch).getBytes();
            if (bytes == null || bytes.length <= 0) {
                throw new UnsupportedEncodingException();
            }
            if (bytes.length == 1) {
                sb.append(ch);
            } else {
                String tmp = URLEncoder.encode(new String(bytes), "UTF-8");
                sb.append(tmp);
            }
        }
        return sb.toString();
    }
    
    /**
     * Reads in 1 KB chunks and checks the cancel flag after each one, then decodes the whole body
     * as UTF-8 at once, so multibyte characters split across chunks stay intact.
     */
    private String read2String(InputStream inStream) throws InterruptedException,
        IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            if (isCancel) {
                throw new InterruptedException();
            }
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return new String(outSteam.toByteArray(), "UTF-8");
    }
}
