/*
 * Adds a map of named Bundles to a view's saved state and flattens it into a Parcel after the
 * parent state. The write order is the count, the key array, then the Bundle array; the private
 * Parcel constructor reads them back in that same order and rebuilds the map.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * 扩展的SaveState，增加了Bundle集合
 */
public class ExtendableSavedState extends AbsSavedState
{
	/**
	 * The i-th key pairs with the i-th Bundle in the Parcel; two entries give N = 2, keys {a, b},
	 * values {A, B}.
	 */
	public final SimpleArrayMap<String, Bundle> states;

	@Override
	public String toString()
	{
		return "ExtendableSavedState{"
			+ Integer.toHexString(System.identityHashCode(this))
			+ " states=" + states + "}";
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// 依次写入数量、键数组和Bundle数组
		final int N = states.size();
		out.writeInt(N);
		String[] keys = new String[N];
		Bundle[] values = new Bundle[N];
		for (int i = 0; i < N; i++) {
			keys[i] = states.keyAt(i);
			values[i] = states.valueAt(i);
		}
		out.writeStringArray(keys);
		out.writeTypedArray(values, 0);
	}

	public ExtendableSavedState(Parcelable superState) {
		super(superState);
		this.states = new SimpleArrayMap<>();
	}

	private ExtendableSavedState(Parcel in, ClassLoader loader) {
		super(in, loader);
		final int N = in.readInt();
		String[] keys = new String[N];
		// Both arrays are sized from N first, because readStringArray and readTypedArray fill
		// existing arrays of the written length.
		in.readStringArray(keys);
		Bundle[] values = new Bundle[N];
		in.readTypedArray(values, Bundle.CREATOR);
		this.states = new SimpleArrayMap<>(N);
		for (int i = 0; i < N; i++) {
			states.put(keys[i], values[i]);
		}
	}
	
	/**
	 * As a ClassLoaderCreator it lets the system pass a loader for the parent state; the
	 * one-argument form passes null.
	 */
	public final static Parcelable.Creator<ExtendableSavedState> CREATOR 
			= new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
				@Override
				public ExtendableSavedState createFromParcel(Parcel in) {
					return new ExtendableSavedState(in, null);
				}

				@Override
				public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
					return new ExtendableSavedState(in, loader);
				}

				@Override
				public ExtendableSavedState[] newArray(int size) {
					return new ExtendableSavedState[size];
				}
			};
}
