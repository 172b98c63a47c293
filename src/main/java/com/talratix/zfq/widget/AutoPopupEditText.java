/*
 * Adds a dropdown list, held in a PopupWindow fed by a BaseAdapter and anchored under a given
 * view, to EditTextWithIcon. initPopupWindow must run first; before that, show and dismiss do
 * nothing and isShowDropDown reports false. After it, tapping the right drawable toggles the list
 * when the adapter has rows, and focus gain or loss shows or hides it.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talratix.zfq.R;

public class AutoPopupEditText extends EditTextWithIcon {
	PopupWindow popupDropdown;
	BaseAdapter dropDownAdapter;
	View view;
	ListView dropdownListView; 
	Context context;
	
	public AutoPopupEditText(Context context) {
		super(context);
		this.context = context;
	}
	
	public AutoPopupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
	
	public AutoPopupEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
	
	public PopupWindow getPopupDropdown() {
		return popupDropdown;
	}

	public void setDropDownAdapter(BaseAdapter dropDownAdapter) {
		this.dropDownAdapter = dropDownAdapter;
	}

	public void showDropDown() {
		if (popupDropdown != null)
			popupDropdown.showAsDropDown(view, 0, -10);
	}
	
	public void dismissDropDown() {
		if (popupDropdown != null)
			popupDropdown.dismiss();
	}
	
	public boolean isShowDropDown() {
		return popupDropdown != null ? popupDropdown.isShowing() : false;
	}
	
	/**
	 * width is in pixels; view becomes the anchor used by showDropDown.
	 */
	public void initPopupWindow(int width, BaseAdapter dropDownAdapter, View view) {
		this.dropDownAdapter = dropDownAdapter;
		this.view = view;
		View dropDown = LayoutInflater.from(context).inflate(R.layout.popup_autocomplete_edt, null);
		popupDropdown = new PopupWindow(dropDown, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		dropdownListView = (ListView) dropDown.findViewById(R.id.dropdown_list);
		dropdownListView.setAdapter(this.dropDownAdapter);
		// A non-focusable popup leaves focus and typing in the edit text while the list is open.
		popupDropdown.setFocusable(false);
		popupDropdown.setOutsideTouchable(true);
		popupDropdown.update();
		// Older Android versions only dismiss on an outside touch when the popup has a background
		// drawable.
		popupDropdown.setBackgroundDrawable(new BitmapDrawable());
		
		setOnRightDrawableClickedListener(new OnRightDrawableClickedListener() {
			@Override
			public void onClick() {
				// With an empty adapter the drawable tap does nothing, while the focus listener
				// still shows the popup.
				if (AutoPopupEditText.this.dropDownAdapter.getCount() > 0) {
					if (isShowDropDown())
						dismissDropDown();
					else
						showDropDown();
				}
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
					showDropDown();
				else 
					dismissDropDown();
			}
		});
	}
}
