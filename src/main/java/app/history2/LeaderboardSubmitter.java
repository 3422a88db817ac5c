/*
 * Sends three stored personal bests to Google Play Games leaderboards on a background thread:
 * maximum speed, maximum altitude and total distance. For each one it reads a LocationFix from the
 * database, turns the fix's time into a 16-digit hex user id, and, if the user allows it,
 * reverse-geocodes the position into a country code and an ASCII locality. These are joined into
 * the score tag. When the location is incomplete, a per-stat counter in shared preferences delays
 * sending for up to a given number of runs, then sends with whatever is known. Once a stat is
 * sent, it is marked as sent in the database.
 */
package app.history2;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;

import com.dranotia.skitracker.R;
import app.db.SkiDatabase;
import games.GamesClientHelper;
import util.AppUtils;

import com.google.android.gms.games.Games;

import java.io.IOException;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

public abstract class LeaderboardSubmitter {

	/**
	 * A value with the time and position where it was recorded. SubmitThread reads the
	 * package-private fields directly.
	 */
	public static class LocationFix {
		float value; 
		long time; 
		float latitude;
		float longitude; 
		public LocationFix(float val, long t, float lat, float lon) {
			value = val;
			time = t;
			latitude = lat;
			longitude = lon;
		}
	}
	
	/**
	 * Decomposes accented characters and keeps only the 7-bit Ascii ones.
	 */
	public static String stripNonAscii(String orig) {
		// The output buffer is sized from the original string, and only the first count chars are
		// used.
		char[] out = new char[orig.length()];
		String decomposed = Normalizer.normalize(orig, Normalizer.Form.NFD);
		int len = decomposed.length();
		int count = 0;
		for (int i=0; i<len; i++) {
			char c = decomposed.charAt(i);
			// After NFD, accented letters are split into a base letter and a combining mark above
			// U+007F, so only the base survives. Example: "Zürich" becomes "Zurich".
			if (c <= '\u007f') {
				out[count] = c;
				count++;
			}
		}
		return new String(out, 0, count);
	}
	
	/**
	 * Returns {countryCode, locality}, or {countryCode, null} when there is no usable locality, or
	 * null when the lookup fails or finds no country. Spaces in the locality become hyphens so the
	 * tag holds no spaces; for example, "Val d'Isère" becomes "Val-d'Isere". Values that spell
	 * "null" are treated as missing. Locale.ENGLISH fixes the language of the returned names.
	 */
	private static String[] reverseGeocode(Context context, float latitude, float longitude) {
		Geocoder coder = null;
    	List<Address> addresses = null;
    	try {
			coder = new Geocoder(context, Locale.ENGLISH);
			addresses = coder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String[] results = null;
    	if ((addresses!=null) && (addresses.size()>0)) {
    		Address location = addresses.get(0);
    		if ((location.getLocality()!=null) && !location.getLocality().isEmpty() && !location.getLocality().equalsIgnoreCase("null")) {
    			results = new String[] {location.getCountryCode(), stripNonAscii(location.getLocality()).replace(" ", "-")};
    		} else if ((location.getCountryCode()!=null) && !location.getCountryCode().isEmpty() && !location.getCountryCode().equalsIgnoreCase("null")) {
    			results = new String[] {location.getCountryCode(), null};
    		}
    	}
    	return results;
	}
	
	/**
	 * Upper-case hex of the fix time, left-padded with zeros to 16 chars. Example: time 255 gives
	 * "00000000000000FF". Returns null when there is no fix.
	 */
	private static String formatUserId(LocationFix fix) {
		String userId = null;
		if (fix != null) {
			StringBuilder lsb = new StringBuilder(Long.toHexString(fix.time).toUpperCase());
			while (lsb.length()<16) lsb.insert(0, '0');
			userId = lsb.toString();
		}
		return userId;
	}
	
	private static void submitAltitude(Context context, GamesClientHelper account, float altitude, String userId, String countryCode, String locality) {

		if (context==null) return;
		
		submitScore(context, account, context.getString(R.string.leaderboard_altitude), (long)altitude, userId, countryCode, locality);
	}
	
	private static void submitDistance(Context context, GamesClientHelper account, float distance, String userId, String countryCode, String locality) {

		if (context==null) return;
		
		submitScore(context, account, context.getString(R.string.leaderboard_distance), (long)distance, userId, countryCode, locality);
	}
	
	/**
	 * The speed is submitted in tenths.
	 */
	private static void submitSpeed(Context context, GamesClientHelper account, float speed, String userId, String countryCode, String locality) {

		if (context==null) return;
		
		// Truncated toward zero, so 12.37 becomes 123.
		submitScore(context, account, context.getString(R.string.leaderboard_max_speed), (long)(speed*10f), userId, countryCode, locality);
	}
	
	/**
	 * Submits with the most detailed score tag available, falling back to shorter tags and finally to no tag.
	 */
	private static void submitScore(Context context, GamesClientHelper account, String leaderboardId, long score, String userId, String countryCode, String locality) {
		// Nothing is sent for non-positive scores, and nothing is sent while the helper is not
		// signed in.
		if ((context==null) || (account==null) || !account.isSignedIn() || (score <= 0)) {
			return;
		}
		
		// Tags are tried from most to least detailed, userId+country+"_"+locality, then
		// userId+country, then userId, and any exception moves on to the next form. The final
		// untagged call is not guarded, so an exception there reaches the caller.
		if ((userId!=null) && (countryCode!=null) && (locality!=null)) {
			try {
				Games.Leaderboards.submitScore(account.getApiClient(), leaderboardId, score, userId+countryCode+"_"+locality);
				return;
			} catch (Exception e) { }
		}
		if ((userId!=null) && (countryCode!=null)) {
			try {
				Games.Leaderboards.submitScore(account.getApiClient(), leaderboardId, score, userId+countryCode);
				return;
			} catch (Exception e) { }
		}
		if (userId!=null) {
			try {
				Games.Leaderboards.submitScore(account.getApiClient(), leaderboardId, score, userId);
				return;
			} catch (Exception e) { }
		}
		Games.Leaderboards.submitScore(account.getApiClient(), leaderboardId, score);
	}
	
	/**
	 * Submits the stored speed, altitude and distance values to the leaderboards in the background.
	 */
	private static class SubmitThread extends Thread {
		private Context context;
		private GamesClientHelper account;
		private SubmitCallback callback;
		/**
		 * The number of runs a stat may be put off while the location is incomplete. The
		 * two-argument constructor sets it to 0, which sends at once with a partial or missing
		 * location.
		 */
		private int retries;
		
		SubmitThread(Context context, GamesClientHelper account, SubmitCallback cb, int retry) {
			super();
			this.context = context;
			this.account = account;
			this.callback = cb;
			retries = retry;
		}
		
		SubmitThread(Context context, GamesClientHelper account, SubmitCallback cb) {
			this(context, account, cb, 0);
		}
		
		@Override
		public void run() {
			super.run();
			
			// The callback still fires when nothing can be sent, so callers always hear that the
			// run ended.
			if ((context==null) || (account==null) || !account.isSignedIn()) {
				if (callback!=null) {
					callback.onDone();
				}
				return;
			}
			
			SkiDatabase db = SkiDatabase.getInstance(context);
			SharedPreferences prefs = AppUtils.getDefaultPreferences(context);
			// One editor collects the three retry counters, and the single commit at the end saves
			// them all together.
			SharedPreferences.Editor edit = prefs.edit();	// the retry counters are committed at the end
			// When location sharing is off, the stats are sent with only the user id as tag and no
			// geocoding is done.
			boolean allowTracking = prefs.getBoolean("share_location_in_leaderboard", true);
			// Each stat has its own try block, so a failure on one still lets the other two be
			// sent.
			try {
				LocationFix fix = db.getMaxSpeedStat();
				if (fix != null) {
					String userId = formatUserId(fix);
					if (allowTracking) {
						String[] location = reverseGeocode(context, fix.latitude, fix.longitude);
						if ((userId!=null) && (location!=null) && (location.length>=2) && (location[0]!=null) && (location[1]!=null)) {
							submitSpeed(context, account, fix.value, userId, location[0], location[1]);
							edit.putInt("LeaderboardsSpeedSendRetries", 0);
							db.markSpeedSent();
						} else {
							// no full location yet: retry later, up to the given count
							int attempts = prefs.getInt("LeaderboardsSpeedSendRetries", 0);
							// Example with retries 3: runs one to three only raise the counter to
							// 3; the fourth run sends with whatever location there is and resets
							// the counter to 0.
							if (attempts < retries) {
								edit.putInt("LeaderboardsSpeedSendRetries", attempts + 1);
							} else {
								// go ahead and send what we have with unknown fields
								String country = null;
								String locality = null;
								
								// A non-null result always has two entries, so the country code
								// alone can still be passed, and submitScore then tags with
								// userId+country.
								if ((location!=null) && (location.length==2)) {
									country = location[0];
									locality = location[1];
								}
								submitSpeed(context, account, fix.value, userId, country, locality);
								edit.putInt("LeaderboardsSpeedSendRetries", 0);
								db.markSpeedSent();
							}
						}
					} else {
						submitSpeed(context, account, fix.value, userId, null, null);
						edit.putInt("LeaderboardsSpeedSendRetries", 0);
						db.markSpeedSent();
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			try {
				LocationFix fix = db.getMaxAltitudeStat();
				if (fix != null) {
					String userId = formatUserId(fix);
					if (allowTracking) {
						String[] location = reverseGeocode(context, fix.latitude, fix.longitude);
						if ((userId!=null) && (location!=null) && (location.length>=2) && (location[0]!=null) && (location[1]!=null)) {
							submitAltitude(context, account, fix.value, userId, location[0], location[1]);
							db.markAltitudeSent();
							edit.putInt("LeaderboardsAltitudeSendRetries", 0);
						} else {
							// no full location yet: retry later, up to the given count
							int attempts = prefs.getInt("LeaderboardsAltitudeSendRetries", 0);
							if (attempts < retries) {
								edit.putInt("LeaderboardsAltitudeSendRetries", attempts + 1);
							} else {
								// go ahead and send what we have with unknown fields
								String country = null;
								String locality = null;
								
								if ((location!=null) && (location.length==2)) {
									country = location[0];
									locality = location[1];
								}
								submitAltitude(context, account, fix.value, userId, country, locality);
								db.markAltitudeSent();
								edit.putInt("LeaderboardsAltitudeSendRetries", 0);
							}
						}
					} else {
						submitAltitude(context, account, fix.value, userId, null, null);
						db.markAltitudeSent();
						edit.putInt("LeaderboardsAltitudeSendRetries", 0);
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			try {
				LocationFix fix = db.getTotalDistanceStat();
				if (fix != null) {
					String userId = formatUserId(fix);
					if (allowTracking) {
						String[] location = reverseGeocode(context, fix.latitude, fix.longitude);
						if ((userId!=null) && (location!=null) && (location.length>=2) &&(location[0]!=null) && (location[1]!=null)) {
							submitDistance(context, account, fix.value, userId, location[0], location[1]);
							db.markDistanceSent();
							edit.putInt("LeaderboardsDistanceSendRetries", 0);
						} else {
							// no full location yet: retry later, up to the given count
							int attempts = prefs.getInt("LeaderboardsDistanceSendRetries", 0);
							if (attempts < retries) {
								edit.putInt("LeaderboardsDistanceSendRetries", attempts + 1);
							} else {
								// go ahead and send what we have with unknown fields
								String country = null;
								String locality = null;
								
								if ((location!=null) && (location.length==2)) {
									country = location[0];
									locality = location[1];
								}
								submitDistance(context, account, fix.value, userId, country, locality);
								db.markDistanceSent();
								edit.putInt("LeaderboardsDistanceSendRetries", 0);
							}
						}
					} else {
						submitDistance(context, account, fix.value, userId, null, null);
						db.markDistanceSent();
						edit.putInt("LeaderboardsDistanceSendRetries", 0);
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			// commit writes synchronously, which is fine here because this runs off the main
			// thread.
			edit.commit();
			if (callback!=null) {
				// Runs on this background thread, so a callback that touches the UI has to switch
				// threads itself.
				callback.onDone();
			}
		}
	}
	
	public static void submitAll(Context context, GamesClientHelper account) {
		submitAllWithCallback(context, account, null);
	}
	
	/**
	 * A retries value of 0 or less sends on the first run even without a full location.
	 */
	public static void submitAllRetrying(Context context, GamesClientHelper account, int retries) {
		submitAllRetryingWithCallback(context, account, null, retries);
	}
	
	public static void submitAllWithCallback(Context context, GamesClientHelper account, SubmitCallback callback) {
		
		new SubmitThread(context, account, callback).start();
	}
	
	public static void submitAllRetryingWithCallback(Context context, GamesClientHelper account, SubmitCallback callback, int retries) {
		
		new SubmitThread(context, account, callback, retries).start();
	}
	
	public interface SubmitCallback {
		void onDone();
	}
}
