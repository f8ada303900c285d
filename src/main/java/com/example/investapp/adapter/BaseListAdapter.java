package com.example.investapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over datas. setDatas keeps the given list itself, so a caller that changes that
 * list and calls notifyDataSetChanged sees the change.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context ctx;
	protected LayoutInflater inflater;
	protected List<T> datas = new ArrayList<T>();

	public BaseListAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	public BaseListAdapter(Context ctx, List<T> datas) {
		this(ctx);
		if (datas != null) {
			this.datas = datas;
		}
	}

	public void setDatas(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public List<T> getDatas() {
		return datas;
	}

	public void addAll(List<T> subDatas) {
		datas.addAll(subDatas);
		notifyDataSetChanged();
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
