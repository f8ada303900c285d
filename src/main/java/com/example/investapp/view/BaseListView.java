package com.example.investapp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.example.investapp.adapter.BaseListAdapter;
import com.example.investapp.base.C;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.Utils;
import com.example.investapp.view.xlist.XListView;

import java.util.List;

/**
 * An XListView that loads its pages through a DataFactory, off the main thread. onRefresh loads
 * the first page (skip 0, limit C.PAGE_SIZE) in place of the adapter's data; onLoadMore appends
 * the next page. init only binds a factory and an adapter, it loads nothing.
 */
public class BaseListView<T> extends XListView implements XListView.IXListViewListener {

	public interface DataFactory<T> {
		List<T> getDatas(int skip, int limit, List<T> currentDatas) throws Exception;
	}

	private DataFactory<T> dataFactory;
	private BaseListAdapter<T> adapter;

	public BaseListView(Context context) {
		super(context);
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(DataFactory<T> dataFactory, BaseListAdapter<T> adapter) {
		this.dataFactory = dataFactory;
		setBaseListAdapter(adapter);
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setXListViewListener(this);
	}

	public void setBaseListAdapter(BaseListAdapter<T> adapter) {
		this.adapter = adapter;
		setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		load(true);
	}

	@Override
	public void onLoadMore() {
		load(false);
	}

	private void load(final boolean refresh) {
		final DataFactory<T> factory = dataFactory;
		final BaseListAdapter<T> listAdapter = adapter;
		final int skip = refresh ? 0 : listAdapter.getDatas().size();
		new NetAsyncTask(getContext(), false) {
			List<T> datas;

			@Override
			protected void doInBack() throws Exception {
				datas = factory.getDatas(skip, C.PAGE_SIZE, listAdapter.getDatas());
			}

			@Override
			protected void onPost(Exception e) {
				if (refresh) {
					stopRefresh();
				} else {
					stopLoadMore();
				}
				if (Utils.filterException(e)) {
					if (refresh) {
						listAdapter.getDatas().clear();
					}
					listAdapter.addAll(datas);
				}
			}
		}.execute();
	}
}
