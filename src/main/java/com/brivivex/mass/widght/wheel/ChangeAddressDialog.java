/*
 * A dialog that loads province names and their city lists from an asset JSON file into two
 * parallel lists and shows them in two NumberPickers. Changing the province reloads the city
 * picker and starts it at that province's first city. The OK button passes the chosen names to the
 * listener, and either button closes the dialog.
 */
package com.brivivex.mass.widght.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.brivivex.mass.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a province and one of its cities, from the list in assets/province.json.
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

	public interface OnAddressCListener {
		void onClick(String province, String city);
	}

	/**
	 * The two lists run in parallel: cities.get(i) holds the cities of provinces.get(i).
	 */
	private final List<String> provinces = new ArrayList<String>();
	private final List<String[]> cities = new ArrayList<String[]>();
	private final NumberPicker provincePicker;
	private final NumberPicker cityPicker;
	private OnAddressCListener listener;

	public ChangeAddressDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		setContentView(R.layout.dialog_changeaddress);
		// The data must be loaded before the pickers are set up, because the province range comes
		// from provinces.size().
		readProvinces(context);
		provincePicker = (NumberPicker) findViewById(R.id.address_province);
		cityPicker = (NumberPicker) findViewById(R.id.address_city);
		provincePicker.setMinValue(0);
		provincePicker.setMaxValue(provinces.size() - 1);
		provincePicker.setDisplayedValues(provinces.toArray(new String[0]));
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCities(newVal, 0);
			}
		});
		showCities(0, 0);
		findViewById(R.id.address_ok).setOnClickListener(this);
		findViewById(R.id.address_cancel).setOnClickListener(this);
	}

	/** Starts the pickers at this province and city; an unknown one starts at the first. */
	public void setAddress(String province, String city) {
		// indexOf returns -1 for an unknown or null name, and Math.max turns that into 0, the
		// first entry.
		int p = Math.max(0, provinces.indexOf(province));
		provincePicker.setValue(p);
		showCities(p, Math.max(0, Arrays.asList(cities.get(p)).indexOf(city)));
	}

	public void setAddresskListener(OnAddressCListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.address_ok && listener != null) {
			int p = provincePicker.getValue();
			// The city index is read within the chosen province's own array, and showCities has
			// already sized the picker to that array.
			listener.onClick(provinces.get(p), cities.get(p)[cityPicker.getValue()]);
		}
		// Both OK and cancel close the dialog, with or without a listener.
		dismiss();
	}

	private void showCities(int province, int city) {
		String[] names = cities.get(province);
		// The old names are cleared before the range changes. Going from 3 cities to 10 would
		// otherwise leave the picker with max 9 and a 3-name array while it updates.
		cityPicker.setDisplayedValues(null);
		cityPicker.setMinValue(0);
		cityPicker.setMaxValue(names.length - 1);
		cityPicker.setDisplayedValues(names);
		cityPicker.setValue(city);
	}

	private void readProvinces(Context context) {
		try {
			InputStream in = context.getAssets().open("province.json");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop copies 4096-byte chunks until read returns -1.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The file must be a JSON array of objects, each with a "name" string and a "city"
			// array of strings.
			JSONArray array = new JSONArray(bytes.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject province = array.getJSONObject(i);
				JSONArray city = province.getJSONArray("city");
				String[] names = new String[city.length()];
				for (int j = 0; j < names.length; j++) {
					names[j] = city.getString(j);
				}
				provinces.add(province.getString("name"));
				cities.add(names);
			}
		} catch (IOException e) {
			throw new IllegalStateException("province.json missing", e);
		} catch (JSONException e) {
			throw new IllegalStateException("province.json unreadable", e);
		}
	}
}
