/*
 * Counting screen for a tally grid where a tap on a cell adds or subtracts one from the count it
 * shows, with a short vibration and a sound, while column 0 holds fixed row labels. newInstance
 * packs a ReportConfig and a SeriesConfig into the arguments. onInit unpacks them and prepares
 * sound and vibration, and onCreateContentView then builds a TableHeaderView adapter on the
 * MzListView. The mode field, set from outside through setMode, decides whether a tap adds,
 * subtracts or leaves the cell to the list's own text editing.
 */
package app.report.table;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.mzlistview_new.MzListView;

import java.io.Serializable;

import app.counter.SeriesConfig;
import app.base.BaseFragment;
import grid.CellEditCallback;
import grid.CellRange;

/**
 * 按径阶计数的录入界面
 */
public class RecordDialogFragment extends BaseFragment {

    /**
     * Key for the SeriesConfig argument; the ReportConfig travels under the literal key
     * "jcConfig", which newInstance and onInit must keep in step.
     */
    public static final String ARG_PARAM_JC_SETTINGS = "jcSettings";
    private ReportConfig config;


    private TableHeaderView adapter;
    private MzListView listView;

    private SeriesConfig settings;

    private int[] colors;
    /**
     * Holds one of the STATE_ constants; the default 0 is STATE_ADD_ONE, so taps add until setMode
     * is called.
     */
    private int mode;
    private SoundPool soundPool;
    /**
     * Sound ids indexed by mode: slot STATE_ADD_ONE holds the plus sound and slot STATE_SUB_ONE
     * the minus sound.
     */
    private int[] soundIds;
    private Vibrator vibrator;
    private CellListener listener;


    public RecordDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The values go through the arguments Bundle, so the platform can rebuild the fragment with
     * the same configuration after recreation.
     */
    public static RecordDialogFragment newInstance(ReportConfig config, SeriesConfig settings) {
        RecordDialogFragment fragment = new RecordDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("jcConfig", config);
        args.putSerializable(ARG_PARAM_JC_SETTINGS, settings);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The first two values double as indexes into soundIds, so their order must match the load
     * order in initSound.
     */
    public static final int STATE_ADD_ONE = 0;
    public static final int STATE_SUB_ONE = 1;
    public static final int STATE_INPUT = 2;

    private CellEditCallback cellClickListener = new CellEditCallback() {

        @Override
        public void onCellBound(View view, int row) {

        }

        @Override
        public boolean isValueValid(CellRange item, String value) {
            return false;
        }

        @Override
        public boolean commitValue(CellRange item, String value) {
            return false;
        }

        // Returns 1 for column 0, 0 in input mode, and 2 after a count change or a caught failure.
        @Override
        public int getCellType(View view, CellRange pos) {
            try {
                if(pos.getColumn()==0){
                    Toast.makeText(view.getContext(), "径阶不可编辑", Toast.LENGTH_LONG).show();
                    return 1;
                } else if (mode == STATE_INPUT) {
                    // text input mode: let the list edit the cell
                    return 0;
                }

                vibrator.vibrate(40);

                String value = listView.getItemText(pos);
                // An empty or non-numeric cell counts as 0, so the first add on a blank cell
                // writes "1".
                int count = parseCount(value);
                if (mode == STATE_ADD_ONE) {
                    count++;
                    playSound(mode);
                } else {
                    // The minus sound plays only when there is something to take away; for example
                    // "3" becomes "2" with a sound, while "0" stays "0" silently because of the
                    // clamp below.
                    if (count > 0) {
                        playSound(mode);
                    }
                    count--;
                    count = Math.max(count, 0);
                }

                listView.setItemValue(pos, Integer.toString(count));
                listView.deleteItem(pos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return 2;
        }
    };

    /**
     * Empty text gives 0, and text such as "2.5" or "abc" makes Integer.parseInt fail, prints the
     * stack trace and also gives 0.
     */
    private int parseCount(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable bundle = arguments.getSerializable("jcConfig");

            if (bundle != null) {
                this.config = (ReportConfig) bundle;
            }

            bundle = arguments.getSerializable(ARG_PARAM_JC_SETTINGS);
            if (bundle != null) {
                this.settings = (SeriesConfig) bundle;
            }
        }
        colors = new int[]{Color.WHITE, 0xfff8f8f8, 0xffefefef, 0xffe8e8e8};

        initSound();
    }

    private void initSound() {
        vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes)
                .build();

        // SoundPool loads asynchronously, so a tap before a load finishes may play nothing.
        soundIds = new int[]{
                soundPool.load(getContext(), R.raw.plus, 1),
                soundPool.load(getContext(), R.raw.minus, 1)
        };
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meimu_jianchi, parent, false);
        setupList(view);
        return view;
    }

    /**
     * Input mode returns before soundIds is indexed, so index 2, which the array lacks, is never
     * read; a phone set to silent gets no sound.
     */
    private void playSound(int mode) {
        if(mode == STATE_INPUT){
            return;
        }

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if( audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ) {
            return;
        }

        if(soundPool!=null) {
            //使用SoundPool类中的play()方法
            soundPool.play(soundIds[mode],
                    0.5f, 0.5f,                        //左右声道的音量值，范围0.0-1.0
                    0,                                 //音频的优先级，0为最低，值越大优先级越高
                    0,                                  //是否循环播放，0不循环；-1循环
                    1.1f);  //播放速度，范围0.5-2.0(0.5为一半速率，1.0为正常速率，2.0为两倍速率)
        }
    }

    /**
     * The adapter gets its row and column ranges and any stored listener first; only then is it
     * attached to the list and refreshed.
     */
    protected void setupList(View view) {

        listView = view.findViewById(R.id.lv_children_list_list_activity);

        //setup adapter
        this.adapter = new TableHeaderView(getActivity(), this.config);

        this.adapter.applyRange(this.settings);
        if (listener != null) {
            this.adapter.setCellListener(listener);
        }
        this.listView.setListViewListen(cellClickListener);
        this.adapter.setColors(colors);

        this.listView.setAdapter(this.adapter);

        this.listView.refresh();
    }


    /**
     * The settings are stored even when invalid, but only valid ones reach an adapter that already
     * exists; before setupList they are just kept for it.
     */
    public void setSettings(SeriesConfig settings) {
        this.settings = settings;
        if(this.settings.isInvalid()){
            return;
        }

        if(this.adapter!=null){
            adapter.applyRange(settings);
        }
    }

    /**
     * Works before and after the view exists, and each call with an adapter present registers the
     * listener with its model again.
     */
    public void setListener(CellListener listener) {
       this.listener = listener;
        if(this.adapter!=null){
            adapter.setCellListener(listener);
        }
    }

    @Override
    public void onRelease() {
        if(soundPool!=null){
            soundPool.autoPause();
            soundPool.unload(soundIds[STATE_ADD_ONE]);
            soundPool.unload(soundIds[STATE_SUB_ONE]);
            soundPool.release();
        }
    }

    public void refreshList() {
        listView.refresh();
    }

    /**
     * The value is read on every tap, so the mode can change while the screen is shown.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
