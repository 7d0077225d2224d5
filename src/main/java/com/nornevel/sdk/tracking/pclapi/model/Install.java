package com.nornevel.sdk.tracking.pclapi.model;

import com.nornevel.sdk.tracking.GhwEventType;
import com.nornevel.sdk.tracking.pclapi.Sender;
import com.nornevel.sdk.tracking.pclapi.exception.ParamRequiredException;
import com.nornevel.sdk.tracking.pclapi.util.ValidateUtil;

/**
 * 安装事件
 */
public class Install extends Model {

    /**
     * 安装事件
     *
     * @param appid 应用标识符
     * @param sender 事件数据发送者
     */
    public Install(String appid, Sender sender) {
        // The event is assigned only after the Model constructor returns.
        super(appid, sender);
        // The event name is fixed to the install event, "ghw_launch".
        event = GhwEventType.INSTALL;
    }

    /* (non-Javadoc)
     * @see Model#validate()
     */
    @Override
    protected void validate() {
        // Install is built with the app id alone, so that is the one value it requires.
        if (!ValidateUtil.isValid(appid)) {
            // Both null and the empty string fail, as ValidateUtil decides.
            throw new ParamRequiredException("appid must be set in install");
        }
    }
}
