/*
 * One grid cell for a video thumbnail. bindItem rebuilds its children each time in a fixed order:
 * the image, a centred play icon, the caption, and the caption's outline copy. onLayout places the
 * first three by index, so that order must not change. The caption is an OutlineTextView that
 * copies its text, gravity, size and layout params to a second TextView, which draws stroked glyph
 * edges over the filled text.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import app.image.ImageFetcher;
import model.VideoAdjunct;

/**
 * 缩略图项
 */
@SuppressWarnings("deprecation")
public class ThumbnailItemView extends RelativeLayout {

	/**
	 * All three sizes are resolved to pixels when the view is built.
	 */
	private int textHeight = this.getResources().getDimensionPixelSize(R.dimen.size20dp);
	private int textSize = this.getResources().getDimensionPixelSize(R.dimen.text_size_normal);
	private int iconSize = this.getResources().getDimensionPixelSize(R.dimen.size60dp);

	public ThumbnailItemView(Context context) {
		super(context);
	}

	public void bindItem(VideoAdjunct item, ImageFetcher imageWorker) {
		RelativeLayout.LayoutParams iv_params;

		// Clearing first stops a rebound view from piling up children, and keeps indices 0 to 3
		// where onLayout expects them.
		this.removeAllViews();

		// 图片控件
		iv_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		// 文字轮廓控件
		OutlineTextView text = new OutlineTextView(getContext());
		// 如果缩略图正在处理中，则加入队列（此时显示默认图片）
		int orientation = item.getLabelState();
		// With label state 0 the caption view is stored in the image view's tag and left empty.
		// Any other state sets the label text now.
		if (orientation == 0) { // 默认状态
			imageView.setTag(text);
		} else { // 已有状态
			text.setText(item.getLabel());
		}
		imageWorker.loadImage(item, imageView);

		this.addView(imageView, iv_params);

		// 缩略图上显示播放图标
		iv_params = new RelativeLayout.LayoutParams(iconSize, iconSize);
		ImageView pp = new ImageView(getContext());
		pp.setScaleType(ImageView.ScaleType.CENTER);
		pp.setImageResource(R.drawable.ic_play);
		this.addView(pp, iv_params);

		// 说明文字
		iv_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, textHeight);
		text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// COMPLEX_UNIT_PX calls the two-argument setTextSize override, which also sizes the
		// outline paint.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text.setTextColor(Color.BLACK); // 字体颜色
		this.addView(text, iv_params);
		// 添加文字轮廓控件
		this.addView(text.getOutlineTextView());
	}

	/**
	 * With a 200x150 cell, an iconSize of 120 and a textSize of 30, the icon sits at (40,15) to
	 * (160,135) and the caption spans y 90 to 150 with its right edge at 185. Child 3, the
	 * outline, is not placed here; the caption's own onLayout places it at the same bounds.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 关键，需要重新layout子控件
		int childWidth = right - left;
		int childHeight = bottom - top;
		// 图片控件填充整个容器
		getChildAt(0).layout(0, 0, childWidth, childHeight);
		// 播放图标显示在容器正中心
		getChildAt(1).layout((childWidth - iconSize) / 2, (childHeight - iconSize) / 2, (childWidth - iconSize) / 2 + iconSize, (childHeight - iconSize) / 2 + iconSize);
		// 说明文字显示在容器底部
		getChildAt(2).layout(0, childHeight - textSize * 2, childWidth - textSize / 2, childHeight);
	}

	/**
	 * Drawn as two views: this one fills the glyphs and outlineView strokes them. Every setter
	 * below passes its change on, so both draw the same text in the same place.
	 */
	public class OutlineTextView extends TextView {
		private TextView outlineView = null;

		public OutlineTextView(Context context) {
			super(context);

			outlineView = new TextView(context);

			outlineView.setBackgroundColor(Color.TRANSPARENT);
			updatePaint();
		}

		public void updatePaint() {
			// 更新轮廓绘制样式和颜色
			TextPaint tp = outlineView.getPaint();
			// A 1-pixel stroke style draws only glyph edges, in the light colour set below.
			tp.setStrokeWidth(1);
			tp.setStyle(Paint.Style.STROKE);
			tp.setAntiAlias(true);
			outlineView.setTextColor(Color.parseColor("#F0F8FF"));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// 自身布局
			super.onLayout(changed, left, top, right, bottom);

			// 轮廓层布局
			outlineView.layout(left, top, right, bottom);
		}

		@Override
		public void setGravity(int gravity) {
			super.setGravity(gravity);
			outlineView.setGravity(getGravity());
		}

		@Override
		public void setLayoutParams(ViewGroup.LayoutParams params) {
			super.setLayoutParams(params);
			outlineView.setLayoutParams(params);
		}

		@Override
		public void setText(CharSequence text, BufferType type) {
			super.setText(text, type);
			// outlineView is assigned only after the superclass constructor returns, so a setText
			// call made during construction finds it null and is skipped.
			if (outlineView != null) {
				outlineView.setText(getText());
			}
		}

		@Override
		public void setTextSize(float size) {
			super.setTextSize(size);

			// 更新轮廓大小（需要，否则显示异常）
			TextPaint tp = outlineView.getPaint();
			// Copies this view's computed pixel size to the outline paint so the stroked glyphs
			// line up with the filled ones.
			tp.setTextSize(getTextSize());
		}

		public TextView getOutlineTextView() {
			return outlineView;
		}

		@Override
		public void setTextSize(int unit, float size) {
			super.setTextSize(unit, size);

			// 更新轮廓大小（需要，否则显示异常）
			TextPaint tp = outlineView.getPaint();
			tp.setTextSize(getTextSize());
		}
	}

}
