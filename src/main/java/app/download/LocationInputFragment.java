/*
 * Lets the user enter a map center as decimal degrees, degrees-minutes-seconds or plane
 * coordinates, then posts it on EventBus as a MapLocationEvent and closes the hosting activity.
 * onCreate reads the device location once into longitude and latitude, and onViewCreated shows
 * those values and wires the listeners. Picking a type in LocationSearchDialog sets mode and
 * refills both fields from those start values through CoordinateConverter. In the DMS mode typing
 * is blocked, and a tap opens a three-column picker whose chosen indices are kept in the degree,
 * minute and second fields. The two text watchers share zone to show a band hint while plane mode
 * is active.
 */
package app.download;

import app.callback.ViewClickHandler;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.AsyncLog;
import app.util.StringParser;
import app.util.ToastUtils;

import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.view.ClearEditText;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dradavo.maplibrary.service.LocationService;
import com.google.gson.JsonArray;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import coordinate.CoordinateConverter;
import coordinate.DmsPickerData;

import model.MapLocationEvent;

import search.LocationSearchDialog;

public class LocationInputFragment extends Fragment {

    // 初始经纬度
    private double longitude;
    private double latitude;
    // 经度输入框布局
    private LinearLayout lonDescLayout;
    // 纬度输入框布局
    private LinearLayout latDescLayout;
    // 经度输入框
    private ClearEditText lonEdit;
    // 纬度输入框
    private ClearEditText latEdit;
    // 切换格式布局
    private LinearLayout locationDescLayout;
    // 带号
    private TextView bandText;
    // 标题
    private TextView latTitle;
    private TextView lonTitle;
    private View tipView;
    // 当前坐标系类型：1000经纬度、1001度分秒、1002平面坐标
    private int mode = 1000;
    // 初始经度度分秒
    private int lonDegree = 179;
    private int lonMinute = 0;
    private int lonSecond = 0;
    //    初始纬度度分秒
    private int latDegree = 89;
    private int latMinute = 0;
    private int latSecond = 0;
    // 带号
    private int zone=0;
    // 转换平面坐标设置保留2位
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    //监听经度
    private TextWatcher lonWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //如果提示界面显示，且符合平面坐标比例，则实时提示当前为几带
            if(tipView.getVisibility()==View.VISIBLE) {
                String string = s.toString();
                // Above 10,000,000 the integer part has at least 8 digits, and its first two
                // characters become the zone. For example, 38500000.12 gives zone 38, which is
                // above 23 and so is labelled a 3-degree band.
                if (StringParser.parseDouble(string)>10000000.0) {
                    zone = StringParser.parseInt(string.substring(0, 2));
                    // Zones up to 23 are reported as 6-degree bands and higher ones as 3-degree
                    // bands.
                    bandText.setText((zone<=23?"6":"3") + "度分带" + "\t 带号：" + zone);
                } else {
                   bandText.setText("x:整数位必须是8位  y:整数位必须是7位");
                }
            }
        }
    };
    //监听纬度
    private TextWatcher latWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //如果提示界面显示，且符合平面坐标比例，则实时提示当前为几带
        if(tipView.getVisibility()==View.VISIBLE) {

            String string = s.toString();
            // Latitude uses a 1,000,000 threshold and never changes zone. It reuses the value the
            // longitude watcher stored last.
            if (StringParser.parseDouble(string)>1000000.0) {

                bandText.setText((zone<=23?"6":"3") + "度分带" + "\t 带号：" + zone);
            } else {
               bandText.setText("x:整数位必须是8位  y:整数位必须是7位");
            }
        }
        }
    };



    // 获取当前经纬度
    private double[] loadCurrentCoordinates() {
        // Index 0 is longitude and index 1 is latitude. With no known location both are 0.0, and
        // that pair then becomes the start point for every mode.
        double[] coords = new double[2];
        Location currentLocation = LocationService.getCurrentLocation();
        if (currentLocation == null) {
            coords[0] = 0.0D;
            coords[1] = 0.0D;
        } else {
            AsyncLog.logInfo("onLocationZq: currentLocation = " + currentLocation.getLatitude()
                    + ", " + currentLocation.getLongitude());
            coords[1] = currentLocation.getLatitude();
            coords[0] = currentLocation.getLongitude();
        }
        return coords;
    }

    // 禁用输入框
    private void disableInput(final View view) {
        // Makes both fields non-editable for DMS mode. The touch listeners return true and consume
        // every touch, so the fields never take focus, and they open the picker on ACTION_UP; view
        // is the fragment root, passed on to the picker.
        lonEdit.setFocusable(false);
        lonEdit.setFocusableInTouchMode(false);
        lonEdit.setOnClickListener(null);
        lonEdit.setClearIconVisible(false);
        lonEdit.setOnTouchListener((v, event) -> onLonTouch(view, v, event));
        latEdit.setFocusable(false);

        latEdit.setOnTouchListener((v, event) -> onLatTouch(view, v, event));
        latEdit.setClearIconVisible(false);
        latEdit.setFocusableInTouchMode(false);
        latEdit.setOnClickListener(null);
    }

    // 启用输入框
    private void enableInput() {
        // Restores typing for decimal and plane modes by removing the picker touch listeners.
        // Latitude requests focus last, so it ends up with the focus.
        lonEdit.setFocusableInTouchMode(true);
        lonEdit.setFocusable(true);
        lonEdit.setOnTouchListener(null);
        lonEdit.requestFocus();
        lonEdit.setClearIconVisible(true);
        latEdit.setOnTouchListener(null);
        latEdit.setClearIconVisible(true);
        latEdit.setFocusableInTouchMode(true);
        latEdit.setFocusable(true);
        latEdit.requestFocus();
    }

    // 选择器
    private void showPicker(final View rootView, final int type) {
        List<String> options1Items;
        String pickerTitle;
        // Type 0 means longitude; any other value means latitude.
        if (type == 0) {
            options1Items = DmsPickerData.longitudeItems();
            pickerTitle = "经度选择";
        } else {
            options1Items = DmsPickerData.latitudeItems();
            pickerTitle = "纬度选择";
        }
        List<String> options2Items = DmsPickerData.unitItems("′");
        List<String> options3Items = DmsPickerData.unitItems("″");
        List<List<String>> options2ItemsList = new ArrayList<>();
        List<List<List<String>>> options3ItemsList = new ArrayList<>();
        // Builds the linked lists the picker needs. Each degree shares the same minute list, and
        // each minute gets its own copy of the seconds list, so every degree offers the same
        // minutes and seconds.
        for (String str : options1Items) {
            List<List<String>> linkedLists = new ArrayList<>();
            for (String str2 : options2Items) {
                List<String> arrayList = new ArrayList<>();
                for (String str3 : options3Items) {
                    arrayList.add(str3);
                }
                linkedLists.add(arrayList);
            }
            options2ItemsList.add(options2Items);
            options3ItemsList.add(linkedLists);
        }
        // The builder's start selection of 25, 0, 2 is replaced after setPicker by the stored
        // indices for the chosen axis. The picker therefore reopens where the last pick or mode
        // switch left it.
        OptionsPickerView build = new OptionsPickerView.Builder(
                getContext(),
                (options1, option2, options3, v) -> applyPickerSelection(type, options1Items, options2ItemsList, options3ItemsList,
                        options1, option2, options3, rootView)).setTitleText(pickerTitle).setCancelText("取消").setCancelColor(Color.GRAY).setSubmitText("确定").setSubmitColor(ResourcesCompat.getColor(getResources(), com.calvira.R.color.gps_blue,null)).setContentTextSize(24).setSelectOptions(
                        25, 0, 2).setOutSideCancelable(true).build();
        build.setPicker(options1Items, options2ItemsList, options3ItemsList);
        if (type == 0) {
            build.setSelectOptions(lonDegree, lonMinute, lonSecond);
        } else {
            build.setSelectOptions(latDegree, this.latMinute, this.latSecond);
        }
        build.show();
    }

    // 选择
    private void applyPickerSelection(int type, List<String> degrees,
            List<List<String>> minutesList,
            List<List<List<String>>> secondsList,
            int degreeIndex, int minuteIndex, int secondIndex, View rootView) {

        // The field text is the degree, minute and second item strings joined in that order. On
        // confirm in DMS mode, CoordinateConverter.toDecimal turns this text back into decimal
        // degrees.
        String text = degrees.get(degreeIndex) + minutesList.get(degreeIndex).get(minuteIndex) + secondsList.get(degreeIndex).get(minuteIndex).get(secondIndex);

        if (type == 0) {
            // Storing the indices lets the next picker for this axis open at the same selection.
            lonDegree = degreeIndex;
            lonMinute = minuteIndex;
            lonSecond = secondIndex;
            lonEdit.setText(text);

        } else {
            latDegree = degreeIndex;
            latMinute = minuteIndex;
            latSecond = secondIndex;

            latEdit.setText(text);
        }
    }

    private boolean onLonTouch(View rootView, View view, MotionEvent event) {
        // Returning true for every action consumes the whole gesture, and only ACTION_UP opens the
        // picker, so one tap opens one picker.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showPicker(rootView, 0);
        }
        return true;
    }

    private boolean onLatTouch(View rootView, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showPicker(rootView, 1);
        }
        return true;
    }

    // 绑定输入监听及点击事件
    private void setupListeners(final View rootView) {

        lonEdit.addTextChangedListener(lonWatcher);
        latEdit.addTextChangedListener(latWatcher);
        //切换坐标类型
        locationDescLayout.setOnClickListener(new ViewClickHandler() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onClick_try(View v) {

                // The dialog reports the chosen type through this callback. Each branch hides or
                // shows the tip before calling setText, so the watchers update the band hint only
                // in plane mode.
                LocationSearchDialog searchDialog = new LocationSearchDialog();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                searchDialog.show(manager, "LocationSearchDialog");
                searchDialog.setOnCoordinateTypeSelected(integer -> {
                        mode = integer;
                        TextView tvDegreeDesc = (TextView) locationDescLayout.findViewById(R.id.tv_degree_desc);

                        if (mode == 1000) {
                            tipView.setVisibility(View.GONE);
                            tvDegreeDesc.setText("经纬度DD.DD°");
                            // Decimal mode shows the start values from onCreate, not what the user
                            // last typed.
                            lonEdit.setText("" + longitude);
                            latEdit.setText("" + latitude);
                            enableInput();
                            lonTitle.setText("经度");
                            latTitle.setText("纬度");
                        } else if (mode == 1001) {
                            tipView.setVisibility(View.GONE);
                            tvDegreeDesc.setText("经纬度DD.MM.SS");
                            String stringLon = CoordinateConverter.toDms(longitude);
                            String stringLat = CoordinateConverter.toDms(latitude);
                            double[] dmsLon = CoordinateConverter.toDmsParts(longitude);
                            double[] dmsLat = CoordinateConverter.toDmsParts(latitude);
                            disableInput(rootView);
                            // Degree indices are offset by 179 for longitude and 89 for latitude,
                            // the same offsets the defaults use, while minutes and seconds map
                            // straight to indices. For example, if toDmsParts gives 116, 23 and 5
                            // for longitude, the picker starts at indices 295, 23 and 5.
                            lonDegree = (int) (dmsLon[0] + 179.0);
                            lonMinute = (int) (dmsLon[1] + 0.0);
                            lonSecond = (int) (dmsLon[2] + 0.0);
                            latDegree = (int) (dmsLat[0] + 89.0);
                            latMinute = (int) (dmsLat[1] + 0.0);
                            latSecond = (int) (dmsLat[2] + 0.0);
                            lonEdit.setText(stringLon);
                            latEdit.setText(stringLat);
                            lonTitle.setText("经度");
                            latTitle.setText("纬度");

                        } else if (mode == 1002) {
                            tipView.setVisibility(View.VISIBLE);
                            // Converts the start values to plane X and Y and shows them with at
                            // most two decimals. The tip is already visible, so these text changes
                            // run the band hint at once.
                            double[] localPosition = CoordinateConverter.toPlane(Double.parseDouble(String.valueOf(longitude)), Double.parseDouble(String.valueOf(latitude)));
                            tvDegreeDesc.setText("平面坐标");
                            lonEdit.setText(decimalFormat.format(localPosition[0]));
                            enableInput();
                            lonEdit.setHint("请输入X坐标");
                            latEdit.setText(decimalFormat.format(localPosition[1]));
                            latEdit.setHint("请输入Y坐标");
                            lonTitle.setText("X");
                            latTitle.setText("Y");
                        }


                });
            }
        });
        //经度切换
        lonDescLayout.setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View v) {
                if (mode == 1001) {
                    showPicker(rootView, 0);
                }
            }
        });
        //纬度切换
        latDescLayout.setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View v) {
                if (mode == 1001) {
                    showPicker(rootView, 1);
                }
            }
        });
        //确定
        rootView.findViewById(R.id.tv_status_confirm).setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View v) {
                // Both fields must be non-empty before validation. Each field is then checked for
                // the current mode, and the first failure shows its own toast and stops the
                // confirm.
                if (!TextUtils.isEmpty(lonEdit.getText().toString()) && !TextUtils.isEmpty(latEdit.getText().toString())) {
                    if (!validateInput(lonEdit)) {
                        return;
                    }
                    if (!validateInput(latEdit)) {
                        return;
                    }
                    //返回集合
                    JsonArray mapCenter = new JsonArray();
                    if (mode == 1000) {
                        String strLon = lonEdit.getText().toString().replace("°", "");
                        String strLat = latEdit.getText().toString().replace("°", "");
                        mapCenter.add(Double.parseDouble(strLon));
                        mapCenter.add(Double.parseDouble(strLat));
                    } else if (mode == 1001) {
                        double lonDegrees = CoordinateConverter.toDecimal(lonEdit.getText().toString());
                        double latDegrees = CoordinateConverter.toDecimal(latEdit.getText().toString());
                        mapCenter.add(lonDegrees);
                        mapCenter.add(latDegrees);
                    } else if (mode == 1002) {
                        String strLon = lonEdit.getText().toString().replace("m", "");
                        String strLat = latEdit.getText().toString().replace("m", "");
                        mapCenter.add(Double.parseDouble(strLon));
                        mapCenter.add(Double.parseDouble(strLat));
                    }
                    // The event carries the tag Location and the two-value array, and it is posted
                    // before the activity is finished.
                    EventBus.getDefault().post(new MapLocationEvent("Location",mapCenter));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    ToastUtils.showToast(getContext(), "坐标值不能为空");
                }
            }
        });
    }

    // 检查输入
    private boolean validateInput(ClearEditText editText) {
        String str = editText.getText().toString();
        // Only modes 1000 and 1002 are checked, so DMS text from the picker always passes. Decimal
        // longitude must lie within -180 to 180 and latitude within -90 to 90, both bounds
        // included.
        if (mode == 1000) {
            if (editText.equals(lonEdit)) {
                if (TextUtils.isEmpty(str) || Double.parseDouble(str) > 180.0d || Double.parseDouble(str) < -180.0d) {
                    ToastUtils.showToast(getContext(), "数据错误，范围-180~180");
                    return false;
                }
            } else if (TextUtils.isEmpty(str) || Double.parseDouble(str) > 90.0d || Double.parseDouble(str) < -90.0d) {
                ToastUtils.showToast(getContext(), "数据错误，范围-90~90");
                return false;
            }
        } else if (mode == 1002) {
            // The part before the first dot is measured. X needs exactly 8 digits and Y needs 6 or
            // 7, so 38500000.25 passes as X and 4500000 passes as Y.
            if (editText.equals(lonEdit)) {
                if (TextUtils.isEmpty(str)
                        || (str.split("[.]")[0].length() != 8)) {
                    ToastUtils.showToast(getContext(), "X坐标输入范围不正确");
                    return false;
                }
            } else if (TextUtils.isEmpty(str)
                || (str.split("[.]")[0].length() != 6
                    && str.split("[.]")[0].length() != 7)) {
             ToastUtils.showToast(getContext(), "Y坐标输入范围不正确");
             return false;
            }
        }
       return true;
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the location once here, before the view exists, and every later mode switch starts
        // from these values.
        double[] localPosition = loadCurrentCoordinates();
        longitude = localPosition[0];
        latitude = localPosition[1];
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        latDescLayout = (LinearLayout) view.findViewById(R.id.ll_lat_desc);
        latEdit = (ClearEditText) view.findViewById(R.id.tv_lat);
        lonDescLayout = (LinearLayout) view.findViewById(R.id.ll_lon_desc);
        lonEdit = (ClearEditText) view.findViewById(R.id.tv_lon);
        bandText = (TextView) view.findViewById(R.id.tv_dh);
        locationDescLayout = (LinearLayout) view.findViewById(R.id.ll_location_desc);
        lonTitle = (TextView) view.findViewById(R.id.tv_lon_title);
        latTitle = (TextView) view.findViewById(R.id.tv_lat_title);
        tipView=view.findViewById(R.id.location_tip);
        // setText runs before setupListeners adds the watchers, so this first fill leaves the band
        // text unchanged.
        latEdit.setText("" + latitude);
        lonEdit.setText("" + longitude);
       setupListeners(view);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only inflates the layout; the views are looked up in onViewCreated.
        View view=inflater.inflate(R.layout.fragment_location_manage, container, false);
        return view;
    }
}
