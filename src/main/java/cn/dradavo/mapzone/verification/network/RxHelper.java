/*
 * Supplies RxJava transformers that subscribe on the io scheduler and deliver on the Android main
 * thread. The Context version also ends the stream at DESTROY when the context is one of three
 * RxLifecycle activity types. The fragment version binds the stream to the fragment's lifecycle,
 * and the Flowable version only switches threads.
 */
package cn.dradavo.mapzone.verification.network;

import android.content.Context;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.RxActivity;
import com.trello.rxlifecycle3.components.RxFragment;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {

	public static <T> ObservableTransformer<T, T> observableIO2Main(final Context context) {
		return upstream -> {
			Observable<T> observable = upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
			return composeContext(context, observable);
		};
	}

	private static <T> ObservableSource<T> composeContext(Context context, Observable<T> observable) {
		// Checked in this order. Any other context, such as the application, gets no binding, so
		// the stream runs until it finishes on its own.
		if (context instanceof RxActivity) {
			return observable.compose(((RxActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
		} else if (context instanceof RxFragmentActivity) {
			return observable.compose(((RxFragmentActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
		} else if (context instanceof RxAppCompatActivity) {
			return observable.compose(((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
		}
		return observable;
	}

	public static <T> ObservableTransformer<T, T> observableIO2Main(final RxFragment context) {
		return upstream -> {
			Observable<T> observable = upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
			// bindToLifecycle ends the stream at the lifecycle event opposite to the one current
			// when it is subscribed.
			return observable.compose(context.bindToLifecycle());
		};
	}

	public static <T> FlowableTransformer<T, T> flowableIO2Main() {
		return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}
}
