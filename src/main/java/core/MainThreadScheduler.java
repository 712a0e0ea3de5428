package core;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * An RxJava 2 scheduler that runs work on the Android main (UI) thread.
 */
public class MainThreadScheduler {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Scheduler SCHEDULER = Schedulers.from(MAIN_HANDLER::post);

    public static Scheduler getScheduler() {
        return SCHEDULER;
    }
}
