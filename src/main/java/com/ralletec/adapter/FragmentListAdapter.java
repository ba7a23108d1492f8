package com.ralletec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.p;
import android.support.v4.app.s;

import java.util.ArrayList;

public class FragmentListAdapter extends s {

	ArrayList<Fragment> fragments;
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show through a and
	 * b.
	 */
	public FragmentListAdapter(p fm,ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments=fragments;
	}

	@Override
	public Fragment a(int pos) {
		return fragments.get(pos);
	}

	@Override
	public int b() {
		return fragments.size();
	}
}
