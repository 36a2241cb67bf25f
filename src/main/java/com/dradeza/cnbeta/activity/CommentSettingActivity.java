/*
 * Lets the user edit the preferences that the comment dialog reads: the name filled in as the
 * commenter, the fast-comment text and the comment sort order. Each text field has a save button
 * that refuses empty input and a clear button that stores an empty string, and both report with a
 * toast. Panel and button styling runs in initTheme, on top of the inherited setting screen.
 */
package com.dradeza.cnbeta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.PrefUtil;

public class CommentSettingActivity extends SettingActivity
{
	@Override
	public void initTheme()
	{
		super.initTheme();
		SkinThemeUtil.setBackgroundDrawable(findViewById(R.id.commentNameLayout), "R.drawable.round_corner_regtangle_5_1dp");
		SkinThemeUtil.setBackgroundDrawable(findViewById(R.id.fastCommentLayout), "R.drawable.round_corner_regtangle_5_1dp");
		
		SkinThemeUtil.setLeftButtonTheme(CommentSettingActivity.this, R.id.btnSaveName);
		SkinThemeUtil.setRightButtonTheme(CommentSettingActivity.this, R.id.btnClearSaveName);
		SkinThemeUtil.setLeftButtonTheme(CommentSettingActivity.this, R.id.btnSaveFastComment);
		SkinThemeUtil.setRightButtonTheme(CommentSettingActivity.this, R.id.btnClearFastComment);
	}
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_comment_setting);
        init("评论设置");        
        
        // Passes touches on the scroll area to this activity as its touch listener, an interface
        // this class gets through SettingActivity.
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        if(scrollView!=null)
        	scrollView.setOnTouchListener(this);
        
        initSaveNameBtn();
        initFastCommentBtn();
        
        initDescendBtn();
    }
    

    private void initDescendBtn()
    {
    	// Pairs the descend and ascend buttons with the bCommentDescend preference through the
    	// inherited helper.
    	initOptionBtn(R.id.btnDescend, R.id.btnAscend, "bCommentDescend");
    }
	
    private void initSaveNameBtn()
    {       
    	final EditText nameEdit = (EditText)findViewById(R.id.editName);
    	// Shows the saved name, the same value AddCommentDialog puts into its name field.
    	nameEdit.setText(PrefUtil.getPreferString("sCommentname"));
    	
    	Button btnSaveName = (Button)findViewById(R.id.btnSaveName);
    	btnSaveName.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v) 
			{
				String strName = nameEdit.getText().toString();
				// Empty input is refused rather than saved, so a name can be removed only through
				// the clear button.
				if(MiscHelper.isEmpty(strName))
				{
					MessageBox.showToast(CommentSettingActivity.this, "亲，名称还没输入，您让我保存啥啊？");
				}
				else
				{
					PrefUtil.setPreferString("sCommentname", strName);
					MessageBox.showToast(CommentSettingActivity.this, "保存评论名称成功！");
				}
			}
    	});
    	SkinThemeUtil.setLeftButtonThemeSelected(CommentSettingActivity.this, R.id.btnSaveName);
    	
        Button btnClearSaveName = (Button)findViewById(R.id.btnClearSaveName);
        btnClearSaveName.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				nameEdit.setText("");
				// Resets both the field and the stored value, so the screen and the dialog show
				// the same empty name.
				PrefUtil.setPreferString("sCommentname", "");
				MessageBox.showToast(CommentSettingActivity.this, "清除评论名称成功！");
			}        	
        });
    }
	
    private void initFastCommentBtn()
    {
    	final EditText fastCommentEdit = (EditText)findViewById(R.id.editFastComment);
    	String strFastComments = PrefUtil.getPreferString("sFastComments");
    	// Guards against the preference being null, in which case the field starts empty.
    	if(strFastComments!=null)
    		fastCommentEdit.setText(strFastComments);
    	else	
    		fastCommentEdit.setText("");       	
    	SkinThemeUtil.setLeftButtonThemeSelected(CommentSettingActivity.this, R.id.btnSaveFastComment);
    	Button btnSaveFastComment = (Button)findViewById(R.id.btnSaveFastComment);
    	btnSaveFastComment.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v) 
			{
				String strFastComment = fastCommentEdit.getText().toString();
				if(MiscHelper.isEmpty(strFastComment))
				{
					MessageBox.showToast(CommentSettingActivity.this, "亲，啥都没有，您让我保存啥啊？");
				}
				else
				{
					// This is the text that the dialog's fast-comment box copies into the content
					// field.
					PrefUtil.setPreferString("sFastComments", strFastComment);
					MessageBox.showToast(CommentSettingActivity.this, "保存成功！");
				}
			}
    	});
    	
    	SkinThemeUtil.setRightButtonTheme(CommentSettingActivity.this, R.id.btnClearFastComment);
		Button btnClearFastComment = (Button)findViewById(R.id.btnClearFastComment);
		btnClearFastComment.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				fastCommentEdit.setText("");
				// Resets both the field and the stored text, so this screen and the dialog stay in
				// step.
				PrefUtil.setPreferString("sFastComments", "");
				MessageBox.showToast(CommentSettingActivity.this, "清除快速评论内容成功！");
			}        	
		});
    }
}
