/*
 * Fills a list of regions the user can pick from, in one of two modes chosen by isOnlineData. In
 * online mode each row comes from a JSON object: its English name, a subtitle in the device
 * language and a flag image loaded with Glide. In offline mode it comes from built-in name and
 * drawable tables, and a stored preference picks which table at construction. filter narrows
 * whichever mode is active by a case-insensitive substring match on the name. selectRegion marks
 * the highlighted position in the visible list, while tempSelectRegion remembers the selection in
 * the full list so that clearing the query can restore it; reload and didSelectItem reset both
 * before redrawing.
 */
package reflex.baking.scale.CountryPicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reflex.baking.scale.Constant;
import reflex.baking.scale.R;

public class CountryAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater inflater;
	/**
	 * The online rows currently shown; filter rebuilds it from dataList.
	 */
	ArrayList<JSONObject> dataListFiltered;
	private ArrayList<JSONObject> dataList;
	Boolean isOnlineData;
	/**
	 * selectRegion indexes the visible list, and tempSelectRegion indexes the unfiltered online
	 * list.
	 */
	int selectRegion = 0, tempSelectRegion;

	/**
	 * Offline rows currently shown; filter rebuilds it from arraylist, which keeps the full set.
	 */
	private List<CountryObject> regionNamesList = null;
	private ArrayList<CountryObject> arraylist;
	/**
	 * Parallel to arrImageId and arrImageSelectId by index, so index 2 pairs "Canada (français)"
	 * with the canada drawables; the image arrays must be at least as long as this one.
	 */
	private String[] arrRegions = {
			"United States",  "Canada",  "Canada (français)",  "Argentina",  "Chile",
			"Colombia", "Costa Rica",  "Ecuador",  "Guatemala", "México",
			"Panamá",  "Paraguay",  "Perú", "Puerto Rico", "Venezuela",
			"Österreich",  "België/Belgique/ Belgien/Beldjike (English)",  "Danmark (engelsk)",  "Deutschland",
			"Éire (Béarla)", "España",  "Suomi (englanti)",  "France",  "Italia", "Nederland (Engels)",
			"Norge (engelsk)", "Sverige (engelska)", "Schweiz", "Suisse", "Svizzera", "United Kingdom",
			"Europe (Other)", "Australia", "中国", "香港 (英語)", "India (English)", "日本", "Malaysia (Bahasa Inggeris)",
			"New Zealand", "Pilipinas (Ingles)", "Singapore (English)", "대한민국", "台灣", "ประเทศไทย (อังกฤษ)"
	};

	private int[] arrImageId = {
			R.drawable.usa, R.drawable.canada, R.drawable.canada, R.drawable.argentina, R.drawable.chile,
			R.drawable.colombia, R.drawable.costa_rica, R.drawable.ecuador, R.drawable.guatemala, R.drawable.mexico,
			R.drawable.panama, R.drawable.paraguay, R.drawable.peru, R.drawable.puerto_rico, R.drawable.venezuela,
			R.drawable.austria, R.drawable.belgium, R.drawable.denmark, R.drawable.germany, R.drawable.ireland,
			R.drawable.spain, R.drawable.finland, R.drawable.france, R.drawable.italy, R.drawable.netherlands,
			R.drawable.norway, R.drawable.sweden, R.drawable.switzerland, R.drawable.switzerland, R.drawable.switzerland,
			R.drawable.uk,
			R.drawable.eu, R.drawable.australia, R.drawable.china, R.drawable.hongkong, R.drawable.india,
			R.drawable.japan, R.drawable.malaysia, R.drawable.new_zealand, R.drawable.philippines, R.drawable.singapore,
			R.drawable.korea, R.drawable.taiwan_taipei, R.drawable.thailand
			};

	private int[] arrImageSelectId = {
			R.drawable.usa_select, R.drawable.canada_select, R.drawable.canada_select, R.drawable.argentina_select,
			R.drawable.chile_select, R.drawable.colombia_select, R.drawable.costa_rica_select, R.drawable.ecuador_select,
			R.drawable.guatemala_select, R.drawable.mexico_select, R.drawable.panama_select, R.drawable.paraguay_select,
			R.drawable.peru_select, R.drawable.puerto_rico_select, R.drawable.venezuela_select, R.drawable.austria_select,
			R.drawable.belgium_select, R.drawable.denmark_select, R.drawable.germany_select, R.drawable.ireland_select,
			R.drawable.spain_select, R.drawable.finland_select, R.drawable.france_select, R.drawable.italy_select,
			R.drawable.netherlands_select, R.drawable.norway_select, R.drawable.sweden_select, R.drawable.switzerland_select,
			R.drawable.switzerland_select, R.drawable.switzerland_select, R.drawable.uk_select,
			R.drawable.eu_select, R.drawable.australia_select, R.drawable.china_select, R.drawable.hongkong_select,
			R.drawable.india_select, R.drawable.japan_select, R.drawable.malaysia_select, R.drawable.new_zealand_select,
			R.drawable.philippines_select, R.drawable.singapore_select, R.drawable.korea_select,
			R.drawable.taiwan_taipei_select, R.drawable.thailand_select
			};

	// region list used when the stored login value is "ww"
	private String[] arrRegions_WW = {
			"United States",  "Canada-English",  "Canada-French", "Deutschland",
			"Australia", "Belgique", "België", "Brazil", "France",
			"Netherlands", "New Zealand",  "Österreich", "United Kingdom",
			"Schweiz", "Suisse"
	};

	/**
	 * Parallel by index to arrRegions_WW and arrImageSelectId_WW, in the same way as the default
	 * tables.
	 */
	private int[] arrImageId_WW = {
			R.drawable.usa, R.drawable.canada, R.drawable.canada, R.drawable.germany,
			R.drawable.australia, R.drawable.belgium, R.drawable.belgium, R.drawable.brazil, R.drawable.france,
			R.drawable.netherlands, R.drawable.new_zealand, R.drawable.austria, R.drawable.uk,
			R.drawable.switzerland, R.drawable.switzerland
	};

	private int[] arrImageSelectId_WW = {
			R.drawable.usa_select, R.drawable.canada_select, R.drawable.canada_select, R.drawable.germany_select,
			R.drawable.australia_select, R.drawable.belgium_select, R.drawable.belgium_select, R.drawable.brazil_select,
			R.drawable.france_select, R.drawable.netherlands_select, R.drawable.new_zealand_select, R.drawable.austria_select,
			R.drawable.uk_select, R.drawable.switzerland_select, R.drawable.switzerland_select
	};

	public CountryAdapter(Context ctx, int selectedRegion, ArrayList<JSONObject> dataList, Boolean isOnline) {
		SharedPreferences prefs = ctx.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
		// With no stored value the default "abc" applies, so only an exact "ww" selects the
		// shorter table.
		String strLoginCompanySel = prefs.getString(Constant.PREF_LOGIN, "abc");

		mContext = ctx;
		inflater = LayoutInflater.from(mContext);
		regionNamesList = new ArrayList<>();
		selectRegion = selectedRegion;
		tempSelectRegion = selectedRegion;
		// Kept by reference here, while reload stores a copy; addAll below throws if the list is
		// null.
		this.dataList = dataList;
		isOnlineData = isOnline;

		if(strLoginCompanySel.equals("ww")) {
			for (int i = 0; i < arrRegions_WW.length; i++) {
				CountryObject regionNames = new CountryObject(arrRegions_WW[i], arrImageId_WW[i], arrImageSelectId_WW[i]);
				regionNamesList.add(regionNames);
			}
		} else {
			for (int i = 0; i < arrRegions.length; i++) {
				CountryObject regionNames = new CountryObject(arrRegions[i], arrImageId[i], arrImageSelectId[i]);
				regionNamesList.add(regionNames);
			}
		}
		
		arraylist = new ArrayList<>();
		arraylist.addAll(regionNamesList);

		dataListFiltered = new ArrayList<>();
		dataListFiltered.addAll(dataList);
	}

	public class ViewHolder {
		TextView name;
		TextView subTitle;

		ImageView image;
		LinearLayout row;
	}

	@Override
	public int getCount() {
		// isOnlineData is a Boolean, so a null value throws NullPointerException when it is
		// unboxed here and in the other mode checks.
		if(isOnlineData)
			return dataListFiltered.size();
		else
			return regionNamesList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns a JSONObject in online mode and a CountryObject otherwise, so callers must cast
		// according to the mode.
		if(isOnlineData)
			return dataListFiltered.get(i);
		else
			return regionNamesList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so it changes whenever filter reorders the visible rows.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;

		// Reuses the holder stored in the recycled view's tag, so the findViewById lookups run
		// only once per inflated row.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_item_region, null);

			holder.name = view.findViewById(R.id.txtRegion);
			holder.subTitle = view.findViewById(R.id.txtSub_Title);

			holder.image = view.findViewById(R.id.imgRegion);

			holder.row = view.findViewById(R.id.view_row);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		if(isOnlineData) {
			JSONObject row = dataListFiltered.get(position);
			holder.subTitle.setVisibility(View.VISIBLE);

			try {
				// A language code such as "fr" selects the row's "fr" key for the subtitle.
				String strLang = Locale.getDefault().getLanguage();
				// If the row has no "en" key this throws, and the catch below skips the rest of
				// the binding for that row.
				String name = row.getString("en");
				// A row with no entry for the device language gets an empty subtitle.
				String subTitle = row.optString(strLang);

				holder.name.setText(name);
				holder.subTitle.setText(subTitle);

				// "flag" may be an array, of which only its first element is used (an empty array
				// leaves an empty string), or a string; any other value is coerced to text by
				// getString.
				if (row.has("flag")) {
					String url = "";
					Object flag = row.get("flag");

					if (flag instanceof JSONArray) {
						JSONArray jsonArray = row.getJSONArray("flag");

						if (jsonArray.length() > 0)
							url = jsonArray.getString(0);
					} else if (flag instanceof String) {
						url = row.getString("flag");
					} else
						url = row.getString("flag");

					// The flag value becomes the final path segment of the image address.
					url = String.format("https://flags.example/media/%s", url);

					RequestOptions options = new RequestOptions();
					// The placeholder stays visible until the load finishes, and also after a
					// failed load.
					options.placeholder(R.drawable.no_img_available);

					Glide.with(mContext).load(url).apply(options).into(holder.image);

					// This works on filtered results as well, because filter re-maps selectRegion
					// to the filtered index.
					if (position == selectRegion) {
						holder.row.setBackgroundColor(Color.parseColor("#33A5FF"));
					} else {
						holder.row.setBackgroundColor(Color.TRANSPARENT);
					}
				} else {
					// Clearing cancels any Glide load still pending for this recycled ImageView,
					// so it cannot overwrite the placeholder set next.
					Glide.with(mContext).clear(holder.image);
					holder.image.setImageResource(R.drawable.no_img_available);
					holder.row.setBackgroundColor(Color.TRANSPARENT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// In offline mode the selection is shown by the "_select" drawable variant rather than
			// by a background colour.
			holder.name.setText(regionNamesList.get(position).getRegionName());
			holder.subTitle.setText("");
			holder.subTitle.setVisibility(View.GONE);

			if (position == selectRegion) {
				holder.image.setImageResource(regionNamesList.get(position).getRegionImageSelectedid());
			} else {
				holder.image.setImageResource(regionNamesList.get(position).getRegionImageid());
			}
		}
		return view;
	}

	/**
	 * Switches the mode and resets the selection, but leaves the offline list and any offline
	 * filter unchanged.
	 */
	public void reload(ArrayList<JSONObject> dataList, Boolean isOnline, int selectedRegion) {
		isOnlineData = isOnline;
		// Replaces the rows with copies of the caller's list, so a later filter() leaves the
		// caller's list intact.
		this.dataList = new ArrayList<>(dataList);
		dataListFiltered = new ArrayList<>(dataList);
		selectRegion = selectedRegion;
		tempSelectRegion = selectedRegion;
		notifyDataSetChanged();
	}

	/**
	 * Sets both indices, so a later empty query restores this same position.
	 */
	public void didSelectItem(int selectedRegion) {
		selectRegion = selectedRegion;
		tempSelectRegion = selectedRegion;
		notifyDataSetChanged();
	}

	public void filter(String query) {
		// Lowercases in the default locale, as the row names are below, so the match ignores case;
		// a null query throws.
		query = query.toLowerCase(Locale.getDefault());

		if(isOnlineData) {
			dataListFiltered.clear();

			// An empty query restores every row and the selection; a non-empty query moves
			// selectRegion to the selected row's index in the filtered list (-1 when filtered out).
			if (query.length() == 0) {
				dataListFiltered.addAll(dataList);

				selectRegion = tempSelectRegion;
			} else {
				for (JSONObject row : dataList) {
					try {
						if (row.getString("en").toLowerCase(Locale.getDefault()).contains(query))
							dataListFiltered.add(row);
					} catch (JSONException e) {
						e.printStackTrace();

						Log.e(Constant.TEXT_LOG, "filter Error: " + e);
					}
				}
				// For example, if tempSelectRegion is 5 and row 5 is "France", the query "fr" puts
				// France at filtered index 0 and selectRegion becomes 0, while the query "ger"
				// drops it and indexOf returns -1, so no row is highlighted.
				selectRegion = tempSelectRegion < dataList.size() ? dataListFiltered.indexOf(dataList.get(tempSelectRegion)) : -1;
			}
		} else {
			regionNamesList.clear();

			if (query.length() == 0) {
				regionNamesList.addAll(arraylist);
			} else {
				// The offline filter keeps arraylist's order and does not change selectRegion.
				for (CountryObject wp : arraylist) {
					if (wp.getRegionName().toLowerCase(Locale.getDefault()).contains(query)) {
						regionNamesList.add(wp);
					}
				}
			}
		}
		notifyDataSetChanged();
	}
}
