package core;

import android.view.View;

/**
 * 列表项点击回调：被点击的视图、位置和该位置的数据
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
