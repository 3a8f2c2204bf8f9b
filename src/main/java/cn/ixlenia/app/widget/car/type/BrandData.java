package cn.ixlenia.app.widget.car.type;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sections built from server data: titles[i] heads the row composers[i]. A null row (a title with
 * nothing under it) becomes an empty section.
 */
public class BrandData {

	private String[] titles;
	private Composer[][] composers;

	public BrandData(String[] titles, Composer[][] composers) {
		this.titles = titles;
		this.composers = composers;
	}

	public List<Pair<String, List<Composer>>> getAllData() {
		List<Pair<String, List<Composer>>> result = new ArrayList<Pair<String, List<Composer>>>();
		for (int i = 0; i < titles.length; i++) {
			List<Composer> row = composers[i] == null ? new ArrayList<Composer>()
					: Arrays.asList(composers[i]);
			result.add(new Pair<String, List<Composer>>(titles[i], row));
		}
		return result;
	}
}
