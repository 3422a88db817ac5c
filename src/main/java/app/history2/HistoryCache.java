/*
 * Keeps an in-memory copy of all ride sessions, keyed by start time, and builds a tree for the
 * history list: month summaries, then day-span summaries inside a month, then the sessions or
 * fast-ride records inside a day span. The database listener marks the copy dirty, and refresh
 * reloads it before each query. startQuery runs a QueryTask on a new thread that rebuilds the
 * month list and may expand parts of it. startLoad expands a single node later on its own thread.
 * Background tasks work on a clone of the cache, and all callbacks run on those background
 * threads.
 */
package app.history2;

import android.content.Context;

import androidx.collection.LongSparseArray;

import app.db.SkiDatabase;
import app.filter.Filters;
import app.model.DaySummary;
import app.model.FastRideRecord;
import app.model.MonthSummary;
import app.model.Session;
import app.model.TreeItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class HistoryCache {
    public interface ChangeObserver {}

	/**
	 * Lazily created singleton; getInstance has no locking, so two threads calling it at once
	 * could each build an instance and register a listener.
	 */
	private static HistoryCache instance;
	
	/**
	 * Sessions keyed by getStartTime(); LongSparseArray keeps keys in ascending order, so walking
	 * indices downward visits the newest ride first. Stays null until the first refresh, and the
	 * loaders do nothing while it is null.
	 */
	private volatile LongSparseArray<Session> cache;
	private SkiDatabase store;
	
	/**
	 * Set by the database listener and cleared by refresh; the next refresh rebuilds the whole
	 * cache only when this is true or the cache is null.
	 */
	private boolean dirty;
	private SkiDatabase.DataListener listener = new SkiDatabase.DataListener() {
		@Override
		public void onDataChanged() {
			setDirty(true);
		}
	};
	
	public interface QueryCallback {
		void onResult(LinkedList tree);	// return the root items for the tree list
	}
	
 	public interface SummaryCallback {
 		void onLoaded(TreeItem summary, LinkedList contents);	
 	}

 	private HistoryCache(Context ctx) {
		store = SkiDatabase.getInstance(ctx);
		store.addListener(listener);
	}

	public static HistoryCache getInstance(Context ctx) {
		if (instance == null) {
			instance = new HistoryCache(ctx);
		}
		return instance;
	}
 	
	public int size() {
		return (cache == null) ? 0 : cache.size();
	}

	public void setDirty(boolean isDirty) {
		dirty = isDirty;
	}
	
	/**
	 * Builds a DaySummary covering the calendar day of the ride, from 00:00:00.000 to 23:59:59.999
	 * in the default time zone, seeded with that ride's stats. Returns null if anything throws.
	 */
	private static DaySummary buildWeek(Session ride) {
		try {
			Calendar dc = Calendar.getInstance();
			dc.setTimeInMillis(ride.getStartTime());
			setStartOfDay(dc);
			long start = dc.getTimeInMillis();
			setEndOfDay(dc);
			long end = dc.getTimeInMillis();
			
			return new DaySummary(start, end, ride.getDuration(), ride.getDistance(), ride.getAscent(), ride.getMaxSpeed());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
 	
	/**
	 * Builds a MonthSummary for the ride's calendar month, from the first day at 00:00:00.000 to
	 * the last day at 23:59:59.999, seeded with that ride's stats. Returns null on any exception.
	 */
	private static MonthSummary buildMonth(Session ride) {
 		try {
	 		Calendar dc = Calendar.getInstance();
			dc.setTimeInMillis(ride.getStartTime());
			setStartOfMonth(dc);
			long start = dc.getTimeInMillis();
			setEndOfMonth(dc);
			long end = dc.getTimeInMillis();
			
			return new MonthSummary(start, end, ride.getDuration(), ride.getDistance(), ride.getAscent(), ride.getMaxSpeed());
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		return null;
 	}

	/**
	 * Walks rides newest first and merges each run of consecutive rides that share a month into
	 * one MonthSummary, so the result is ordered newest month first. Example: rides on 3 Mar, 1
	 * Mar and 20 Feb give [March (2 rides), February (1 ride)].
	 */
	private static void collectMonths(LinkedList result, LongSparseArray<Session> pool) {
		
		int poolSize = pool.size();
     	MonthSummary summary = null;
     	for (int i=poolSize-1; i>=0; i--) {
     		long start;
     		try {
     			start = pool.keyAt(i); 
     		} catch (IndexOutOfBoundsException e) {
     			continue;
     		}
     		Session ride = pool.get(start);
     		if (ride == null) continue;
     		
     		if (summary == null) {
     			summary = buildMonth(ride);
     		} else if (start>=summary.getMonthStart() && start<=summary.getMonthEnd()) {
				// aggregate stats from within the month
     			if (ride.getMaxSpeed()>summary.getMaxSpeed() && ride.getMaxSpeed()<=10000) {
					summary.setMaxSpeed(ride.getMaxSpeed());
				}
				summary.addAscent(ride.getAscent());
				summary.addDuration(ride.getDuration());
				summary.addDistance(ride.getDistance());
     		} else {
     			// finish this one
     			result.add(summary);
     			// new month
     			summary = buildMonth(ride);
     		}
		}
     	if (summary != null) {
     		result.add(summary);
     	}
 	}
 	
 	
 	/**
 	 * Groups the rides inside ms into DaySummary items, newest first. The downward walk can stop
 	 * at the first ride before the month start because every older key is smaller still. A summary
 	 * is marked selected when any of its rides has fast rides in the store.
 	 */
 	private void collectWeeks(MonthSummary ms, LinkedList summaries, LongSparseArray<Session> pool) {
 		
 		int poolSize = pool.size();
     	DaySummary summary = null;
     	for (int i=poolSize-1; i>=0; i--) {
     		long start;
     		try {
     			start = pool.keyAt(i); 
     		} catch (IndexOutOfBoundsException e) {
     			continue;
     		}
     		
     		// Keys are sorted, so once one key falls before the month start, every remaining key
     		// does too.
     		if (start < ms.getMonthStart()) break;
     		if (start <= ms.getMonthEnd()) {
     			Session ride = pool.get(start);
	     		
	     		if (summary == null) {
	     			summary = buildWeek(ride);
	     			if (summary != null) {
	     				summary.setSelected(store.hasFastRides(start));
	     			}
	     		} else if (start>=summary.getDayStart() && start<=summary.getEndTime()) {
	     			summary.addDuration(ride.getDuration());
	     			summary.addDistance(ride.getDistance());
	     			if (ride.getMaxSpeed()>summary.getMaxSpeed()) {
	     				summary.setMaxSpeed(ride.getMaxSpeed());
	     			}
	     			summary.addAscent(ride.getAscent());
	     			if (!summary.isSelected()) summary.setSelected(store.hasFastRides(start));
	     		} else {
	     			// finish this one
	     			summaries.add(summary);
	     			// new summary
	     			summary = buildWeek(ride);
	     			if (summary != null) summary.setSelected(store.hasFastRides(start));
				}
     		}
		}
     	// finish the last summary
     	if (summary != null) {
     		summaries.add(summary);
     	}
 	}

 	/**
 	 * Appends the sessions that fall inside ds's span, newest first, then clears every highlight
 	 * and highlights the second session, or the only one. Example: three rides in the day give
 	 * newest, middle and oldest, and the middle one is highlighted.
 	 */
 	private static void collectRides(DaySummary ds, LinkedList children, LongSparseArray<Session> pool) {
 		
 		int poolSize = pool.size();
     	for (int i=poolSize-1; i>=0; i--) {
     		long start;
     		try {
     			start = pool.keyAt(i); 
     		} catch (IndexOutOfBoundsException e) {
     			continue;
     		}
     		if (start < ds.getDayStart()) break;
     		if (start <= ds.getEndTime()) {
     			children.add(pool.get(start));
     		}
     	}
     	if (!children.isEmpty()) {
     		for (Object ride : children) {
     			((Session)ride).setHighlighted(false);
     		}
     		int selectIndex = children.size()>1? 1 : 0;	// highlight the second item if there is one
     		((Session)children.get(selectIndex)).setHighlighted(true);
     	}
 	}
 	
	/**
	 * Fully updates the authoritative computed list of rides from the database 
	 */
	private synchronized void refresh() {
		// Rebuilds only when there is no cache yet or the database reported a change. Each session
		// gets its fast-ride, map-route and issue data copied in now, so the tree builders need no
		// extra lookups per session. Being synchronized keeps concurrent queries from rebuilding
		// at the same time, and the new array replaces the cache only once it is full, so the
		// loaders never clone one that is still being filled.
		if ((cache == null) || dirty)  {
			ArrayList<Session> rides = store.getSessions();
			LongSparseArray<Session> filled = new LongSparseArray<Session>(rides.size());
			for (Session ride : rides) {
				ride.setHasFastRides(store.hasFastRides(ride.getStartTime()));
				ride.setHasMapRoutes(store.hasMapRoutes(ride.getStartTime()));
				ride.setIssues(store.getIssues(ride.getStartTime()));
				filled.put(ride.getStartTime(), ride);
			}
			cache = filled;
			dirty = false;
		}
	}
	
	private static void setStartOfDay(Calendar dc) {
		// getMinimum gives 0 for these fields, so the calendar ends up at the first millisecond of
		// the day.
		dc.set(Calendar.HOUR_OF_DAY, dc.getMinimum(Calendar.HOUR_OF_DAY));
		dc.set(Calendar.MINUTE, dc.getMinimum(Calendar.MINUTE));
		dc.set(Calendar.SECOND, dc.getMinimum(Calendar.SECOND));
		dc.set(Calendar.MILLISECOND, dc.getMinimum(Calendar.MILLISECOND));
	}

	private static void setStartOfMonth(Calendar dc) {
		// getActualMinimum is used for the day so that the value comes from this calendar's
		// current month.
		dc.set(Calendar.DAY_OF_MONTH, dc.getActualMinimum(Calendar.DAY_OF_MONTH));
		setStartOfDay(dc);
	}
	
	private static void setEndOfDay(Calendar dc) {
		// getMaximum gives 23, 59, 59 and 999 here, so the calendar ends up at the last
		// millisecond of the day.
		dc.set(Calendar.HOUR_OF_DAY, dc.getMaximum(Calendar.HOUR_OF_DAY));
		dc.set(Calendar.MINUTE, dc.getMaximum(Calendar.MINUTE));
		dc.set(Calendar.SECOND, dc.getMaximum(Calendar.SECOND));
		dc.set(Calendar.MILLISECOND, dc.getMaximum(Calendar.MILLISECOND));
	}
	
	private static void setEndOfMonth(Calendar dc) {
		// getActualMaximum gives that month's real length (28 to 31 days), so the end falls on the
		// month's true last day.
		dc.set(Calendar.DAY_OF_MONTH, dc.getActualMaximum(Calendar.DAY_OF_MONTH));
		setEndOfDay(dc);
	}
	
	/**
	 * Non-blocking start of data loading. 
	 * Initiates a background thread to gather the children of the given summary.
	 * @param summary The 'header' item under which the results should be attached as children.
	 * @param listener caller's notification for completion
	 */
	public void startLoad(TreeItem summary, SummaryCallback listener) {
		// The item type picks the loader: 0 means a month and 1 means a day summary. A day summary
		// in view mode 0 lists its sessions; any other mode lists fast-ride records. Other item
		// types start nothing, and the callback is never called for them.
		switch (summary.getItemType()) {
		case 0:	// month summary
			new Thread(new MonthLoader((MonthSummary)summary, listener)).start();
			break;
		case 1:	// day summary
			if (((DaySummary)summary).getActiveViewMode()==0) {
				new Thread(new WeekLoader((DaySummary)summary, listener)).start();
			} else {
				new Thread(new WeekRideLoader((DaySummary)summary, listener)).start();
			}
			
			break;
		}
	}
	
	/**
	 * Non-blocking start of filtering - completely rebuilds and returns a completely new tree of visible rows according to the current dataset and filter parameters.
	 * @param listener caller's notification for completion
	 * @param autoSelect turns on auto-pick of logical default item to show
	 */
	public void startQuery(QueryCallback listener, boolean autoSelect, Filters filterRef) {
		// Each call starts its own thread; if several queries overlap, each delivers its own
		// result tree to its own listener.
		new Thread(new QueryTask(listener, autoSelect, filterRef)).start();
	}

	private class MonthLoader implements Runnable {
		MonthSummary month;
		SummaryCallback callback;
		
		MonthLoader(MonthSummary monthSummary, SummaryCallback listenerRef) {
			month = monthSummary;
			callback = listenerRef;
		}

		public void run() {
			if (cache != null) {
				LinkedList weeks = new LinkedList();
				// Works on a clone so that a concurrent refresh replacing the cache does not
				// change the array while it is being walked.
				collectWeeks(month, weeks, cache.clone());
				month.setChildren(weeks);
				if (callback != null) {
					callback.onLoaded(month, weeks);
				}
			}
		}
	}
	
	private class WeekLoader implements Runnable {
		DaySummary week;
		SummaryCallback callback;
		
		WeekLoader(DaySummary weekSummary, SummaryCallback listenerRef) {
			week = weekSummary;
			callback = listenerRef;
		}
		
		public void run() {
			if (cache != null) {
				LinkedList rides = new LinkedList();
				collectRides(week, rides, cache.clone());
				week.setChildren(rides);
				if (callback != null) {
					callback.onLoaded(week, rides);
				}
			}
		}
	}
	
	private class WeekRideLoader implements Runnable {
		DaySummary week;
		SummaryCallback callback;
		
		WeekRideLoader(DaySummary weekSummary, SummaryCallback listenerRef) {
			week = weekSummary;
			callback = listenerRef;
		}
		
		public void run() {
			if (cache != null) {
				// Fast-ride records are numbered through setIssueCode across every session in the
				// day span, newest session first, so numbering carries on from one session to the
				// next. Example: two records in the newer session and one in the older give 1, 2,
				// 3.
				int id = 1;	// counting starts at 1
				LinkedList rides = new LinkedList();
				ArrayList<FastRideRecord> frlist;
				LongSparseArray<Session> snapshot = cache.clone(); // work on a snapshot
				
				int poolSize = snapshot.size();
		     	for (int i=poolSize-1; i>=0; i--) {
		     		long start = snapshot.keyAt(i); 
		     		if (start < week.getDayStart()) break;
		     		if (start <= week.getEndTime()) {
		     			frlist = store.getFastRides(start);
		     			if ((frlist!=null) && !frlist.isEmpty()) {
		     				Session ride = snapshot.get(start);
		     				String sessionLabel = ride.getLabel();
		     				for (FastRideRecord fr : frlist) {
		     					fr.setLabel(sessionLabel);
		     					fr.setIssueCode(id);
		     					++id;
		     				}
		     				rides.addAll(frlist);  
		     			}
		     		}
		     	}
		     	week.setChildren(rides);
		     	
		     	// After numbering, the first record in the list is marked completed and the last
		     	// is marked synced; with a single record, both flags go on the same one.
		     	if (!rides.isEmpty()) {
					((FastRideRecord)rides.getFirst()).setCompleted(true);
					((FastRideRecord)rides.getLast()).setSynced(true);
				}
		     	if (callback != null) {
		     		callback.onLoaded(week, rides);
		     	}
			}
		}
	}
	
	
	private class QueryTask implements Runnable {
		QueryCallback listener;
		private final boolean autoSelect;
		private final Filters filter;
		
		QueryTask(QueryCallback listenerRef, boolean pickDefault, Filters filterRef) {
			listener = listenerRef;
			autoSelect = pickDefault;
			filter = filterRef;
		}

		/**
		 * Expands the first month that has started by now; if it is the current month, its weeks are added
		 * and the summary enclosing today is expanded with its rides.
		 */
		private void includeEnclosing(LinkedList tree, LongSparseArray<Session> snapshot) {
			// The tree holds only months at this point, newest first. mIx counts the months passed
			// so far, so after the increment it is the index just after ms, where its weeks are
			// inserted. Example: with [Mar, Feb] and now in March, mIx is 1 and March's weeks go
			// between Mar and Feb.
			long now = System.currentTimeMillis();
			int mIx=0;
			Iterator it = tree.iterator();
			while (it.hasNext()) {
				MonthSummary ms = (MonthSummary)it.next();
				++mIx;
				// Months that start in the future are skipped. The loop breaks at the first month
				// that has started, whether or not that month contains now.
				if (ms.getMonthStart() > now) continue;
				if (ms.getMonthEnd() >= now) {
					// found today's month - expand it
					ms.toggleExpanded();
					LinkedList weeks = new LinkedList();
					collectWeeks(ms, weeks, snapshot);
					ms.setChildren(weeks);

					// add them below the Month summary
					tree.addAll(mIx, weeks);
					
					// search for today, within this month
					Iterator weekIt = weeks.iterator();
					while(weekIt.hasNext()) {
						DaySummary ds = (DaySummary)weekIt.next();
						// Spans that start after now are skipped. The first span that has already
						// ended means no span holds today, since older spans end even earlier.
						if (ds.getDayStart() > now) continue;
						if (ds.getEndTime() < now) {
							// we've missed today
							return;
						}
						
						// found today's summary 
						// expand the week summary 
						ds.toggleExpanded();
						
						// add the current week's rides under the summary
						LinkedList children = new LinkedList();
						collectRides(ds, children, snapshot);
						ds.setChildren(children);
						// Rides go directly after their summary, so their place depends on indexOf
						// finding ds in the tree that was just extended.
						tree.addAll(tree.indexOf(ds) + 1, children);
						return;
					}
				}
				break;
			}
		}
		
		/**
		 * Same numbering and first/last flags as WeekRideLoader. This method takes its own clone
		 * of the cache instead of the snapshot used by the rest of the query.
		 */
		private void addRideLaps(DaySummary ds, LinkedList children) {

			LongSparseArray<Session> snapshot = cache.clone(); // work on a snapshot
			int id = 1;	// counting starts at 1
			ArrayList<FastRideRecord> frlist;
			
			int poolSize = snapshot.size();
	     	for (int i=poolSize-1; i>=0; i--) {
	     		long start = snapshot.keyAt(i); 
	     		if (start < ds.getDayStart()) break;
	     		if (start <= ds.getEndTime()) {
	     			frlist = store.getFastRides(start);
	     			if ((frlist!=null) && !frlist.isEmpty()) {
	     				Session ride = snapshot.get(start);
	     				String sessionLabel = ride.getLabel();
	     				for (FastRideRecord fr : frlist) {
	     					fr.setLabel(sessionLabel);
	     					fr.setIssueCode(id);
	     					++id;
	     				}
	     				children.addAll(frlist);  
	     			}
	     		}
	     	}
	     	
	     	if (!children.isEmpty()) {
	     		((FastRideRecord)children.getFirst()).setCompleted(true);
				((FastRideRecord)children.getLast()).setSynced(true);
	     	}
		}
		

		/**
		 * Expands only specific months and weeks in the existing tree.
		 */
		private void addFilteredMonths(LinkedList tree, LongSparseArray<Session> snapshot, Set filterMonths) {
			
			// The month list is copied and the tree is rebuilt in order, so each expanded month is
			// followed directly by its summaries, and each expanded summary by its rows.
			TreeItem[] original = (TreeItem[]) tree.toArray(new TreeItem[0]);
			tree.clear();
			for (TreeItem ti : original) {
				MonthSummary ms = (MonthSummary)ti;
				tree.add(ms);
				if (filterMonths.contains(Filters.monthKey(ms.getMonthStart()))) {		
					// expand the month
					ms.toggleExpanded();		
					LinkedList weeks = new LinkedList();
					collectWeeks(ms, weeks, snapshot);
					ms.setChildren(weeks);
					
					for (Object wto : weeks) {
						DaySummary ds = (DaySummary)wto;
						tree.add(ds);
						// A day summary may be listed in the filter under two keys: with 0 it is
						// expanded to show sessions, and with 1 it shows fast-ride records. When
						// both are present, mode 1 wins.
						boolean showSummary = filterMonths.contains(Filters.weekKey(ds.getDayStart(), 0));	// summary
						int vm = filterMonths.contains(Filters.weekKey(ds.getDayStart(), 1))? 1 : 0;		// ride laps
						// A summary matching neither key is still added to the tree but stays
						// collapsed, and its view mode is left as it was.
						if (!showSummary && vm == 0) continue;
						ds.setViewMode(vm);
						// expand the week
						ds.toggleExpanded();
						
						// add the week's day rides under the summary
						LinkedList rides = new LinkedList();
						if (vm == 1) {
							addRideLaps(ds, rides);
						} else {
							collectRides(ds, rides, snapshot);
						}
						ds.setChildren(rides);
						tree.addAll(rides);
					}
				} // else leave the month collapsed
			}
		}
		
		public void run() {
			
			// Must run before the clone, because the cache is null until the first refresh.
			refresh();	// reload from the database if needed
			
			LinkedList tree = new LinkedList();
			LongSparseArray<Session> snapshot = cache.clone(); // work on a snapshot

			collectMonths(tree, snapshot);

			// Filter expansion takes precedence; autoSelect is used only when the filter has no
			// expanded keys.
			Set expanded = (filter!=null) ? filter.getExpandedKeys() : null;
	     	if ((expanded!=null) && !expanded.isEmpty()) {
				// expand additional summaries and rides according to the filter
				addFilteredMonths(tree, snapshot, expanded);
	     	} else if (autoSelect) {
				// add the enclosing summaries plus the current week's rides under the summary
	     		includeEnclosing(tree, snapshot);
			}

	     	if (listener!=null) {
	     		listener.onResult(tree);
	     	}
		}
	}
}
