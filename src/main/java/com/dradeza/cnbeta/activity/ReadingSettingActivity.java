/*
 * Builds the reading settings screen. Each option is a group of themed buttons whose selected
 * state mirrors a value in PrefUtil, and every click writes the new value before restyling the
 * group, so the stored setting and the highlight change together. onCreate inflates the layout and
 * then runs the init methods in turn. Most two-way toggles go through the inherited initOptionBtn,
 * while the slide toggle, the text-size picker and the four-way image option are wired here by
 * hand. initTheme gives the option rows rounded backgrounds and skins the text-size button.
 */
package com.dradeza.cnbeta.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.PrefUtil;

public class ReadingSettingActivity extends SettingActivity
{

	@Override
	public void initTheme()
	{
		super.initTheme();
		
		//初始化背景.
		SkinThemeUtil.setBackgroundDrawable(
				findViewById(R.id.fullscreenLayout),
				"R.drawable.round_corner_regtangle_5_1dp");
		SkinThemeUtil.setBackgroundDrawable(
				findViewById(R.id.briefListLayout),
				"R.drawable.round_corner_regtangle_5_1dp");
		SkinThemeUtil.setBackgroundDrawable(
				findViewById(R.id.allowSlideLayout),
				"R.drawable.round_corner_regtangle_5_1dp");
		SkinThemeUtil.setBackgroundDrawable(
				findViewById(R.id.fullTextLayout),
				"R.drawable.round_corner_regtangle_5_1dp");
		SkinThemeUtil.setBackgroundDrawable(
				findViewById(R.id.allowVolumnSwitchLayout),
				"R.drawable.round_corner_regtangle_5_1dp");
		SkinThemeUtil.setBackgroundDrawable(
				findViewById(R.id.textSizeLayout),
				"R.drawable.round_corner_regtangle_5_1dp");
		
		//换肤处理.
		SkinThemeUtil.setFourCornerButtonTheme(this, R.id.btnSelectTextSize);
	}
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_reading_setting);
		init("阅读设置");
		
		// The scroll view takes this activity as its touch listener, which compiles only because a
		// superclass implements View.OnTouchListener.
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(this);
		
		// Order matters here: initShowImageBtn runs after initTextModeBtn and sets new click
		// listeners on btnOpenFullTextMode and btnCloseFullTextMode. setOnClickListener replaces
		// the earlier listener, so the ones set later are the ones that stay.
		initNightBtn();
		initFullScreenBtn();
		initSlideBtn();
		initTextModeBtn();
		initTextSize();
		initShowImageBtn();
		initTitleModeListBtn();
		initVolumeBtn();
	}
	
	private void initNightBtn()
	{
		
	}
	
	
	private void initFullScreenBtn()
	{
		initOptionBtn(R.id.btnOpenFullScreen, R.id.btnCloseFullScreen, "bFullScreen");
	}
	
	
	private void initTitleModeListBtn()
	{
		initOptionBtn(R.id.btnOpenTitleModeList, R.id.btnCloseTitleModeList, "bTitleNodeList");
	}
	
	
	
	/**
	 * Unlike initOptionBtn, the key stored here records the closed state, so the logic is
	 * inverted. Only an explicit false under bCloseSlide selects the open button; a missing value
	 * (null) or true selects the close button.
	 */
	private void initSlideBtn()
	{
		Button btnOpen = (Button) findViewById(R.id.btnOpenSlide);
		Button btnClose = (Button) findViewById(R.id.btnCloseSlide);
		Boolean bIsClose = PrefUtil.getPreferBoolean("bCloseSlide");
		if(bIsClose != null && bIsClose == false)
		{
			selectBtnOpen(R.id.btnOpenSlide, R.id.btnCloseSlide, true);
		}
		else
		{
			selectBtnOpen(R.id.btnOpenSlide, R.id.btnCloseSlide, false);
		}
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Opening the slide option stores false under the "close" key, and the close
				// button below stores true.
				PrefUtil.setPreferBoolean("bCloseSlide", false);
				selectBtnOpen(R.id.btnOpenSlide, R.id.btnCloseSlide, true);
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				PrefUtil.setPreferBoolean("bCloseSlide", true);
				selectBtnOpen(R.id.btnOpenSlide, R.id.btnCloseSlide, false);
			}
		});
	}
	
	
	private void initTextModeBtn()
	{
		initOptionBtn(R.id.btnOpenFullTextMode, R.id.btnCloseFullTextMode, "bFullText");
	}
	
	
	
	private void initVolumeBtn()
	{
		initOptionBtn(R.id.btnOpenVolume, R.id.btnCloseVolume, "bOpenVolume");
	}
	
	private void initTextSize()
	{
		// Labels are in dialog order, and row i maps to size 20 - 2*i, so row 0 gives 20 and row 4
		// gives 12.
		final String arraySize[] = {"特大", "大", "正常", "小", "特小"}; 
		
		final TextView txSize = (TextView) findViewById(R.id.testText);
		
		int nTextSize = PrefUtil.getPreferInt("nTextSize");
		// A stored 0 is treated as unset and becomes the default size of 16.
		if(nTextSize == 0)
		{
			nTextSize = 16;
		}
		
		final Button btnSelectTextSize = (Button)findViewById(R.id.btnSelectTextSize);
		// Any stored size is applied to the sample text, but only 20, 18, 16, 14 and 12 relabel
		// the button. Another value, for example 15, leaves the label from the layout unchanged.
		txSize.setTextSize(nTextSize);
		if(nTextSize == 20)
		{
			btnSelectTextSize.setText("特大");
		}
		else if(nTextSize == 18)
		{
			btnSelectTextSize.setText("大");
		}
		else if(nTextSize == 16)
		{
			btnSelectTextSize.setText("正常");
		}
		else if(nTextSize == 14)
		{
			btnSelectTextSize.setText("小");
		}
		else if(nTextSize == 12)
		{
			btnSelectTextSize.setText("特小");
		}
		
		btnSelectTextSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The dialog is built on getParent(), the activity hosting this one, rather than
				// on this activity itself.
				new AlertDialog.Builder(getParent()).setTitle("选择字体") 
					.setItems(arraySize,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{ 
								String strSizeName = arraySize[which];
								btnSelectTextSize.setText(strSizeName);
								
								// which is the index of the tapped row. Each branch updates the
								// preview and the stored size together, so the next onCreate
								// restores both the label and the sample size. An index outside 0
								// to 4 falls back to 16, the same as row 2.
								int nIndex = which;
								if(nIndex == 0)
								{
									txSize.setTextSize(20);
									PrefUtil.setPreferInt("nTextSize", 20);
								}
								else if(nIndex == 1)
								{
									txSize.setTextSize(18);
									PrefUtil.setPreferInt("nTextSize", 18);
								}
								else if(nIndex == 2)
								{
									txSize.setTextSize(16);
									PrefUtil.setPreferInt("nTextSize", 16);
								}
								else if(nIndex == 3)
								{
									txSize.setTextSize(14);
									PrefUtil.setPreferInt("nTextSize", 14);
								}
								else if(nIndex == 4)
								{
									txSize.setTextSize(12);
									PrefUtil.setPreferInt("nTextSize", 12);
								}
								else
								{
									txSize.setTextSize(16);
									PrefUtil.setPreferInt("nTextSize", 16);
								}
							}
						})
					.create().show();
			}
		});
	}
	
	
	/**
	 * Highlights exactly one of the four buttons and resets the other three. A mode of 0 selects
	 * the left button, 1 and 2 select the two middle ones, and any other value, including 3,
	 * selects the right one.
	 */
	private void selectOpenShowImage(int nShowImageType)
	{
		if(nShowImageType == 0)
		{
			SkinThemeUtil.setLeftButtonThemeSelected(this, R.id.btnRemindFullTextMode);
			SkinThemeUtil.setMiddleButtonTheme(this, R.id.btnOpenFullTextMode);
			SkinThemeUtil.setMiddleButtonTheme(this, R.id.btnCloseFullTextMode);
			SkinThemeUtil.setRightButtonTheme(this, R.id.btnAutoFullTextMode);
		}
		else if(nShowImageType == 1)
		{
			SkinThemeUtil.setLeftButtonTheme(this, R.id.btnRemindFullTextMode);
			SkinThemeUtil.setMiddleButtonThemeSelected(this, R.id.btnOpenFullTextMode);
			SkinThemeUtil.setMiddleButtonTheme(this, R.id.btnCloseFullTextMode);
			SkinThemeUtil.setRightButtonTheme(this, R.id.btnAutoFullTextMode);
		}
		else if(nShowImageType == 2)
		{
			SkinThemeUtil.setLeftButtonTheme(this, R.id.btnRemindFullTextMode);
			SkinThemeUtil.setMiddleButtonTheme(this, R.id.btnOpenFullTextMode);
			SkinThemeUtil.setMiddleButtonThemeSelected(this, R.id.btnCloseFullTextMode);
			SkinThemeUtil.setRightButtonTheme(this, R.id.btnAutoFullTextMode);
		}
		else
		{
			SkinThemeUtil.setLeftButtonTheme(this, R.id.btnRemindFullTextMode);
			SkinThemeUtil.setMiddleButtonTheme(this, R.id.btnOpenFullTextMode);
			SkinThemeUtil.setMiddleButtonTheme(this, R.id.btnCloseFullTextMode);
			SkinThemeUtil.setRightButtonThemeSelected(this, R.id.btnAutoFullTextMode);
		}
	}
	
	/**
	 * The image mode is stored as an int under nShowImageType. Each of the four buttons stores its
	 * own value from 0 to 3 and then restyles through selectOpenShowImage, so storage and
	 * highlight stay in step.
	 */
	private void initShowImageBtn()
	{
		final Button btnRemindFullTextMode = (Button)findViewById(R.id.btnRemindFullTextMode);
		final Button btnOpenFullTextMode = (Button)findViewById(R.id.btnOpenFullTextMode);
		final Button btnCloseFullTextMode = (Button)findViewById(R.id.btnCloseFullTextMode);
		final Button btnAutoFullTextMode = (Button)findViewById(R.id.btnAutoFullTextMode);
		
		// The stored int goes straight to selectOpenShowImage, so a value outside 0 to 2
		// highlights the right-hand button.
		int nValue = PrefUtil.getPreferInt("nShowImageType");
		selectOpenShowImage(nValue);
		
		
		btnRemindFullTextMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PrefUtil.setPreferInt("nShowImageType", 0);
				selectOpenShowImage(0);
			}
		});
		btnOpenFullTextMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PrefUtil.setPreferInt("nShowImageType", 1);
				selectOpenShowImage(1);
			}
		});
		btnCloseFullTextMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PrefUtil.setPreferInt("nShowImageType", 2);
				selectOpenShowImage(2);
			}
		});
		btnAutoFullTextMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PrefUtil.setPreferInt("nShowImageType", 3);
				selectOpenShowImage(3);
			}
		});
	}
}
