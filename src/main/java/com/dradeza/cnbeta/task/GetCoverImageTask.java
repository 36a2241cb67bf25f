/*
 * Downloads a fixed JPEG used as the start-up cover, decodes it to a Bitmap and writes it to a
 * fixed path on external storage. doHttpRequest does the transfer and puts the file name under
 * "content"; process re-wraps a successful result through parseResponse so the caller reads it
 * under "filename".
 */
package com.dradeza.cnbeta.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpGetTask;
import com.quararex.lib.util.FileHelper;
import com.quararex.lib.util.ImageHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * 获取cover图片，用作启动封面
 */

public class GetCoverImageTask extends HttpGetTask {

    public GetCoverImageTask(Context context, ICallBack callBack) {
	super(context, callBack);
	mStrUrl = "http://cover.example/cnbeta/cnBetaReaderCover.jpg";
	mnTaskType = 25;
    }

    @Override
    protected Map<String, Object> doHttpRequest() {
	// 生成Http链接参数
	HttpParams httpParameters = new BasicHttpParams();
	// Timeouts in milliseconds: 50 s to connect and 300 s between reads.
	HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
	HttpConnectionParams.setSoTimeout(httpParameters, 300000);
	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	String strImageFileName = "/sdcard/cnbetaReader/image/cnBetaReaderCover.jpg";// 最后保存到本地的文件

	// 根据URL获取图片
	HttpGet httpGet = new HttpGet(mStrUrl);
	HttpResponse httpResponse;
	try {
	    httpResponse = httpClient.execute(httpGet);
	    HttpEntity httpEntity = httpResponse.getEntity();
	    InputStream decodeStream = httpEntity.getContent();
	    Bitmap bitmap = BitmapFactory.decodeStream(decodeStream);
	    // The old cover is deleted only after the new image decodes, so a response that is not an
	    // image keeps the old file.
	    if (bitmap != null) {
		FileHelper.delFile(strImageFileName);
		ImageHelper.saveBitmap(bitmap, strImageFileName);
	    }
	} catch (IOException e) {
	    // On any IO failure the name is cleared, but errcode below is still 1.
	    strImageFileName = "";
	} finally {
	    // Closes the response and its connection.
	    httpClient.getConnectionManager().shutdown();
	}

	Map<String, Object> mapData = new HashMap<String, Object>();

	mapData.put("errcode", 1);
	mapData.put("content", strImageFileName);
	return mapData;
    }

    @Override
    protected Map<String, Object> process(Map<String, Object> mapData) {
	// Only errcode 1 goes on to parseResponse; other maps are returned as they are.
	mapData = checkResponse(mapData);
	if (mapData == null) {
	    return null;
	} else {
	    Integer errcode = (Integer) mapData.get("errcode");
	    if (errcode.intValue() == 1) {
		String strImageFileName = (String) mapData.get("content");
		return parseResponse(strImageFileName);
	    } else
		return mapData;
	}
    }

    @Override
    protected Map<String, Object> parseResponse(String strImageFileName) {
	Map<String, Object> mapData = new HashMap<String, Object>();
	mapData.put("tasktype", mnTaskType);
	mapData.put("errcode", 1);

	mapData.put("filename", strImageFileName);
	return mapData;
    }

}
