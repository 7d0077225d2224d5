package com.nornevel.sdk.tracking.pclapi.model;

import com.nornevel.sdk.tracking.pclapi.Sender;
import com.nornevel.sdk.tracking.pclapi.exception.ParamRequiredException;
import com.nornevel.sdk.tracking.pclapi.util.ValidateUtil;

import java.util.Map;

/**
 * Tracking event whose name and context travel as JSON; validate requires a non-empty event name
 * and a "deviceid" context entry.
 */
public class Event extends Model {

    /**
     * 事件构造函数
     *
     * @param appid 应用标识符
     * @param sender 事件数据发送者
     * @param eventName 事件名称
     */
    public Event(String appid, Sender sender, String eventName) {
        super(appid, sender);
        this.event = eventName;
    }

    /**
     * 事件构造函数
     *
     * @param appId 应用标识符
     * @param sender 事件数据发送者
     * @param deviceId 设备标识
     * @param channelId 渠道
     * @param eventName 事件名称
     * @param value 事件价值
     */
    public Event(String appId, String deviceId, String channelId, Sender sender, String eventName, float value) {
        super(appId, sender);
        // The value lands in the inherited field, so it is serialized with the other model fields
        // rather than inside context.
        event = eventName;
        this.value = value;
        // Stored in context, not as fields, so they appear under the nested context object in the
        // JSON.
        context.put("deviceid", deviceId);
        context.put("channelid", channelId);
    }

    /**
     * @param deviceid 设备标识
     * @return 当前model
     */
    public Event setDeviceid(String deviceid) {
        context.put("deviceid", deviceid);
        return this;
    }

    /**
     * @param serverid 区服标识
     * @return 当前model
     */
    public Event setServerid(String serverid) {
        context.put("serverid", serverid);
        return this;
    }

    /**
	 * @param channelid 渠道标识
	 * @return 当前model
	 */
    public Event setChannelid(String channelid) {
        context.put("channelid", channelid);
        return this;
    }

    /**
     * 设置自定义参数
     *
     * @param map 自定义键值对
     * @return 当前model
     */
    public Event setUserDefine(Map<String, Object> map) {
        if (map != null) {
            // Custom keys share the context map with deviceid, channelid and serverid, so a map
            // holding those keys overwrites them.
            context.putAll(map);
        }
        return this;
    }

    /**
     * 添加自定义参数
     *
     * @param parameterName 参数名
     * @param parameterValue 参数值
     * @return 当前model
     */
    public Event setUserDefine(String parameterName, String parameterValue) {
        context.put(parameterName, parameterValue);
        return this;
    }

    /* (non-Javadoc)
     * @see Model#validate()
     */
    @Override
    protected void validate() {
        if (!ValidateUtil.isValid(this.event)) {
            throw new ParamRequiredException("eventName must be set in event");
        }
        // Checks the context entry rather than a field, so an Event built through the first
        // constructor fails here until setDeviceid is called.
        if (!ValidateUtil.isValid(context.get("deviceid"))) {
            throw new ParamRequiredException("deviceid must be set in event");
        }
    }


}
