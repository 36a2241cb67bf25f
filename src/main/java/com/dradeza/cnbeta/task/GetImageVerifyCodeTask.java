/*
 * Fetches a verification-code image and keeps a PHP session across requests, so the image and a
 * later request share one server session. setSessionId, called before the task runs, supplies an
 * existing session. doHttpRequest sends that session as a PHPSESSID cookie, decodes the response
 * body into a Bitmap, and then replaces strSessionId with the PHPSESSID held by the cookie store
 * afterwards. process filters the raw map through checkResponse and, on errcode 1, rebuilds it
 * through parseResponse with the bitmap and the current session id.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpGetTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class GetImageVerifyCodeTask extends HttpGetTask
{
	/**
	 * Empty means there is no session yet. The id is sent as a cookie only when it is non-empty,
	 * and each request overwrites it with the server's value when one comes back.
	 */
	protected String strSessionId = "";
    
    public GetImageVerifyCodeTask(Context context, ICallBack callBack)
    {
        super(context, callBack);
        
        mbCached = true;
        mnTaskType = 4;
    }
    
    public void setSessionId(String strSessionId)
    {
        this.strSessionId = strSessionId;
    }

    @Override
    protected Map<String, Object> doHttpRequest()
    {
    	Bitmap bitmap = null;
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
        HttpConnectionParams.setSoTimeout(httpParams, 300000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        
        HttpGet httpGet = new HttpGet(mStrUrl);
        // On the first request no cookie is attached, so the server starts a session whose id is
        // picked up from the cookie store below.
        if(!strSessionId.equals(""))
        {
        	BasicCookieStore cookieStore = new BasicCookieStore();
        	BasicClientCookie cookie = new BasicClientCookie("PHPSESSID", strSessionId);
        	// The cookie is scoped to this host and the root path so that the client's cookie
        	// store sends it with the request to that site.
        	cookie.setDomain("www.cnbeta.com");
        	cookie.setPath("/");
        	cookieStore.addCookie(cookie);
        	httpClient.setCookieStore(cookieStore); 
        }
        
        try
        {
			bitmap = BitmapFactory.decodeStream(httpClient.execute(httpGet).getEntity().getContent());
        }
        catch (IOException e)
        {
			// On failure bitmap stays null, but errcode 1 is still returned below, so consumers
			// must null-check the bitmap.
			e.printStackTrace();
		}
        
        // keep the session id handed out by the server
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();
        // Closes the response and its connection; the cookies are already read.
        httpClient.getConnectionManager().shutdown();
        // The first PHPSESSID cookie found wins. If none is present, the id passed in (or the
        // empty string) is kept.
        for(int i=0; i < cookies.size(); i++)
        {
        	Cookie cookie = cookies.get(i); 
        	if(cookie!=null)
        	{
				if(cookie.getName().equals("PHPSESSID"))
				{
					strSessionId = cookie.getValue();
					break;
				}
        	}
        }

        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("errcode", 1);
        mapData.put("content", bitmap);
        mapData.put("session", strSessionId);

        return mapData;
    }

    @Override
    protected Map<String, Object> process(Map<String, Object> mapData)
    {
        Integer errCode;
        Bitmap bmResponse;
        
        Map<String, Object> mapResponse = checkResponse(mapData);
        if(mapResponse==null)
        {
        	mapResponse = null;
        }
        else
        {
            errCode = (Integer)mapResponse.get("errcode");
            if(errCode.intValue()==1)
            {
            	bmResponse = (Bitmap)mapResponse.get("content");
                mapResponse = parseResponse(bmResponse);
            }
        }
        
        return mapResponse;
    }

    /**
     * This overload takes a Bitmap rather than a String and reads strSessionId as updated by
     * doHttpRequest, so it must run after the request.
     */
    protected Map<String, Object> parseResponse(Bitmap bmResponse)
    {
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("tasktype", mnTaskType);
        mapData.put("errcode", 1);
        mapData.put("session", strSessionId);
        mapData.put("bitmap", bmResponse);
        
        return mapData;
    }
}
