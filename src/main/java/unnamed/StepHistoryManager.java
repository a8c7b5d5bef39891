/*
 * Keeps a static, newest-first list of per-day step records (UsageTracker) and derives streaks,
 * running totals and achievement levels from it. initialize loads the history from the pedometer
 * content provider on a background thread, merges today's live counts into it, runs a full
 * recalculate, then publishes the list and broadcasts that it changed. updateCurrent later patches
 * today's entry in a copy of the list and runs a lighter recalculate. recalculate walks the
 * records from oldest to newest, writes streak lengths into each record's ratio, and on a full
 * pass stores totals in static fields of AchievementUtils and GlobalFlags and posts persistRecords
 * to a handler. The static records list and the initializing flag are shared by all these methods.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class StepHistoryManager {
	private static StepHistoryManager singleton;
	
	/**
	 * The context is not used; the call that creates the instance also clears the initializing
	 * flag.
	 */
	public static StepHistoryManager getInstance(Context context){
		if (singleton == null){
			singleton = new StepHistoryManager();
			initializing = false;
		}
		return singleton;
	}
	
	private static ArrayList<UsageTracker> records;
	/**
	 * Creates an empty list on first use so callers get a list rather than null; initialize and
	 * updateCurrent later replace the reference instead of changing the list in place.
	 */
	public static ArrayList<UsageTracker> getRecords(){
		if (records == null)
			records = new ArrayList<UsageTracker>();
		return records;
	}
	
	/**
	 * Adds to the given day a key for each achievement level first reached by that day.
	 * Achievement i is measured by values[i]: cumulative steps, that day's steps, that day's
	 * streak length, cumulative active days and cumulative distance in km, or in miles when
	 * measureConfig is not 0. For example, with mLastLevels[0] at -1 and a level of 2, keys for
	 * levels 0, 1 and 2 are added, and a later day still at level 2 adds none.
	 */
	private static void fillIntervals(Context ctx, int[] mLastLevels,
			int measureConfig, UsageTracker current, int totalSteps, int daysWithSteps,
			float totalDistanceM) {
		final Achievement[] datas = Achievement.getAll(ctx);
		final float[] values = new float[]{
				totalSteps,
				current.getSampleCount(),
				(int) current.ratio,
				daysWithSteps,
				(measureConfig == 0 ? totalDistanceM : StepMetrics.kmToMiles(totalDistanceM)),};
		for (int i = 0; i < datas.length; i++) {
			final int level = datas[i].levelFor(values[i]);
			while(mLastLevels[i] < level) {
				if (mLastLevels[i] < 0)
					mLastLevels[i] = 0;
				else 
					++mLastLevels[i];
				current.bucketKeys.add(Achievement.packLevel(i, mLastLevels[i]));
			}
		}
	}
	
	/**
	 * Runs on the handler's thread after a full recalculate and stores each achievement's reached
	 * level in the config preferences through updateAllSources; the editor is applied once, and
	 * only if some update reported a change.
	 */
	private static void persistRecords(Context context, List<UsageTracker> records,
			int weeklyUnlock, int continuousRunningDays, int totalSteps, int daysWithSteps, double totalDistance){
		final SharedPreferences prefs = steptracker.stepcounter.pedometer.utils.CacheUtils.getConfigPrefs(context);
	    final SharedPreferences.Editor editor = prefs.edit();
	    boolean pending = false;
	    pending |= AchievementUtils.updateWeekMaxRecord(records, AchievementUtils.getOrInitFirstDate(context), prefs, editor);
		final Achievement weekly = Achievement.getAchievement(context, 1);
		if (weekly != null){
			final int maxLevel = weekly.levelTexts.length - 1;
			// weeklyUnlock is the highest weekly level reached on any day; when it is beyond the
			// last level index, -1 is passed as the cap.
			pending |= weekly.updateAllSources(prefs, editor, weeklyUnlock, maxLevel < weeklyUnlock ? -1 : maxLevel);
		}
		final Achievement continuous = Achievement.getAchievement(context, 2);
		if (continuous != null){
			// The level comes from the longest finished streak, with the same -1 cap when it is
			// beyond the last level.
			final int level = continuous.levelFor(continuousRunningDays);
			final int maxLevel = continuous.levelTexts.length - 1;
			pending |= continuous.updateAllSources(prefs, editor, level, maxLevel < level ? -1 : maxLevel);
		}
		final Achievement steps = Achievement.getAchievement(context, 0);
		if (steps != null){
			final int level = steps.levelFor(totalSteps);
			final int maxLevel = steps.levelTexts.length - 1;
			pending |= steps.updateAllSources(prefs, editor, level, maxLevel);
		}
		final Achievement activeDays = Achievement.getAchievement(context, 3);
		if (activeDays != null){
			final int level = activeDays.levelFor(daysWithSteps);
			final int maxLevel = activeDays.levelTexts.length - 1;
			pending |= activeDays.updateAllSources(prefs, editor, level, maxLevel);
		}
		final Achievement distance = Achievement.getAchievement(context, 4);
		if (distance != null){
			final int level = distance.levelFor(AchievementUtils.getUnitType(context) == 0 ?
					(float) totalDistance : StepMetrics.kmToMiles((float) totalDistance));
			final int maxLevel = distance.levelTexts.length - 1;
			pending |= distance.updateAllSources(prefs, editor, level, maxLevel);
		}
		if (pending){
			editor.apply();
		}
		// Asks a running count service, by global broadcast, to send its data again.
		if (AchievementUtils.isCountServiceRunning(context)){
	    	context.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_DATA"));
	    }
	}
	
	/**
	 * Expects records sorted newest first and walks them from the back (oldest) towards index 0. A
	 * full pass (forcePatch) rebuilds totals, weekly counts, monthly milestones, level keys and
	 * streaks; otherwise only records newer than the newest past day are revisited, continuing
	 * that day's stored streak.
	 */
	public void recalculate(final Context ctx, final ArrayList<UsageTracker> records, final long todayKey,
			final Handler handler, boolean forcePatch) {
		
		int goal = AchievementUtils.getGoal(ctx);
		
		int count = records.size();
		// base is the index processed next; the loop counts it down to 0.
		int base = count - 1;
		
		if (!forcePatch)
			forcePatch = todayKey != AchievementUtils.lastUpdateMillis;
		// Will count, per weekly level, the past days whose steps reached that level.
		long[] unlockedFlags = new long[unnamed.AchievementUtils.stepTitleRes.length];
		UsageTracker current = null;
		UsageTracker prev = null;
		int continuousRunningDays = 0;
		
		long[] unlockedMonth = null;
		Achievement weeklyAch = null;
		if (!forcePatch){
			continuousRunningDays = 0;
			for (int i = 0; i < count; i++){
				current = records.get(i);
				if (current.periodKey < todayKey){
					// Continue the streak from the newest past record
					prev = current;
					// The int cast drops the 0.5 marker that is added once a streak has continued.
					continuousRunningDays = (int) current.ratio;
					base = i - 1;
					break;
				}
			}
		} else {
			// unlockedMonth[k] will hold the key of the day on which cumulative steps first
			// reached levelThresholds[k], and stays 0 if that never happens.
			unlockedMonth = new long[unnamed.AchievementUtils.levelThresholds.length];
			if (AbConfig.isNewAchievement(ctx))
				weeklyAch = Achievement.getAchievement(ctx, 1);
			// The array is sized to the weekly achievement's level count so every level it returns
			// has a slot.
			if (weeklyAch != null && unlockedFlags.length != weeklyAch.levelTexts.length){
				unlockedFlags = new long[weeklyAch.levelTexts.length];
			}
		}
		long periodKey;
		int totalSteps = 0;
		double totalDistance = 0.0;
		double totalBonus = 0.0;
		int totalDuration = 0;
		int daysWithSteps = 0;
		int idxMonth = 0;
		int maxContinousRunningDays = 0;
		
		// One slot per achievement for fillIntervals; -1 means no level recorded yet.
		final int[] lastLevels = new int[5];
		for (int i = 0; i < lastLevels.length; i++)
			lastLevels[i] = -1;
		
		final int measureConfig = AchievementUtils.getUnitType(ctx);
		while (base >= 0){
			current = records.get(base);
			periodKey = current.periodKey;
			
			// Today's entry is left out of every total.
			if (periodKey != todayKey){
				if (forcePatch){
					// Accumulate the totals over all past records
					final int sampleCount = current.getSampleCount();
					totalSteps += sampleCount;
					totalDistance += current.getTotalWeight();
					totalBonus += current.getTotalScore();
					totalDuration += current.getDurationSeconds();
					if (sampleCount > 0)
						daysWithSteps++;
					
					if (periodKey < todayKey){
						if (weeklyAch != null){
							int level = weeklyAch.levelFor(sampleCount);
							// Levels below 0, where no threshold is reached, and levels past the
							// array are not counted.
							if (level >= 0 && level < unlockedFlags.length)
								unlockedFlags[level]++;
						}
						
						// Thresholds are checked in order, so one day can pass several: cumulative
						// 12000 against thresholds 5000 and 10000 stamps both with that day's key.
						while (idxMonth < unlockedMonth.length && totalSteps >= unnamed.AchievementUtils.levelThresholds[idxMonth]
								&& unlockedMonth[idxMonth] == 0L){
							unlockedMonth[idxMonth] = periodKey;
							idxMonth++;
						}
					}
				}
			}
			
			// A gap between days breaks the streak
			if (prev != null && TimeUtils.daysBetweenKeys(prev.periodKey, periodKey) != 1){
				// When the previous record is not exactly one day older, the streak restarts from
				// zero.
				prev = null;
				continuousRunningDays = 0;
			}
			
			// A day at or over the goal extends the streak and stores its length in ratio; the
			// older neighbour gets 0.5 added to show that its streak went on, so a ratio of 3
			// becomes 3.5.
			if (current.getSampleCount() >= goal){
				++continuousRunningDays;
				current.ratio = continuousRunningDays;
				if (prev != null && prev.ratio != 0.0f){
					prev.ratio = (int) prev.ratio + 0.5F;
				}
				if (current.periodKey != todayKey){
					// Today's unfinished day does not count towards the longest streak.
					if (maxContinousRunningDays < continuousRunningDays){
						maxContinousRunningDays = continuousRunningDays;
					}
				}
			} else {
				continuousRunningDays = 0;
			}
			
			// Level keys are written only on full passes and only on past days.
			if (current.periodKey < todayKey && forcePatch)
				fillIntervals(ctx, lastLevels, measureConfig, current, totalSteps, daysWithSteps, (float) totalDistance);
			
			// current becomes the older neighbour of the next, newer record.
			prev = current;
			base --;
		}
		
		if (forcePatch) {
			int maxLevel = -1;
			
			// Turns per-level counts into counts of days at that level or higher, and finds the
			// highest level reached. [0,2,1] becomes [2,2,1] at i=1 and then [3,3,1] at i=2, with
			// maxLevel 2; a count is added downward before any higher level changes it.
			for (int i = 0, len = unlockedFlags.length; i < len; i++) {
				if (unlockedFlags[i] != 0){
					for (int j = 0; j < i; j++)
						unlockedFlags[j] += unlockedFlags[i];
					if (maxLevel < i)
						maxLevel = i;
				}
			}
			
			if (handler != null && AbConfig.isNewAchievement(ctx)){
				// The captured values must be final for the anonymous Runnable, so they are copied
				// first.
				final int maxLevelCopy = maxLevel;
				final int continousRunningDaysCopy = maxContinousRunningDays;
				final int totalStepsCopy = totalSteps;
				final int totalDaysWithStepsCopy = daysWithSteps;
				final double totalDistanceCopy = totalDistance;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							persistRecords(ctx, records, maxLevelCopy, continousRunningDaysCopy,
									totalStepsCopy, totalDaysWithStepsCopy, totalDistanceCopy);
						} catch (Throwable t) {
					        t.printStackTrace();
						}
						
					}
				});
			}
			// Results of the full pass are published through static fields for other code to read.
			unnamed.AchievementUtils.weeklyUnlocked = unlockedFlags;
			AchievementUtils.sensitivity = totalSteps;//total steps in period
			AchievementUtils.cachedStride = totalBonus;
			AchievementUtils.cachedDistance = totalDistance;//Distance
			
			AchievementUtils.cachedGoal = totalDuration;
			AchievementUtils.lastUpdateMillis = todayKey;
			AchievementUtils.cachedStepDuration = daysWithSteps;//Days with steps
			unnamed.AchievementUtils.monthlyUnlocked = unlockedMonth;
			// Finds the newest past record; if it is yesterday, its streak length goes to
			// cachedUnitType, otherwise 0 because the streak is broken.
			for (int i = 0; i < count; i++){
				current = records.get(i);
				if (current.periodKey >= todayKey)
					continue;
				if (TimeUtils.daysBetweenKeys(current.periodKey,
						todayKey) == 1){
					//Yesterday
					AchievementUtils.cachedUnitType = (int) current.ratio;
				} else {
					AchievementUtils.cachedUnitType = 0;
				}
				break;
			}
			// When debug is enabled and the matching feature flag is set, the GlobalFlags value
			// overrides the computed one; otherwise GlobalFlags mirrors the computed value. The
			// three blocks below follow the same pattern.
			if (DebugFlags.enabled && GlobalFlags.featureFlagA){
				AchievementUtils.sensitivity = GlobalFlags.levelCountA;
			} else {
				GlobalFlags.levelCountA = AchievementUtils.sensitivity;
			}
			if (DebugFlags.enabled && GlobalFlags.featureFlagB){
				AchievementUtils.cachedUnitType = GlobalFlags.levelCountB;
			} else {
				GlobalFlags.levelCountB = AchievementUtils.cachedUnitType;
			}
			if (DebugFlags.enabled && GlobalFlags.featureFlagC){
				AchievementUtils.cachedStepDuration = GlobalFlags.levelCountC;
			} else {
				GlobalFlags.levelCountC = AchievementUtils.cachedStepDuration;
			}
			if (DebugFlags.enabled && GlobalFlags.featureFlagD){
				AchievementUtils.cachedDistance = GlobalFlags.scaleFactor;
			} else {
				GlobalFlags.scaleFactor = AchievementUtils.cachedDistance;
			}
		}
	}
	
	/**
	 * True while initialize's background thread runs; in that time updateCurrent and a second
	 * initialize return false.
	 */
	private static boolean initializing;
	/**Update today's entry in the list.
	 **/
	public boolean updateCurrent(Context ctx, int todaySteps, int todaySeconds, double todaySpeed 
			, double todayCalories, boolean onlyLive ) {
		Log.d("TEST", "try update when init is " + initializing);
		if (initializing)
			return false;
		
		final long todayTimeKey = TimeUtils.getTodayKey();
		
		final float dist = StepMetrics.getInstance(ctx).stepsToDistance(todaySteps);
		
		// Works on a copy so readers of records never see a half-updated list; the copy replaces
		// records at the end.
		final ArrayList<UsageTracker> thisWeekHistory = records == null ? 
				new ArrayList<UsageTracker>():new ArrayList<UsageTracker>(records);
		int idx = 0;
		// The search is skipped when the newest entry is already today, leaving idx at 0.
		if (thisWeekHistory.size() == 0 || thisWeekHistory.get(0).periodKey != todayTimeKey){
			// The comparator orders keys descending to match the list, and the probe tracker
			// carries only today's key.
			idx = Collections.binarySearch(thisWeekHistory, new UsageTracker(ctx, -1L, todayTimeKey, null),
					new Comparator<UsageTracker>() {
				@Override
				public int compare(UsageTracker lhs, UsageTracker rhs) {
					return (int) (rhs.periodKey - lhs.periodKey);
				}
			});
		}
		UsageTracker today = null;
		if (onlyLive){
			// With onlyLive, today's stored record replaces or fills the list's entry before the
			// live values are set on it.
			today = StepInfoStore.findByDate(ctx, TimeUtils.getTodayKey());
		}
		if (idx < 0) {
			// A negative result encodes the insertion point as -(point + 1), so -3 means insert at
			// index 2.
			idx = -(idx + 1);
			if (today == null){
				today = new UsageTracker(ctx, System.currentTimeMillis());
			}
			thisWeekHistory.add(idx, today);
		} else {
			if (today != null){
				thisWeekHistory.set(idx, today);
			} else {
				today = thisWeekHistory.get(idx);
			}
		}
		today.setSampleCount(todaySteps);
		today.setDurationSeconds(todaySeconds);
		today.setTotalScore(todayCalories);
		today.setAverageWeight(todaySpeed);
		today.setTotalWeight(dist);
		// Not forced, so only today and newer records are revisited, unless the day has changed
		// since the last full pass.
		recalculate(ctx, thisWeekHistory, todayTimeKey, null, false);
		records = thisWeekHistory;
		return true;
	}
	
	/**
	 * Returns false when a load is already running; otherwise starts the load on a new thread and
	 * returns at once.
	 */
	public boolean initialize(final Context ctx, final Handler handler){
		final Context appContext = ctx.getApplicationContext();
		Log.d("TEST", "try init when init is " + initializing);
		if (initializing)
			return false;
		initializing = true;
		new Thread(){
			public void run() {
				Log.d("TEST", "start init");
				final ArrayList<UsageTracker> thisWeekHistory = new ArrayList<UsageTracker>();
				final long todayKey = TimeUtils.getTodayKey();
				// Refreshes the live today values before they are read below.
				AchievementUtils.refreshTodayStatus(appContext);
				
				// from is the key of the first day of the previous month.
				final Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MONTH, -1);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				
				final long from = TimeUtils.toDayKey(calendar);
				UsageTracker current;
				boolean directlyNotify = true;
		        JSONArray raw;
		        final int todaySteps = AchievementUtils.todaySteps;
		        final int todaySeconds = AchievementUtils.todaySeconds;
		        final double todayCalories = AchievementUtils.todayCalories;
		        final double todaySpeed = AchievementUtils.todaySpeed;
		        final float todayDistance = StepMetrics.getInstance(appContext).stepsToDistance(todaySteps);
		        Cursor cursor = null;
		        try {
		    		cursor = appContext.getContentResolver().query(PedometerProvider.CONTENT_URI, null, null,
		    				null, "date desc");
					if (cursor != null && cursor.moveToFirst()) {
					    int id = -1;
						long date;
						String info;
						int posId = cursor.getColumnIndex("_id");
						int posDate = cursor.getColumnIndex("date");
						int posInfo = cursor.getColumnIndex("info");
						boolean containToday = false;
						do {
							id = cursor.getInt(posId);
							
							date = cursor.getLong(posDate);
							info = cursor.getString(posInfo);
							// Empty, missing or "null" info strings give a tracker built from null
							// data.
							if (info == null || info.equals("") || info.equals("null"))
								raw = null;
							else
								raw = new JSONArray(info);
							
							current = new UsageTracker(appContext, id, date, raw);
							// Put today's live values into the list once, at their place in the date order
							if (date <= todayKey && !containToday) {
								// The first row dated today or earlier marks where today belongs
								// in the newest-first order: a row for today takes the live
								// values, otherwise a new today record goes just before that older
								// row, but only when there are steps today.
								if (date == todayKey){
									current.setSampleCount(todaySteps);
									current.setDurationSeconds(todaySeconds);
									current.setTotalScore(todayCalories);
									current.setAverageWeight(todaySpeed);
									current.setTotalWeight(todayDistance);
								} else if (todaySteps > 0){
									final UsageTracker today = new UsageTracker(appContext, System.currentTimeMillis());
									today.setSampleCount(todaySteps);
									today.setDurationSeconds(todaySeconds);
									today.setTotalScore(todayCalories);
									today.setAverageWeight(todaySpeed);
									today.setTotalWeight(todayDistance);
									thisWeekHistory.add(today);
								}
								containToday = true;
							}
							// Only days with steps or a bonus are kept, plus today's row even when
							// it is empty.
							if (current.getSampleCount() != 0 || current.getBonus() != 0){
					        	thisWeekHistory.add(current);
					        } else if (current.periodKey == todayKey){
					        	thisWeekHistory.add(current);
					        }
					        // Once rows older than from appear, the list built so far is published
					        // once, so recent days can be shown before the rest of the history is
					        // read.
					        if (current.periodKey < from && directlyNotify){
				    			records = new ArrayList<UsageTracker>(thisWeekHistory);
				    			Log.d("TEST", "init with size " + thisWeekHistory.size());
				    			if (handler != null)
				    				handler.sendEmptyMessage(1000);
				    			LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LIST_UPDATED"));
				    			directlyNotify = false;
				    		}
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
			        e.printStackTrace();
			    } finally {
			        if (cursor != null)
			        	cursor.close();
			    }
		        // With no usable rows, the list still gets a today record holding the live values.
		        if (thisWeekHistory.size() == 0){
		        	current = new UsageTracker(appContext, System.currentTimeMillis());
		        	current.setSampleCount(todaySteps);
					current.setDurationSeconds(todaySeconds);
					current.setTotalScore(todayCalories);
					current.setAverageWeight(todaySpeed);
					current.setTotalWeight(todayDistance);
		        	thisWeekHistory.add(current);
		        }
		        // The full pass recomputes everything and posts persistRecords to the handler.
		        recalculate(appContext, thisWeekHistory, todayKey, handler, true);
		        Log.d("TEST", "init done with size " + thisWeekHistory.size());
		        records = thisWeekHistory;
		        if (handler != null)
	    			handler.sendEmptyMessage(1000);
		        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LIST_UPDATED"));
		        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
		        // Cleared last, so updateCurrent stays blocked until the final list is in place.
		        initializing = false;
		    }
		}.start();
		return true;
	}
	
	public void refresh(Context ctx){
		// Forces a full pass over the current list without a handler, so no preferences are
		// written.
		recalculate(ctx, getRecords(), TimeUtils.getTodayKey(), null, true);
	}
}
