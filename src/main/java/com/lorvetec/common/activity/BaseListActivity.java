/*
 * Base list screen with a RecyclerView inside a bounce layout, plus a filter bar, an add button
 * and a floating button whose clicks go to the subclass through onActionClick. onInit inflates the
 * layout and wires the views in initViews, so subclasses call setAdapter and setListType after it.
 * Pull-down refresh and pull-up loading are enabled by setListType and reach the ModelAdapter
 * through the BounceCallback methods. The adapter is also told when scrolling stops.
 */
package com.lorvetec.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.listview.BounceLayout;
import com.lorvetec.common.view.MzFilterBar;
import com.calvira.dradavo.base.MzTitleBarActivity;

import app.callback.ViewClickHandler;
import app.widget.FloatingButton;
import bounce.BounceCallback;
import bounce.BounceHelper;
import bounce.ForwardingHelper;
import form.model.FieldInfo;
import form.model.ModelAdapter;
import footer.LoadMoreFooter;
import header.PullDownHeader;

public abstract class BaseListActivity extends MzTitleBarActivity implements MzFilterBar.FilterBarListener, BounceCallback {

	/**
	 * @instance 纯列表操作
	 */
	public final static int LIST_TYPE_EMPTY = 0;

	/**
	 * @instance 下拉显示头部操作
	 */
	public final static int LIST_TYPE_HEAD_PULL_DOWN = 1;

	/**
	 * @instance 上拉显示尾部操作
	 */
	public final static int LIST_TYPE_FOOT_PULL_UP = 2;

	/**
	 * @instance 头尾两端上拉下拉操作
	 */
	public final static int LIST_TYPE_FOOT_AND_FOOT_PULL = 3;

	/**
	 * @reference 绑定的列表控件
	 */
	protected RecyclerView listView;

	/**
	 * @reference 绑定的列表适配器
	 */
	private ModelAdapter adapter;

	/**
	 * @reference 过滤控件
	 */
	protected MzFilterBar filterBar;

	/**
	 * @reference 悬浮按钮管理助手
	 */
	protected FloatingButton selectionHelper;

	/**
	 * 当前选中的列表项。
	 */
	private int selectedIndex;

	/**
	 * 弹性控件。
	 */
	private BounceLayout bounceLayout;

	/**
	 * 添加按钮。
	 */
	private View addButton;

	/**
	 * @instance 列表类型
	 */
	private int listType;

	/**
	 * @reference 按钮的点击监听
	 */
	private ViewClickHandler itemClickListener = new ViewClickHandler() {
		// The add button and the floating button share this handler, so onActionClick must tell
		// them apart by the view it receives.
		@Override
		public void onClick_try(View v) {
			onActionClick(v);
		}
	};

	protected abstract void onActionClick(View v);

	/**
	 * 删除项目。
	 */
	protected FieldInfo deleteItem = new FieldInfo(Integer.MAX_VALUE, "删除", -1, 0xFFF60E01);

	@Override
	protected boolean isBackIntercepted() {
		return false;
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		this.setContentView(R.layout.activity_base_list);
		initViews(this);
	}

	/**
	 * 初始化控件。
	 * 
	 * @param context 上下文对象
	 */
	protected void initViews(final Context context) {
		// NO_POSITION marks that no item is selected.
		selectedIndex = RecyclerView.NO_POSITION;
		bounceLayout = (BounceLayout) findViewById(R.id.bl_bounce_layout_base_list_activity);
		listView = (RecyclerView) findViewById(R.id.ls_list_view_base_list_activity);
		filterBar = (MzFilterBar) findViewById(R.id.fb_filter_bar_base_list_activity);
		addButton = findViewById(R.id.fl_add_button_base_list_activity);
		bounceLayout.setEventForwardingHelper(new ForwardingHelper() {
			@Override
			public boolean shouldForward(float x, float y, float dx, float dy) {
				// Every touch is forwarded, whatever its position or movement.
				return true;
			}
		});
		bounceLayout.attachBounceView(new BounceHelper(), listView);
		bounceLayout.setBounceCallBack(this);
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// The adapter hears only when scrolling settles; the null check covers scrolls
				// that happen before setAdapter.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (adapter != null) {
						adapter.onScrollStopped();
					}
				}
			}
		});

		listView.setLayoutManager(new LinearLayoutManager(this));

		selectionHelper = new FloatingButton(this);
		selectionHelper.setClickHandler(itemClickListener);

		filterBar.setFilterBarListen(this);
		addButton.setOnClickListener(itemClickListener);
	}

	/**
	 * 设置当前Activity要显示的适配器。
	 */
	public void setAdapter(ModelAdapter adapter) {
		this.adapter = adapter;
		// listView is set in initViews, so this needs onInit to have run.
		listView.setAdapter(adapter);
	}

	/**
	 * 下拉刷新：列表重新加载，完成后收起头部。
	 */
	@Override
	public void startRefresh() {
		if (adapter != null) {
			adapter.refresh();
		}
		// The header collapses as soon as refresh() returns.
		bounceLayout.setLoadingCompleted();
	}

	/**
	 * 上拉加载：列表加载下一页，完成后收起尾部。
	 */
	@Override
	public void startLoadingMore() {
		if (adapter != null) {
			adapter.loadMore();
		}
		// The footer collapses as soon as loadMore() returns.
		bounceLayout.setLoadingCompleted();
	}

	/**
	 * 设置列表的上拉/下拉类型。
	 */
	public void setListType(int type) {
		listType = type;
		// The header and footer attach to this content container from the base layout.
		FrameLayout view = (FrameLayout) findViewById(R.id.fl_content_view_base_activity);
		if (type == LIST_TYPE_HEAD_PULL_DOWN) {
			bounceLayout.setHeader(new PullDownHeader(this), view);
		} else if (type == LIST_TYPE_FOOT_PULL_UP) {
			LoadMoreFooter footer = new LoadMoreFooter(this);
			bounceLayout.setFooter(footer, view);
		} else if (type == LIST_TYPE_FOOT_AND_FOOT_PULL) {
			// The both-ends type adds a header and a footer.
			bounceLayout.setHeader(new PullDownHeader(this), view);
			bounceLayout.setFooter(new LoadMoreFooter(this), view);
		} else {
			// Any other type, including LIST_TYPE_EMPTY, removes both.
			bounceLayout.setHeader(null, null);
			bounceLayout.setFooter(null, null);
		}
	}
}
