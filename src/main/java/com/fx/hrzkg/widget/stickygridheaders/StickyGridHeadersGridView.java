package com.fx.hrzkg.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView that shows each header group of a StickyGridHeadersSimpleAdapter under its own header
 * row: the header starts a row and spans all columns (the rest of that row is empty cells), and the
 * group's last row is filled up with empty cells. Item clicks report the adapter's own positions.
 * Headers scroll with the grid (they are not pinned).
 */
public class StickyGridHeadersGridView extends GridView {
	private static final int ITEM = 0, HEADER = 1, FILLER = 2;
	private int mRequestedColumns;
	private Cells mCells;

	public StickyGridHeadersGridView(Context context) {
		this(context, null);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// a header cell draws across the empty cells to its right
		setClipChildren(false);
	}

	@Override
	public void setNumColumns(int numColumns) {
		// called by GridView's constructor with the layout's android:numColumns
		mRequestedColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	/** The column count the cells are laid out for; 3 when the layout asks for auto_fit. */
	private int columns() {
		return mRequestedColumns > 0 ? mRequestedColumns : 3;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mCells = new Cells((StickyGridHeadersSimpleAdapter) adapter);
		super.setAdapter(mCells);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, mCells.mIndex[position], id);
			}
		});
	}

	/**
	 * The grid's cells: per group of adjacent items with the same header id a header row, then the
	 * group's items padded to whole rows.
	 */
	private class Cells extends BaseAdapter {
		private final StickyGridHeadersSimpleAdapter mAdapter;
		// per cell: ITEM (index = adapter position), HEADER (index = position of the group's first item) or FILLER
		int[] mKind, mIndex;

		Cells(StickyGridHeadersSimpleAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					rebuild();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					rebuild();
					notifyDataSetInvalidated();
				}
			});
			rebuild();
		}

		void rebuild() {
			int cols = columns();
			ArrayList<int[]> cells = new ArrayList<int[]>();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (i == 0 || mAdapter.getHeaderId(i) != mAdapter.getHeaderId(i - 1)) {
					pad(cells, cols);
					cells.add(new int[] { HEADER, i });
					for (int c = 1; c < cols; c++)
						cells.add(new int[] { FILLER, -1 });
				}
				cells.add(new int[] { ITEM, i });
			}
			pad(cells, cols);
			mKind = new int[cells.size()];
			mIndex = new int[cells.size()];
			for (int n = 0; n < mKind.length; n++) {
				mKind[n] = cells.get(n)[0];
				mIndex[n] = cells.get(n)[1];
			}
		}

		/** Fills the last row up with empty cells. */
		private void pad(ArrayList<int[]> cells, int cols) {
			while (cells.size() % cols != 0)
				cells.add(new int[] { FILLER, -1 });
		}

		@Override
		public int getCount() {
			return mKind.length;
		}

		@Override
		public Object getItem(int position) {
			return mKind[position] == ITEM ? mAdapter.getItem(mIndex[position]) : null;
		}

		@Override
		public long getItemId(int position) {
			return mKind[position] == ITEM ? mAdapter.getItemId(mIndex[position]) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return mKind[position] == ITEM && mAdapter.isEnabled(mIndex[position]);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mKind[position] == ITEM ? mAdapter.getItemViewType(mIndex[position])
					: mAdapter.getViewTypeCount() + mKind[position] - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mKind[position] == ITEM) {
				return mAdapter.getView(mIndex[position], convertView, parent);
			}
			if (mKind[position] == FILLER) {
				View filler = convertView != null ? convertView : new Filler(getContext());
				filler.forceLayout();
				return filler;
			}
			HeaderCell cell = convertView != null ? (HeaderCell) convertView : new HeaderCell(getContext());
			View old = cell.getChildAt(0);
			View header = mAdapter.getHeaderView(mIndex[position], old, cell);
			if (header != old) {
				cell.removeAllViews();
				cell.addView(header);
			}
			return cell;
		}
	}

	/** An empty cell as high as the cell to its left: GridView spaces its rows by each row's last cell. */
	private static class Filler extends View {
		Filler(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup grid = (ViewGroup) getParent();
			int i = grid.indexOfChild(this);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), i > 0 ? grid.getChildAt(i - 1).getMeasuredHeight() : 0);
		}
	}

	/** Column 0 of a header row; its header view is as wide as the grid and draws over the row. */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
			setClipChildren(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = StickyGridHeadersGridView.this.getWidth() - getListPaddingLeft() - getListPaddingRight();
			View header = getChildAt(0);
			header.measure(MeasureSpec.makeMeasureSpec(Math.max(width, MeasureSpec.getSize(widthMeasureSpec)),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			View header = getChildAt(0);
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}
}
