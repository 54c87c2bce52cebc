/*
 * Last level of the area picker: it shows the districts that SelectArea2Activity placed in
 * Const.selectProvinceList2, returns the tapped one's name as the "distr" extra with RESULT_OK,
 * and closes.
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
 * 县
 */
public class SelectArea3Activity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private AdapterArea adapterArea;
	private String distr;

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
		adapterArea = new AdapterArea(this, Const.selectProvinceList2);
		listView.setAdapter(adapterArea);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Districts are not drilled into further, so any children of the tapped node are ignored.
		GetCityResponse data = (GetCityResponse) parent.getItemAtPosition(position);
		distr = data.name;

		Intent intent = new Intent();
		intent.putExtra("distr", distr);
		setResult(RESULT_OK, intent);
		finish();
	}
}
