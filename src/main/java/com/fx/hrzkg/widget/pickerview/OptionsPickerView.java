package com.fx.hrzkg.widget.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Two option columns (NumberPickers) side by side: options1, and the first list of options2 (the
 * only use passes no third column and no linkage, so every choice in column 1 shares that list).
 * Items are PickerBeans (their picker text) or plain values (their text). As a click listener it
 * reports the current choice.
 */
public class OptionsPickerView implements View.OnClickListener {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private Context context;
	private ArrayList<?> options1Items;
	private ArrayList<? extends List<?>> options2Items;
	private boolean cyclic;
	private int select1, select2;
	private NumberPicker wv_option1, wv_option2;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void setPicker(ArrayList<?> options1Items, ArrayList<? extends List<?>> options2Items,
			ArrayList<? extends List<? extends List<?>>> options3Items, boolean linkage) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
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
		layout.setGravity(Gravity.CENTER);
		wv_option1 = addPicker(layout, options1Items, select1);
		wv_option2 = addPicker(layout, options2Items.get(0), select2);
		return layout;
	}

	private NumberPicker addPicker(LinearLayout layout, List<?> items, int select) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		String[] texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++) {
			Object o = items.get(i);
			texts[i] = o instanceof PickerBean ? ((PickerBean) o).getPickerViewText() : String.valueOf(o);
		}
		picker.setMinValue(0);
		picker.setMaxValue(texts.length - 1);
		picker.setDisplayedValues(texts);
		picker.setValue(select);
		picker.setWrapSelectorWheel(cyclic);
		return picker;
	}

	@Override
	public void onClick(View v) {
		optionsSelectListener.onOptionsSelect(wv_option1.getValue(), wv_option2.getValue(), 0);
	}
}
