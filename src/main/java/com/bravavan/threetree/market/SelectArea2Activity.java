/*
 * Second level of the area picker. It lists the cities that SelectAreaActivity copied into the
 * shared Const.selectProvinceList and takes its title from the "name" extra. Picking a city that
 * has districts copies them into Const.selectProvinceList2 and opens SelectArea3Activity for a
 * result; otherwise it returns the city alone. A district chosen below comes back through
 * onActivityResult and is returned together with the remembered city.
 */
package com.bravavan.threetree.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterArea;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.response.GetCityResponse;

/**
 * 市
 */
public class SelectArea2Activity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private AdapterArea adapterArea;
	/**
	 * Set on each click and kept, so onActivityResult can pair it with the district chosen one
	 * level down.
	 */
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_area);
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles(getIntent().getStringExtra("name"));

		listView = (ListView) findViewById(R.id.lv_select_area);
		adapterArea = new AdapterArea(this, Const.selectProvinceList);
		listView.setAdapter(adapterArea);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the launch in onItemClick. If the child returns without
		// RESULT_OK, for example when back is pressed, this screen stays open.
		if (resultCode == RESULT_OK && requestCode == 0) {
			String distr = data.getStringExtra("distr");

			Intent intent = new Intent();
			intent.putExtra("city", city);
			intent.putExtra("distr", distr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GetCityResponse data = (GetCityResponse) parent.getItemAtPosition(position);
		city = data.name;

		if (null != data.children && data.children.size() > 0) {
			// 更新3级数据
			Const.selectProvinceList2.clear();
			Const.selectProvinceList2.addAll(data.children);

			startActivityForResult(
					new Intent(this, SelectArea3Activity.class)
							.putExtra("name", city), 0);
		} else {
			Intent intent = new Intent();
			intent.putExtra("city", city);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
