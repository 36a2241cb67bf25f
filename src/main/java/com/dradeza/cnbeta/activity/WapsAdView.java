package com.dradeza.cnbeta.activity;

import com.waps.OffersWebView;

/**
 * 文件：WapsAdView
 */
public class WapsAdView extends OffersWebView {	

}
