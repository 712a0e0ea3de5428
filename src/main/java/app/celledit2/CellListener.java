package app.celledit2;

import android.widget.TextView;

/**
 * Define listener interface for drawing and scaling.
 */
public interface CellListener {
	/**
	 * 单元格选中
	 * @param cellView
	 */
	public void onCellSelected(TextView cellView);

	/**
	 * 单元格格网大小
	 * @param originWidth
	 * @param originHeight
	 */
	public void onCellResize(int originWidth, int originHeight);

}
