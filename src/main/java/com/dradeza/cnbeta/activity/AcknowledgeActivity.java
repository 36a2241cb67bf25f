/*
 * Shows a titled acknowledgements screen whose panel takes its background from the current skin.
 */
package com.dradeza.cnbeta.activity;

import android.os.Bundle;

import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.theme.SkinThemeUtil;

public class AcknowledgeActivity extends BaseTabActivity
{
	@Override
	public void initTheme()
	{
		super.initTheme();
		// findViewById returns null until setContentView has run, so this styles the panel only
		// when it is called after the layout is set.
		SkinThemeUtil.setBackgroundDrawable(findViewById(R.id.acknowledgeLayout), "R.drawable.round_corner_regtangle_10");
	}
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acknowledge);
        init("致谢");
    }       
}
