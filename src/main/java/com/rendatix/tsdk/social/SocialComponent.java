/*
 * Gives a game social features (invites, game requests, invite info, friend lists, sharing and the
 * user name) through one abstract base that subclasses fill in per provider. Each public method is
 * a guard that reports a failure through the caller's callback and otherwise hands its arguments
 * unchanged to a matching protected abstract Impl method. All guards first need the Platform
 * singleton to be initialised. Invite, game request, invite info, friends and user name also need
 * a login, but the three share methods do not. Results come back only through the callback
 * interfaces declared at the end.
 */
package com.rendatix.tsdk.social;

import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk.ErrorCode;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.login.LoginComponent;

public abstract class SocialComponent extends Component {
    public SocialComponent(String id) {
        // Fixes the component type to SOCIAL, so subclasses supply only their id.
        super(id, ComponentType.SOCIAL);
    }

    /**
     * Sends an invite with a link and an image
     */
    public void invite(String linkUrl, String imageUrl, InviteCallback callback) {
        // The init check comes before the login check, so a caller that is neither initialised nor
        // logged in gets SDK_NOT_INIT rather than NOT_LOGIN.
        if(!Platform.getInstance().isInited()) {
            callback.onError(ErrorCode.SDK_NOT_INIT.toString());
        } else if(!Platform.getInstance().isLogged()) {
            callback.onError(ErrorCode.NOT_LOGIN.toString());
        } else {
            // Reached only after both checks pass; from here the subclass is responsible for
            // calling exactly the callback outcome it produces.
            inviteImpl(linkUrl, imageUrl, callback);
        }
    }

    /**
     * Called only from invite, after the init and login checks have passed.
     */
    protected abstract void inviteImpl(String linkUrl, String imageUrl, InviteCallback callback);

    /**
     * Sends a game request.
     */
    public void gameRequest(String title, String message, String friendId, RequestCallback callback) {
        if(!Platform.getInstance().isInited()) {
            callback.onError(ErrorCode.SDK_NOT_INIT.toString());
        } else if(!Platform.getInstance().isLogged()) {
            callback.onError(ErrorCode.NOT_LOGIN.toString());
        } else {
            // Like invite, this checks only the platform's logged-in flag and not LoginComponent's
            // current user.
            gameRequestImpl(title, message, friendId, callback);
        }
    }

    protected abstract void gameRequestImpl(String title, String message, String friendId, RequestCallback callback);


    /**
     * Get the info for invite
     */
    public void getInviteInfo(String appName, GetInviteInfoCallback callback) {
        if(!Platform.getInstance().isInited()) {
            callback.onError(ErrorCode.SDK_NOT_INIT.toString());
        } else if(!Platform.getInstance().isLogged() || LoginComponent.getCurrentUser() == null) {
            callback.onError(ErrorCode.NOT_LOGIN.toString());
        } else {
            getInviteInfoImpl(appName, callback);
        }
    }

    protected abstract void getInviteInfoImpl(String appName, GetInviteInfoCallback callback);


    /**
     * Get the friends
     */
    public void getFriendsList(GetFriendsCallback callback) {
        // Uses the same two guards as getInviteInfo, so implementations of getFriendsImpl may rely
        // on a non-null current user.
        if(!Platform.getInstance().isInited()) {
            callback.onError(ErrorCode.SDK_NOT_INIT.toString());
        } else if(!Platform.getInstance().isLogged() || LoginComponent.getCurrentUser() == null) {
            callback.onError(ErrorCode.NOT_LOGIN.toString());
        } else {
            getFriendsImpl(callback);
        }
    }

    protected abstract void getFriendsImpl(GetFriendsCallback callback);


    /**
     * Share with object data
     * @param obj share object
     * @param type share type
     */
    public void share(Object obj, Enum type, ShareCallback callback) {
        // Sharing needs only an initialised platform, so shareImpl can run with no user logged in.
        if(!Platform.getInstance().isInited()){
            callback.onError(ErrorCode.SDK_NOT_INIT.toString());
        } else {
            shareImpl(obj, type, callback);
        }
    }

    /**
     * obj and type arrive exactly as the caller passed them; their meaning is left to the
     * subclass.
     */
    protected abstract void shareImpl(Object obj, Enum type, ShareCallback callback);


    /**
     * Share with og info
     * @param link                  Link to share
     * @param actionType            Share action type
     * @param objectType            Share object type
     */
    public void shareOG(String link, String actionType, String objectType, ShareCallback callback) {
        // Like share, this needs only initialisation and no login.
        if(!Platform.getInstance().isInited()){
            callback.onError(ErrorCode.SDK_NOT_INIT.toString());
        } else {
            shareOGImpl(link, actionType, objectType, callback);
        }
    }

    protected abstract void shareOGImpl(String link, String actionType, String objectType, ShareCallback callback);
    
    
    /**
     * Share a link
     * @param name      Share link name
     * @param link      Link to share
     * @param caption   Share link caption
     * @param desc      Share link description
     * @param picture   Share link picture
     */
    public void shareLink(String name, String link, String caption, String desc, String picture, ShareCallback callback) {
        // Each of the five link fields is passed on unchecked, so null or empty values reach
        // shareLinkImpl as they are.
        if(!Platform.getInstance().isInited()){
            callback.onError(ErrorCode.SDK_NOT_INIT.toString());
        } else {
            shareLinkImpl(name, link, caption, desc, picture, callback);
        }
    }

    protected abstract void shareLinkImpl(String name, String link, String caption, String desc, String picture, ShareCallback callback);

    public void getUserName(GetUserNameCallback callback) {
        // Uses the same checks as getFriendsList, including the non-null current user.
        if(!Platform.getInstance().isInited()){
            callback.onError(ErrorCode.SDK_NOT_INIT.toString());
        } else if(!Platform.getInstance().isLogged() || LoginComponent.getCurrentUser() == null) {
            callback.onError(ErrorCode.NOT_LOGIN.toString());
        } else {
            getUserNameImpl(callback);
        }
    }

    protected abstract void getUserNameImpl(GetUserNameCallback callback);

    /**
     * Shared by share, shareOG and shareLink; unlike the info callbacks it has a separate cancel
     * outcome.
     */
    public interface ShareCallback {
        void onSuccess();

        void onCancel();

        void onError(String error);
    }

    public interface InviteCallback {
        void onSuccess();

        void onCancel();

        void onError(String error);
    }

    public interface RequestCallback {
        /**
         * The success value is passed as one String, whose content the implementation decides.
         */
        void onSuccess(String to);

        void onCancel();

        void onError(String error);
    }

    public interface GetInviteInfoCallback {
        void onSuccess(String fromId, String fromName, String toId);

        void onError(String error);
    }

    public interface GetFriendsCallback {
        /**
         * The friends come back as a single String, not a list, and its format is set by the
         * implementation.
         */
        void onSuccess(String result);

        void onError(String error);
    }

    public interface GetUserNameCallback {
        void onSuccess(String userName);

        void onError(String error);
    }
}
