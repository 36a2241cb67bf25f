/*
 * Settings screen with one wired action, clearing cached data. initTheme reapplies the skin to the
 * clear-cache block and its button. onCreate sets the layout and title, routes scroll-view touches
 * to the activity, then attaches the clear handler. A click deletes three image and response
 * folders, then the entries directly inside the app's cache and files directories, and confirms
 * with a toast.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.FileHelper;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.AppSettings;

import java.io.File;

/**
 * 页面：系统设置Activity
 */
public class SystemSettingActivity extends SettingActivity 
{
	protected Intent serviceIntent = null;
	
	@Override
	public void initTheme()
	{
		super.initTheme();	
		
		LinearLayout llLayout = (LinearLayout) findViewById(R.id.clearCacheLayout);
		// Runs on every theme switch, so the block follows the current skin.
		SkinThemeUtil.setBackgroundDrawable( llLayout, "R.drawable.round_corner_regtangle_5_1dp" );
		
		SkinThemeUtil.setFourCornerButtonTheme(this, R.id.btnClearImageCache );
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.ac_system_setting);

        init( "系统设置" ); 
        
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(this);
        
        initClearCacheBtn();
	}
	

	private void initClearCacheBtn()
    {
		//清除缓存按钮：删除图片、缩略图、响应缓存以及应用缓存目录和文件目录下的文件
		Button btnClear = (Button) this.findViewById(R.id.btnClearImageCache);
		btnClear.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	

				FileHelper.delFolder( Const.Files.IMAGE_PATH );		
				FileHelper.delFolder( AppSettings.getImagePath(SystemSettingActivity.this) );
				FileHelper.delFolder( AppSettings.getResponsePath(SystemSettingActivity.this) );
				
				// File.delete removes a directory only when it is empty, so non-empty subfolders
				// of these two directories stay in place. Plain files are removed.
				File[] cacheFiles = SystemSettingActivity.this.getCacheDir().listFiles();
				for( File file : cacheFiles )
				{
					file.delete();
				}
				cacheFiles = SystemSettingActivity.this.getFilesDir().listFiles();
				for( File file : cacheFiles )
				{
					file.delete();
				}
				
				MessageBox.showToast( SystemSettingActivity.this, "缓存清除成功" );
			}
		});
    }
}
