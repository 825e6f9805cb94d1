package com.fx.hrzkg.widget.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to three option columns (NumberPickers) side by side. Items are PickerBeans (their picker text)
 * or plain values (their text). With linkage, column 2 shows options2.get(choice 1) and column 3
 * options3.get(choice 1).get(choice 2); without it they show the first list. As a click listener
 * it reports the current choice.
 */
public class OptionsPickerView implements View.OnClickListener {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private Context context;
	private ArrayList<?> options1Items;
	private ArrayList<? extends List<?>> options2Items;
	private ArrayList<? extends List<? extends List<?>>> options3Items;
	private boolean linkage, cyclic;
	private int select1, select2;
	private NumberPicker wv_option1, wv_option2, wv_option3;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void setPicker(ArrayList<?> options1Items, ArrayList<? extends List<?>> options2Items,
			ArrayList<? extends List<? extends List<?>>> options3Items, boolean linkage) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		this.options3Items = options3Items;
		this.linkage = linkage;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setSelectOptions(int option1, int option2) {
		select1 = option1;
		select2 = option2;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		optionsSelectListener = listener;
	}

	public View makeView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(android.view.Gravity.CENTER);
		wv_option1 = addPicker(layout);
		fill(wv_option1, options1Items, select1);
		if (options2Items != null) {
			wv_option2 = addPicker(layout);
			fill(wv_option2, options2Items.get(0), select2);
		}
		if (options3Items != null) {
			wv_option3 = addPicker(layout);
			fill(wv_option3, options3Items.get(0).get(0), 0);
		}
		if (linkage) {
			refresh(select2);
			NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					refresh(picker == wv_option1 ? 0 : newVal);
				}
			};
			wv_option1.setOnValueChangedListener(relink);
			if (wv_option2 != null) {
				wv_option2.setOnValueChangedListener(relink);
			}
		}
		return layout;
	}

	/** Linkage: shows the lists that belong to the current choice of column 1 (and column 2). */
	private void refresh(int select2) {
		int i = wv_option1.getValue();
		if (wv_option2 != null) {
			fill(wv_option2, options2Items.get(i), select2);
		}
		if (wv_option3 != null) {
			fill(wv_option3, options3Items.get(i).get(wv_option2.getValue()), 0);
		}
	}

	private NumberPicker addPicker(LinearLayout layout) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void fill(NumberPicker picker, List<?> items, int select) {
		String[] texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++) {
			Object o = items.get(i);
			texts[i] = o instanceof PickerBean ? ((PickerBean) o).getPickerViewText() : String.valueOf(o);
		}
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(texts.length - 1);
		picker.setDisplayedValues(texts);
		picker.setValue(Math.min(select, texts.length - 1));
		picker.setWrapSelectorWheel(cyclic);
	}

	@Override
	public void onClick(View v) {
		optionsSelectListener.onOptionsSelect(wv_option1.getValue(), wv_option2 == null ? 0 : wv_option2.getValue(),
				wv_option3 == null ? 0 : wv_option3.getValue());
	}
}
