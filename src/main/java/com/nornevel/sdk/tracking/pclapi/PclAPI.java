/*
 * Collects app, device and network data once, then turns named events into Event models and sends
 * them on a shared pool of eight threads. getInstance lazily builds the singleton, an HTTP sender
 * with a timeout of 8000 and the pool. init must run before trackingEvent, which otherwise drops
 * events without notice. Known event names load on a background thread started by the constructor,
 * and trackingEvent waits for that thread before renaming. Manifest meta-data and an optional XML
 * mapping resource supply the common parameters and renaming rules that each tracked event
 * carries.
 */
package com.nornevel.sdk.tracking.pclapi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nornevel.sdk.tracking.GhwEventType;
import com.nornevel.sdk.tracking.pclapi.exception.AppidNotValidException;
import com.nornevel.sdk.tracking.pclapi.exception.ConnectionException;
import com.nornevel.sdk.tracking.pclapi.exception.TimeoutException;
import com.nornevel.sdk.tracking.pclapi.model.Event;
import com.nornevel.sdk.tracking.pclapi.model.Install;
import com.nornevel.sdk.tracking.pclapi.model.Model;
import com.nornevel.sdk.tracking.pclapi.model.Update;
import com.nornevel.sdk.tracking.pclapi.util.LogPrinter;
import com.nornevel.sdk.util.BeanRefUtils;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.xmlpull.v1.XmlPullParserException;

public class PclAPI {

	private static final int TIME_OUT = 8000;
	private static final int THREAD_POOL_SIZE = 8;
	/**
	 * The three static fields are volatile so the unsynchronized null checks in getInstance see
	 * objects published by the synchronized helpers.
	 */
	private static volatile PclAPI mInstance;
	private static volatile Sender mSender;
	private static volatile ExecutorService mExecutorService;

	private static final String RES_AF_EVENT_MAPPING = "pcl_event_mapping";
	private static final String TAG_MAPPING_ITEM = "item";

	private String mAppId;

	private String mDeviceId = "unknown";

	private String mChannelId = "unknown";

	private String mServerId = "unknown";
	
	private String mUserId = "unknown";

	/**
	 * Filled by init with app, device, network and display values that each event carries.
	 */
	private Map<String, Object> mCommonParameter = new HashMap<String, Object>();
	
	/**
	 * Event name to replacement name, read from the optional XML resource named pcl_event_mapping.
	 */
	private Map<String, String> mCustomEventTypeMap = new HashMap<String, String>();

	/**
	 * Values of the static fields of GhwEventType, filled by the background thread; trackingEvent
	 * joins that thread before reading this set.
	 */
	private Set<String> mEventNames = new HashSet<String>();

	private Thread mEventNameThread;

	private boolean mInitialized = false;

	private PclAPI() {
		
		syncEventName();
	}

	/**
	 * Each of the three parts is checked separately, so the sender and pool are created even when
	 * the instance already exists; the synchronized helpers repeat the null check so two racing
	 * callers create only one of each.
	 */
	public static PclAPI getInstance() {
		if (mInstance == null) {
			syncInit();
		}
		if (mSender == null) {
			syncHttpSender(TIME_OUT);
		}
		if (mExecutorService == null) {
			syncExecutorService(THREAD_POOL_SIZE);
		}
		return mInstance;
	}

	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new PclAPI();
		}
	}
	

	private static synchronized void syncHttpSender(int timeout) {
		if (mSender == null) {
			mSender = new HttpSender(timeout);
		}
	}

	private static synchronized void syncExecutorService(int poolSize) {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(poolSize,
					new ThreadFactory() {

						@Override
						public Thread newThread(Runnable r) {
							return new Thread(r);
						}
					});
		}
	}

	/**
	 * The request URL is applied before the app ID check, so it is set even when
	 * AppidNotValidException is thrown; mInitialized then stays false and later trackingEvent
	 * calls do nothing. Calling init again overwrites the stored parameters.
	 */
	public synchronized void init(Context context) {
		mAppId = GhwUtil.getMataDataFromManifest(context,
				"com.nornevel.sdk.APP_ID");
		
		String requestURL = GhwUtil.getMataDataFromManifest(context,
				"com.nornevel.sdk.tracking.REQUEST_URL");
		if (requestURL != null && requestURL.length() > 0) {
			mSender.setRequestURL(requestURL);
		}
		
		if (mAppId == null || mAppId.length() == 0) {
			throw new AppidNotValidException();
		}
		
		mDeviceId = GhwUtil.getClientId(context);
		
		mChannelId = GhwUtil.getMataDataFromManifest(context,
				"com.nornevel.sdk.tracking.CHANNEL");

		// Missing device or channel IDs fall back to "unknown", matching the field defaults.
		if (mDeviceId == null || mDeviceId.length() == 0) {
			mDeviceId = "unknown";
		}
		
		if (mChannelId == null || mChannelId.length() == 0) {
			mChannelId = "unknown";
		}

		mCommonParameter.put("appid", mAppId);
		mCommonParameter.put("deviceid", mDeviceId);
		mCommonParameter.put("channelid", mChannelId);
		mCommonParameter.put("tz", GhwUtil.getTimeZome());
		mCommonParameter.put("device", Build.DEVICE);
		mCommonParameter.put("product", Build.PRODUCT);
		mCommonParameter.put("model", Build.MODEL);
		mCommonParameter.put("devicetype", Build.BRAND + " " +Build.MODEL);
		
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Without a telephony service the operator is recorded as "unknown".
		if (tm == null) {
			mCommonParameter.put("op", "unknown");
		} else {
			mCommonParameter.put("op", tm.getNetworkOperatorName());
		}
		
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A null NetworkInfo means no active network, recorded as "unknown".
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			mCommonParameter.put("network", "unknown");
		} else {
			mCommonParameter.put("network", networkInfo.getTypeName());
		}
		
		mCommonParameter.put("os", "Android " + Build.VERSION.RELEASE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height in pixels joined by "*", so 1080 and 1920 give "1080*1920".
		mCommonParameter.put("resolution", dm.widthPixels + "*"
				+ dm.heightPixels);
		
		initCustomEventTypeMap(context);

		// Set last, so an exception anywhere above leaves the SDK uninitialized.
		mInitialized = true;
	}

	public synchronized boolean isInitialized() {
		return mInitialized;
	}
	
	/**
	 * Returns at once; the model is posted on the pool, and connection or timeout failures are
	 * only printed, so the caller never learns the outcome.
	 */
	public synchronized void post(final Model model) {
		mExecutorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					Result result = model.post();
					LogPrinter.i("PclTracking", "PclTracking response code: " + result.getCode());
				} catch (ConnectionException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The userid entry is taken out of the caller's map only for the registration and login
	 * events, and it becomes the stored user ID for this and later events. For any other event the
	 * entry stays in the map and is sent as an ordinary value.
	 */
	public void trackingEvent(Context context, String eventName, float revenue,
			Map<String, Object> eventValues) {

		if (mInitialized) {
			
			if (eventValues != null && eventValues.containsKey("userid")) {
				if ("ghw_complete_registration".equals(eventName)
						|| "ghw_login".equals(eventName)) {

					mUserId = String.valueOf(eventValues.get("userid"));
					eventValues.remove("userid");
				}
			}

			String finalEventName = eventName;

			// A name found in the mapping file is replaced. A name that is neither mapped nor a
			// known event type gets the "ghw_self_" prefix, so "level_up" becomes
			// "ghw_self_level_up". The known names are complete once their thread has ended.
			try {
				// Blocks until the known names are loaded; if interrupted, the flag is restored
				// and the lookup goes on with whatever names are present.
				mEventNameThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (mCustomEventTypeMap.containsKey(eventName)) {
				finalEventName = mCustomEventTypeMap.get(eventName);
			} else if (!mEventNames.contains(eventName)) {
				finalEventName = "ghw_self_" + eventName;
			}

			Event event = new Event(mAppId, mDeviceId, mChannelId, mSender,
					finalEventName, revenue);

			event.setUserid(mUserId);
			event.setServerid(mServerId);
			event.setUserDefine(mCommonParameter);
			// Common parameters are applied first, then the caller's values.
			event.setUserDefine(eventValues);

			post(event);
		}
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public void setServerId(String serverId) {
		mServerId = serverId;
	}

	public Install createInstall() {
		return new Install(mAppId, mSender);
	}

	public Update createUpdate() {
		return new Update(mAppId, mSender);
	}

	/**
	 * Scans GhwEventType by reflection on a separate thread, so the constructor returns before the
	 * scan ends. Only static fields count, and their values are stored as strings; the bare prefix
	 * "ghw_self_" is left out so it never counts as a known name. A field that cannot be read is
	 * skipped after its stack trace is printed.
	 */
	private void syncEventName() {

		mEventNameThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (mEventNames) {
					Map<String, Field> fields = BeanRefUtils
							.getFields(GhwEventType.class);
					Iterator<Map.Entry<String, Field>> iterator = fields.entrySet()
							.iterator();
					while (iterator.hasNext()) {
						try {
							Field field = iterator.next().getValue();
							field.setAccessible(true);
							if (Modifier.isStatic(field.getModifiers())) {
								String eventName = String
										.valueOf(field.get(null));
								if (!"ghw_self_".equals(eventName)) {
									mEventNames.add(eventName);
								}
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
		mEventNameThread.start();
	}

	private void initCustomEventTypeMap(Context context) {
		// Looks up an XML resource named pcl_event_mapping; an ID of 0 means the app has none, and
		// the map stays empty.
		int xmlResourceId = context.getResources().getIdentifier(RES_AF_EVENT_MAPPING, "xml", context.getPackageName());
		
		if (xmlResourceId == 0) {
			LogUtil.d("GHWSDK_1.6_PCLTRACKING", "No custom event type mapping file found");
			return;
		}
		
		XmlResourceParser parse = null;
		try {
			parse = context.getResources().getXml(xmlResourceId);
			int eventType = parse.getEventType();

			String tagName = "";
			String eventName = "";
			String mapping = "";
			// An item's first attribute is the source name and its text the target: an item with
			// attribute level_up and text ghw_level is stored at its end tag as level_up to
			// ghw_level. Every end tag resets both values.
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlResourceParser.START_TAG:
					tagName = parse.getName();
					if (TAG_MAPPING_ITEM.equals(tagName)) {
						eventName = parse.getAttributeValue(0);
					}
					break;
				case XmlResourceParser.TEXT:
					mapping = parse.getText();
					break;
				case XmlResourceParser.END_TAG:
					if (!StringUtil.isEmpty(eventName)
							&& !StringUtil.isEmpty(mapping)) {
						mCustomEventTypeMap.put(eventName, mapping);
					}
					eventName = "";
					mapping = "";
					break;
				default:
					break;
				}
				eventType = parse.next();
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parser is closed on every path, so after a parse error the entries already read
			// stay in the map.
			if (parse != null) {
				parse.close();
			}
		}
	}

}
