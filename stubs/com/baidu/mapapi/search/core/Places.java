// Part of the Baidu map search stand-in (the SDK is not served by any registry): the small list of
// places in 牡丹江 (Mudanjiang) that GeoCoder and PoiSearch answer from, in place of Baidu's map
// service. Coordinates are approximate (bd09ll degrees).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places {
	public static final String CITY = "牡丹江";
	public static final String CITY_PREFIX = "黑龙江省牡丹江市";
	private static final Object[][] DATA = {
			{ "mdj01", "牡丹江站", "东安区光华街", 44.5864, 129.6047 },
			{ "mdj02", "新玛特购物广场", "东安区东一条路与太平路交叉口", 44.5833, 129.6135 },
			{ "mdj03", "百货大楼", "东安区太平路", 44.5825, 129.6098 },
			{ "mdj04", "江滨公园", "东安区江滨大道", 44.5740, 129.6176 },
			{ "mdj05", "牡丹江市人民政府", "东安区长安街", 44.5551, 129.6330 },
			{ "mdj06", "北山公园", "爱民区北山路", 44.6046, 129.6112 },
			{ "mdj07", "牡丹江医学院", "爱民区通乡街", 44.6016, 129.5936 },
			{ "mdj08", "牡丹江市第一人民医院", "爱民区卫生街", 44.5980, 129.6030 },
			{ "mdj09", "牡丹江师范学院", "西安区文化街", 44.5598, 129.5870 },
			{ "mdj10", "牡丹江海浪国际机场", "阳明区海浪镇", 44.5242, 129.5690 } };

	/** Every place (fresh objects), nearest to the point first. */
	public static List<PoiInfo> nearest(final LatLng p) {
		List<PoiInfo> list = all();
		Collections.sort(list, new Comparator<PoiInfo>() {
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(p, a.location), distance(p, b.location));
			}
		});
		return list;
	}

	/** The places whose name or address holds the keyword. */
	public static List<PoiInfo> find(String keyword) {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (PoiInfo p : all())
			if (p.name.contains(keyword) || p.address.contains(keyword))
				list.add(p);
		return list;
	}

	private static List<PoiInfo> all() {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (Object[] d : DATA) {
			PoiInfo p = new PoiInfo();
			p.uid = (String) d[0];
			p.name = (String) d[1];
			p.address = (String) d[2];
			p.location = new LatLng((Double) d[3], (Double) d[4]);
			list.add(p);
		}
		return list;
	}

	/** Squared distance on a local flat map, enough to order places in one city. */
	private static double distance(LatLng a, LatLng b) {
		double dy = a.latitude - b.latitude;
		double dx = (a.longitude - b.longitude) * Math.cos(Math.toRadians(a.latitude));
		return dx * dx + dy * dy;
	}
}
