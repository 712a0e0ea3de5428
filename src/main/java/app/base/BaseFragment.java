package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.util.AsyncLog;

/**
 * Fragment whose lifecycle hooks may throw: each hook runs inside a try and a failure is logged
 * instead of ending the process. Subclasses build their view in onCreateContentView.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            onInit(savedInstanceState);
        } catch (Exception e) {
            AsyncLog.logException(e);
        }
    }

    protected void onInit(Bundle savedInstanceState) throws Exception {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return onCreateContentView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            AsyncLog.logException(e);
            return null;
        }
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            handleStart();
        } catch (Exception e) {
            AsyncLog.logException(e);
        }
    }

    public void handleStart() throws Exception {
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            handleResume();
        } catch (Exception e) {
            AsyncLog.logException(e);
        }
    }

    public void handleResume() throws Exception {
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            handlePause();
        } catch (Exception e) {
            AsyncLog.logException(e);
        }
    }

    public void handlePause() throws Exception {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            onRelease();
        } catch (Exception e) {
            AsyncLog.logException(e);
        }
    }

    protected void onRelease() throws Exception {
    }

    /**
     * Reloads what the fragment shows.
     */
    public void onRefresh() throws Exception {
    }
}
