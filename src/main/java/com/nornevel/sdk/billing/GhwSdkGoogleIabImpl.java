/*
 * Runs Google in-app billing through one shared instance. initialize reads the backend base URL
 * and app identifiers from manifest meta-data, builds an IabHelper and starts its asynchronous
 * setup, whose result sets the flag that gates both public flows. queryProductList and buyProduct
 * each start a worker thread that MD5-signs a concatenation of fields, POSTs a form to the
 * backend, then calls the IabHelper. Every outcome is posted as a Message to a ProductHandler,
 * which turns it into listener callbacks and, for purchases, observer notifications. A purchase
 * runs create order, then the purchase flow, then a report to the server through GhwIabReporter
 * before the final callback; the host activity must forward its activity results to
 * handleActivityResult.
 */
package com.nornevel.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.nornevel.sdk.R;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.observer.GhwBillingObservable;
import com.nornevel.sdk.observer.GhwBillingObserver;
import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.billing.google.IabException;
import com.nornevel.sdk.util.billing.google.IabHelper;
import com.nornevel.sdk.util.billing.google.IabResult;
import com.nornevel.sdk.util.billing.google.Inventory;
import com.nornevel.sdk.util.billing.google.Purchase;
import com.nornevel.sdk.util.billing.google.SkuDetails;
import com.nornevel.sdk.util.ghw.GhwPaymentType;
import com.nornevel.sdk.util.ghw.GhwUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌内购支付Impl类
 */
public class GhwSdkGoogleIabImpl implements GhwSdkIab {
    /**
     * Log tag used by this class and handed to IabHelper for its debug logging.
     */
    private static final String TAG_IAB = "GHWSDK_1.6_GOOGLE_IAB";
    /**
     * Path segments are appended to mRequestURL to build each endpoint, e.g. base plus
     * "/pay/products.do" for the product list.
     */
    public static final String REQUEST_URL_PAY_RESULT = "/pay/pay_result.do";
    private static final String REQUEST_URL_CREATE_ORDER = "/pay/create_order.do";
    private static final String REQUEST_URL_GET_PRODUCTS = "/pay/products.do";
    /**
     * Payment status values passed to GhwIabReporter and carried in GhwPurchaseResult. Status 4 is
     * still delivered as MSG_SUCCESS, but with its own result code.
     */
    public static final int PAY_RESULT_SUCCESS = 1;
    public static final int PAY_RESULT_FAILED = 2;
    public static final int PAY_RESULT_CANCEL = 3;
    public static final int PAY_RESULT_ORDER_CHECKING_FAILED = 4;
    /**** Instance related ****/
    private static GhwSdkGoogleIabImpl mInstance;
    /**
     * Set in initialize. openPayFlow casts it to Activity, so purchases need an Activity here, not
     * an application context.
     */
    private Context mContext;
    /**
     * Null until initialize and again after doClean. The query, buy and activity-result paths all
     * dereference it.
     */
    private IabHelper mHelper;
    /**
     * Written only by the setup callbacks: true on a successful setup, false on failure or service
     * disconnect. When false, both public flows fail at once without starting a thread.
     */
    private boolean mGoogleIabUsable = false;
    /**
     * Notified only from the buy branch of ProductHandler, so product queries never reach
     * registered observers.
     */
    private GhwBillingObservable mBillingObservable = new GhwBillingObservable();
    /**** Http request ****/
    // 请求地址
    private String mRequestURL = "";

    // 1.6
    private String mSdkVer = null;
    /**
     * These stay null if the manifest has no meta-data. StringBuilder.append then writes the text
     * "null" into the signature string.
     */
    private String mOs = null;
    private String mAppId = null;
    private String mAppKey = null;
    private String mClientId = null;

    /**
     * 私有构造方法
     */
    private GhwSdkGoogleIabImpl() {

    }

    /**
     * 获取Instance 方法
     *
     * @return
     */
    public synchronized static GhwSdkGoogleIabImpl getInstance() {
        // The method is synchronized on the class, so concurrent first calls still create a single
        // instance.
        if (mInstance == null) {
            mInstance = new GhwSdkGoogleIabImpl();
        }

        return mInstance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void initialize(final Context context, final GhwBillingInitListener listener) {
        // Stored first because initData and the resource lookup below read mContext, not the
        // parameter.
        mContext = context;

        // 初始化后台服务器请求地址
        Bundle meta_datas = GhwUtil.getMataDatasFromManifest(context);

        // If the key is missing, mRequestURL stays "", so every endpoint URL is just the bare path
        // segment.
        if (meta_datas != null && meta_datas.containsKey("com.nornevel.sdk.HTTP_BASE_URL")) {
            mRequestURL = meta_datas.getString("com.nornevel.sdk.HTTP_BASE_URL");
        } else {
            // 异常处理
            LogUtil.e(TAG_IAB, "Configuration error: Could not find meta_data key \"com.nornevel.sdk.HTTP_BASE_URL\" in AndroidManifest.xml");
        }

        // Must run before the reporter is initialized, because it fills the identifier fields
        // passed to it below.
        initData();

        // The signature-verification key comes from a string resource, so it has to be configured
        // per app in resources.
        String base64EncodedPublicKey = mContext.getResources().getString(R.string.google_base64EncodedPublicKey);

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        // enable debug logging
        mHelper.enableDebugLogging(LogUtil.isDebugMode(), TAG_IAB);

        // Init and start Iab Reporter
        GhwIabReporter.getInstance().initialize(mContext, mRequestURL, mSdkVer, mOs, mAppId, mAppKey, mClientId);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A null result counts as unusable. Otherwise usability follows the setup result's
                // success.
                GhwSdkGoogleIabImpl.this.mGoogleIabUsable = result == null ? false : result.isSuccess();

                // The listener receives the raw setup response code and message wrapped in a
                // GhwResult.
                if (listener != null) {
                    listener.onBillingInitFinished(new GhwResult(result.getResponse(), result.getMessage()));
                }
            }

            public void onServiceDisconnected() {
                // Clearing the flag makes later query and buy calls fail fast with "Google in-app
                // billing not usable".
                GhwSdkGoogleIabImpl.this.mGoogleIabUsable = false;

                if (listener != null) {
                    listener.onServiceDisconnected();
                }
            }
        });
    }

    /**
     * Reads the app id and key with String.valueOf, so a missing key becomes the text "null"
     * rather than null. The client id comes from GhwUtil. Nothing is set when the meta-data bundle
     * is null.
     */
    private void initData() {
        Bundle metaData = GhwUtil.getMataDatasFromManifest(mContext);

        if (metaData != null) {
            // Fixed values used in signatures and request parameters. They are only assigned when
            // meta-data exists.
            mSdkVer = "1.6";
            mOs = "android";
            mAppId = String.valueOf(metaData.get("com.nornevel.sdk.APP_ID"));
            mAppKey = String.valueOf(metaData.get("com.nornevel.sdk.APP_KEY"));
            mClientId = GhwUtil.getClientId(mContext);
        }
    }

    /**
     * 判断当前设备是否可以使用支付服务
     *
     * @param context
     * @return
     */
    public boolean isBillingServiceAvailable(Context context) {
        // Checks Google Play services availability only. It does not consult mGoogleIabUsable, so
        // it can return true before IabHelper setup has finished.
        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    /**
     * Register billing observer
     *
     * @param billingObserver
     */
    public void registerBillingObserver(@NonNull GhwBillingObserver billingObserver) {
        // Registered observers receive notifyBillingFinished for each final, failed or canceled
        // purchase result.
        mBillingObservable.registerObserver(billingObserver);
    }

    /**
     * Unregister billing observer
     *
     * @param billingObserver
     */
    public void unregisterBillingObserver(@NonNull GhwBillingObserver billingObserver) {
        mBillingObservable.unregisterObserver(billingObserver);
    }

    /**
     * Unregister all billing observer
     */
    public void unregisterAllBillingOberver() {
        mBillingObservable.unregisterAll();
    }

    /**
     * 根据传入的查询参数获取商品列表
     *
     * @param paymentType
     * @param userId
     */
    @Override
    public void queryProductList(final GhwPaymentType paymentType, final String userId, final GhwQueryProductListener listener) {
        // Fails synchronously on the caller's thread with progress PROGRESS_QUERY_IDS. onStart is
        // not called in this case.
        if (!mGoogleIabUsable) {
            if (listener != null) {
                listener.onResult(PAY_RESULT_FAILED, GhwQueryProductListener.PROGRESS_QUERY_IDS, "Google in-app billing not usable", null);
            }

            return;
        }

        // A Handler built with the default constructor binds to the calling thread's Looper.
        // Listener callbacks therefore run on that thread, and the caller must have a Looper, such
        // as the main thread.
        final ProductHandler handler = new ProductHandler(listener);

        // 显示正在加载商品的提示
        if (listener != null) {
            // Called synchronously before the worker thread starts, so it always comes before any
            // progress or result callback.
            listener.onStart();
        }

        // 异步发起请求
        new Thread() {
            public void run() {
                // The Thread was created without a Runnable, so super.run() does nothing here; the
                // work is the request below.
                super.run();

                // 生成时间戳
                long ots = GhwUtil.getCurrentTimestamp();

                // 发起请求获取商品列表
                doGetProductInfosRequest(paymentType, userId, ots, handler);
            }
        }.start();
    }

    /**
     * Runs on the worker thread. It gets product ids from the backend, asks IabHelper for SKU
     * details in batches, and posts exactly one MSG_SUCCESS or MSG_FAILED after the progress
     * messages.
     */
    private void doGetProductInfosRequest(GhwPaymentType paymentType, String userId,
                                          long ots, ProductHandler handler) {
        // Kept current as the query advances, so a failure message reports the stage reached: ids
        // or details.
        int progress = GhwQueryProductListener.PROGRESS_QUERY_IDS;

        // 显示正在加载商品的提示
        handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_PROGRESS, progress, GhwProductListener.CODE_PROGRESS, "Loading inventory"));

        String osign;

        // "appId" + "appKey" + "channel" + "clientId" + "ots" + "sdkVer"
        StringBuilder signSb = new StringBuilder();
        // Signature input in a fixed order. For example, appId "a", appKey "k", channel GOOGLE,
        // clientId "c", ots 100 and sdkVer "1.6" give "akGOOGLEc1001.6". The channel is the enum
        // constant's name.
        signSb.append(mAppId).append(mAppKey).append(paymentType.name())
                .append(mClientId).append(ots).append(mSdkVer);

        try {
            osign = GhwUtil.getMD5Hex(signSb.toString());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the query ends here before any network call and the stack
            // trace is appended to the message.
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, "Loading inventory failed" + LogUtil.getStackTrace(e)));
            LogUtil.e(TAG_IAB, "Query products request sign error:" + LogUtil.getStackTrace(e));

            return;
        }

        // 生成请求参数
        BasicNameValuePair sdkVer = new BasicNameValuePair("sdkVer", mSdkVer);
        BasicNameValuePair clientId = new BasicNameValuePair("clientId", mClientId);
        BasicNameValuePair otsNvp = new BasicNameValuePair("ots", String.valueOf(ots));
        BasicNameValuePair appId = new BasicNameValuePair("appId", mAppId);
        // String.valueOf turns a null userId into "null". userId is sent but is not part of the
        // signature input.
        BasicNameValuePair userIdNvp = new BasicNameValuePair("userId", String.valueOf(userId));
        BasicNameValuePair channelNvp = new BasicNameValuePair("channel", paymentType.name());
        BasicNameValuePair osignNvp = new BasicNameValuePair("osign", osign);

        // 添加参数
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        // The list order only sets the form field order. The signature was computed from the fixed
        // concatenation above.
        pairList.add(sdkVer);
        pairList.add(clientId);
        pairList.add(otsNvp);
        pairList.add(appId);
        pairList.add(channelNvp);
        pairList.add(userIdNvp);
        pairList.add(osignNvp);

        try {
            // 构建Entity
            HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairList, HTTP.UTF_8);
            // Endpoint is the base URL from the manifest plus the product-list path.
            HttpPost httpPost = new HttpPost(mRequestURL + GhwSdkGoogleIabImpl.REQUEST_URL_GET_PRODUCTS);
            httpPost.setEntity(requestHttpEntity);
            // A new client is created for each request, so no connection state is shared between
            // calls.
            HttpClient client = new DefaultHttpClient();

            // 发起请求
            LogUtil.d(TAG_IAB, "Query product list, request url:" + mRequestURL + GhwSdkGoogleIabImpl.REQUEST_URL_GET_PRODUCTS);
            LogUtil.d(TAG_IAB, "Query product list，request data：" + pairList);
            // Blocking network call, which is why this method runs off the caller's thread.
            HttpResponse response = client.execute(httpPost);

            // 异常处理
            if (response == null) {
                LogUtil.e(TAG_IAB, "Query product list error，response data is null");

                // 支付失败/取消处理
                handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, "Loading inventory failed"));

                return;
            }

            StatusLine requestStatusLine = response.getStatusLine();

            // A missing status line or any HTTP status other than 200 ends the query as a failure
            // with a generic message.
            if (requestStatusLine == null || requestStatusLine.getStatusCode() != HttpStatus.SC_OK) {
                // 支付失败/取消处理
                handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, "Loading inventory failed"));

                return;
            }

            String jsonStr = EntityUtils.toString(response.getEntity());
            LogUtil.d(TAG_IAB, "Query product list, response data:" + jsonStr);
            JSONObject rootJsonObject = new JSONObject(jsonStr);
            // The body carries its own "code" field, and only 200 counts as success. optInt
            // returns 0 when the field is absent, so a body without a code is treated as a failure
            // with the server's "msg" text.
            int code = rootJsonObject.optInt("code");

            if (HttpStatus.SC_OK != code) {
                String msg = rootJsonObject.optString("msg");

                // 支付失败处理
                handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, msg));

                return;
            }

            // 获取商品列表
            JSONArray productIdArray = rootJsonObject.optJSONArray("productIds");

            List<String> productIds = new ArrayList<String>();

            for (int i = 0; i < productIdArray.length(); i++) {
                String productId = productIdArray.optString(i);

                // Blank entries are skipped. The id order from the server is kept for the detail
                // lookups.
                if (productId != null && productId.length() >= 1) {
                    productIds.add(productId);
                }
            }

            // 开始进查询商品详细信息
            progress = GhwQueryProductListener.PROGRESS_QUERY_DETAILS;
            // From here on, failures are reported with the details-stage progress value.
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_PROGRESS, progress, GhwProductListener.CODE_PROGRESS, "Loading inventory details"));

            List<GhwProductInfo> productInfoList = new ArrayList<GhwProductInfo>();

            // 抓取长度为20
            final int partitionSize = 20;

            // Ids are queried in batches of at most 20. For example, 45 ids become sublists
            // [0,20), [20,40) and [40,45), so queryInventory runs three times.
            for (int i = 0; i < productIds.size(); i += partitionSize) {
                List<String> partitionProductIds = productIds.subList(
                        i,
                        (i + partitionSize) > productIds.size() ? productIds.size() : (i + partitionSize));

                // Blocking IabHelper call that fetches SKU details for this batch. An IabException
                // from any batch aborts the whole query.
                Inventory inventory = mHelper.queryInventory(true, partitionProductIds);

                // Ids with no SKU details are silently dropped, so the result can be shorter than
                // the id list.
                if (inventory != null) {
                    for (String productId : partitionProductIds) {
                        SkuDetails skuDetails = inventory.getSkuDetails(productId);

                        if (skuDetails != null) {
                            GhwProductInfo productInfo = new GhwProductInfo(skuDetails);
                            productInfoList.add(productInfo);
                        }
                    }
                }
            }

            // Success carries the collected list, which may be empty when the server returned no
            // ids or none had details.
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_SUCCESS, progress, GhwProductListener.CODE_SUCCESS, productInfoList));
        } catch (IOException e) {
            // 支付失败/取消处理
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, LogUtil.getStackTrace(e)));
            // Each catch posts the stack trace as the failure message, using the progress stage
            // reached when the exception was thrown.
            LogUtil.e(TAG_IAB, "Query product list, IOException:" + LogUtil.getStackTrace(e));
        } catch (JSONException e) {
            // 支付失败/取消处理
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, LogUtil.getStackTrace(e)));
            LogUtil.e(TAG_IAB, "Query product list, JSONException:" + LogUtil.getStackTrace(e));
        } catch (IabException e) {
            // 支付失败/取消处理
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, LogUtil.getStackTrace(e)));
            LogUtil.e(TAG_IAB, "Query product list, IabException:" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * 发起支付
     *
     * @param userId
     * @param serverId
     * @param extInfo
     * @param productInfo
     * @param paymentType
     * @param listener
     */
    @Override
    public void buyProduct(final String userId, final String serverId, final String extInfo,
                           final GhwProductInfo productInfo, final GhwPaymentType paymentType,
                           final GhwBuyProductListener listener) {
        // Same gate as the query flow, reported at the create-order stage. Unlike the query flow,
        // the listener has no onStart call.
        if (!mGoogleIabUsable) {
            if (listener != null) {
                listener.onResult(PAY_RESULT_FAILED, GhwBuyProductListener.PROGRESS_CREATE_ORDER, "Google in-app billing not usable", null);
            }

            return;
        }

        // Bound to the caller's Looper, as in queryProductList, so all purchase callbacks return
        // on the calling thread.
        final ProductHandler handler = new ProductHandler(listener);

        // 异步发起请求
        new Thread() {
            public void run() {
                // 生成时间戳
                long ots = GhwUtil.getCurrentTimestamp();

                // 发起请求创建订单
                doCreateOrderRequest(userId, serverId, ots, extInfo, productInfo, paymentType, handler);
            }
        }.start();
    }

    /**
     * 处理创建订单请求
     *
     * @param userId
     * @param serverId
     * @param ots
     * @param extInfo
     * @param productInfo
     * @param paymentType
     */
    private void doCreateOrderRequest(String userId, String serverId, long ots,
                                      String extInfo, GhwProductInfo productInfo, GhwPaymentType paymentType,
                                      ProductHandler handler) {
        // Progress for everything up to and including order creation. openPayFlow and PayListener
        // use later stages.
        int progress = GhwBuyProductListener.PROGRESS_CREATE_ORDER;

        try {
            // Query purchased items
            Inventory inventory = mHelper.queryInventory(true, null);
            List<String> ownedItems = inventory.getAllOwnedSkus("inapp");

            // Check for unconsumed items
            if (ownedItems.contains(productInfo.getProductId())) {
                // Has unconsumed result
                handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwBuyProductListener.CODE_PURCHASE_UNCONSUMED, "You have owned this product and unconsumed, please try again later"));

                // Send unconsumed purchase data
                GhwIabReporter.getInstance().reportPurchase(inventory.getPurchase(productInfo.getProductId()), PAY_RESULT_SUCCESS, false);
                // Removed so the loop below reports each of the other owned purchases without
                // repeating the requested one.
                ownedItems.remove(productInfo.getProductId());

                for (String sku : ownedItems) {
                    // Every other owned in-app purchase is also re-reported as successful, with
                    // the last flag false.
                    GhwIabReporter.getInstance().reportPurchase(inventory.getPurchase(sku), PAY_RESULT_SUCCESS, false);
                }

                // No order is created. The buyer has already received MSG_FAILED with
                // CODE_PURCHASE_UNCONSUMED.
                return;
            }
        } catch (IabException e) {
            // An inventory failure is only logged. The flow goes on to create the order as if
            // nothing were owned.
            LogUtil.e(TAG_IAB, "Query inventory error: " + LogUtil.getStackTrace(e));
        }

        // Notify tracking sdk, when check no unconsumed products
        if (GhwSdkIabProxy.isTrackingEnabled()) {
            // The tracking event fires only after the unconsumed check passes, with amount 0 and
            // the server id as its only extra.
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("serverid", serverId);

            GhwTrackingSDK.setUserId(String.valueOf(userId));
            GhwTrackingSDK.trackingEvent(mContext, "ghw_initiated_payment", 0.0F, extras);
        }

        // 正在生成订单提示
        handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_PROGRESS, progress, GhwProductListener.CODE_PROGRESS, "Generating order"));

        String osign;

        // 计算签名串字段: "appId" + "appKey" + "channel" + "clientId" + "currencyCode" + "extInfo" + "priceAmountMicros" + "ots" + "productId" + "sdkVer" + "serverId" + "userId"
        StringBuilder signSb = new StringBuilder();
        // Signature input order: appId, appKey, channel, clientId, currency, extInfo, price
        // micros, ots, productId, sdkVer, serverId, userId. Any change must be matched by the
        // server.
        signSb.append(mAppId).append(mAppKey)
                .append(paymentType.name()).append(mClientId)
                .append(productInfo.getPriceCurrencyCode()).append(extInfo)
                .append(productInfo.getPriceAmountMicros()).append(ots)
                .append(productInfo.getProductId()).append(mSdkVer)
                .append(serverId).append(userId);

        try {
            osign = GhwUtil.getMD5Hex(signSb.toString());
        } catch (NoSuchAlgorithmException e) {
            // As in the query flow, a missing MD5 algorithm ends the purchase before any network
            // call.
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, "Generating order failed" + LogUtil.getStackTrace(e)));
            LogUtil.e(TAG_IAB, "Create order request sign error:" + LogUtil.getStackTrace(e));

            return;
        }

        try {
            // 生成post请求的entity
            BasicNameValuePair sdkVer = new BasicNameValuePair("sdkVer", mSdkVer);
            BasicNameValuePair os = new BasicNameValuePair("os", mOs);
            BasicNameValuePair clientId = new BasicNameValuePair("clientId", mClientId);
            BasicNameValuePair appId = new BasicNameValuePair("appId", mAppId);
            BasicNameValuePair userIdNvp = new BasicNameValuePair("userId", String.valueOf(userId));
            BasicNameValuePair serverIdNvp = new BasicNameValuePair("serverId", serverId);
            BasicNameValuePair otsNvp = new BasicNameValuePair("ots", String.valueOf(ots));
            BasicNameValuePair channelNvp = new BasicNameValuePair("channel", paymentType.name());
            BasicNameValuePair productIdNvp = new BasicNameValuePair("productId", productInfo.getProductId());
            BasicNameValuePair productNameNvp = new BasicNameValuePair("productName", productInfo.getTitle());
            // The store price in micros is sent as a decimal string, matching the value used in
            // the signature.
            BasicNameValuePair orderAmountMicros = new BasicNameValuePair("orderAmountMicros", String.valueOf(productInfo.getPriceAmountMicros()));
            BasicNameValuePair currencyCode = new BasicNameValuePair("currencyCode", productInfo.getPriceCurrencyCode());
            BasicNameValuePair extInfoNvp = new BasicNameValuePair("extInfo", extInfo);
            BasicNameValuePair osignNvp = new BasicNameValuePair("osign", osign);

            // 添加参数
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            pairList.add(sdkVer);
            pairList.add(os);
            pairList.add(clientId);
            pairList.add(otsNvp);
            pairList.add(appId);
            pairList.add(channelNvp);
            pairList.add(productIdNvp);
            pairList.add(productNameNvp);
            pairList.add(orderAmountMicros);
            pairList.add(currencyCode);
            pairList.add(extInfoNvp);
            pairList.add(userIdNvp);
            pairList.add(serverIdNvp);
            pairList.add(osignNvp);

            HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairList, HTTP.UTF_8);
            // Endpoint is the base URL from the manifest plus the create-order path.
            HttpPost httpPost = new HttpPost(mRequestURL + REQUEST_URL_CREATE_ORDER);

            // 发起请求
            LogUtil.d(TAG_IAB, "Create order，request url：" + mRequestURL + REQUEST_URL_CREATE_ORDER);
            LogUtil.d(TAG_IAB, "Create order，request data：" + pairList);

            httpPost.setEntity(requestHttpEntity);
            HttpClient client = new DefaultHttpClient();
            // Blocking POST on the worker thread. Failures here use
            // CODE_PURCHASE_CREATE_ODER_FAILED instead of the generic failure code.
            HttpResponse response = client.execute(httpPost);

            if (response == null) {
                // 支付失败/取消处理
                handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwBuyProductListener.CODE_PURCHASE_CREATE_ODER_FAILED, "Generating order failed"));

                return;
            }

            StatusLine requestStatusLine = response.getStatusLine();

            if (requestStatusLine == null || requestStatusLine.getStatusCode() != HttpStatus.SC_OK) {
                // 支付失败/取消处理
                handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwBuyProductListener.CODE_PURCHASE_CREATE_ODER_FAILED, "Generating order failed"));

                return;
            }

            String jsonStr = EntityUtils.toString(response.getEntity());
            LogUtil.d(TAG_IAB, "Create order，response data：" + jsonStr);
            JSONObject rootJsonObject = new JSONObject(jsonStr);
            // Same rule as the product query: only a body "code" of 200 succeeds, and a missing
            // code reads as 0.
            int code = rootJsonObject.optInt("code");

            if (HttpStatus.SC_OK != code) {
                String msg = rootJsonObject.optString("msg");

                // 支付失败处理
                handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwBuyProductListener.CODE_PURCHASE_CREATE_ODER_FAILED, msg));

                return;
            }

            // optString gives "" if the server omits orderId, and that empty value goes into the
            // payload.
            String orderId = rootJsonObject.optString("orderId");

            // 服务器返回的默认货币种类与金额
            String defaultCurrency = rootJsonObject.optString("defaultCurrency");
            // optLong gives 0 if the field is absent.
            long defaultAmountMicro = rootJsonObject.optLong("defaultAmountMicro");

            // 重新设置商品的货币种类与价格
            productInfo.setDefaultCurrency(defaultCurrency);
            // Mutates the caller's product object. PayListener later reads these defaults for
            // tracking, reporting and the final GhwPurchaseResult.
            productInfo.setDefaultAmountMicro(defaultAmountMicro);

            // 生成developerPayload
            String developerPayload = createDeveloperPayloadJsonStr(userId, serverId, orderId, productInfo);

            // 打开支付流程
            openPayFlow(paymentType, productInfo, developerPayload, handler);
        } catch (IOException e) {
            // An IOException or JSONException after the sign step ends the purchase with the
            // create-order failure code and the stack trace as the message.
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwBuyProductListener.CODE_PURCHASE_CREATE_ODER_FAILED, LogUtil.getStackTrace(e)));
            LogUtil.e(TAG_IAB, "Create order, IOException:" + LogUtil.getStackTrace(e));
        } catch (JSONException e) {
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwBuyProductListener.CODE_PURCHASE_CREATE_ODER_FAILED, LogUtil.getStackTrace(e)));
            LogUtil.e(TAG_IAB, "Create order, JSONException:" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * Builds the developer payload that travels with the purchase and is parsed again in
     * PayListener. JSONObject.put with a null value stores nothing, so a null userId or serverId
     * is simply absent. A JSONException leaves whatever was added before it.
     */
    private String createDeveloperPayloadJsonStr(String userId, String serverId, String orderId, GhwProductInfo productInfo) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId)
                    .put("serverId", serverId)
                    .put("orderId", orderId)
                    .put("productId", productInfo.getProductId())
                    .put("priceAmountMicros", productInfo.getDefaultAmountMicro())
                    .put("priceCurrencyCode", productInfo.getDefaultCurrency());
        } catch (JSONException e) {
            // nothing to do
        }

        // Returns at least "{}" even if nothing could be added.
        return jsonObject.toString();
    }

    /**
     * Called on the worker thread right after the order is created. It starts the store purchase
     * UI, or posts a failure for any payment type it doesn't handle.
     */
    private void openPayFlow(GhwPaymentType paymentType, GhwProductInfo productInfo, String developerPayload, ProductHandler handler) {
        // Progress used for the start message and for the unsupported-type failure.
        int progress = GhwBuyProductListener.PROGRESS_PURCHASE;

        // Only GOOGLE launches a purchase. Any other type fails, with the enum name appended
        // straight after the message text.
        if (GhwPaymentType.GOOGLE == paymentType) {
            PayListener payListener = new PayListener(productInfo, developerPayload, handler);

            // 开始支付
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_PROGRESS, progress, GhwProductListener.CODE_PROGRESS, "Start payment"));

            // Uses request code 0. The outcome reaches payListener only after the host activity
            // passes its activity result to handleActivityResult.
            mHelper.launchPurchaseFlow((Activity) mContext, productInfo.getProductId(), 0, payListener, developerPayload);
        } else {
            // 不支持的支付方式
            handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, "Unsupported payment type" + paymentType.name()));
        }
    }

    /**
     * 返回支付结果信息
     */
    private class PayListener implements IabHelper.OnIabPurchaseFinishedListener {
        /**
         * Per-purchase state captured when the flow starts: the product with its server defaults,
         * the payload sent, and the handler bound to the buyer's thread.
         */
        private GhwProductInfo mmProduct;
        private String mmDeveloperPayload;
        private ProductHandler mmHandler;

        public PayListener(GhwProductInfo product, String developerPayload, ProductHandler handler) {
            mmProduct = product;
            mmDeveloperPayload = developerPayload;
            mmHandler = handler;
        }

        /**
         * Callback that notifies when a purchase is finished.
         *
         * @param result Result of the purchase.
         * @param info   Purchase information.
         */
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // Progress for the message posted by the branch below, before the server report.
            int progress = GhwBuyProductListener.PROGRESS_PURCHASE_RESULT;
            int status;

            // On success only a progress message is posted here. The buyer's final result comes
            // later from reportPurchaseResult.
            if (result.isSuccess()) {
                // 这里是用户支付成功，只保证支付界面显示成功，并不意味着支付完全完成，真正的结果回调在Iab Reporter里面回调，
                // 且走的是服务器支付结果校验逻辑
                status = GhwSdkGoogleIabImpl.PAY_RESULT_SUCCESS;
                LogUtil.d(TAG_IAB, "onIabPurchaseFinished---Pay success:" + info);

                // 支付成功处理，发送支付信息到服务器校验
                mmHandler.sendMessage(mmHandler.obtainMessage(ProductHandler.MSG_PROGRESS, progress, GhwProductListener.CODE_PROGRESS, "Payment complete, result：Pay success!"));
            } else if (-1005 == result.getResponse() ||
                    1 == result.getResponse() ||
                    (info != null && 1 == info.getPurchaseState())) {
                // 支付取消处理
                status = GhwSdkGoogleIabImpl.PAY_RESULT_CANCEL;
                // Reached when the response is -1005 or 1, or the purchase state is 1. The buyer
                // gets MSG_CANCELED with CODE_PURCHASE_CANCELED.
                LogUtil.d(TAG_IAB, "onIabPurchaseFinished---Pay canceled");
                mmHandler.sendMessage(mmHandler.obtainMessage(ProductHandler.MSG_CANCELED, progress, GhwBuyProductListener.CODE_PURCHASE_CANCELED, result.getMessage()));
            } else if (7 == result.getResponse()) {
                // 商品已经拥有(未消费)
                status = GhwSdkGoogleIabImpl.PAY_RESULT_FAILED;
                // Response 7 uses status FAILED but posts MSG_CANCELED. The handler therefore
                // reports "User canceled" with CODE_PURCHASE_UNCONSUMED and a null result.
                LogUtil.d(TAG_IAB, "onIabPurchaseFinished---Pay failed: item already owned");
                mmHandler.sendMessage(mmHandler.obtainMessage(ProductHandler.MSG_CANCELED, progress, GhwBuyProductListener.CODE_PURCHASE_UNCONSUMED, result.getMessage()));
            } else {
                // 支付失败处理
                status = GhwSdkGoogleIabImpl.PAY_RESULT_FAILED;
                // Any other response is a generic failure carrying the store's message text.
                LogUtil.d(TAG_IAB, "onIabPurchaseFinished---Pay error:" + result.getMessage());
                mmHandler.sendMessage(mmHandler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwProductListener.CODE_FAILED, result.getMessage()));
            }

            // 上报支付结果给服务器
            String payload = (info == null ? mmDeveloperPayload : info.getDeveloperPayload());

            // Prefers the payload echoed back by the purchase and falls back to the one sent when
            // there is no purchase or it has no payload.
            if (payload == null) {
                payload = mmDeveloperPayload;
            }

            try {
                // Parse data
                JSONObject jsonObject = new JSONObject(payload);
                String userId = jsonObject.optString("userId");
                String serverId = jsonObject.optString("serverId");
                String orderId = jsonObject.optString("orderId");
                String productId = jsonObject.optString("productId");
                // The tracked amount comes from the server's default micros set during order
                // creation, not from the store price.
                float payAmount = GhwUtil.microsToDollar(mmProduct.getDefaultAmountMicro());

                // Tracking event
                if (GhwSdkIabProxy.isTrackingEnabled() && result.isSuccess() && info != null) {
                    Map<String, Object> extras = new HashMap<String, Object>();
                    extras.put("userid", userId);
                    extras.put("serverid", serverId);
                    extras.put("transactionid", info.getOrderId());
                    extras.put("paymenttype", GhwPaymentType.GOOGLE);
                    extras.put("currencytype", mmProduct.getDefaultCurrency());
                    extras.put("currencyamount", payAmount);
                    extras.put("virtualcoinamount", 0);
                    extras.put("iapid", productId);
                    extras.put("iapname", mmProduct.getTitle());
                    extras.put("iapamount", 1);
                    extras.put("level", 0);

                    GhwTrackingSDK.setUserId(String.valueOf(userId));
                    GhwTrackingSDK.trackingEvent(mContext, "ghw_payment", payAmount, extras);
                }

                // Runs for every outcome, including cancel and failure, passing the status chosen
                // above and a purchase that may be null.
                reportPurchaseResult(GhwPaymentType.GOOGLE, userId, serverId, orderId, mmProduct.getDefaultCurrency(),
                        info, mmProduct.getDefaultAmountMicro(), mmProduct.getPriceAmountMicros(), status, mmHandler);
            } catch (JSONException e) {
                // If the payload is not valid JSON, nothing is reported, and the buyer keeps only
                // the message posted above.
                LogUtil.e(TAG_IAB, "Parse purchase result error:" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Posts a progress message, then hands the purchase to GhwIabReporter with the store price.
     * The report callback turns the server's verdict into the buyer's final message, carrying the
     * server default currency and amount.
     */
    private void reportPurchaseResult(GhwPaymentType paymentType, String userId,
                                      String serverId, String orderId, String defaultCurrency, Purchase purchase,
                                      long defaultAmountMicro, long priceAmountMicro, int status,
                                      ProductHandler handler) {
        // A null purchase, as on cancel, is marked with the user-canceled stage; otherwise the
        // report stage is used.
        int progress = (purchase == null ? GhwBuyProductListener.PROGRESS_USER_CANCELED : GhwBuyProductListener.PROGRESS_REPORT_PURCHASE);
        handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_PROGRESS, progress, GhwProductListener.CODE_PROGRESS, "Processing payment result"));

        // Sends the store price micros, not the server default amount, and passes true as the last
        // flag. The callback may run on another thread, but it only posts to the handler.
        GhwIabReporter.getInstance().reportPurchase(paymentType.name(), userId, serverId, orderId, priceAmountMicro,
                purchase, status, true, new GhwIabReporter.ReportCallback() {
                    @Override
                    public void onReportFinished(GhwIabReporter.ReportResult result) {
                        // Report code 1 is treated as a final server answer. Success gives
                        // MSG_SUCCESS with CODE_SUCCESS. Order-check failure also gives
                        // MSG_SUCCESS, but with CODE_PURCHASE_ORDER_CHECKING_FAILED. Any other
                        // status posts nothing more.
                        switch (result.getCode()) {
                            case 1:
                                // 最终结果回调，为成功或失败
                                if (GhwSdkGoogleIabImpl.PAY_RESULT_SUCCESS == result.getStatus()) {
                                    // 检查订单状态
                                    GhwPurchaseResult resultData = new GhwPurchaseResult(purchase, defaultCurrency, defaultAmountMicro, result.getStatus(), result.getMessage());

                                    // 处理：支付完成
                                    handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_SUCCESS, progress, GhwProductListener.CODE_SUCCESS, resultData));
                                } else if (GhwSdkGoogleIabImpl.PAY_RESULT_ORDER_CHECKING_FAILED == result.getStatus()) {
                                    GhwPurchaseResult resultData = new GhwPurchaseResult(purchase, defaultCurrency, defaultAmountMicro, result.getStatus(), result.getMessage());
                                    handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_SUCCESS, progress, GhwBuyProductListener.CODE_PURCHASE_ORDER_CHECKING_FAILED, resultData));
                                }
                                break;
                            default:
                                // For any other report code, only a success status produces a
                                // message: MSG_FAILED with CODE_PURCHASE_SUCCESS_WITHOUT_REPORT,
                                // still carrying the purchase data.
                                if (GhwSdkGoogleIabImpl.PAY_RESULT_SUCCESS == result.getStatus()) {
                                    GhwPurchaseResult resultData = new GhwPurchaseResult(purchase, defaultCurrency, defaultAmountMicro, result.getStatus(), "Purchase failed");
                                    handler.sendMessage(handler.obtainMessage(ProductHandler.MSG_FAILED, progress, GhwBuyProductListener.CODE_PURCHASE_SUCCESS_WITHOUT_REPORT, resultData));
                                }
                                break;
                        }
                    }

                    @Override
                    public void onReportCancelled() {
                        // do nothing now
                    }
                });
    }

    /*********************************
     * 查询商品结果信息如下
     *******************************/
    private class ProductHandler extends Handler {
        /**
         * Message kinds. Every message puts the progress stage in arg1, the result code in arg2,
         * and a String, product list or GhwPurchaseResult in obj.
         */
        public static final int MSG_SUCCESS = 0;
        public static final int MSG_FAILED = 1;
        public static final int MSG_PROGRESS = 2;
        public static final int MSG_CANCELED = 3;

        /**
         * Either a query or a buy listener. The type decides how messages are unpacked.
         */
        private GhwProductListener mmListener;

        ProductHandler(GhwProductListener listener) {
            mmListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // With a null listener, every message is dropped, including the observer notification
            // for purchases.
            if (mmListener != null) {
                if (mmListener instanceof GhwQueryProductListener) {
                    GhwQueryProductListener queryListener = (GhwQueryProductListener) mmListener;

                    switch (msg.what) {
                        case MSG_SUCCESS:
                            // obj must be the product list posted by doGetProductInfosRequest. The
                            // message text is always empty on success.
                            List<GhwProductInfo> ghwProductList = (List<GhwProductInfo>) msg.obj;
                            queryListener.onResult(msg.arg2, msg.arg1, "", ghwProductList);
                            break;
                        case MSG_FAILED:
                            // Query failures pass the String message, or "Failed" if none, with a
                            // null list.
                            queryListener.onResult(msg.arg2, msg.arg1, msg.obj == null ? "Failed" : (String) msg.obj, null);
                            break;
                        case MSG_PROGRESS:
                            queryListener.onProgress(msg.arg2, msg.arg1, msg.obj == null ? "" : (String) msg.obj);
                            break;
                    }
                } else if (mmListener instanceof GhwBuyProductListener) {
                    GhwBuyProductListener buyListener = (GhwBuyProductListener) mmListener;
                    GhwPurchaseResult result;

                    switch (msg.what) {
                        case MSG_FAILED:
                        default:
                            // Failures and any unknown kind land here. A String obj, as most
                            // failure paths post, is replaced by a generic "Pay error" result, so
                            // the listener and observers receive that result's message.
                            if (msg.obj != null && msg.obj instanceof GhwPurchaseResult) {
                                result = (GhwPurchaseResult) msg.obj;
                            } else {
                                result = new GhwPurchaseResult(GhwSdkGoogleIabImpl.PAY_RESULT_FAILED, "Pay error");
                            }

                            mmListener.onResult(msg.arg2, msg.arg1, result.getMsg(), result);

                            mBillingObservable.notifyBillingFinished(msg.arg2, msg.arg1, result.getMsg(), result);
                            break;
                        case MSG_SUCCESS:
                            // Success posts always carry a GhwPurchaseResult, built in
                            // reportPurchaseResult.
                            result = (GhwPurchaseResult) msg.obj;
                            buyListener.onResult(msg.arg2, msg.arg1, result.getMsg(), result);

                            mBillingObservable.notifyBillingFinished(msg.arg2, msg.arg1, result.getMsg(), result);
                            break;
                        case MSG_PROGRESS:
                            buyListener.onProgress(msg.arg2, msg.arg1, msg.obj == null ? "" : (String) msg.obj);
                            break;
                        case MSG_CANCELED:
                            // Cancel messages carry no result object. Listener and observers both
                            // receive the fixed text "User canceled".
                            buyListener.onResult(msg.arg2, msg.arg1, "User canceled", null);

                            mBillingObservable.notifyBillingFinished(msg.arg2, msg.arg1, "User canceled", null);
                            break;
                    }
                }

                // Called only when a listener is present, after the listener has been dispatched.
                super.handleMessage(msg);
            }
        }
    }

    /*********************************
     * Inventory query listener
     *******************************/
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // Inventory callback: it stops if doClean has cleared the helper or if the query
            // failed. Otherwise it reports every owned in-app purchase as successful, with the
            // last flag true.
            LogUtil.d(TAG_IAB, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                LogUtil.e(TAG_IAB, "Failed to query inventory: " + result);

                return;
            }

            LogUtil.d(TAG_IAB, "Query inventory was successful.");

            if (inventory != null) {
                // Send unconsumed purchase information
                List<Purchase> purchases = inventory.getAllOwnedPurchases("inapp");

                // Each owned purchase is reported separately, so n owned items mean n reporter
                // calls.
                for (Purchase p : purchases) {
                    GhwIabReporter.getInstance().reportPurchase(p, PAY_RESULT_SUCCESS, true);
                }

                Log.d(TAG_IAB, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    /*********************************
     * 提供给外部调用的方法
     *******************************/

    /**
     * 销毁IabHelper，放在Activity销毁方法中
     */
    public void doClean() {
        // Disposes the helper and clears it. After this, initialize must run again before query,
        // buy or handleActivityResult.
        if (mHelper != null) {
            mHelper.dispose();
        }

        mHelper = null;
    }

    /**
     * 处理Activity query result，放在Activity生命周期回调方法中
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Delegates to IabHelper and returns whether it consumed the result. This is the only path
        // by which a purchase outcome reaches PayListener.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
