/*
 * Preference fragment base that makes each framework lifecycle callback final and routes it to an
 * overridable onFragmentX hook (or createFragmentView). Each callback runs inside a try block. Any
 * exception from super or the hook is printed, stored in the shared errorHandler and sent to
 * CrashReporter with the host activity, so it does not propagate to the framework. errorHandler is
 * created in onCreate and cleared in onDetach. onAttach, which runs before onCreate, therefore
 * supplies its own ActionInfo when none exists. Subclasses override the hooks, not the lifecycle
 * methods.
 */
package com.calvira.dradavo.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.dradavo.error.CrashReporter;
import com.calvira.dradavo.error.CrashReporter.ActionInfo;

public abstract class MzPreferenceFragment extends PreferenceFragment {
    /**
     * Attach hook, run after super.onAttach. Unchecked exceptions thrown here are caught and
     * reported by onAttach.
     */
    public void onFragmentAttach(Context context) {

    }

    /**
     * Crash context used by the wrappers. It is null before onCreate creates it and again after
     * onDetach clears it.
     */
    private ActionInfo errorHandler;

    /**
     * Default view factory that defers to PreferenceFragment's own onCreateView. The final
     * onCreateView below reaches super only through this method, so overrides replace the default
     * view entirely.
     */
    public View createFragmentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    public void onFragmentActivityCreated(Bundle bundle) {

    }

    /**
     * Gets activity results after the framework's onActivityResult. Checked exceptions thrown here
     * are reported rather than propagated.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) throws Exception {

    }

    public void onFragmentCreate(Bundle bundle) {

    }

    public void onFragmentDestroyView() throws Exception {

    }

    public void onFragmentDestroy() throws Exception {

    }

    public void onFragmentDetach() throws Exception {

    }

    public void onFragmentPause() throws Exception {

    }

    public void onFragmentResume() throws Exception {

    }

    public void onFragmentStart() throws Exception {

    }

    public void onFragmentStop() throws Exception {

    }

    /**
     * Runs the detach hook, then drops the crash context. A later onCreate on this instance will
     * create a fresh one.
     */
    @Deprecated
    public final void onDetach() {
        try {
            super.onDetach();
            onFragmentDetach();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
        if (this.errorHandler != null) {
            this.errorHandler = null;
        }
    }

    /**
     * Same shape as the other wrappers: super first, then the hook. A failure in either is
     * printed, recorded in errorHandler and reported with getActivity().
     */
    @Deprecated
    public final void onResume() {
        try {
            super.onResume();
            onFragmentResume();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
    }

    @Deprecated
    public final void onStop() {
        try {
            super.onStop();
            onFragmentStop();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
    }

    @Deprecated
    public final void onPause() {
        try {
            super.onPause();
            onFragmentPause();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
    }

    @Deprecated
    public final void onAttach(Context context) {
        try {
            super.onAttach(context);
            onFragmentAttach(context);
        } catch (Exception e) {
            e.printStackTrace();
            // onAttach precedes onCreate, so errorHandler is usually still null here. A throwaway
            // ActionInfo is used instead, and the crash is reported against the context argument.
            ActionInfo handler = this.errorHandler != null ? this.errorHandler : new ActionInfo();
            handler.setException(e);
            CrashReporter.reportCrash(handler, context);
        }
    }

    @Deprecated
    public final void onDestroy() {
        try {
            super.onDestroy();
            onFragmentDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
    }

    @Deprecated
    public final void onDestroyView() {
        try {
            super.onDestroyView();
            onFragmentDestroyView();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
    }

    @Deprecated
    public final void onCreate(Bundle bundle) {
        // Created before super.onCreate so that this and every later wrapper has a crash context
        // to fill.
        this.errorHandler = new ActionInfo();
        try {
            super.onCreate(bundle);
            onFragmentCreate(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
    }

    @Deprecated
    public final void onStart() {
        try {
            super.onStart();
            onFragmentStart();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
    }

    @Deprecated
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = null;
        try {
            // On failure the crash is reported and null is returned, so the fragment gets no view.
            return createFragmentView(layoutInflater, viewGroup, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
            return view;
        }
    }

    @Deprecated
    public final void onActivityCreated(Bundle bundle) {
        try {
            super.onActivityCreated(bundle);
            onFragmentActivityCreated(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
    }

    @Deprecated
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // The hook runs after the framework's default result handling has finished.
            onFragmentResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, getActivity());
        }
    }
}
