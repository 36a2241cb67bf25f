/*
 * Downloads one image from the url passed in the intent, shows it centered and fitted to the
 * screen, then lets the user drag it with one finger and pinch-zoom it with two. The loaded bitmap
 * goes through PreviewImageLoadedCallback, which swaps the loading layout for the image layout,
 * attaches onTouch and calls center to build the first matrix. onTouch keeps a small state machine
 * in mode: each move starts again from savedMatrix and applies a translation or scale measured
 * from where the gesture began, then writes the result to the ImageView. centerRect does the
 * fitting arithmetic that center turns into a scale and an offset.
 */
package com.dradeza.cnbeta.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quararex.lib.util.ImageDownloader;
import com.quararex.lib.util.ImageHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.BaseActivity;
import com.dradeza.cnbeta.util.AppSettings;

public class PreviewImageActivity extends BaseActivity implements
		View.OnTouchListener {
	/**
	 * Gesture states stored in mode: no gesture, one-finger drag, and two-finger zoom.
	 */
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;

	private Bitmap bitmap;
	private int mode = NONE;
	/**
	 * matrix is the transform on screen; savedMatrix is its copy from when the current drag or
	 * zoom began, so each move applies to a fixed base instead of compounding.
	 */
	private Matrix matrix = new Matrix(), savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * The finger distance at zoom start, used as the denominator of the scale factor.
	 */
	private float oldDist = 1f;

	private ImageView imageView = null;

	class PreviewImageLoadedCallback implements ImageDownloader.Callback {

		public void imageLoaded(Bitmap bmLoaded, String strImageUrl) {
			// Kept because center reads the bitmap's width and height.
			bitmap = bmLoaded;

			findViewById(R.id.loading_layout)
					.setVisibility(View.GONE);
			findViewById(R.id.image_layout)
					.setVisibility(View.VISIBLE);

			imageView = (ImageView) findViewById(R.id.image);
			if (imageView != null) {
				imageView
						.setImageDrawable(ImageHelper.bitmap2Drawable(bmLoaded));
				imageView.setOnTouchListener(PreviewImageActivity.this);

				/** 图片居中显示 */
				center();
				imageView.setImageMatrix(matrix);
			}
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		// Must be requested before the content view is set, because Android rejects window
		// features after that point.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_view);

		Bundle extras = getIntent().getExtras();
		final String strUrl = extras.getString("url");

		ImageDownloader.Callback wrapCallback = new PreviewImageLoadedCallback();
		Bitmap bm = ImageDownloader.loadImage(getApplicationContext(), strUrl,
				AppSettings.getImagePath(getApplicationContext()), wrapCallback);
		// A non-null return means the image was available at once, and it is shown through the
		// same callback path.
		if (bm != null) {
			wrapCallback.imageLoaded(bm, strUrl);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		ImageView view = (ImageView) v;
		// ACTION_MASK drops the pointer-index bits, so a second finger going down reads as
		// ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Starting from the view's current matrix lets a new drag continue from wherever the
			// last gesture left the image.
			matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers 10 px or less apart start no zoom, so mode stays DRAG and the scale never
			// divides by a tiny distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; a finger still down moves nothing until a new
			// ACTION_DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				/** 拖动事件 */
				matrix.set(savedMatrix);
				// 设置位移
				matrix.postTranslate(event.getX() - start.x,
						event.getY() - start.y);
			} else if (mode == ZOOM) {
				/** 缩放事件 */
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The scale is relative to the distance at zoom start: fingers going from 100
					// to 150 px apart give 1.5, pivoting on the midpoint saved then.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);// 设置缩放比例
				}
			}
			break;
		}
		view.setImageMatrix(matrix);

		// Returning true consumes the event, so the later moves and ups of the gesture reach this
		// listener.
		return true;
	}

	/** 触碰两点间距离 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 取手势中心点 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 
	 * @param rcContainer
	 *            容器
	 * @param nHeight
	 *            图片高度
	 * @param nWidth
	 *            图片宽度
	 * @return RectF() 图片按比例缩放后居中的空间
	 */
	protected RectF centerRect(RectF rcContainer, int nHeight, int nWidth) {
		RectF rcDest = new RectF();

		/** 判断图片尺寸，预期宽高 */
		int dwImgWidth = nWidth;
		int dwImgHeight = nHeight;
		float dwContainerWidth = (rcContainer.right - rcContainer.left);
		float dwContainerHeight = (rcContainer.bottom - rcContainer.top);
		// The container's height-to-width ratio, compared with the image's ratio to choose which
		// side to fit.
		float fRatio = dwContainerHeight / dwContainerWidth;

		float dwXDest, dwYDest, dwXDestWidth, dwYDestHeight;
		// Only an image smaller than the container on both sides keeps its size: 200x100 in
		// 480x800 sits at left 140, top 350.
		if ((dwImgWidth < dwContainerWidth) && (dwImgHeight < dwContainerHeight)) {
			/** 小图方案，在容器中央显示 */
			dwXDest = rcContainer.left
					+ ((dwContainerWidth - dwImgWidth) / 2.0f);
			dwYDest = rcContainer.top
					+ ((dwContainerHeight - dwImgHeight) / 2.0f);
			dwXDestWidth = dwImgWidth;
			dwYDestHeight = dwImgHeight;
		} else {
			/** 大图方案 */
			float fImgRatio = (float) dwImgHeight / (float) dwImgWidth;
			// A relatively taller image fills the height: 400x2000 (ratio 5 against 800/480, about
			// 1.67) becomes 160x800 at left 160.
			if (fImgRatio > fRatio) {
				/** 按容器高度拉伸 */
				dwYDest = rcContainer.top;
				dwYDestHeight = dwContainerHeight;

				dwXDestWidth = dwContainerHeight / fImgRatio;
				if (dwContainerWidth > dwXDestWidth) {
					dwXDest = rcContainer.left
							+ ((dwContainerWidth - dwXDestWidth) / 2.0f);
				} else {
					dwXDest = rcContainer.left
							+ ((dwXDestWidth - dwContainerWidth) / 2.0f);
				}
			} else {
				/** 按容器宽度拉伸 */
				dwXDest = rcContainer.left;
				// Otherwise the width is filled: 1000x500 becomes 480x240, centered at top 280.
				dwXDestWidth = dwContainerWidth;

				dwYDestHeight = fImgRatio * dwContainerWidth;
				if (dwYDestHeight > dwContainerHeight) {
					dwYDest = rcContainer.top
							+ ((dwYDestHeight - dwContainerHeight) / 2.0f);

				} else {
					dwYDest = rcContainer.top
							+ ((dwContainerHeight - dwYDestHeight) / 2.0f);
				}
			}
		}
		rcDest.left = dwXDest;
		rcDest.top = dwYDest;
		rcDest.right = rcDest.left + dwXDestWidth;
		rcDest.bottom = rcDest.top + dwYDestHeight;

		return rcDest;
	}

	/** 图片居中显示 */
	protected void center() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The container is the whole display, measured in pixels.
		RectF rcContainer = new RectF(0, 0, dm.widthPixels, dm.heightPixels);
		// The bitmap must already be set. The matrix scales it to rcDest's size and moves it to
		// rcDest's offset, so a large image is fitted to the screen.
		RectF rcDest = centerRect(rcContainer, bitmap.getHeight(),
				bitmap.getWidth());

		/** 设置图片Matrix */
		matrix.setScale(rcDest.width() / bitmap.getWidth(), rcDest.height() / bitmap.getHeight());
		// Scale is applied first, then the shift: for 1000x500 on 480x800 that is scale 0.48, then
		// a move of (0, 280).
		matrix.postTranslate(rcDest.left, rcDest.top);
	}
}
