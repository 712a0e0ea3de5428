/*
 * Wraps a single TextView in a LinearLayout to serve as one table cell. The text, style, width,
 * padding and background setters all forward to that inner TextView. setTileSize applies a preset:
 * H1 is bold, white and single-line, as MZListview's heading uses; H3 is normal weight and
 * multi-line, as its data cells use. H2 is bold, red and single-line, and H4 is gray and
 * multi-line.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TileTextView extends LinearLayout{
	
	public enum TileSize {
		TileSizeH1,
		TileSizeH2,
		TileSizeH3,
		TileSizeH4
	}
	
	private LinearLayout container;

	private int gravity=Gravity.CENTER;

	private TextView textView;

	/**
	 * In scaled pixels, the unit TextView.setTextSize uses by default.
	 */
	private int textSize=16;

	private int textColor= Color.BLACK;

	/**
	 * Cap used by setLineHeight; larger requests fall back to three lines with an end ellipsis.
	 */
	private int maxLines= 3;

	private int lineCount= 0;

	private String text;
	
	private Context context;

	public TileTextView(Context context) {
		super(context);
		this.context=context;
		initView();
	}

	/**
	 * Builds the TextView once, from the constructor. The text field is still null here, so
	 * content arrives later through setText.
	 */
	private void initView() {
		
		container=new LinearLayout(context);
		container.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);
		
		container.setBackgroundColor(Color.WHITE);
		textView=new TextView(context);
		textView.setTextSize(textSize);
		textView.setText(text);
		textView.setTextColor(textColor);
		if(lineCount>maxLines)
		{
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}
		
		addView(textView);
	}

	/**
	 * 设置表格文字样式
	 * @param size
	 */
	public void setTileSize(TileSize size) {
		switch (size) {
		case TileSizeH1:
			//粗体、白色、单行显示
			textView.getPaint().setFakeBoldText(true);
			textView.setTextColor(Color.WHITE);
			textView.setSingleLine(true);
			break;

		case TileSizeH2:
			//粗体、红色、单行显示
			textView.getPaint().setFakeBoldText(true);
			textView.setTextColor(Color.RED);
			textView.setSingleLine(true);
			break;
			
		// H3 sets no color, so the cell keeps black from initView unless a color was set since.
		case TileSizeH3:
			//正常、多行显示
			textView.getPaint().setFakeBoldText(false);
			textView.setSingleLine(false);
			break;
			
		case TileSizeH4:
			/**
			 * 正常、灰色、多行显示
			 */
			textView.getPaint().setFakeBoldText(false);
			textView.setTextColor(Color.GRAY);
			textView.setSingleLine(false);
			break;

		default:
			break;
		}
	}
	
	
	public void setLineHeight(int lineHeight) {
		// Example: 5 gives at most 3 lines ending in an ellipsis; 2 gives exactly 2 lines.
		if(lineHeight>maxLines)
		{
			textView.setMaxLines(3);
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}
		else
		{
			textView.setLines(lineHeight);
		}
	}

	public String getText() {
		return textView.getText().toString();
	}
	
	/**
	 * Overridden to style the inner TextView instead of the wrapper; setPadding below does the
	 * same.
	 */
	@Override
	public void setBackgroundResource(int resource)
	{
		textView.setBackgroundResource(resource);
	}
	
	public void setBold(boolean b) {
		textView.getPaint().setFakeBoldText(b);
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom)
	{
		textView.setPadding(left, top, right, bottom);
	}
	
	public void setSingleLine(boolean b) {
		textView.setSingleLine(b);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * 设置字体的对齐方式
	 * @param align
	 */
	public void setTextAlign(int align) {
		textView.setGravity(align);
	}

	public void setTextBackground(int color) {
		textView.setBackgroundColor(color);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setTextSize(float f) {
		textView.setTextSize(f);
	}
	

	public void setWidth(int width) {
		// Width in pixels on the TextView; MZListview passes the column width from
		// getDefaultColumnWidth.
		textView.setWidth(width);
	}
}
