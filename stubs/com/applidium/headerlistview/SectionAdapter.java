/*
 * Stand-in for com.applidium.headerlistview.SectionAdapter (HeaderListView library): a list adapter
 * made of sections, each an optional header row followed by its rows; the subclass answers per
 * section and row, this class maps flat list positions onto them. Only the members the app uses.
 */
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter {

	public abstract int numberOfSections();

	public abstract int numberOfRows(int section);

	public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

	public abstract Object getRowItem(int section, int row);

	public boolean hasSectionHeaderView(int section) {
		return false;
	}

	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		return null;
	}

	public Object getSectionHeaderItem(int section) {
		return null;
	}

	public int getRowViewTypeCount() {
		return 1;
	}

	public int getRowItemViewType(int section, int row) {
		return 0;
	}

	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	public int getSectionHeaderItemViewType(int section) {
		return 0;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int s = 0; s < numberOfSections(); s++) {
			count += numberOfRows(s);
			if (hasSectionHeaderView(s)) {
				count++;
			}
		}
		return count;
	}

	/** Section of the flat position (the last section for a position past the end). */
	public int getSection(int position) {
		int sections = numberOfSections();
		for (int s = 0; s < sections; s++) {
			int size = numberOfRows(s) + (hasSectionHeaderView(s) ? 1 : 0);
			if (position < size) {
				return s;
			}
			position -= size;
		}
		return sections - 1;
	}

	/** Row of the flat position inside its section; -1 for a section header. */
	public int getRowInSection(int position) {
		int sections = numberOfSections();
		for (int s = 0; s < sections; s++) {
			boolean header = hasSectionHeaderView(s);
			int size = numberOfRows(s) + (header ? 1 : 0);
			if (position < size) {
				return header ? position - 1 : position;
			}
			position -= size;
		}
		return -1;
	}

	/** Flat list position of the row in the section. */
	public int getAbsolutePosition(int section, int row) {
		int position = 0;
		for (int s = 0; s < section; s++) {
			position += numberOfRows(s) + (hasSectionHeaderView(s) ? 1 : 0);
		}
		return position + (hasSectionHeaderView(section) ? 1 : 0) + row;
	}

	public boolean isSectionHeader(int position) {
		return getRowInSection(position) == -1;
	}

	@Override
	public Object getItem(int position) {
		int section = getSection(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderItem(section);
		}
		return getRowItem(section, getRowInSection(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSection(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getRowView(section, getRowInSection(position), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return getRowViewTypeCount() + getSectionHeaderViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		int section = getSection(position);
		if (isSectionHeader(position)) {
			return getRowViewTypeCount() + getSectionHeaderItemViewType(section);
		}
		return getRowItemViewType(section, getRowInSection(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}
}
