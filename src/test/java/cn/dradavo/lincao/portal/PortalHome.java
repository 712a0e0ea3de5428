package cn.dradavo.lincao.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import account.SsoAccountManager;
import app.login.LoginState;

import cn.dradavo.lincao.portal.activity.MainActivity;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import start.Programs;
import start.StartServers;
import stubs.PortalServers;

/**
 * Test help for the portal home: a logged-in user, left as SsoAccountManager.saveLoginState leaves
 * it after a login; and, for every program's tests, a bounded wait for work done off the main
 * thread and the views and texts a screen shows.
 */
public final class PortalHome {
    public static final String USER = "u1001";
    public static final String TOKEN = "token-u1001";

    private PortalHome() {
    }

    /** The home's stand-ins, with TOKEN signed in as USER and USER's login state in place. */
    public static PortalServers startLoggedIn() throws Exception {
        PortalServers servers = new PortalServers(USER);
        servers.appList.signIn(TOKEN, USER);
        logIn();
        return servers;
    }

    /**
     * Puts the login state of USER in place (its token and id; the user info comes from the SSO
     * stand-in, see startPortal), on a fresh run of the Application's start (Programs.freshStart).
     */
    public static void logIn() throws ReflectiveOperationException {
        Programs.freshStart();
        LoginState.userInfo.loadFromJson("{\"token\":\"" + TOKEN + "\",\"userID\":\"" + USER + "\"}");
        SsoAccountManager.getInstance().saveLoginState();
    }

    /** ./start portal's stand-ins, on a fresh run of the Application's start, with the start user logged in. */
    public static StartServers startPortal() throws Exception {
        Programs.freshStart();
        StartServers servers = new StartServers("portal");
        servers.logIn();
        return servers;
    }

    /** Opens the home and waits until its app list has loaded. */
    public static ActivityController<MainActivity> openHome() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> dialogWith("加载中") == null);
        return controller;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Clicks the view showing this text, or the nearest ancestor that takes clicks. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last shown dialog whose texts contain the words, or null. */
    public static Dialog dialogWith(String words) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && allText(dialog.getWindow().getDecorView()).contains(words)) {
                found = dialog;
            }
        }
        return found;
    }

    /** All the texts shown under root, one after another. */
    public static String allText(View root) {
        StringBuilder texts = new StringBuilder();
        if (root instanceof TextView) {
            texts.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.append(allText(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The first view under root showing exactly this text, or null. */
    public static View findText(View root, String text) {
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** The first view under root, depth first, that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
