/*
 * Applies skin colors and drawables from the current SkinTheme, fetched through
 * DataCenter.getInstance().getTheme() on each call, to plain views, text views, list views and
 * buttons. Resources are looked up by string ids such as "R.color.main_background". Most setters
 * leave the view unchanged when the view or theme is null, when a color comes back as -1, or when
 * a drawable is null. The left, middle, right and four-corner button helpers only pick a drawable
 * id and delegate to setButtonTheme.
 */
package com.dradeza.cnbeta.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.util.MiscUtil;

public class SkinThemeUtil {
	public static Resources.Theme createTheme(Context themeContext) {
		return null;
	}

	public static void setBackgroundColor(View view, String strColorId) {
		if (view != null) {
			SkinTheme theme = DataCenter.getInstance().getTheme();
			if (theme != null) {
				int nColor = theme.getColor(strColorId);
				// A -1 from getColor is taken to mean "no color for this id", so the view keeps
				// whatever background it already had.
				if (nColor != -1) {
					view.setBackgroundColor(nColor);
				}
			}
		}
	}

	public static void setBackgroundDrawable(View view, String strDrawableResId) {
		if (view != null) {
			SkinTheme theme = DataCenter.getInstance().getTheme();
			if (theme != null) {
				Drawable drawable = theme.getDrawable(strDrawableResId);
				if (drawable != null) {
					view.setBackgroundDrawable(drawable);
				}
			}
		}
	}

	/**
	 * The root view gets the theme's main_background color; with no theme or no such color, the
	 * root keeps its layout background.
	 */
	public static void setRootBackground(View rootView) {
		SkinThemeUtil.setBackgroundColor(rootView, "R.color.main_background");
	}

	public static void setTextColor(TextView view, String strColorId) {
		if (view != null) {
			SkinTheme theme = DataCenter.getInstance().getTheme();
			if (theme != null) {
				int nColor = theme.getColor(strColorId);
				if (nColor != -1) {
					view.setTextColor(nColor);
				}
			}
		}
	}

	public static void setButtonTextColor(Button btnText, String strColorId) {
		if (btnText != null) {
			SkinTheme theme = DataCenter.getInstance().getTheme();
			if (theme != null) {
				int nColor = theme.getColor(strColorId);
				if (nColor != -1) {
					btnText.setTextColor(nColor);
				}
			}
		}
	}

	/**
	 * Background color and divider are looked up independently, so a theme may supply either one
	 * without the other.
	 */
	public static void setListViewTheme(ListView listView) {
		if (listView != null) {
			SkinTheme theme = DataCenter.getInstance().getTheme();
			if (theme != null) {
				// 设置背景
				int nColor = theme.getColor("R.color.listview_background");
				if (nColor != -1) {
					listView.setBackgroundColor(nColor);
				}

				// 设置Divider
				Drawable dw = theme.getColorDrawable("R.color.listview_divider");
				if (dw != null) {
					listView.setDivider(dw);
					// The height is set after setDivider because setDivider takes the height from
					// the drawable's intrinsic height. setDividerHeight takes pixels, so this
					// divider is one pixel on every screen density.
					listView.setDividerHeight(1);
				}
			}
		}
	}

	public static void setRoundCornerListViewTheme(ListView listView) {
		if (listView != null) {
			SkinTheme theme = DataCenter.getInstance().getTheme();
			if (theme != null) {
				// 设置背景
				Drawable bkgDrawable = theme.getDrawable("R.drawable.list_shape");
				if (bkgDrawable != null) listView.setBackgroundDrawable(bkgDrawable);

				// 设置Divider
				Drawable splitterDrawable = theme.getColorDrawable("R.color.listview_divider");
				if (splitterDrawable != null) {
					listView.setDivider(splitterDrawable);
					// Same one-unit divider, but the value goes through MiscUtil.dp2px instead of
					// the fixed 1 used in setListViewTheme.
					listView.setDividerHeight(MiscUtil.dp2px(1.0F));
				}
			}
		}
	}

	/**
	 * Finds the button by resource id in the activity's current content view; nothing happens when
	 * the activity is null or has no view with that id.
	 */
	public static void setButtonTheme(Activity ac, int nButtonResId, String strDrawableResId) {
		if (ac != null) {
			Button btn = (Button)ac.findViewById(nButtonResId);
			if (btn != null) {
				SkinTheme theme = DataCenter.getInstance().getTheme();
				if (theme != null) {
					Drawable bkgDrawable = theme.getDrawable(strDrawableResId);
					if (bkgDrawable != null) {
						btn.setBackgroundDrawable(bkgDrawable);
					}
				}
			}
		}
	}
	
	public static void setButtonTheme(Button btn, String strDrawableResId) {
		SkinTheme theme = DataCenter.getInstance().getTheme();
		if (theme != null) {
			Drawable bkgDrawable = theme.getDrawable(strDrawableResId);
			if (bkgDrawable != null) {
				btn.setBackgroundDrawable(bkgDrawable);
			}
		}
	}
	
	/**
	 * Each helper below only chooses a drawable id. The Selected variants use the matching
	 * "_selected" drawable, so a caller switches a button's look by calling the other helper of
	 * the pair.
	 */
	public static void setLeftButtonTheme(Activity ac, int nButtonResId) {
		SkinThemeUtil.setButtonTheme(ac, nButtonResId, "R.drawable.btn_normal_left_round");
	}
	
	public static void setLeftButtonThemeSelected(Activity ac, int nButtonResId) {
		SkinThemeUtil.setButtonTheme(ac, nButtonResId, "R.drawable.btn_style_normal_left_round_selected");
	}

	public static void setMiddleButtonTheme(Activity ac, int nButtonResId) {
		SkinThemeUtil.setButtonTheme(ac, nButtonResId, "R.drawable.btn_normal_no_round");
	}
	
	public static void setMiddleButtonThemeSelected(Activity ac, int nButtonResId) {
		SkinThemeUtil.setButtonTheme(ac, nButtonResId, "R.drawable.btn_style_normal_no_round_selected");
	}

	public static void setRightButtonTheme(Activity ac, int nButtonResId) {
		SkinThemeUtil.setButtonTheme(ac, nButtonResId, "R.drawable.btn_normal_right_round");
	}
	
	public static void setRightButtonThemeSelected(Activity ac, int nButtonResId) {
		SkinThemeUtil.setButtonTheme(ac, nButtonResId, "R.drawable.btn_style_normal_right_round_selected");
	}

	public static void setFourCornerButtonTheme(Activity ac, int nButtonResId) {
		SkinThemeUtil.setButtonTheme(ac, nButtonResId, "R.drawable.btn_normal_4_round");
	}	
}
