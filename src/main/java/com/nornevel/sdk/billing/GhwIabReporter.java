/*
 * Reports in-app purchase results to a payment server and then consumes the purchases with Google
 * In-app Billing. Each report becomes a ReportBean. It is either sent by IabReportTask or, while
 * offline, kept in an in-memory map keyed by order ID; non-success reports are also written as
 * JSON to a shared-preference cache. A successful report hands its Purchase to a consume queue
 * that runs one consume at a time. A failed one is rescheduled through ReportHandler with growing
 * delays until it is seven days past its purchase time, after which it is consumed and dropped.
 * Reconnection, billing setup and the inventory query all feed pending or leftover orders back
 * into the same report path, and initialize must run once before any report.
 */
package com.nornevel.sdk.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.NetworkManager;
import com.nornevel.sdk.R;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.observer.NetworkObserver;
import com.nornevel.sdk.util.BeanRefUtils;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.billing.google.IabHelper;
import com.nornevel.sdk.util.billing.google.IabResult;
import com.nornevel.sdk.util.billing.google.Inventory;
import com.nornevel.sdk.util.billing.google.Purchase;
import com.nornevel.sdk.util.ghw.GhwPaymentType;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * GOOGLE IAB内购上报类，用于将IAB内购信息同步到GHW服务器端 <p/> 具体使用步骤： 1、调用 {@link #getInstance()} 获取实例对象
 * 2、在调用 {@link #reportPurchase(Purchase, int, boolean)}
 * 或{@link #reportPurchase(String, String, String, String, long, Purchase, int, boolean, ReportCallback)}
 * 进行上报操作之前需先调用
 * {@link #initialize(Context, String, String, String, String, String, String)}
 * 进行初始化，否则会抛出 IllegalStateException 异常。 initialize方法只需要调用一次。
 *
 */
public class GhwIabReporter {

    private static final String TAG_REPORTER = "GHWSDK_1.6_IAB_REPORTER";
    /**
     * Name of the preference file that holds JSON copies of non-success reports, keyed by order
     * ID; it is reloaded after each successful billing setup.
     */
    private static final String SHARE_PREF_IAB_REPORT_CACHE = "ghw_iab_report_cache";

    /** 订单失效时间，最后付款时间到当前时间超过这个时间订单就丢弃 */
    private static final long ORDER_EFFECTIVE_TIME = 7 * 24 * 60 * 60 * 1000;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static GhwIabReporter mInstance = null;

    /**
     * Application context from initialize, used for resources, network state and rebuilding the
     * billing helper.
     */
    private Context mContext;
    private GhwSharedPrefHelper mSharedPrefHelper;

    /**
     * Base URL; the report endpoint path is appended to it. It is set, with the other request
     * fields below, only on the first initialize call and sent with every report.
     */
    private String mRequestURL = "";
    private String mSdkVer = null;
    private String mOs = null;
    private String mAppId = null;
    private String mAppKey = null;
    private String mClientId = null;

    /**
     * Billing helper shared by setup, the inventory query and consumption. It is replaced with a
     * new instance whenever it is found null or disposed.
     */
    private IabHelper mHelper;
    /** 上报数据缓存 */
    private Map<String, ReportBean> mReportData = new HashMap<String, ReportBean>();
    /** 内购物品消费处理队列 */
    private Deque<Purchase> mConsumeQueue = new ArrayDeque<Purchase>();

    /**
     * Schedules delayed retries. Each message carries an order ID, and a pending message for an ID
     * keeps another from being scheduled.
     */
    private ReportHandler mReportHandler = new ReportHandler();

    /**
     * Guards all three reportPurchase overloads, which throw IllegalStateException until
     * initialize has run.
     */
    private boolean mInitialized = false;
    /**
     * True while a consumeAsync call is outstanding, so only one purchase from mConsumeQueue is
     * consumed at a time; the consume listeners clear it.
     */
    private boolean mConsuming = false;

    /** 网络状态监听器 */
    private NetworkObserver mNetworkObserver = new NetworkObserver() {

        @Override
        public void onNetworkStateChanged(boolean connected, NetworkInfo currentNetwok, NetworkInfo lastNetwork) {
            // On reconnection, every cached order with no retry already scheduled is re-sent with
            // retries on; orders waiting on a delayed message are left to that message.
            if (connected && !mReportData.isEmpty()) {
                Set<String> orderIds = mReportData.keySet();
                for (String orderId : orderIds) {
                    if (!mReportHandler.hasMessages(ReportHandler.MSG_REPORT_ACTION, orderId)) {
                        reportPurchase(mReportData.get(orderId), true);
                    }
                }
            }
        }
    };

    /** 初始库存信息查询监听器，该操作为消耗以前未处理完上报的 */
    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.d(TAG_REPORTER, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                LogUtil.e(TAG_REPORTER, "Failed to query inventory: " + result);
                return;
            }

            LogUtil.d(TAG_REPORTER, "Query inventory was successful.");

            if (inventory != null) {
                // Each owned in-app purchase is reported as a success with retries on, so a
                // successful report leads to its consumption and it drops out of later queries.
                for (Purchase purchase : inventory.getAllOwnedPurchases("inapp")) {
                    // 一些以前成功充值购买未处理的订单同步到GHW服务器的操作
                    GhwIabReporter.getInstance().reportPurchase(purchase, GhwSdkGoogleIabImpl.PAY_RESULT_SUCCESS, true);
                }

                Log.d(TAG_REPORTER, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    /** 订单消耗队列的第一次消耗产品监听器 */
    private IabHelper.OnConsumeFinishedListener mFirstConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // A successful consume frees the gate and starts the next queued purchase.
            if (result.isSuccess()) {
                mConsuming = false;
                LogUtil.d(TAG_REPORTER, "Purchase consume success: " + purchase.toString());
                notifyConsume();
            } else {
                LogUtil.d(TAG_REPORTER, "Purchase consume error: " + purchase.toString());
                // Response 8 frees the gate like a success. Any other failure gets exactly one
                // retry, and mConsuming stays set until that retry finishes.
                if (8 == result.getResponse()) {
                    // 该订单已经被消耗过，继续处理队列
                    mConsuming = false;
                    notifyConsume();
                } else {
                    // 消耗失败，重试一次
                    mHelper.consumeAsync(purchase, mRetryConsumeFinishedListener);
                }
            }
        }
    };

    /** 消耗第二次重试监听器 */
    private IabHelper.OnConsumeFinishedListener mRetryConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Ends the retry whatever its result. The purchase is not queued again, and the next
            // one is started.
            mConsuming = false;
            notifyConsume();
        }
    };

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private GhwIabReporter() {
    }

    /**
     * Locking on the class keeps two threads from creating two instances; every caller gets the
     * same object.
     */
    public static GhwIabReporter getInstance() {
        synchronized (GhwIabReporter.class) {
            if (mInstance == null) {
                mInstance = new GhwIabReporter();
            }
        }

        return mInstance;
    }

    public void initialize(Context context, String requestURL, String sdkVer, String os, String appId, String appKey,
            String clientId) {
        // Only the first call takes effect. Later calls with other arguments are ignored, so the
        // URL and app credentials cannot be changed afterwards.
        if (!mInitialized) {
            mContext = context.getApplicationContext();
            mRequestURL = requestURL;
            mSdkVer = sdkVer;
            mOs = os;
            mAppId = appId;
            mAppKey = appKey;
            mClientId = clientId;

            mSharedPrefHelper = GhwSharedPrefHelper.newInstance(mContext, SHARE_PREF_IAB_REPORT_CACHE);
            // Registering the observer lets reports cached while offline be re-sent on
            // reconnection.
            NetworkManager.getInstance(mContext).registerNetworkObserver(mNetworkObserver);

            // Billing setup finishes asynchronously after this method returns; its completion
            // queries inventory and reloads the preference cache.
            initIabHelper(mContext);

            mInitialized = true;
        }
    }

    /**
     * 上报内购订单信息
     * 
     * @param purchase
     *            内购信息
     * @param status
     *            订单状态（1：成功，其它表示失败）
     * @param repeat
     *            请求失败时是否重新请求
     */
    public void reportPurchase(Purchase purchase, int status, boolean repeat) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        // A missing or disposed helper is rebuilt before reporting so that the later consume step
        // has a helper to use.
        if (mHelper == null || mHelper.isDisposed()) {
            initIabHelper(mContext);
        }

        if (purchase == null) {
            LogUtil.e(TAG_REPORTER, "Purchase data is null, report action abort!");
            return;
        }

        // The payload must be a JSON object. Missing keys become an empty string or 0 through
        // optString and optLong, and a payload that is not JSON ends in the catch below with
        // nothing reported.
        String payload = purchase.getDeveloperPayload();
        if (StringUtil.isEmpty(payload)) {
            LogUtil.e(TAG_REPORTER, "Developer payload data is null, report action abort!");
            return;
        } else {
            LogUtil.d(TAG_REPORTER, "Developer payload: " + payload);
        }

        try {
            JSONObject json = new JSONObject(payload);
            String userId = json.optString("userId");
            String serverId = json.optString("serverId");
            long amount = json.optLong("priceAmountMicros");
            String orderId = json.optString("orderId");

            // In this overload the payment type is always the GOOGLE constant, and purchaseTime
            // comes from the Purchase.
            ReportBean reportBean = new ReportBean(GhwPaymentType.GOOGLE.name(), userId, serverId, orderId,
                    amount, purchase, status);

            // Offline, the bean is cached in memory under its order ID, replacing any earlier bean
            // for the same ID; the network observer re-sends it later.
            if (!NetworkManager.getInstance(mContext).isNetworkConnected()) {
                LogUtil.w(TAG_REPORTER, "No network connection!");

                synchronized (mReportData) {
                    mReportData.put(reportBean.getOrderId(), reportBean);
                }

                // Successful reports are kept only in memory. Only non-success ones survive a
                // restart through the preference file, and they do so without the Purchase, which
                // toJSON leaves out.
                if (GhwSdkGoogleIabImpl.PAY_RESULT_SUCCESS != reportBean.getStatus()) {
                    // 保存状态非成功的上报信息
                    mSharedPrefHelper.saveString(reportBean.getOrderId(), toJSON(reportBean));
                }

            } else {
                // Online, the report is sent on an AsyncTask whose result decides between
                // consuming and retrying.
                new IabReportTask(repeat).execute(reportBean);
            }

        } catch (JSONException e) {
            LogUtil.e(TAG_REPORTER, "Parse developer payload data error:" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * 上报内购订单信息
     * 
     * @param paymentType
     *            充值类型
     * @param userId
     *            用户ID
     * @param serverId
     *            服务器ID
     * @param orderId
     *            GHW订单号
     * @param payAmountMicros
     *            支付金额，单位为百万分之一元，即1微决=1/1000000元
     * @param purchase
     *            内购信息
     * @param status
     *            交易状态(1：成功)
     * @param repeat
     *            请求失败时是否重新请求
     * @param callback
     *            上报结果回调监听器
     */
    public void reportPurchase(String paymentType, String userId, String serverId, String orderId,
            final long payAmountMicros, Purchase purchase, int status, boolean repeat, ReportCallback callback) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        if (mHelper == null || mHelper.isDisposed()) {
            initIabHelper(mContext);
        }

        // All fields here come from the caller. A null purchase is allowed: purchaseTime then
        // becomes the current time, and the signature and request use empty transaction fields.
        ReportBean reportBean = new ReportBean(paymentType, userId, serverId, orderId, payAmountMicros, purchase,
                status);

        if (!NetworkManager.getInstance(mContext).isNetworkConnected()) {
            LogUtil.w(TAG_REPORTER, "No network connection!");

            synchronized (mReportData) {
                mReportData.put(reportBean.getOrderId(), reportBean);
            }

            if (GhwSdkGoogleIabImpl.PAY_RESULT_SUCCESS != reportBean.getStatus()) {
                // 保存状态非成功的上报信息
                mSharedPrefHelper.saveString(reportBean.getOrderId(), toJSON(reportBean));
            }

            // The callback is called at once, on the calling thread, with code 2 and the cached
            // bean. The order is still re-sent on reconnection.
            if (callback != null) {
                ReportResult result = new ReportResult();
                result.setCode(2);
                result.setStatus(reportBean.getStatus());
                result.setMessage("No network connection found");
                result.setData(reportBean);
                callback.onReportFinished(result);
            }
        } else {
            // The task holds the callback and passes it the server result in onPostExecute.
            new IabReportTask(repeat, callback).execute(reportBean);
        }
    }

    /**
     * Each call creates a new IabHelper, replacing mHelper, and starts its setup; the public key
     * comes from a string resource.
     */
    private void initIabHelper(Context context) {
        String base64EncodedPublicKey = context.getResources().getString(R.string.google_base64EncodedPublicKey);
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(LogUtil.isDebugMode(), TAG_REPORTER);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On success, unreported owned purchases are picked up from inventory and failed
                // reports from the preference cache, and both feed back into reportPurchase.
                if (result.isSuccess()) {
                    LogUtil.d(TAG_REPORTER, "Google In-app Billing is setup OK");

                    // 初始化完成后查询库存，上报以前未处理完的订单
                    mHelper.queryInventoryAsync(true, mQueryInventoryFinishedListener);

                    // 读取以前上报失败的缓存数据并重新上报
                    loadReportCacheAsync();

                } else {
                    LogUtil.e(TAG_REPORTER, "Google In-app Billing setup failed: " + result);
                }
            }

            // Nothing is done here; the helper is checked, and rebuilt if disposed, at the next
            // report or consume request.
            @Override
            public void onServiceDisconnected() {

            }
        });
    }

    /**
     * Shared retry path for the network observer, the retry handler and the cache loader. It does
     * the same offline caching as the public overloads but reuses the bean as is, so its
     * purchaseTime and backoff duration carry over.
     */
    private void reportPurchase(ReportBean reportBean, boolean repeat) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        if (mHelper == null || mHelper.isDisposed()) {
            initIabHelper(mContext);
        }

        if (!NetworkManager.getInstance(mContext).isNetworkConnected()) {
            LogUtil.w(TAG_REPORTER, "No network connection!");

            synchronized (mReportData) {
                mReportData.put(reportBean.getOrderId(), reportBean);
            }

            if (GhwSdkGoogleIabImpl.PAY_RESULT_SUCCESS != reportBean.getStatus()) {
                // 保存状态非成功的上报信息
                mSharedPrefHelper.saveString(reportBean.getOrderId(), toJSON(reportBean));
            }

        } else {
            new IabReportTask(repeat).execute(reportBean);
        }
    }

    /**
     * Converts the bean's fields to a JSON string through reflection, leaving out the Purchase. A
     * field that JSONObject rejects is logged and left out rather than failing the whole save.
     */
    private String toJSON(ReportBean bean) {
        Map<String, Object> beanMap = BeanRefUtils.getFieldValueMap(bean);
        JSONObject json = new JSONObject();
        Set<String> keys = beanMap.keySet();
        for (String key : keys) {
            try {
                Object value = beanMap.get(key);
                if (!(value instanceof Purchase)) {
                    json.put(key, value);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG_REPORTER, "Error to add field " + key + " to JSON string: " + LogUtil.getStackTrace(e));
            }
        }

        return json.toString();
    }

    /**
     * Rebuilds a bean from cached JSON. Field names come from an empty bean, each value is read
     * with opt (a missing key gives null), and the values are written back through reflection. The
     * result has no Purchase, and null is returned if the string is not valid JSON.
     */
    private ReportBean fromJSON(String jsonString) {
        ReportBean bean = new ReportBean();

        Map<String, Object> beanMap = BeanRefUtils.getFieldValueMap(bean);
        Set<String> keys = beanMap.keySet();

        try {
            JSONObject json = new JSONObject(jsonString);
            for (String key : keys) {
                Object value = json.opt(key);

                beanMap.put(key, value);
            }

            BeanRefUtils.setFieldValues(bean, beanMap);

        } catch (JSONException e) {
            LogUtil.e(TAG_REPORTER,
                    "Parse from json error,JSON string: " + jsonString + "\n" + LogUtil.getStackTrace(e));
            bean = null;
        }

        return bean;
    }

    /**
     * Runs on a new thread so that reading preferences and parsing JSON stay off the caller's
     * thread.
     */
    private void loadReportCacheAsync() {
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                Map<String, String> prefCache = (Map<String, String>) mSharedPrefHelper.getAll();
                Set<String> keys = prefCache.keySet();

                ReportBean bean = null;
                String dataJSON = null;

                // Each key is the order ID the entry was saved under. Empty or unparsable entries
                // are skipped; the rest are cached in memory and re-sent with retries on.
                for (String key : keys) {
                    dataJSON = prefCache.get(key);
                    if (!StringUtil.isEmpty(dataJSON)) {
                        bean = fromJSON(dataJSON);
                        if (bean != null) {
                            synchronized (mReportData) {
                                mReportData.put(key, bean);
                            }
                            reportPurchase(bean, true);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * A null purchase, such as one from a report restored from the preference cache, is ignored;
     * others are appended and the queue is advanced.
     */
    private void consumePurchase(Purchase purchase) {
        if (purchase != null) {
            mConsumeQueue.offerLast(purchase);
            notifyConsume();
        }
    }

    /**
     * Starts the next consume only when none is running. If the helper is missing or disposed, it
     * is rebuilt instead and the queue waits for the next call to this method.
     */
    private void notifyConsume() {
        if (!mConsuming) {
            if (mHelper != null && !mHelper.isDisposed()) {
                if (!mConsumeQueue.isEmpty()) {
                    Purchase purchase = mConsumeQueue.pollFirst();
                    if (purchase != null) {
                        // Set before consumeAsync so that a call made while this consume is
                        // outstanding does not start a second one.
                        mConsuming = true;
                        mHelper.consumeAsync(purchase, mFirstConsumeFinishedListener);
                    }
                }
            } else {
                initIabHelper(mContext);
            }
        }
    }

    /**
     * 处理请求失败的情况
     * 
     * @param reportBean
     *            上报数据
     * @param repeat
     *            是否重新请求
     */
    private void onReportError(ReportBean reportBean, boolean repeat) {
        // With repeat off, a failed report is neither cached nor rescheduled.
        if (reportBean != null && repeat) {
            long purchaseTime = reportBean.getPurchaseTime();
            long currentTime = System.currentTimeMillis();
            // Example: a purchaseTime eight days ago exceeds the 604,800,000 ms limit, so the
            // purchase is queued for consumption and the order removed from memory instead of
            // retried.
            if (currentTime - purchaseTime > ORDER_EFFECTIVE_TIME) {
                // 从订单产生的时间开始到现在已经超过订单生效时间，则直接丢弃请求，消耗产品
                Purchase purchase = reportBean.getPurchase();

                // 让订单消耗队列处理该笔订单的消耗
                consumePurchase(purchase);

                // 从缓存中删除当前订单
                synchronized (mReportData) {
                    mReportData.remove(reportBean.getOrderId());
                }
            } else {
                // Advances the backoff. Starting from 0, successive failures wait 1, 5, 10, 15, 20
                // and 25 minutes, then 30 minutes for every later retry.
                reportBean.setDuration(getDuration(reportBean.getDuration()));

                synchronized (mReportData) {
                    mReportData.put(reportBean.getOrderId(), reportBean);
                }

                if (GhwSdkGoogleIabImpl.PAY_RESULT_SUCCESS != reportBean.getStatus()) {
                    // 保存状态非成功的上报信息
                    mSharedPrefHelper.saveString(reportBean.getOrderId(), toJSON(reportBean));
                }

                // 添加重新请求消息到队列
                if (!mReportHandler.hasMessages(ReportHandler.MSG_REPORT_ACTION, reportBean.getOrderId())) {
                    // The message holds only the order ID; the handler looks up the current bean
                    // when it fires.
                    mReportHandler.sendMessageDelayed(
                            mReportHandler.obtainMessage(ReportHandler.MSG_REPORT_ACTION, reportBean.getOrderId()),
                            reportBean.getDuration());
                }
            }
        }
    }

    /**
     * Maps the previous retry delay to the next one, in milliseconds. Example: 0 gives 60000,
     * 60000 gives 300000, 300000 gives 600000, 1500000 gives 1800000, and 1800000 or more stays at
     * 1800000.
     */
    private long getDuration(long duration) {
        long dur;
        if (duration < 60000) {
            // 1分钟之内
            dur = 60000;
        } else if (duration < 5 * 60000) {
            // 1-5分钟
            dur = 5 * 60000;
        } else if (duration < 30 * 60000) {
            // 5-30分钟，每增加5分钟
            dur = duration + 5 * 60000;
        } else {
            // 大于30分钟，每30分钟循环发起请求
            dur = 30 * 60000;
        }

        return dur;
    }

    /** 内购充值上报请求 */
    private class IabReportTask extends AsyncTask<ReportBean, Integer, ReportResult> {

        /**
         * Callback from the public overload that takes a listener; null for payload-based and
         * internal reports.
         */
        private ReportCallback mmCallback;
        /**
         * Passed to onReportError to decide whether a failure is retried.
         */
        private boolean mmRepeat = true;

        public IabReportTask(boolean repeat) {
            this.mmRepeat = repeat;
            this.mmCallback = null;
        }

        public IabReportTask(boolean repeat, ReportCallback callback) {
            this.mmRepeat = repeat;
            this.mmCallback = callback;
        }

        @Override
        protected ReportResult doInBackground(ReportBean... params) {
            // Code 1 means the server accepted the report. Every failure path sets code 2 and
            // carries the bean so that onPostExecute can retry it.
            ReportResult result = new ReportResult();
            // With no bean, data stays null and the error path in onPostExecute does nothing.
            if (params == null || params.length < 1) {
                result.setCode(2);
                result.setMessage("Parameters error");
            } else {
                ReportBean reportBean = params[0];
                Purchase purchase = reportBean.getPurchase();
                int status = reportBean.getStatus();
                // The signature input joins the values in the order listed below with no
                // separators. trxId and trxToken fall back to empty strings exactly as in the
                // request map, so the signature covers the same values that are sent.
                StringBuilder sb = new StringBuilder();

                // 签名格式：md5(appId + appKey + channel + clientId + orderId +
                // payAmountMicros + sdkVer + serverId + status + trxId + trxToken + userId)
                sb.append(mAppId).append(mAppKey).append(reportBean.getPaymentType()).append(mClientId)
                        .append(reportBean.getOrderId()).append(reportBean.getPayAmountMicros()).append(mSdkVer)
                        .append(reportBean.getServerId()).append(status).append(purchase == null ? "" : purchase.getOrderId()).append(purchase == null ? "" : purchase.getToken())
                        .append(reportBean.getUserId());
                String params_sign;

                try {
                    // A NoSuchAlgorithmException ends the task early with code 2, before any
                    // request is sent.
                    params_sign = GhwUtil.getMD5Hex(sb.toString());
                } catch (NoSuchAlgorithmException e) {
                    result.setCode(2);
                    result.setStatus(reportBean.getStatus());
                    result.setMessage("Report purchase request sign error:" + LogUtil.getStackTrace(e));
                    result.setData(params[0]);
                    LogUtil.e(TAG_REPORTER, "Report purchase request sign error:" + LogUtil.getStackTrace(e));
                    return result;
                }

                // Form fields for the POST; osign is the MD5 hex of the concatenation above.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("sdkVer", mSdkVer);
                map.put("os", mOs);
                map.put("clientId", mClientId); // 客户端编号，包括平台编号和业务类型编号
                map.put("appId", mAppId); // 游戏ID
                map.put("channel", reportBean.getPaymentType()); // 充值渠道
                map.put("userId", reportBean.getUserId());
                map.put("serverId", reportBean.getServerId());
                map.put("payAmountMicros", reportBean.getPayAmountMicros());
                map.put("orderId", reportBean.getOrderId()); // GHW订单号
                map.put("trxId", purchase == null ? "" : purchase.getOrderId()); // 渠道订单号
                map.put("trxToken", purchase == null ? "" : purchase.getToken());
                map.put("status", status); // 交易状态
                map.put("osign", params_sign);

                try {
                    // Runs on the AsyncTask's background thread. The endpoint path constant is
                    // appended to the base URL from initialize.
                    HttpResult<String> response = HttpRequest.httpPostRequest(
                            mRequestURL + GhwSdkGoogleIabImpl.REQUEST_URL_PAY_RESULT, map);

                    // Success needs both an HTTP 200 response and a code of 200 in the JSON body.
                    // Any other body code or response code, an IOException or malformed JSON
                    // counts as a failure.
                    if (HttpURLConnection.HTTP_OK == response.getResponseCode()) {
                        String json = response.getResponseData();
                        LogUtil.d(TAG_REPORTER, "Report purchase，response data：" + json);

                        JSONObject object = new JSONObject(json);
                        int code = object.optInt("code");
                        int serverStatus = object.optInt("status");
                        String msg = object.optString("msg");

                        if (HttpURLConnection.HTTP_OK == code) {
                            // 操作成功
                            result.setCode(1);
                            // The server's status replaces the reported one only when it equals
                            // the order-checking-failed constant.
                            if (GhwSdkGoogleIabImpl.PAY_RESULT_ORDER_CHECKING_FAILED == serverStatus) {
                                result.setStatus(GhwSdkGoogleIabImpl.PAY_RESULT_ORDER_CHECKING_FAILED);
                            } else {
                                // 其它返回状态时采用上报状态
                                result.setStatus(reportBean.getStatus());
                            }

                            result.setMessage(msg);
                            result.setData(params[0]);
                        } else {
                            // 操作失败
                            result.setCode(2);
                            result.setStatus(reportBean.getStatus());
                            result.setMessage(msg);
                            result.setData(params[0]);
                        }

                    } else {
                        result.setCode(2);
                        result.setStatus(reportBean.getStatus());
                        result.setMessage("Report purchase, http request error, response code:"
                                + response.getResponseCode());
                        result.setData(params[0]);
                        LogUtil.e(TAG_REPORTER,
                                "Report purchase, http request error, response code:" + response.getResponseCode());
                    }

                } catch (IOException e) {
                    result.setCode(2);
                    result.setStatus(reportBean.getStatus());
                    result.setMessage("Report purchase，IOException：" + LogUtil.getStackTrace(e));
                    result.setData(params[0]);
                    LogUtil.e(TAG_REPORTER, "Report purchase，IOException：" + LogUtil.getStackTrace(e));
                } catch (JSONException e) {
                    result.setCode(2);
                    result.setStatus(reportBean.getStatus());
                    result.setMessage("Report purchase，JSONException：" + LogUtil.getStackTrace(e));
                    result.setData(params[0]);
                    LogUtil.e(TAG_REPORTER, "Report purchase，JSONException：" + LogUtil.getStackTrace(e));
                }
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so no consume or retry happens and only the
            // callback is told.
            super.onCancelled();

            if (mmCallback != null) {
                mmCallback.onReportCancelled();
            }
        }

        @Override
        protected void onPostExecute(ReportResult reportResult) {
            super.onPostExecute(reportResult);

            // Runs on the main thread.
            ReportBean reportBean = reportResult.getData();
            switch (reportResult.getCode()) {
                // On success the purchase is queued for consumption, and consumePurchase ignores a
                // null Purchase. The preference and memory entries are removed here only when
                // there is no Purchase.
                case 1:
                    // 通知后台成功，消耗该订单；无内购信息时从缓存中删除该订单信息
                    if (mHelper != null && reportBean != null) {
                        Purchase purchase = reportBean.getPurchase();

                        // 消耗该订单
                        consumePurchase(purchase);
                        if (purchase == null) {
                            mSharedPrefHelper.remove(reportBean.getOrderId());

                            synchronized (mReportData) {
                                mReportData.remove(reportBean.getOrderId());
                            }
                        }
                    }
                    break;

                default:
                    // Any code other than 1 goes to the retry logic, using this task's repeat
                    // flag.
                    onReportError(reportBean, mmRepeat);
                    break;
            }

            // The callback gets the result after consumption or retry has been set up.
            if (mmCallback != null) {
                mmCallback.onReportFinished(reportResult);
            }
        }
    }

    /**
     * Report record shared by the memory cache, the preference cache, the network task and the
     * retry handler; duration holds the current retry delay in milliseconds and starts at 0.
     */
    private class ReportBean {

        /** 充值渠道 */
        private String paymentType;
        /** 用户ID */
        private String userId;
        /** 服务器ID */
        private String serverId;
        /** 支付金额，单位为百万分之一元，即1微决=1/1000000元 */
        private long payAmountMicros;
        /** GHW订单号 */
        private String orderId;
        /** 订单交易状态 */
        private int status;
        /** 购买信息 */
        private Purchase purchase;
        /** 购买时间 */
        private long purchaseTime;
        /** 请求失败时的请求间隔时间 */
        private long duration = 0;

        /**
         * Used by fromJSON, which fills the fields through reflection.
         */
        public ReportBean() {
        }

        public ReportBean(String paymentType, String userId, String serverId, String orderId, long payAmountMicros,
                          Purchase purchase, int status) {
            this.paymentType = paymentType;
            this.userId = userId;
            this.serverId = serverId;
            this.orderId = orderId;
            this.payAmountMicros = payAmountMicros;
            this.purchase = purchase;
            this.status = status;

            // Without a Purchase the current time is used, so the seven-day expiry in
            // onReportError counts from when the report was created.
            this.purchaseTime = (purchase == null) ? System.currentTimeMillis() : purchase.getPurchaseTime();
        }

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public long getPayAmountMicros() {
            return payAmountMicros;
        }

        public void setPayAmountMicros(long payAmountMicros) {
            this.payAmountMicros = payAmountMicros;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Purchase getPurchase() {
            return purchase;
        }

        public void setPurchase(Purchase purchase) {
            this.purchase = purchase;
        }

        public long getPurchaseTime() {
            return purchaseTime;
        }

        public void setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "ReportBean{" +
                    "paymentType='" + paymentType + '\'' +
                    ", userId='" + userId + '\'' +
                    ", serverId='" + serverId + '\'' +
                    ", payAmountMicros='" + payAmountMicros + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", status=" + status +
                    ", purchase=" + purchase +
                    ", purchaseTime=" + purchaseTime +
                    ", duration=" + duration +
                    '}';
        }
    }

    /**
     * Constructed without a Looper argument, so it binds to the Looper of the thread that first
     * calls getInstance, and retries run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private class ReportHandler extends Handler {

        public static final int MSG_REPORT_ACTION = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REPORT_ACTION:
                    // The bean is looked up when the message fires, so an order removed from the
                    // map in the meantime is not retried. A found order goes through the internal
                    // reportPurchase, which sends it, or caches it again if offline.
                    ReportBean info = mReportData.get(msg.obj);
                    if (info != null) {
                        reportPurchase(info, true);
                    }
                    break;
            }
        }

    }

    /**
     * onReportFinished is called from onPostExecute, or directly from reportPurchase when there is
     * no network; onReportCancelled is called only when the task is cancelled.
     */
    interface ReportCallback {
        void onReportFinished(ReportResult reportResult);

        void onReportCancelled();
    }

    /**
     * Adds the order status and the bean to the base result. On success the status may be replaced
     * by the server's order-checking-failed status.
     */
    class ReportResult extends GhwResult {

        private int status;
        private ReportBean data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ReportBean getData() {
            return data;
        }

        public void setData(ReportBean data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "ReportResult{" +
                    "status=" + status +
                    ", data=" + data +
                    "} " + super.toString();
        }
    }
}
