/*
 * A footer for a list being pulled up, driven by the offset passed to updateFooterState. The
 * offset is negative when pulled up, and crossing minus the footer height switches between the
 * pull hint and the release hint. startLoading shows the spinner only once the footer has been
 * pulled far enough, and finishLoading returns to idle. setParent attaches the footer below the
 * parent's bottom edge, hidden until translated up. state and dragOffset are shared by all these
 * calls.
 */
package footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvetec.common.R;

public class LoadMoreFooter extends BaseFooter {

    /**
     * While LOADING, dragging cannot change the state until finishLoading runs.
     */
    private static final int PULL_TO_LOAD = 5;
    private static final int RELEASE_TO_LOAD = 6;
    private static final int LOADING = 7;

    @Override
    public boolean isLoading() {
        // Counts as loading only when the footer rests fully shown, e.g. footerHeight 120 and
        // dragOffset exactly -120; a footer still moving reports false.
        return state == LOADING && dragOffset == -footerHeight;
    }


    private int state;
    private ProgressBar progressBar;//加载进度条
    private ImageView tipIcon;//加载提示图标
    private TextView tipText;//加载提示文本
    private int footerHeight;
    /**
     * Last offset passed to updateFooterState; negative when pulled up.
     */
    private float dragOffset;

    private Context context;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * 初始化控件
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        setBackgroundColor(Color.parseColor("#eeeeee"));
        this.context = context;

        footerHeight = context.getResources().getDimensionPixelSize(R.dimen.default_footer);
        state = PULL_TO_LOAD;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so that it can be added with an explicit height equal to
        // footerHeight.
        View footerView = inflater.inflate(R.layout.view_footer_default, this, false);
        addView(footerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));

        progressBar = (ProgressBar) footerView.findViewById(R.id.pb_loading);
        tipIcon = (ImageView) footerView.findViewById(R.id.iv_tip);
        tipText = (TextView) footerView.findViewById(R.id.tv_tip);
    }

    @Override
    public int getFooterHeight() {
        return footerHeight;
    }

    @Override
    public boolean startLoading() {
        // Succeeds from RELEASE_TO_LOAD, or while already loading, and only when pulled at least
        // the full footer height; otherwise nothing changes and false is returned.
        if ((state == RELEASE_TO_LOAD || state == LOADING) && dragOffset <= -footerHeight) {
            state = LOADING;
            tipIcon.setVisibility(View.GONE);
            tipText.setText(context.getResources().getString(R.string.loading));
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void finishLoading() {
        // Resets to idle so that the next drag goes through the pull and release steps again.
        state = PULL_TO_LOAD;
        tipText.setText(context.getResources().getString(R.string.load_more));
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void updateFooterState(float y) {
        dragOffset = y;
        // The offset is stored before the LOADING check, so isLoading and startLoading see the
        // current drag even while loading.
        if (translateOnDrag) {
            setTranslationY(y);
        }
        if (state == LOADING) {
            return;
        }
        // The three checks run in order, each seeing the state set by earlier ones; with
        // footerHeight 120, y = -130 moves PULL_TO_LOAD to RELEASE_TO_LOAD, and y = -100 moves it
        // back.
        if (y >= 0) {
            state = PULL_TO_LOAD;
            tipIcon.setVisibility(View.GONE);
            tipText.setText(context.getResources().getString(R.string.load_more));
            progressBar.setVisibility(View.GONE);
        }
        if (state == PULL_TO_LOAD && y <= -footerHeight) {
            state = RELEASE_TO_LOAD;
            tipIcon.setVisibility(View.GONE);
            tipText.setText(context.getResources().getString(R.string.load_more));
            progressBar.setVisibility(View.GONE);
        }
        if (state == RELEASE_TO_LOAD && y > -footerHeight) {
            state = PULL_TO_LOAD;
            tipIcon.setVisibility(View.GONE);
            tipText.setText(context.getResources().getString(R.string.load_more));
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void setParent(ViewGroup parent) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // A negative margin equal to the footer height places the footer just below the parent's
        // bottom edge, out of sight.
        lp.bottomMargin = -footerHeight;
        parent.addView(this, lp);
    }
}
