/*
 * Holds one workout's totals, split arrays, note and GPS route, and converts it to and from JSON.
 * parse reads any stored version: the version decides whether split arrays are read and which
 * route format applies, and the route may stay as text until parseRoute turns it into points and a
 * bounding span. toJson always writes version 3, with the route as an encoded polyline. When
 * create is given splits or parse reads them, computeTotals replaces distance, time and calories
 * with their sums.
 */
package unnamed;

import android.graphics.Path;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import steptracker.stepcounter.pedometer.utils.PolylineUtils;

public class Workout2 implements Cloneable {
	public float distance;
	public int timeSeconds;
	public float calories;
	public float[] timeSplits;
	public float[] distSplits;
	public float[] kcalSplits;
	public boolean splitsComputed = false;
	public int steps;
	public String note;
	public int feel;
	public boolean done;
	public List<GeoPoint> points;
	public final LongitudeSpan routeMetrics = new LongitudeSpan();
	public float[] pathXs;
	public float[] pathYs;
	public int startIndex;
	public int endIndex;
	public Path path;
	public String routeText;
	public int version;

	/**
	 * Four zeroed entries per split array, so a workout without stored splits still has arrays for
	 * copy and toJson.
	 */
	Workout2() {
		distSplits = new float[4];
		kcalSplits = new float[4];
		timeSplits = new float[4];
	}

	public static Workout2 create(float dist, int time, float kCal, float[] distSplit, float[] timeSplit, float[] kSplit, String note, int feel,
								  boolean done, int steps, ArrayList<GeoPoint> route) {
		Workout2 workout = new Workout2();
		workout.distance = dist;
		workout.timeSeconds = time;
		workout.calories = kCal;
		// A null array keeps the constructor's four zero entries.
		if (distSplit != null) {workout.distSplits = distSplit;}
		if (timeSplit != null) {workout.timeSplits = timeSplit;}
		if (kSplit != null) {workout.kcalSplits = kSplit;}
		workout.note = note;
		workout.points = route;
		workout.feel = feel;
		workout.done = done;
		workout.steps = steps;
		workout.computeTotals();
		return workout;
	}

	public static Workout2 parse(String json, boolean lazyRoute) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		Workout2 workout = new Workout2();
		workout.distance = (float)jsonObject.getDouble("dist");
		workout.timeSeconds = jsonObject.getInt("time");
		workout.calories = (float)jsonObject.getDouble("kCal");
		workout.note = jsonObject.optString("note", "");
		workout.feel = jsonObject.optInt("feel", 0);
		workout.done = jsonObject.optBoolean("done", false);
		workout.steps = jsonObject.optInt("steps", 0);
		workout.version = jsonObject.optInt("ver", 0);
		// Cases fall through: version 3 reads route_txt and then the version 2 splits, and
		// versions 2 and 3 both reach the version 1 route step, where only versions below 3 read
		// the older route key.
		switch (workout.version) {
			case 3:
				workout.routeText = jsonObject.optString("route_txt");
			case 2:
				readSplits(workout, jsonObject, "kCalA");
				readSplits(workout, jsonObject, "distA");
				readSplits(workout, jsonObject, "timeA");
				workout.computeTotals();
			case 1:
				if (workout.version == 3) {
					// With lazyRoute the route stays in routeText, and points stays null until
					// parseRoute or toJson runs.
					if (!lazyRoute) {workout.parseRoute();}
				} else {
					workout.routeText = jsonObject.optString("route");
					if (!lazyRoute) {
						workout.parseRoute();
					}
				}
				break;
			case 0:
			default:
				workout.routeText = jsonObject.optString("route");
				if (!lazyRoute) {
					workout.parseRoute();
				}
				break;
		}
		return workout;
	}

	private static void readSplits(Workout2 workout, JSONObject json, String prop) throws JSONException {
		JSONArray array = json.optJSONArray(prop);
		// A missing or empty array leaves the existing split array untouched; a non-numeric entry
		// makes getDouble throw.
		if (array == null || array.length() == 0) {return;}
		int len = array.length();
		float[] splits = null;
		if ("distA".equals(prop)) {
			splits = workout.distSplits = new float[len];
		} else if ("kCalA".equals(prop)) {
			splits = workout.kcalSplits = new float[len];
		} else if ("timeA".equals(prop)) {
			splits = workout.timeSplits = new float[len];
		}
		if (splits != null) {
			for (int i = 0; i < len; i++) {
				splits[i] = (float)array.getDouble(i);
			}
		}
	}

	private void writeSplits(JSONObject json, String prop) throws JSONException {
		float[] splits = null;
		if ("distA".equals(prop)) {
			splits = this.distSplits;
		} else if ("kCalA".equals(prop)) {
			splits = this.kcalSplits;
		} else if ("timeA".equals(prop)) {
			splits = this.timeSplits;
		}
		if (splits != null) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < splits.length; i++) {
				// Truncates to three decimals toward zero: 1.23456 becomes 1.234, and -0.0019
				// becomes -0.001.
				array.put((int)(splits[i] * 1000) / 1000f);
			}
			json.put(prop, array);
		}
	}

	private void computeTotals() {
		float dist = 0, kCal = 0, time = 0;
		if (distSplits != null) for (float d : distSplits) {dist += d;}
		if (timeSplits != null) for (float t : timeSplits) {time += t;}
		if (kcalSplits != null) for (float k : kcalSplits) {kCal += k;}
		// Totals are replaced only when some sum is nonzero, so all-zero or missing splits keep
		// the given totals; distSplits {1.5, 2.0, 0, 0} gives distance 3.5.
		if (dist != 0 || time != 0 || kCal != 0) {
			this.distance = dist;
			this.timeSeconds = (int)time;
			this.calories = kCal;
			this.splitsComputed = true;
		}
	}

	public Workout2 copy() {
		Workout2 copy = null;
		try {
			// Object.clone is shallow: points and the three split arrays get their own copies,
			// while routeMetrics, path and the path arrays stay shared with the source.
			copy = (Workout2)super.clone();
			copy.points = this.points != null ? new ArrayList<>(this.points) : null;
			copy.timeSplits = this.timeSplits.clone();
			copy.distSplits = this.distSplits.clone();
			copy.kcalSplits = this.kcalSplits.clone();

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	public void parseRoute() throws JSONException {
		if (TextUtils.isEmpty(routeText)) {return;}
		// Versions 1 and 2 store [lat, lon] pairs, version 3 an encoded polyline, and any other
		// version objects with lat and lon keys.
		switch (version) {
			case 1:
			case 2:
			{
				JSONArray pointsJson = new JSONArray(this.routeText);
				int l = pointsJson.length();
				List<GeoPoint> points = this.points = new ArrayList<>(l);
				for (int i = 0; i < l; i++) {
					JSONArray pair = pointsJson.getJSONArray(i);
					GeoPoint point = new GeoPoint(pair.getDouble(0), pair.getDouble(1));
					points.add(point);
				}
				break;
			}
			case 3:
			{
				this.points = new ArrayList<>(routeText.length() / 2);
				PolylineUtils.decodePolyline(routeText, this.points);
				break;
			}
			case 0:
			default:
			{
				JSONArray pointsJson = new JSONArray(this.routeText);
				int l = pointsJson.length();
				List<GeoPoint> points = this.points = new ArrayList<>(l);
				for (int i = 0; i < l; i++) {
					JSONObject pair = pointsJson.getJSONObject(i);
					GeoPoint point = new GeoPoint(pair.getDouble("lat"), pair.getDouble("lon"));
					points.add(point);
				}
				break;
			}
		}
		// Clearing routeText makes a repeat call return at the empty check without rebuilding
		// points.
		routeText = null;
		if (points != null) {
			int l = points.size();
			if (l > 0) {
				GeoPoint first = points.get(0);
				// The span starts at the first point, grows with each later one (longitude first),
				// and is then rounded outward.
				routeMetrics.setSinglePoint(first.longitude, first.latitude);
			}
			for (int i = 1; i < l; i++) {
				GeoPoint point = points.get(i);
				routeMetrics.include(point.longitude, point.latitude);
			}
			routeMetrics.roundOutward();
		}
	}

	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("dist", distance);
		json.put("time", timeSeconds);
		json.put("kCal", calories);
		json.put("note", note);
		json.put("feel", feel);
		json.put("done", done);
		json.put("steps", steps);
		// If points is null (e.g. parsed lazily and parseRoute never called), the stored route text is parsed first.
		if (points == null) {
			parseRoute();
		}
		// When routeText was empty, points stays null and no route key is written.
		if (points != null) {
			json.put("route_txt", PolylineUtils.encodePolyline(points));
		}
		// Written as version 3 whatever this.version holds, so the next parse takes the route_txt
		// path.
		json.put("ver", 3);
		writeSplits(json, "kCalA");
		writeSplits(json, "timeA");
		writeSplits(json, "distA");
		return json.toString();
	}

	@Override
	public Object clone() {
		return copy();
	}
}
