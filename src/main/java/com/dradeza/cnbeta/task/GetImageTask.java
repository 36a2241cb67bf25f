/*
 * Downloads an image to a file in the app's image directory and reports the local path back
 * through the callback. If that file already exists, it is reused and nothing is downloaded.
 * doHttpRequest does the network and disk work and puts the path under "content". process then
 * passes that map through checkResponse and, when its errcode is 1, rebuilds it through
 * parseResponse with the path under "filename" and the task type added. mStrUrl must be set before
 * the task runs, because both the download and the cache filename come from it.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpGetTask;
import com.quararex.lib.util.FileHelper;
import com.quararex.lib.util.ImageHelper;
import com.quararex.lib.util.MD5Helper;
import com.dradeza.cnbeta.util.AppSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class GetImageTask extends HttpGetTask
{
    public GetImageTask(Context context, ICallBack callBack)
    {
        super(context, callBack);
        
        // This tag is copied into every result map by parseResponse, so the callback can tell
        // which task produced the result.
        mnTaskType = 24;
    }

    @Override
    protected Map<String, Object> doHttpRequest()
    {
        String strFilename;
        String strImageFileName;
        BasicHttpParams httpParams = new BasicHttpParams();
        // Apache HttpClient timeouts are in milliseconds: 50 seconds to connect, and 300 seconds
        // of socket silence before a read gives up.
        HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
        HttpConnectionParams.setSoTimeout(httpParams, 300000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

        // Spaces are encoded before hashing, so "a b.png" and "a%20b.png" map to one cache file
        // and the request line stays valid.
        mStrUrl = mStrUrl.replaceAll(" ", "%20");

        // cached image file is named after the MD5 of its url
        strFilename= MD5Helper.getStringMD5(mStrUrl) + ".png";
        strImageFileName = AppSettings.getImagePath(mContext) + strFilename;
        // When the cached file exists, the download is skipped and the existing path is returned
        // as is.
        if(FileHelper.isExistFile(strImageFileName)==false)
        {
        	HttpGet httpGet = new HttpGet(mStrUrl);    
        	Bitmap bitmap;            
	        try
	        {
				bitmap = BitmapFactory.decodeStream(httpClient.execute(httpGet).getEntity().getContent()); 
	            ImageHelper.saveBitmap(bitmap, strImageFileName);
	        } 
	        catch (IOException e)
	        {
	        	// An empty path is the only sign of a failed download; errcode below is 1 in every
	        	// case, so consumers must check the filename.
	        	strImageFileName = "";
	        }
	        finally
	        {
	        	// Closes the response and its connection.
	        	httpClient.getConnectionManager().shutdown();
	        }
        }
        
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("errcode", 1);
        mapData.put("content", strImageFileName);

        return mapData;
    }

    @Override
    protected Map<String, Object> process(Map<String, Object> mapData)
    {
        Integer errCode;
        String strImageFileName;

        Map<String, Object> mapResponse = checkResponse(mapData);
        if(mapResponse==null)
        {
            mapResponse = null;
        }
        else
        {
            errCode = (Integer)mapResponse.get("errcode");
            // Any other errcode leaves checkResponse's map as the result unchanged.
            if(errCode.intValue()==1)
            {
                strImageFileName = (String)mapResponse.get("content");
                mapResponse = parseResponse(strImageFileName);
            }
        }
        
        return mapResponse;
    }

    @Override
    protected Map<String, Object> parseResponse(String strImageFileName)
    {
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("tasktype", mnTaskType);
        mapData.put("errcode", 1);
        mapData.put("filename", strImageFileName);
        
        return mapData;
    }
    
}
