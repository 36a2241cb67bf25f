/*
 * Shared base for settings screens that show a boolean preference as a left "open" and a right
 * "close" button. selectBtnOpen gives exactly one of the two the selected skin. initOptionBtn
 * reads the preference, applies that styling, and wires both clicks to write the value and
 * restyle.
 */
package com.dradeza.cnbeta.activity;

import android.view.View;
import android.widget.Button;

import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.PrefUtil;

public class SettingActivity extends BaseTabActivity
{
	protected void selectBtnOpen(int nOpenBtnId, int nCloseBtnId, boolean bOpen)
	{
		if(bOpen)
		{
			SkinThemeUtil.setLeftButtonThemeSelected(this, nOpenBtnId);
			SkinThemeUtil.setRightButtonTheme(this, nCloseBtnId);
		}
		else
		{
			SkinThemeUtil.setLeftButtonTheme(this, nOpenBtnId);
			SkinThemeUtil.setRightButtonThemeSelected(this, nCloseBtnId);
		}
	}
	
	protected void initOptionBtn(
			final int nOpenBtnId,
			final int nCloseBtnId,
			final String strPrefName)
	{
		final Button btnOpen = (Button) findViewById(nOpenBtnId);
		final Button btnClose = (Button) findViewById(nCloseBtnId);
		// A missing preference counts as false, so the close button starts selected until the user
		// chooses otherwise.
		Boolean bIsOpen = PrefUtil.getPreferBoolean(strPrefName);
		if(bIsOpen == null)
		{
			bIsOpen = false;
		}
		
		if(bIsOpen == true)
		{
			selectBtnOpen(nOpenBtnId, nCloseBtnId, true);
		}
		else
		{
			selectBtnOpen(nOpenBtnId, nCloseBtnId, false);
		}
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				PrefUtil.setPreferBoolean(strPrefName, true);
				selectBtnOpen(nOpenBtnId, nCloseBtnId, true);
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				PrefUtil.setPreferBoolean(strPrefName, false);
				selectBtnOpen(nOpenBtnId, nCloseBtnId, false);
			}
		});
	}
	
}
