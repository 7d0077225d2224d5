package com.nornevel.sdk.tracking.pclapi.model;

import com.nornevel.sdk.tracking.pclapi.Sender;
import com.nornevel.sdk.tracking.pclapi.exception.ParamRequiredException;
import com.nornevel.sdk.tracking.pclapi.util.ValidateUtil;

/**
 * 更新事件
 */
public class Update extends Model {

    /**
     * 更新事件
     *
     * @param appid 应用标识符
     * @param sender 事件数据发送者
     */
    public Update(String appid, Sender sender) {
        super(appid, sender);
        // The event name is fixed to "ghw_update" for every Update.
        event = "ghw_update";
    }

    /**
     * 更新事件
     * @param appId 应用标识符
     * @param sender 事件数据发送者
     * @param deviceId 设备标识
     * @param channelId 渠道
     */
    public Update(String appId, Sender sender, String deviceId, String channelId) {
        super(appId, sender);
        this.event = "ghw_update";
        this.context.put("deviceid", deviceId);
	    this.context.put("channelid", channelId);
    }

    /**
     * @param deviceid 设备标识
     * @return 当前model
     */
    public Update setDeviceid(String deviceid) {
        this.context.put("deviceid", deviceid);
        return this;
    }

    /**
     * @param serverId 区服标识
     * @return 当前model
     */
    public Update setServerId(String serverId) {
        this.context.put("serverid", serverId);
        return this;
    }
    
    /**
     * @param channelid 渠道标识
     * @return 当前model
     */
    public Update setChannelid(String channelid){
    	this.context.put("channelid", channelid);
    	return this;
    }

    /* (non-Javadoc)
     * @see Model#validate()
     */
    @Override
    protected void validate() {
        // Only channelid is required here, although the exception message names deviceid.
        if (!ValidateUtil.isValid(context.get("channelid"))){
        	throw new ParamRequiredException("deviceid must be set in install");
        }
    }
}
