/*
 * Holds the data common to every tracking model (a free-form context map, event name, app id,
 * value and user id) together with the Sender that delivers it, while each subclass supplies its
 * own validate() rules. toString() runs validate() first and then builds a JSON string from the
 * field-value map returned by BeanRefUtils.getFieldValueMap, so it can throw whatever a subclass's
 * validation throws. post() passes this model to its Sender and returns the Result.
 */
package com.nornevel.sdk.tracking.pclapi.model;

import com.nornevel.sdk.tracking.pclapi.Result;
import com.nornevel.sdk.tracking.pclapi.Sender;
import com.nornevel.sdk.tracking.pclapi.exception.ConnectionException;
import com.nornevel.sdk.tracking.pclapi.exception.TimeoutException;
import com.nornevel.sdk.tracking.pclapi.util.ValidateUtil;
import com.nornevel.sdk.util.BeanRefUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型抽象类
 */
public abstract class Model {
    
    //扩展信息
    protected Map<String, Object> context = new HashMap<String, Object>();
    
    //事件名称
    protected String event;
    
    //应用标识
    protected String appid;

    //事件价值
    protected float value;

    //用户标识
    protected String userid;

    //发送者
    private Sender sender;
    
    /**
     * Only appid and sender are set here; context starts as an empty HashMap, event and userid
     * stay null, and value stays 0 until a subclass or setter fills them.
     */
    protected Model(String appid, Sender sender) {
        this.appid = appid;
        this.sender = sender;
    }
    
    /* (non-Javadoc)
	 * @see Object#toString()
	 */
    @Override
    public String toString(){
        // Validation runs before serialization, so a model missing a required field fails here and
        // no JSON is built.
        validate();
        return toJSON();
    }

    /**
     * 获取应用标识
     * @return 应用标识
     */
    public String getAppid() {
        return appid;
    }
    
    /**
     * 设置应用标识
     * @param appid 应用标识
     */
    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * 获取事件名称
     * @return
     */
    public String getEvent() {
        return event;
    }

    /**
     * 设置事件名称
     * @param event
     */
    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * 获取value
     * @return value
     */
    public float getValue() {
        return value;
    }

    /**
     * 设置事件价值
     * @param value
     */
    public void setValue(float value) {
        this.value = value;
    }

    /**
     * 获取用户标识
     * @return userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     * 设置用户标识
     * @param userid
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * 获取事件上下文参数集
     * @return 上下文参数
     */
    public Map<String, Object> getContext() {
        // Returns the field itself rather than a copy, so changes made by the caller go straight
        // into this model; when ValidateUtil.isValid rejects it, callers get null and must check
        // for it.
        return ValidateUtil.isValid(context)? context : null;
    }
    
    /**
     * 将实体对象转化为json字符串
     * @return json对象的字符串
     */
    private String toJSON(){
        JSONObject object = new JSONObject();
        // Each entry in this map becomes one top-level key of the JSON object.
        Map<String, Object> map = BeanRefUtils.getFieldValueMap(this);
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Object obj = map.get(key);
            // Null fields are kept as empty strings, so the key still appears; for example, an
            // unset userid is written as "userid":"".
            if(obj == null){
            	try {
                    object.put(key, "");
                } catch (JSONException e) {
                }
                continue;
            }
            // Sender values are skipped, so the sender never appears in the JSON.
            if (! (obj instanceof Sender)) {
                // A Map value becomes a nested JSON object with null entries written as ""; for
                // example, context {deviceid=abc, serverid=null} becomes
                // {"deviceid":"abc","serverid":""}.
                if(obj instanceof Map){//如果键对应一个Map，则将该Map中的数据保存为json对象
                    @SuppressWarnings("unchecked") Map<String, Object> objectMap = (Map<String, Object>) obj;
                    Set<String> objectKeys = objectMap.keySet();
                    JSONObject objectObj = new JSONObject();
                    for (String objectKey : objectKeys) {
                        Object objectValue = objectMap.get(objectKey);
                        try {
                        	if(objectValue == null){
                        		objectValue = "";
                        	}
                            objectObj.put(objectKey, objectValue);
                        } catch (JSONException e) {
                        }
                    }
                    // If put throws JSONException, it is caught and ignored, and this key is left
                    // out of the result.
                    try {
                        object.put(key, objectObj);
                    } catch (JSONException e) {
                    }
                }else{//如果键对应一个非Map对象，则将该对象直接放入json对象中
                    try {
                    	if(obj == null){
                    		obj = "";
                    	}
                        object.put(key, obj);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return object.toString();
    }
    
    /**
     * 验证方法，验证模型中数据的合法性。
     */
    //验证参数
    protected abstract void validate();

    /**
     * 将模型中的数据发送至后台，如果成功则返回一个相应的码。
     * @return 发送成功或者失败的码
     * @throws ConnectionException 连接异常，例如连接超时，连接失败
     */
    public Result post() throws ConnectionException, TimeoutException {
        // Connection and timeout exceptions raised by the sender propagate to the caller.
        return this.sender.post(this);
    }

}
