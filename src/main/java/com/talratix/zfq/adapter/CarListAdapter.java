/*
 * Lists cars by number, each with a checkbox for its auto-prompt flag, and writes any change of
 * that checkbox straight to the car store. Rows inflate from car_list_item. Each toggle updates
 * both the Car object in the list and its stored record.
 */
package com.talratix.zfq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.zfq.R;
import com.talratix.zfq.dataManager.CarDataManager;
import com.talratix.zfq.entity.Car;
import com.talratix.zfq.entity.ListData;

import java.util.List;

public class CarListAdapter extends ListDataAdapter{

	private static int VIEWID = R.layout.car_list_item;
	
	public CarListAdapter(Context context, List<ListData> listDatas,
			ListView listView) {
		super(context, listDatas, listView);
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// Text, checkbox state and listener are bound for every position, also on a recycled row.
		if (convertView == null) {
			convertView = mInflater.inflate(VIEWID, null);				
		}
		TextView number = (TextView) convertView.findViewById(R.id.car_item_number);
		CheckBox autoprompt = (CheckBox) convertView.findViewById(R.id.car_item_cb_autoprompt);
		final Car car = (Car) (list.get(position));
		number.setText(car.getNumber());
		// The previous car's listener must not see this car's state being set.
		autoprompt.setOnCheckedChangeListener(null);
		// Only a flag of 1 shows as checked; any other value shows unchecked.
		autoprompt.setChecked(car.getAuto_prompt()==1?true:false);
		autoprompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A new CarDataManager is opened for each toggle and closed after the update. The
				// captured car is the one this row was bound with.
				CarDataManager db = new CarDataManager(currentContext);
				car.setAuto_prompt(isChecked?1:0);
				db.update(car);
				db.closeDB();
			}
		});
		return convertView;
	}
	
}
