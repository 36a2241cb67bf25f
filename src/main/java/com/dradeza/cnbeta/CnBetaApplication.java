/*
 * Application subclass whose constructor fetches the DataCenter singleton and initialises the
 * SNBaseLib singleton before any other app component is created.
 */
package com.dradeza.cnbeta;

import android.app.Application;

import com.quararex.lib.SNBaseLib;
import com.dradeza.cnbeta.db.DataCenter;

public class CnBetaApplication extends Application{
	
	protected DataCenter dataCenter=null;
	
	public CnBetaApplication(){
		dataCenter=DataCenter.getInstance();
		SNBaseLib.getInstance().init();
		
	}
}
