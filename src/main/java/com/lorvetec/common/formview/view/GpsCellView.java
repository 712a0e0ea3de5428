/*
 * Form cell that holds a GPS coordinate pair and an optional altitude; the altitude is active only
 * when the cell has a third data key. Taps on the content layout or the icon open GpsAutoPanel,
 * which is fed by the registered GpsProvider. Taps on the value text open GpsEditPanel for manual
 * entry. Both panels report back through onSave, which formats the numbers and passes them to
 * saveCoordinates. saveCoordinates refreshes the stored texts and the display, then hands each
 * value to the listener under its data key.
 */
package com.lorvetec.common.formview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.lorvetec.common.R;
import app.callback.ViewClickHandler;
import app.dataclass.FormStyleConfig;
import app.dialog.DialogUtils;
import app.form3.FormCell;
import form.model.GpsProvider;
import app.panel.GpsEditPanel;
import app.panel.GpsAutoPanel;
import app.panel.GpsEditCallback;
import form.parser.CommonUtils;
import app.util.StringParser;
import app.widget.LongClickPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS坐标
 * value1:x, value2:y
 */
public class GpsCellView extends BaseCellView implements GpsEditCallback {

    /**
     * 保存时保留几位小数
	 */
	private int saveDecimals;
	
	/**
	 * 显示时保留几位小数
	 */
	private int showDecimals;
	/**
	 * View from the latest click. It is kept so that onForceEdit can replay the same routing once
	 * a hidden cell is force-edited.
	 */
	private View lastClickedView;
	
	/**
	 * 定位器，提供定位数据
	 */
	private GpsProvider gpsProvider;
	
	/**
	 * Shared by the value text, the icon and the content layout. A hidden cell shows the
	 * force-edit warning instead of opening any editor.
	 */
	private final ViewClickHandler cellClickHandler = new ViewClickHandler(){

		@Override
		public void onClick_try(View v) {
			lastClickedView = v;
			if (cell.isHidden()) {
				showForceEditWarning(getContext());
			} else {
				onCellClicked(v);
			}
		}

	};
	/**
	 * Raw strings last passed to updateDisplay. They prefill the manual editor and the clear
	 * confirmation message.
	 */
	private String xText = "";
	private String yText = "";
    private String altitudeText = "";
    /**
     * 显示时高度保留几位小数
     */
    private int altitudeDecimals;

	public GpsCellView(Context context, int formId, int style) {
		super(context, formId, style);
		// 定位图标
		setValueIcon(R.drawable.ic_location_blue);

		// 初始化激活点击的资源
		valueView.setOnClickListener(cellClickHandler);
        // The value text and the content layout also take the inherited long-click listener.
        valueView.setOnLongClickListener(longClickListener);
		this.valueIconView.setOnClickListener(cellClickHandler);
		View contentView = findViewById(R.id.ll_content_cell_view_layout);
		contentView.setOnClickListener(cellClickHandler);
		contentView.setOnLongClickListener(longClickListener);
		// Altitude uses one decimal, both when onSave formats it and when updateDisplay truncates
		// it for display.
		altitudeDecimals = 1;
	}

    /**
     * The placeholder "度分秒" selects CommonUtils.toDms on the parsed number. Any other or empty
     * placeholder keeps the decimal text, cut to the given decimals by truncateText.
     */
    private String formatCoordinate(String coordinateType, String value, int decimals) {
        String result;
        if (!TextUtils.isEmpty(coordinateType) && coordinateType.equals("度分秒")) {
            result = CommonUtils.toDms(StringParser.parseDouble(value));
        } else {
            result = BaseCellView.truncateText(value, decimals);
        }
        return result;
    }

    /**
     * The content layout and the icon start the GpsAutoPanel flow. Any other view, such as the
     * value text, opens the manual editor prefilled with the current strings.
     */
    private void onCellClicked(View v) {
        if (v.getId() == R.id.ll_content_cell_view_layout
                || v.getId() == R.id.im_value_icon_cell_view) {
            onEditRequest();
        } else {
            showCoordinateDialog(xText, yText, altitudeText);
        }
    }

    /**
     * The display is refreshed first so the stored texts match what the listener receives. The
     * third value is sent only when the cell has a third data key, so a two-key cell never reports
     * altitude.
     */
    private void saveCoordinates(String x, String y, String altitude) {
        // 更新显示
        updateDisplay(x, y, altitude);
        // 通知值变化
        FormCallback l = cellViewListener;
        if (l != null) {
            l.isFieldRequired(cell.getDataKey(), x);
            l.isFieldRequired(cell.getDataKey2(), y);
            if (!TextUtils.isEmpty(cell.getDataKey3())) {
                l.isFieldRequired(cell.getDataKey3(), altitude);
            }
        }
    }

    private void showCoordinateDialog(String x, String y, String altitude) {
        //检查是否可编辑
        FormCallback l = cellViewListener;
        // When the listener's canEdit returns true, no dialog opens, as in onEditRequest.
        if (l != null && l.canEdit(this)) {
            return;
        }

        // The panel shows an altitude field only for cells with a third data key.
        boolean showAltitude = !TextUtils.isEmpty(cell.getDataKey3());
        GpsEditPanel dialog = new GpsEditPanel(getContext(), cell.getTitle(), showAltitude);
        dialog.setValues(x, y, altitude);
        dialog.setListener(this);
        dialog.show();
    }

    public void updateDisplay(String x, String y, String altitude) {
        xText = x;
        yText = y;
        altitudeText = altitude;
        // The cell's placeholder doubles as the choice of coordinate format.
        String coordinateType = cell.getPlaceholder();
        if (TextUtils.isEmpty(x) && TextUtils.isEmpty(y)) {
            setText("");
        } else {
            String xFormatted = formatCoordinate(coordinateType, x, showDecimals);
            String yFormatted = formatCoordinate(coordinateType, y, showDecimals);
            String text = xFormatted + " , " + yFormatted;
            // If both formatted parts come back empty, the joined text is exactly " , " and is
            // blanked here.
            if (text.equals(" , ")) {
                text = "";
            }
            if (TextUtils.isEmpty(cell.getDataKey3())) {
                //不显示海拔
                setText(text);
            } else {
                String altitudeFormatted = truncateText(altitudeText, altitudeDecimals);
                // Altitude is appended only when both it and the coordinate text are non-empty,
                // giving "x , y , altitude".
                if (TextUtils.isEmpty(altitudeFormatted) || TextUtils.isEmpty(text)) {
                    setText(text);
                } else {
                    setText(text + " , " + altitudeFormatted);
                }
            }
        }
    }

	@Override
	public boolean onSave(double x, double y, double altitude) {
		// 保存位置数据
		String xText, yText;
		// A saveDecimals of 0 means no fixed precision, so CommonUtils.doubleToString is used
		// instead of formatting to a count of places.
		if (saveDecimals > 0) {
			xText = StringParser.formatDouble(x, saveDecimals);
			yText = StringParser.formatDouble(y, saveDecimals);
		} else {
			xText = CommonUtils.doubleToString(x);
			yText = CommonUtils.doubleToString(y);
		}
        //海拔
        String altitudeText = StringParser.formatDouble(altitude, altitudeDecimals);
		saveCoordinates(xText, yText, altitudeText);
		return false;
	}
	
	@Override
	public void setCell(FormCell cell) {
		super.setCell(cell);
		// Decimal settings are read from the cell each time it is bound. The setters replace
		// negative values with FormStyleConfig defaults.
		setSaveDecimals(cell.getSaveDecimals());
		setShowDecimals(cell.getShowDecimals());
	}

	public void setSaveDecimals(int saveDecimals) {
		this.saveDecimals = saveDecimals;
        // Negative means unset. For example, -1 becomes FormStyleConfig.GPS_SAVE_DECIMALS, while 0
        // is kept and selects doubleToString in onSave.
        if (saveDecimals < 0) {
			this.saveDecimals = FormStyleConfig.GPS_SAVE_DECIMALS;
		}
	}

	public void setShowDecimals(int showDecimals) {
		this.showDecimals = showDecimals;
        // Same fallback rule as setSaveDecimals, using GPS_SHOW_DECIMALS.
        if (showDecimals < 0) {
			this.showDecimals = FormStyleConfig.GPS_SHOW_DECIMALS;
		}
	}

    @Override
    public void showPopupMenu(final View v) {
        View contentView = findViewById(R.id.ll_content_cell_view_layout);
        // Long-press popup anchored to the content layout. Only the clear item is handled and
        // returns true; other items return false.
        final LongClickPopup popup = new LongClickPopup(contentView.getContext());
        popup.showAt(contentView.getContext(), contentView);
        popup.setListener(new LongClickPopup.CellClickListener() {
            @Override
            public boolean onCellClick(View v) {
                popup.dismiss();

                if (v.getId() == R.id.tv_clear_base_cell_pop) {
                    String dataKey1 = cell.getDataKey();
                    String dataKey2 = cell.getDataKey2();
                    String dataKey3 = cell.getDataKey3();
                    String coordinate = "";
                    String hint = "";
                    // The message lists x and y only when both the first and second data keys are
                    // set, and altitude only when the third is. With all three keys the hint reads
                    // "横纵坐标、海拔" and the values sit on two lines.
                    if (!TextUtils.isEmpty(dataKey1) && !TextUtils.isEmpty(dataKey2)) {
                        hint = "横纵坐标";
                        coordinate = "坐标值x:" + xText + "  y:" + yText;
                    }
                    if (!TextUtils.isEmpty(dataKey3)) {
                        hint = hint + (hint.length()==0?"海拔 ":"、海拔");
                        coordinate = coordinate + (coordinate.length()==0?"海拔:":"\n海拔:")+altitudeText;
                    }
                    DialogUtils.showTypedDialog(v.getContext(), "",
                            "确定要清除【" + hint + "】吗？\n" + coordinate, false, new DialogUtils.ClickHandler() {
                                @Override
                                public void onHandle(View clickView, Dialog dialog) throws Exception {
                                    dialog.dismiss();
                                    // Any button other than cancel clears the cell. This blanks
                                    // all three values and reports empty strings to the listener.
                                    if (clickView.getId() == com.calvira.R.id.dialog_cancel) {
                                        return;
                                    } else {
                                        clearValue();
                                    }
                                }
                            });
                    return true;
                }
                return false;
            }
        });
    }
	
	/**
	 * 如果没有GPS Provider，设置错误信息。
	 */
	@Override
	public boolean onEditRequest() {
		// When the listener's canEdit returns true, editing is blocked and false is returned.
		if(cellViewListener != null && cellViewListener.canEdit(this)) {
			return false;
		}

		// Without a provider the cell shows an error and opens nothing, so setGpsProvider must be
		// called before the first tap.
		if (gpsProvider == null) {
			showError("请调用setGpsProvider()设置GPSProvider");
			return false;
		}
		// GPS采点窗口
		GpsAutoPanel dialog = new GpsAutoPanel(getContext(), cell.getTitle(), gpsProvider);
		dialog.setShowDecimals(showDecimals);
		dialog.setSaveDecimals(saveDecimals);
		dialog.setListener(this);
		List<String> invalidKeys = new ArrayList<String>();
		// saveLocation runs before the panel is shown. When it returns false, the panel is never
		// shown, and the first entry collected in invalidKeys, if any, appears in a confirm
		// dialog.
		if (!dialog.saveLocation(cell.getDataKey(), cell.getSrid(), gpsProvider, invalidKeys)) {
			if (invalidKeys.size() > 0) {
				showErrorDialog(invalidKeys.get(0));
			}
			return false;
		}
        // When the panel is dismissed, the listener's isReadOnly is called.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cellViewListener != null) {
                    cellViewListener.isReadOnly();
                }
            }
        });
		dialog.show();

		return true;
	}

	private void showErrorDialog(String message) {
		DialogUtils.showConfirm(getContext(), "错误提示", message);
	}

	@Override
	public boolean isReady() {
		// Readiness is read from the presenter's on flag, which onPrepare sets.
		return presenter.isOn();
	}

    @Override
    public void onPrepare() {
        presenter.setOn(true);
    }

    @Override
	protected int getLayoutId() {
		return R.layout.view_gps_cell_view_layout;
	}

	@Deprecated
	public void setDecimalDigits(int decimalDigits) {
		setShowDecimals(decimalDigits);
	}
	
	public int getSaveDecimals() {
		return saveDecimals;
	}

	public int getShowDecimals() {
		return showDecimals;
	}

	@Override
	public int getType() {
		return 7;
	}

	/**
	 * 注册GPS Provider，用来提供GPS定位数据。
	 * 
	 * @param gpsProvider gps定位提供者
	 */
	public void setGpsProvider(GpsProvider gpsProvider) {
		this.gpsProvider = gpsProvider;
	}

	@Override
	public void setValue(String value) {
		// Single-string values are not accepted and this always throws. Values must arrive through
		// updateDisplay, onSave or clearValue.
		throw new RuntimeException("请调用 setValue(String gps_x,String gps_y)方法。");
	}
	
	@Override
	public void clearValue() {
		// All three values are cleared together, including altitude when the cell has a third key.
		saveCoordinates("", "","");
	}

	@Override
	protected void onForceEdit() {
		// Repeats the routing of the click that raised the force-edit warning.
		onCellClicked(lastClickedView);
	}

	@Override
	protected int getHintResId(FormCell cell) {
		return R.string.cell_hint_gps;
	}
}
