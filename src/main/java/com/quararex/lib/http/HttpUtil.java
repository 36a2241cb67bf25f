/*
 * Wraps HttpURLConnection for a caller that builds one request at a time. Parameters and headers
 * are collected into maps, then a GET, a POST (form string or multipart with an optional binary
 * part) or a resumable file download runs on the calling thread. Each request method returns a map
 * keyed by the KEY_ constants, holding an ERROR_ code, an EXIT_FOR_ reason and either the response
 * text or the saved file path. createHttpConnection supplies the shared connection defaults, and
 * getHttpConnection layers the caller's headers on top. Download stages and failures routed
 * through setErrorMap are reported to an optional ITaskListener, and a download can be stopped
 * from another thread through setExit or the attached task.
 */
package com.quararex.lib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.quararex.lib.task.HttpAnsycTask;
import com.quararex.lib.util.FileHelper;
import com.quararex.lib.util.MiscHelper;
import com.quararex.lib.util.StreamHelper;
import com.dradeza.cnbeta.model.phoneinfo.NetInfo;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

public class HttpUtil {
    /**
     * Keys of the result maps returned by the request methods: KEY_ERROR_CODE holds an ERROR_
     * value, KEY_EXIT_REASON an EXIT_FOR_ value, KEY_CONTENT the response text and KEY_PATH the
     * downloaded file path.
     */
    public final static String KEY_ERROR_CODE = "errcode";
    public final static String KEY_TASK_TYPE = "tasktype";
    public final static String KEY_ERROR_MSG = "errmsg";
    public final static String KEY_PATH = "path";
    public final static String KEY_CONTENT = "content";
    public final static String KEY_EXIT_REASON = "existreason";
    
    /**
     * Values for KEY_EXIT_REASON and for mnExitReason, which the download loop sets. Success in
     * KEY_ERROR_CODE is marked by ERROR_SUCCESS, which is 1, so a zero code never means success.
     */
    public final static int EXIT_FOR_SUCCESS = 0;
    public final static int EXIT_FOR_CANCEL = 1;
    public final static int EXIT_FOR_ERROR = 2;
    
    // 错误类型
    public final static int ERROR_SUCCESS = 1;
    public final static int ERROR_SELF_CANCEL = 2;
    /**
     * Codes from 100 up describe request, network and file failures. doGetFile returns
     * ERROR_ALREADY_EXIST together with KEY_PATH when the server reports the file is already
     * complete.
     */
    public final static int ERROR_INVALID_REQUEST = 100;
    public final static int ERROR_INVALID_URL = 101;
    public final static int ERROR_INVALID_PARAM = 102;
    public final static int ERROR_CONNECT2NETWORK = 103;
    public final static int ERROR_WRITE_FILE = 104;
    public final static int ERROR_NET_IO = 105;
    public final static int ERROR_SERVER_PACKET = 106;
    public final static int ERROR_FILE_NOT_EXIST = 107;
    public final static int ERROR_BITMAP_DECODED_FAILED = 108;
    public final static int ERROR_CREATE_FILE = 109;
    public final static int ERROR_ALREADY_EXIST = 110;
    
    public final static int ERROR_APP_ERROR_START = 1000;
    
    /**
     * ERROR_NO_SPACE is what doGetFile returns when writing a buffer to the file fails.
     * ERROR_SERVER_RETURN covers 5xx and unexpected statuses in a download.
     */
    public final static int ERROR_UNKNOWN = 200;//未知错误
    public final static int ERROR_SERVER_RETURN = 202;
    public final static int ERROR_NO_SPACE = 203;//没有足够的空间
    public final static int ERROR_NO_NETWORK=204;
    public final static int ERROR_WAITFOR_WIFI=205;
    
    // 任务类型
    public final static int TASK_TYPE_INVALID = -1;
    
    // 超时
    public final static int NETTIMEOUT = 15000;
    //退出原因
    public int mnExitReason = EXIT_FOR_SUCCESS;
    
    /**
     * Set from any thread by setExit. Only the download copy loop in doGetFile reads it, once per
     * buffer, so a GET or POST already in progress is not interrupted by it.
     */
    protected AtomicBoolean mbExit = new AtomicBoolean(false);    //用来停止http请求
    /**
     * Optional; every callback is guarded by a null check, so requests work without a listener.
     */
    protected ITaskListener mHttpTaskListener = null;
    /**
     * Created on the first addParams and shared by the query string, the single-params POST body
     * and the multipart form fields. Iteration follows HashMap order, not insertion order.
     */
    protected HashMap<String, String> mParamsMap = null;
    /**
     * Created on the first addHeader and applied to every connection this instance opens through
     * getHttpConnection.
     */
    protected HashMap<String, String> mHeaderMap = null;
    /**
     * Fallback charset for GET responses whose Content-Type carries no charset, and the charset
     * used to decode every POST response.
     */
    protected String mStrEncoding = "UTF-8";
    /**
     * Held weakly so the helper does not keep the Context from being collected. Once it is
     * cleared, GET skips its network check.
     */
    protected WeakReference<Context> mContext = null;
	//绑定的任务，mAttachedTask用来停止下载任务
    protected HttpAnsycTask mAttachedTask = null;
    
    /**
     * Only the Context is stored here; listener, parameters, headers, encoding and attached task
     * are set afterwards through the setters.
     */
    public HttpUtil(Context context) {
        super();
        mContext = new WeakReference<Context>(context);
    }

    public void setListener(ITaskListener httpTaskListener) {
        mHttpTaskListener = httpTaskListener;
    }
    /**
     * The download loop asks this task isShouldExit before each read, so cancelling the task stops
     * an in-progress doGetFile with EXIT_FOR_CANCEL.
     */
    public void setAttachedTask(HttpAnsycTask task){
        mAttachedTask = task;
    }
    // 添加请求参数，参数值为null的参数在生成请求串时被跳过
    public void addParams(String strParamName, String strParamValue) {
        // Lazy creation keeps mParamsMap null until a parameter exists, and every reader checks
        // for null. A repeated name overwrites its earlier value.
        if (mParamsMap == null)
            mParamsMap = new HashMap<String, String>();
        mParamsMap.put(strParamName, strParamValue);
    }

    public void addHeader(String strHeaderName, String strHeaderValue) {
        if (mHeaderMap == null)
            mHeaderMap = new HashMap<String, String>();
        mHeaderMap.put(strHeaderName, strHeaderValue);
    }
    
    // 如果要修改默认编码，请务必在使用本类的时候第一个调用它
    public void setEncoding(String strEncoding) {
        // A value MiscHelper.isEmpty accepts is ignored, and the current encoding stays.
        if (!MiscHelper.isEmpty(strEncoding))
            mStrEncoding = strEncoding;
    }
    
    // 退出正在进行的HTTP请求
    public void setExit() {
        // Only sets the flag. The download loop sees it before its next read and leaves with
        // EXIT_FOR_CANCEL, which is returned as ERROR_SELF_CANCEL.
        mbExit.set(true);
    }

    // 生成请求地址 注意：无需进行URLEncode，因为程序内部会自动调用encode不需要使用者提供
    public String getRequestUrl(String strUrl) {
        String strResultUrl = strUrl;
        String strParamsUrl = getEncodedRequestParams();
        if (strParamsUrl != null && !strParamsUrl.trim().equalsIgnoreCase(""))
            strResultUrl += ("?" + strParamsUrl);
        return strResultUrl;
    }
    
    
    //获取请求参数，根据是否进行URLEncode做区别
    public String getEncodedRequestParams() {
        // Each key and value is form-encoded with URLEncoder, and pairs are joined by "&" in
        // HashMap order, so two parameters may come out in either order.
        String strParams = "";
        if (mParamsMap != null) {
            Set<String> keys = mParamsMap.keySet();
            Iterator<String> itr = keys.iterator();
            boolean first = true;
            while (itr.hasNext()) {
                String key = itr.next();
                String value = mParamsMap.get(key);
                if (first)
                    first = false;
                else
                    strParams = strParams + "&";
                if (value != null)
                    strParams = strParams + URLEncoder.encode(key) + "=" + URLEncoder.encode(value);
            }
        }
        return strParams;
    }

    /**
     * Same layout as getEncodedRequestParams but without encoding, so reserved characters in a
     * value pass through as written. It forms the body of the single-params POST.
     */
    public String getRequestParams() {
        String strParams = "";
        if (mParamsMap != null) {
            Set<String> keys = mParamsMap.keySet();
            Iterator<String> itr = keys.iterator();
            boolean first = true;
            while (itr.hasNext()) {
                String key = itr.next();
                String value = mParamsMap.get(key);
                if (first)
                    first = false;
                else
                    strParams = strParams + "&";
                if (value != null)
                    strParams = strParams + key + "=" + value;
            }
        }
        return strParams;
    }

    /**
     * Runs after createHttpConnection has set its defaults, and setRequestProperty replaces an
     * existing value, so a header added here with the same name, such as Cache-control, wins.
     * Entries with an empty name or value are skipped.
     */
    private void setConnectionHeader(HttpURLConnection httpConnection) {
        if ((httpConnection != null) && (mHeaderMap != null)) {
            Set<String> keys = mHeaderMap.keySet();
            Iterator<String> itr = keys.iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                String value = mHeaderMap.get(key);
                if (!MiscHelper.isEmpty(key) && !MiscHelper.isEmpty(value))
                    httpConnection.setRequestProperty(key, value);
            }
        }
    }
    
    /**
     * Returns null instead of throwing when the URL is malformed or opening fails, and callers
     * report that as ERROR_INVALID_URL. No network traffic happens here; the connection is made by
     * the first later call that needs the response.
     */
    public static HttpURLConnection createHttpConnection(String strResultUrl) {
        URL requestUrl = null;
        HttpURLConnection httpConnection = null;
        try {
            requestUrl = new URL(strResultUrl);
            // On Wi-Fi the request goes direct. Otherwise, when the system has a default proxy
            // host, that host and port become an HTTP proxy for this connection.
            if (NetInfo.isWifi()) {
                //如果当前是wifi连接，不需要使用代理
                httpConnection = (HttpURLConnection)requestUrl.openConnection();
            } else {
                String strProxyHost = Proxy.getDefaultHost();
                if (strProxyHost!= null) {
                	 java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
                     httpConnection = (HttpURLConnection)requestUrl.openConnection(proxy);
                } else {
                     httpConnection = (HttpURLConnection)requestUrl.openConnection();
                }
            }
            if (httpConnection != null) {
                // Both timeouts are 15000 ms: one bounds the connect, the other each blocking
                // read. A stalled download read therefore throws and is counted as a failed
                // attempt by the download loop.
                httpConnection.setConnectTimeout(NETTIMEOUT);
                httpConnection.setReadTimeout(NETTIMEOUT);
                httpConnection.setRequestProperty("Connection", "Keep-Alive");
                httpConnection.setRequestProperty("Cache-control", "no-cache");
                httpConnection.setInstanceFollowRedirects(true);
                // setDoOutput is turned on here only below ICE_CREAM_SANDWICH; doPostRequest turns
                // it on itself for POST.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    httpConnection.setDoOutput(true);
                httpConnection.setDoInput(true);
            }
        }
        catch (MalformedURLException e) {
            return null;
        }
        catch (IOException e) {
            return null;
        }
        return httpConnection;
    }
    /**
     * Every request method opens its connection through here so the caller's headers are applied.
     * The static createHttpConnection alone gives only the defaults.
     */
    private HttpURLConnection getHttpConnection(String strResultUrl) {
 		HttpURLConnection httpConnection = HttpUtil.createHttpConnection(strResultUrl);
 		if (httpConnection != null)
 		    setConnectionHeader(httpConnection);
        return httpConnection;
    }
   
    /**
     * Blocking GET. It builds the URL with encoded parameters, checks connectivity while the
     * Context lives, and reads the whole body as a string under KEY_CONTENT with ERROR_SUCCESS. An
     * HTTP error status makes getInputStream throw, so the call ends in the IOException branch as
     * ERROR_NET_IO without calling the listener.
     */
    public Map<String, Object> doGetRequest(String strUrl) {
        String strResultUrl = getRequestUrl(strUrl);
        Log.d("cnBetaReader", "request url:"+strResultUrl);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        if((mContext!=null)&&(mContext.get()!=null)){
	        // When the Context is still alive this stays EXIT_FOR_ERROR even after a successful
	        // request, so success is told by KEY_ERROR_CODE. If the Context is gone, the network
	        // check is skipped.
	        resultMap.put(KEY_EXIT_REASON, EXIT_FOR_ERROR);
	        ConnectivityManager cm = (ConnectivityManager) mContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        // No active network, or one that is not available, ends the call before any connection
	        // is made and notifies the listener with ERROR_NO_NETWORK.
	        if(ni==null ||!ni.isAvailable()){
	        	setErrorMap(resultMap, ERROR_NO_NETWORK);
	        	return resultMap;
	        }
        }
        try {
            HttpURLConnection httpConnection = getHttpConnection(strResultUrl);
            if (httpConnection == null) {
                setErrorMap(resultMap, ERROR_INVALID_URL);
                return resultMap;
            }
            httpConnection.setRequestMethod("GET");
            InputStream is = httpConnection.getInputStream();
            String strEncodeing = httpConnection.getHeaderField("Content-Encoding");
            String strCharset = httpConnection.getHeaderField("content-type");
            if(strCharset==null)
            	strCharset="";
            // Example: for "text/html; charset=utf-8" the index points at "charset", and skipping
            // its seven letters plus one more character leaves "utf-8". Without a charset the
            // string is emptied and mStrEncoding is used instead.
            int nIndex  = strCharset.indexOf("charset");
            if(nIndex==-1)
            	strCharset="";
            else{
	            strCharset= strCharset.substring(nIndex+1+"charset".length());
            }
            
            Log.d("cnBetaReader", "charset:"+strCharset);
            if (MiscHelper.isEmpty(strCharset))
            	strCharset = mStrEncoding;
            String strResponse;
            // Gzip bodies are decompressed before decoding. The gzip stream is closed first and
            // the raw stream after it, so both are closed on either path.
            if (strEncodeing != null && strEncodeing.equalsIgnoreCase("gzip")) {
                GZIPInputStream gzipIs = new GZIPInputStream(is);
                strResponse = StreamHelper.stream2String(gzipIs, strCharset);
                gzipIs.close();
            } else {
                strResponse = StreamHelper.stream2String(is, strCharset);
            }
            is.close();
            resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
            resultMap.put(KEY_CONTENT, strResponse);
        } catch (IOException e) {
        	Log.d("cnBetaReader", e.toString());
            resultMap.put(KEY_ERROR_CODE, ERROR_NET_IO);
            resultMap.put(KEY_EXIT_REASON, EXIT_FOR_ERROR);
        }
        return resultMap;
    }
    /**
     * Marks resultMap as failed with nErrorCode and reports the same code through OnFailed. The
     * GET and download paths use it for most failures, while doPostRequest writes its error
     * entries itself and never calls the listener.
     */
    private void setErrorMap(HashMap<String, Object > resultMap,int nErrorCode){
    	resultMap.put(KEY_EXIT_REASON, EXIT_FOR_ERROR);
    	resultMap.put(KEY_ERROR_CODE, nErrorCode);
    	if(mHttpTaskListener!=null){
    		mHttpTaskListener.OnFailed(nErrorCode);
    	}
    }

    /**
     * Downloads strRequestUrl into a file opened by FileHelper.getOutputFileStream, resuming from
     * the file's current size when bContinue is true. Listener calls run in order: OnStartTask,
     * OnGetSize, OnBeginTask, OnNotifyProcess per buffer, then OnFinishedTask on success or
     * OnFailed through setErrorMap. Status 416 calls OnAlreadyDownload before OnFailed with
     * ERROR_ALREADY_EXIST.
     */
    public Map<String, Object> doGetFile(Context        context, 
    					                 String strRequestUrl,
    									 String strSavePath, 
    									 String strFileName, 
    									 boolean bContinue) {
    	HashMap<String, Object> resultMap = new HashMap<String, Object>();
    	resultMap.put(KEY_EXIT_REASON, EXIT_FOR_ERROR);
    	// Uses the Context passed in rather than mContext, so this network check runs whenever a
    	// download starts.
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni==null ||!ni.isAvailable()){
        	setErrorMap(resultMap, ERROR_NO_NETWORK);
        	return resultMap;
        }
    	String strResultUrl = getRequestUrl(strRequestUrl);
    	Log.d("cnBetaReader", "request url:"+strResultUrl);
        // Filled in by getOutputFileStream with the path of the opened file. The same path goes to
        // the listener and into KEY_PATH.
        StringBuffer strFilePath = new StringBuffer("");
        FileOutputStream fos = FileHelper.getOutputFileStream(context,strSavePath, strFileName, bContinue, strFilePath);
        if (fos != null) {
            String strOutputFilePath = strFilePath.toString();
            int nErrcode = 0;
            if (mHttpTaskListener != null) {
                mHttpTaskListener.OnStartTask(strResultUrl, strOutputFilePath);
            }
            InputStream is = null;
            long nTotalSize = 0;
            long nLeftToReadSize = 0;
            long nReadFinishedSize = 0;
            try {
                // Bytes already on disk set the resume offset. Without bContinue the offset stays
                // 0, and the Range header asks for the whole file.
                if (bContinue) {
                    nReadFinishedSize = FileHelper.getFileSize(strOutputFilePath);
                }
                HttpURLConnection httpConnection = getHttpConnection(strResultUrl);
                if (httpConnection == null) {
                    setErrorMap(resultMap, ERROR_INVALID_URL);
                    return resultMap;
                }
                
                // Example: with 4096 bytes saved the header is "bytes=4096-". It has to be set
                // before getContentLength, because that call connects, and a connected
                // HttpURLConnection rejects new request properties.
                String strByteRange = "bytes=" + String.valueOf(nReadFinishedSize)+"-";
                httpConnection.setRequestProperty("Range", strByteRange);
                Log.d("cnBetaReader", this+" Begin to get response code:"+this);
                // Content-Length of this response, which for a 206 reply covers only the remaining
                // part; -1 when the server sends none.
                nLeftToReadSize = httpConnection.getContentLength();
                int nCode = httpConnection.getResponseCode();
                Log.d("cnBetaReader", this+" Response Code:"+nCode);
            	//nCode返回-1表示响应不是有效的HTTP响应
            	if(nCode==-1){
            		  setErrorMap(resultMap, ERROR_CONNECT2NETWORK);
            		  return resultMap;
            	}else if(nCode==416){
            		// 416 means the requested offset lies at or past the end of the server's file.
            		// The saved file is taken as complete, and its path is returned with
            		// ERROR_ALREADY_EXIST.
            		if(mHttpTaskListener!=null){
            			mHttpTaskListener.OnAlreadyDownload(nReadFinishedSize,strOutputFilePath);
            		}
            		setErrorMap(resultMap, ERROR_ALREADY_EXIST);
            		resultMap.put(KEY_PATH, strOutputFilePath);
            		return resultMap;
            	}else if ((nCode >= 400)&&
            			(nCode < 500)){
            		// Other 4xx replies are reported as a missing file. Statuses from 500 through
            		// 600 inclusive count as a server error.
            		setErrorMap(resultMap, ERROR_FILE_NOT_EXIST);
            		return resultMap;
            	}else if((nCode >= 500)&&
            			(nCode <= 600)){
            		setErrorMap(resultMap, ERROR_SERVER_RETURN);
            		return resultMap;
            	}else if(nCode==HttpURLConnection.HTTP_PARTIAL){
            		// Example: 4096 bytes on disk and a 206 reply of 6000 bytes give a total of
            		// 10096.
            		nTotalSize = nLeftToReadSize + nReadFinishedSize;
            	}else if(nCode==HttpURLConnection.HTTP_OK){
            		// The whole file comes again, so a part already on disk is dropped first.
            		fos.getChannel().truncate(0);
            		nReadFinishedSize = 0;
            		nTotalSize = nLeftToReadSize;
            	}else{
            		// Any remaining status, such as 204 or 304, is treated as a server error.
            		setErrorMap(resultMap, ERROR_SERVER_RETURN);
            		return resultMap;
            	}
            	//nLeftToReadSize为-1表示无法获取内容长度
            	if(nLeftToReadSize == -1){
        			// A reply without a length is refused, because the copy loop counts
        			// nLeftToReadSize down to know when an empty read means the end.
        			setErrorMap(resultMap, ERROR_CONNECT2NETWORK);
        			return resultMap;
            	}
                if (mHttpTaskListener != null) {
                    mHttpTaskListener.OnGetSize(nTotalSize);
                }
                is = httpConnection.getInputStream();
                if (is == null) {
                	setErrorMap(resultMap, ERROR_NET_IO);
                	return resultMap;
                }
                if (mHttpTaskListener != null) {
                    mHttpTaskListener.OnBeginTask(strResultUrl, nReadFinishedSize, strOutputFilePath);
                }
            } catch (IOException e) {
            	// An IOException while connecting or reading headers fails the download. The
            	// finally block then closes the file because no stream was opened.
            	setErrorMap(resultMap, ERROR_NET_IO);
            	return resultMap;
            } finally {
            	// Every early return above leaves before the response stream is open; after the
            	// loop below the file is closed with it.
            	if (is == null) {
            		try {
            			fos.close();
            		} catch (IOException e) {
            		}
            	}
            }
            // Copy loop: check for cancellation, read one buffer with up to five attempts, write
            // it, then repeat.
            byte[] buf = new byte[1024];
            while (true) {
            	boolean bExit = false;
            	if(mAttachedTask!=null)
            	    bExit = mAttachedTask.isShouldExit();
                //任何一个为true,则终止下载
                if (bExit||mbExit.get()) {
                    //ERROR_SELF_CANCEL
                    mnExitReason = EXIT_FOR_CANCEL;
                    break;
                }
                int numread = 0;
                int readerrtime = 0;
                // A read returning 0 or -1 while bytes are still expected sleeps 200 ms and tries
                // again. Once nLeftToReadSize reaches 0, an empty read means the end. An
                // IOException, such as a read timeout, counts as an attempt without sleeping.
                for(;readerrtime<5;) {
                   try {                 
	                   numread = is.read(buf);
	                   if (numread <= 0) {
	                       //最多尝试5次，读不到数据
	                       if(nLeftToReadSize <= 0){
	                    	   //数据读取完毕了
	                    	   mnExitReason = EXIT_FOR_SUCCESS;
	                    	   nErrcode = ERROR_SUCCESS;
	                    	   break;
	                       }
	                       readerrtime++;
	                       SystemClock.sleep(200);
	                       continue;
	                   }else{
	                	   //读取到数据继续保存
	                	   nLeftToReadSize -= numread;
	                	   break;
	                   }
                   }catch (IOException e) {
                	   //读取数据出错后重试
                	   mnExitReason = EXIT_FOR_ERROR;
                	   nErrcode = ERROR_NET_IO;
                	   readerrtime++;
                   }
                }
                // Five failed attempts for one buffer end the download as ERROR_NET_IO.
                if(readerrtime==5){
                	//多次读取失败数据收尾
                    nErrcode = ERROR_NET_IO;
                    mnExitReason = EXIT_FOR_ERROR;
                    break;
                }
                // A -1 from the end-of-data case stops the loop; a positive count is written.
                if (numread < 0) {
                	//数据读取完毕
                    break;
                }
                try {
                    // A write failure is reported as ERROR_NO_SPACE. The progress value passed on
                    // is the running total, including bytes saved before a resume.
                    fos.write(buf, 0, numread);
                    nReadFinishedSize += numread;
                    if (mHttpTaskListener != null) {
                        mHttpTaskListener.OnNotifyProcess(nReadFinishedSize);
                    }
                } catch (IOException e) {
                    nErrcode = ERROR_NO_SPACE;
                    mnExitReason = EXIT_FOR_ERROR;
                    break;
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            try {
                fos.close();
            } catch (IOException e) {
            }
            // The result is decided by mnExitReason, a field that starts at EXIT_FOR_SUCCESS and
            // is set by the loop above; a cancel wins over any error code.
            if (mnExitReason == EXIT_FOR_CANCEL) {
            	setErrorMap(resultMap, ERROR_SELF_CANCEL);
            	return resultMap;
            }else if (mnExitReason != EXIT_FOR_SUCCESS) {
            	setErrorMap(resultMap, nErrcode);
            	return resultMap;
            }
            if (mnExitReason == EXIT_FOR_SUCCESS) {
                //nTotalSize为-1表示无法获取文件总大小
                if ((nReadFinishedSize != nTotalSize) && (nTotalSize != -1)) {
                	// Example: a total of 10096 with only 9000 bytes saved ends as ERROR_NET_IO.
                	// The partial file is closed, not deleted, so a later call with bContinue can
                	// resume it.
                	setErrorMap(resultMap, ERROR_NET_IO);
                    return resultMap;
                } else {
                    if (mHttpTaskListener != null) {
                        mHttpTaskListener.OnFinishedTask(strOutputFilePath);
                    }
                }
            }
            resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
            resultMap.put(KEY_PATH, strOutputFilePath);
            return resultMap;
	    } else {
	    	// getOutputFileStream returned null, so nothing was requested and no start callback
	    	// was made.
	    	setErrorMap(resultMap, ERROR_CREATE_FILE);
	    	return resultMap;
	    }
    }
    
    /**
     * Blocking POST. With bSingleParams the body is the unencoded parameter string in
     * strPostEncoding. Otherwise a multipart/form-data body is sent, with each parameter as a
     * field and inputDataStream, when not null, as one file part, and strPostEncoding is not used.
     * The response is decoded with mStrEncoding.
     */
    public Map<String, Object> doPostRequest(String strUrl, String strPostEncoding, boolean bSingleParams, InputStream inputDataStream) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        //check available network; as for GET, the check is skipped once the Context is gone
        if (mContext.get() != null) {
            // Unlike GET, this checks only that a ConnectivityManager exists, not whether a
            // network is active.
            ConnectivityManager cm = (ConnectivityManager)mContext.get().getSystemService(Context.CONNECTIVITY_SERVICE); 
            if(cm==null){
                resultMap.put(KEY_ERROR_CODE,ERROR_NO_NETWORK);
                resultMap.put(KEY_EXIT_REASON, EXIT_FOR_ERROR);
                return resultMap;
            }
        }
        
		
    	try{
                HttpURLConnection httpConnection = getHttpConnection(strUrl);
                if (httpConnection == null) {
                    resultMap.put(KEY_ERROR_CODE, ERROR_INVALID_URL);
                    resultMap.put(KEY_EXIT_REASON, EXIT_FOR_ERROR);
                    return resultMap;
                }
                httpConnection.setRequestMethod("POST");
                // Output must be enabled before getOutputStream is called. Keep-Alive is already
                // set by createHttpConnection and is set again here.
                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty("Connection", "Keep-Alive");
                
                if(bSingleParams){
                    // No Content-Type is set on this branch. strPostEncoding picks the bytes of
                    // the parameter string, and an empty string sends an empty body.
                    OutputStream ds = httpConnection.getOutputStream();
                    String strParams = getRequestParams();
                    if (!MiscHelper.isEmpty(strParams)) {
                        byte[] arrayOfByte = strParams.getBytes(strPostEncoding);
                        ds.write(arrayOfByte, 0, arrayOfByte.length);
                    }
                    ds.flush();
                    ds.close();
                }else{  
                    String strEnd = "\r\n";  
                    String strPrefix = "--";  
                    // The header declares the boundary as "--BOUNDARY_<uuid>", and each delimiter
                    // line in the body adds another "--" in front, as multipart requires. Each part
                    // starts with a delimiter, and the body ends with the closing one.
                    String strBoundary = "--BOUNDARY_" + UUID.randomUUID().toString();//数据分隔线
                    StringBuilder writedString = new StringBuilder();
                    httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+strBoundary);
                    DataOutputStream ds = new DataOutputStream(httpConnection.getOutputStream());
                    if (mParamsMap!=null){
	                    // Each field is a delimiter line, a Content-Disposition line with the key,
	                    // a blank line, then the value and CRLF. Example for q=1: "--" plus the
	                    // boundary, CRLF, Content-Disposition: form-data; name="q", CRLF, CRLF, 1,
	                    // CRLF.
	                    for (Map.Entry<String, String> entry : mParamsMap.entrySet()) {
	                        writedString.append(strPrefix); //参数头
	                        writedString.append(strBoundary); //分隔符
	                        writedString.append(strEnd);
	                        writedString.append("Content-Disposition: form-data; name=\"" //字段名
	                        				+ entry.getKey() 
	                        				+ "\"" 
	                        				+ strEnd
	        		   						+ strEnd); 
	                        writedString.append(entry.getValue()); //字段值
	                        writedString.append(strEnd);
	                    }
	                    // All fields are gathered into one string and written at once. getBytes()
	                    // with no argument uses the platform default charset, while writeBytes
	                    // below writes only the low byte of each char.
	                    ds.write(writedString.toString().getBytes());
                    }
                    //上传二进制流
                    if(inputDataStream!=null){
                         // The binary part has the fixed field name and file name "name" and is
                         // copied in 2048-byte chunks. The source stream is closed here once it
                         // has been copied.
                         ds.writeBytes(strPrefix + strBoundary+strEnd);
                         ds.writeBytes("Content-Disposition:form-data;name=\"name\";filename=\"name\"\r\n");
                         ds.writeBytes(strEnd);
                        int bufferSize = 2048;
                        byte[] buffer = new byte[bufferSize];
                        int length = -1;
                        while((length = inputDataStream.read(buffer)) != -1){
                                ds.write(buffer, 0, length);
                        }
                        inputDataStream.close();
                        ds.writeBytes(strEnd);
                     }
                    // Closing delimiter: the boundary followed by "--". It is written even when
                    // there are no fields and no data.
                    ds.writeBytes(strPrefix + strBoundary + strPrefix + strEnd);
                    ds.flush();
                    ds.close();
                }
                // The status is read before the input stream is opened, which throws for an error
                // status. A non-200 status keeps a text message in KEY_CONTENT instead of the body.
                int iStatusCode = httpConnection.getResponseCode();
                if (iStatusCode != HttpURLConnection.HTTP_OK) {//服务器返回错误
                	// httpCode2Errcode maps the status, and KEY_EXIT_REASON is left unset on this
                	// path.
                	resultMap.put(KEY_ERROR_CODE, httpCode2Errcode(iStatusCode));
                	resultMap.put(KEY_CONTENT,"服务器返回失败，错误码为:"+iStatusCode);
                } else {
                    InputStream is = httpConnection.getInputStream();
                    String strEncodeing = httpConnection.getHeaderField("Content-Encoding");
                    String strResponse;
                    if (strEncodeing != null && strEncodeing.equalsIgnoreCase("gzip")) {
                        GZIPInputStream gzipIs = new GZIPInputStream(is);
                        strResponse = StreamHelper.stream2String(gzipIs, mStrEncoding);
                        gzipIs.close();
                    } else
                        strResponse = StreamHelper.stream2String(is, mStrEncoding);                   
                    is.close();
                    resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
                    resultMap.put(KEY_CONTENT, strResponse);
                }
        } catch (IOException e) {
        	resultMap.put(KEY_ERROR_CODE, ERROR_NET_IO);
        	resultMap.put(KEY_EXIT_REASON, EXIT_FOR_ERROR);
        }
        return resultMap;
    }
    /**
     * Multipart POST with the data stream as its file part; parameters become form fields.
     */
    public Map<String, Object> doPostRequest(String strUrl, String strPostEncoding, InputStream inputDataStream) {
    	return doPostRequest(strUrl,strPostEncoding,false,inputDataStream);
    }
    public Map<String, Object> doPostRequest(String strUrl, InputStream inputDataStream) {
    	return doPostRequest(strUrl,"UTF-8",false,inputDataStream);
    }
    /**
     * The array is wrapped in a ByteArrayInputStream, and a null array throws NullPointerException
     * there, so use an overload without data when there is none.
     */
    public Map<String, Object> doPostRequest(String strUrl, String strPostEncoding, boolean bSingleParams, byte[] inputDataStream) {
        return doPostRequest(strUrl,strPostEncoding,bSingleParams,new ByteArrayInputStream(inputDataStream));
    }
    public Map<String, Object> doPostRequest(String strUrl, String strPostEncoding, byte[] inputDataStream) {
        return doPostRequest(strUrl,strPostEncoding,false,new ByteArrayInputStream(inputDataStream));
    }
    public Map<String, Object> doPostRequest(String strUrl, byte[] inputDataStream) {
    	return doPostRequest(strUrl,"UTF-8",false,new ByteArrayInputStream(inputDataStream));
    }
   
    
    /**
     * The cast to InputStream picks that overload, because a bare null would also match the byte[]
     * one and would not compile. It sends a multipart body with form fields only.
     */
    public Map<String, Object> doPostRequest(String strUrl, String strPostEncoding) {
        return doPostRequest(strUrl,strPostEncoding,false,(InputStream)null);
    }
    
    /**
     * Sends the parameters as a plain "k=v&k2=v2" body instead of a multipart body.
     */
    public Map<String, Object> doPostRequestWithSingleParams(String strUrl, String strPostEncoding){
        return doPostRequest(strUrl,strPostEncoding,true,(InputStream)null);
    }
    /**
     * Posts the file at strFilePath as the multipart file part. A missing file, or one that cannot
     * be opened, falls back to posting the fields alone, so the caller gets no error for it.
     */
    public Map<String, Object>  doPostFileRequest(String strUrl, String strPostEncoding,String strFilePath){
    	if(!FileHelper.isExistFile(strFilePath)){
    		return doPostRequest(strUrl,strPostEncoding);
    	}else{
    		FileInputStream fInputStream = null;
    		try {
				fInputStream= new FileInputStream(strFilePath);
				return doPostRequest(strUrl,strPostEncoding,false,fInputStream);
			} catch (FileNotFoundException e) {
				return doPostRequest(strUrl,strPostEncoding);
			} finally {
				// Also closed when the request fails before the copy has finished.
				if (fInputStream != null) {
					try {
						fInputStream.close();
					} catch (IOException e) {
					}
				}
			}
    	}
    }
    /**
     * User-facing text for an error code. ERROR_CONNECT2NETWORK and ERROR_NET_IO share one
     * message. Codes without a case, such as ERROR_CREATE_FILE, ERROR_ALREADY_EXIST or
     * ERROR_INVALID_REQUEST, get the default text.
     */
    public static String getErrorDesc(int nErrorCode){
    	String strErr = "";
    	switch(nErrorCode){
    	case ERROR_CONNECT2NETWORK:
    	case ERROR_NET_IO:
    		strErr = " 检测您的网络连接异常， 请稍后重新访问";
    		break;
    	case ERROR_INVALID_PARAM:
    		strErr = "输入参数无效";
    		break;
    	case ERROR_INVALID_URL:
    		strErr = "请求的URL无效";
    		break;
    	case ERROR_WRITE_FILE:
    		strErr = "文件写入失败，您的SD卡可能无法使用";
    		break;
    	case ERROR_SERVER_PACKET:
    		strErr = "服务器返回报文错误";
    		break;
    	case ERROR_FILE_NOT_EXIST:
    		strErr = "请求的文件不存在";
    		break;
    	case ERROR_BITMAP_DECODED_FAILED:
    		strErr = "图片打开失败，可能图片路径不存在或者格式错误";
    		break;
    	case ERROR_NO_NETWORK:
    		strErr = "没有可用的网络";
    		break;
    	case ERROR_NO_SPACE:
    		strErr = "SD卡可能没有足够的空间";
    		break;
    	case ERROR_SERVER_RETURN:
    		strErr = "服务器返回错误";
    		break;
    	case ERROR_UNKNOWN:
    		strErr ="系统内部错误";
    		break;
    	case ERROR_SELF_CANCEL:
    		strErr = "手工取消";
    		break;
    	case ERROR_SUCCESS:
    		strErr = "success";
    		break;
    	default:
    		strErr = "未知的异常错误";
    		break;
    	}
    	return strErr;
    }
    /**
     * Maps the HTTP status of a failed POST to an error code. Statuses 300, 301, 400 to 410 and
     * 500 to 503 become ERROR_INVALID_URL; all others, for example 302 or 504, stay
     * ERROR_INVALID_REQUEST. The case list is last in the switch, so it needs no break.
     */
    public static int httpCode2Errcode(int nHttpCode){
    	int nErrCode= ERROR_INVALID_REQUEST;
    	//错误请求逻辑
    	switch (nHttpCode){
    	case 300:
    	case 301:
    	case 400:
    	case 401:
    	case 402:
    	case 403:
    	case 404:
    	case 405:
    	case 406:
    	case 407:
    	case 408:
    	case 409:
    	case 410:
    	case 500:
    	case 501:
    	case 502:
    	case 503:
    		nErrCode = ERROR_INVALID_URL;
    	}
    	
    	return nErrCode;
    }
}
