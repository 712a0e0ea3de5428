/*
 * Common contract for every editing panel EditManager creates, covering display, closing,
 * submitting and the title, hint, content and listener it is configured with.
 */
package app.panel2;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

public interface EditSession {

    void showIn(FragmentActivity activity);

    boolean close();

    void attachLayout(FrameLayout layout);

    void setContainerId(int containerId);

    void setListener(EditCallback callback);

    void setTitle(String title);

    boolean submit();

    void setHint(String hint);

    void setContent(String content);

    void setMode(int mode);
}
