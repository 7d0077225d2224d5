package com.rendatix.tsdk.stat;

import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk.ProductInfo;

import java.util.Map;

/**
 * Base for analytics providers.
 */
public abstract class StatComponent extends Component {

    public StatComponent(String id) {
        super(id, ComponentType.STAT);
    }


    /**
     * Track events
     * @param name  Event name
     * @param para  Event parameters
     */
    public abstract void trackEvent(String name, String para);

    /**
     * Track events
     * @param name  Event name
     * @param paras Event parameters
     */
    public abstract void trackEvent(String name, Map<String, String> paras);


    /**
     * Whether the component tracks all events; false by default.
     */
    public boolean trackAll() {
        return false;
    }


    /**
     * Track the payment
     * @param product The product
     * @param orderId The order id
     */
    public abstract void trackPayment(ProductInfo product, String orderId);

    /**
     * Called after the user has logged into the game
     *
     * @param gameUserId Game user id
     * @param gameUserNickname Game user nick name
     * @param serverId Game server id
     * @param level Game user level
     */
    public void onGameUserLogin(String gameUserId, String gameUserNickname, String serverId, int level) {

    }
}
