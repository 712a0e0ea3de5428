/*
 * Shows a grid of counts in an MzListView and turns each tap on a cell into an increment or
 * decrement, chosen by the mode set through setState, with a short vibration and a sound.
 * newInstance packs a SelectionKey and a SeriesConfig into the arguments. onInit unpacks them,
 * sets the row colours and loads the sounds, and onCreateContentView then builds the
 * ConfigGridPanel adapter from that state, so onInit must run first. setSettings and setListener
 * may run before or after the views exist: they store the value and push it to the adapter only
 * once it has been built.
 */
package app.counter;

import android.app.Service;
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

import grid.CellEditCallback;
import grid.CellRange;

import java.io.Serializable;

import app.base.BaseFragment;

public class CounterFragment extends BaseFragment {
    /**
     * Mode values for setState. ADD_ONE and SUB_ONE also index soundIds, so they must stay 0 and
     * 1.
     */
    public static final int STATE_ADD_ONE = 0;
    public static final int STATE_SUB_ONE = 1;
    public static final int STATE_INPUT = 2;

    public static final String ARG_PARAM_JC_SETTINGS = "jcSettings";
    private SeriesConfig settings;
    private int state;
    private Vibrator vibrator;
    private SoundPool soundPool;
    private int[] soundIds;
    private SelectionKey config;
    private MzListView listView;
    private ConfigGridPanel adapter;
    private int[] colors;
    private RowPreparer listener;

    /**
     * Tap handler for the grid. Column 0 returns 1 after a toast, and input mode returns 0 and
     * changes nothing. Otherwise the cell text is parsed and written back one higher or one lower,
     * and 2 is returned, even when an exception was caught. For example, "3" in add mode becomes
     * "4" with the plus sound, while "0" in subtract mode stays "0" with no sound, because the
     * result is clamped at zero and the sound plays only when the old value was above zero. Any
     * state other than the three constants takes the subtract branch.
     */
    private CellEditCallback listViewListener = new CellEditCallback() {
        @Override
        public int getCellType(View view, CellRange range) {
            try {
                if (range.getColumn() == 0) {
                    Toast.makeText(view.getContext(), "径阶不可编辑", Toast.LENGTH_LONG).show();
                    return 1;
                }
                if (state == STATE_INPUT) {
                    return 0;
                }
                vibrator.vibrate(40);
                String z = listView.getItemText(range);
                int zInt = parseCount(z);
                int newValue;
                if (state == STATE_ADD_ONE) {
                    newValue = (zInt + 1);
                    playSound(state);
                } else {
                    if (zInt > 0) playSound(state);
                    newValue = Math.max(zInt - 1, 0);
                }

                listView.setItemValue(range, Integer.toString(newValue));
                listView.deleteItem(range);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 2;
        }

        @Override
        public void onCellBound(View cell, int oldType) {

        }

        @Override
        public boolean isValueValid(CellRange range, String value) {
            return false;
        }

        @Override
        public boolean commitValue(CellRange range, String value) {
            return false;
        }
    };

    /**
     * Returns 0 for null, empty or non-numeric text, and the parse failure is only logged, so a
     * blank cell counts as zero; "007" gives 7.
     */
    private int parseCount(String countStr) {
        int value = 0;
        if (TextUtils.isEmpty(countStr)) {
            return value;
        }
        try {
            value = Integer.parseInt(countStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Needs an attached activity for the vibrator service. The pool plays at most two streams at
     * once, and each clip is stored at the index of its mode, so playSound can look it up by
     * state.
     */
    private void initSounds() {
        vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        AudioAttributes aa = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(aa)
                .build();
        soundIds = new int[2];

        soundIds[STATE_ADD_ONE] = soundPool.load(getContext(), R.raw.plus, 1);
        soundIds[STATE_SUB_ONE] = soundPool.load(getContext(), R.raw.minus, 1);
    }

    /**
     * onInit reads both entries back. The config key "jcConfig" has no constant, so the two
     * literals must match.
     */
    public static CounterFragment newInstance(SelectionKey contextKey, SeriesConfig settings) {
        CounterFragment fragment = new CounterFragment();
        Bundle b = new Bundle();
        b.putSerializable("jcConfig", contextKey);
        b.putSerializable(ARG_PARAM_JC_SETTINGS, settings);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Returns early for input mode or a silent ringer. soundIds[state] assumes that state is 0 or
     * 1.
     */
    private void playSound(int state) {
        if (state == STATE_INPUT) {
            return;
        }
        AudioManager am = (AudioManager) getActivity().getSystemService(Service.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (soundPool != null) {
            // half volume on both channels, lowest priority, no loop, rate 1.1
            soundPool.play(soundIds[state], 0.5f, 0.5f, 0, 0, 1.1f);
        }
    }

    /**
     * Relies on config, settings, colors and listener having been set earlier, and settings must
     * be non-null here. The list refreshes only when settings is valid.
     */
    protected void initViews(View v) {
        listView = (MzListView) v.findViewById(R.id.lv_children_list_list_activity);
        adapter = new ConfigGridPanel(getActivity(), config);
        adapter.setTextProvider(new SelectionGridAdapter(this.getContext(), config));
        adapter.setSeries(this.settings);
        adapter.setRowPreparer(listener);
        listView.setListViewListen(listViewListener);
        adapter.setColors(colors);
        listView.setAdapter(adapter);

        if (!settings.isInvalid())
            listView.refresh();
    }

    /**
     * Invalid settings are still stored but are not pushed to the adapter.
     */
    public void setSettings(SeriesConfig settings) {
        this.settings = settings;

        if (settings.isInvalid())
            return;

        if (adapter != null)
            adapter.setSeries(settings);
    }

    public void setListener(RowPreparer listener) {
        this.listener = listener;

        if (adapter != null)
            adapter.setRowPreparer(listener);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_meimu_jianchi, container, false);
        this.initViews(v);
        return v;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        Bundle b = this.getArguments();
        if (b != null) {
            Serializable ser = b.getSerializable("jcConfig");
            if (ser != null)
                this.config = (SelectionKey) ser;

            Serializable serjcSettings = b.getSerializable(ARG_PARAM_JC_SETTINGS);
            if (serjcSettings != null)
                this.settings = (SeriesConfig) serjcSettings;
        }

        // Four opaque ARGB colours that initViews hands to the adapter.
        colors = new int[] {
                0xFFFFFFFF,
                0xFFF8F8F8,
                0xFFEFEFEF,
                0xFFE8E8E8,
        };

        initSounds();
    }

    @Override
    public void onRelease() {
        // Pauses playback, unloads both clips and then releases the pool.
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(soundIds[STATE_ADD_ONE]);
            soundPool.unload(soundIds[STATE_SUB_ONE]);

            soundPool.release();
        }
    }

    /**
     * Works only after the view has been created, because listView is assigned in initViews.
     */
    public void refresh() {
        this.listView.refresh();
    }

    public void setState(int state) {
        this.state = state;
    }
}
