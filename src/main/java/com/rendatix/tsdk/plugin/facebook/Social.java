/*
 * Connects the SocialComponent operations to the Facebook Android SDK: the invite and game request
 * dialogs, the friends list, app-request invite info, the user's name, and link or graph-POST
 * shares. Each *Impl method stores the caller's callback in a field and then starts a dialog or an
 * asynchronous GraphRequest. That request's listener later reports through the field, which holds
 * the callback of the latest call of that kind. Dialog and login results arrive only through
 * callbackManager, so onCreate must run first and onActivityResult must be fed every activity
 * result. Invite-info and user-name responses are matched against the last request sent, and any
 * other response is only logged.
 */
package com.rendatix.tsdk.plugin.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.rendatix.tsdk.ErrorCode;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.RequestHelper;
import com.rendatix.tsdk.social.SocialComponent;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Social extends SocialComponent {
    private final String TAG = "tsdk";
    
    private AppInviteDialog appInviteDialog = null;
    private CallbackManager callbackManager = null;
    private InviteCallback m_inviteCallback = null;
    
    private GetFriendsCallback m_getFriendsCallback = null;
    /**
     * Rebuilt from scratch for each friends response, as a string of entries joined by '|'.
     */
    private StringBuilder m_friendList = null;
    
    private ShareCallback m_shareCallback = null;

    private GameRequestDialog gameRequestDialog = null;
    private RequestCallback m_gameRequestCallback = null;

    private GetInviteInfoCallback m_getInviteInfoCallback = null;
    /**
     * The invite-info request in flight; its listener acts only when the response comes from this
     * exact object, and then clears it.
     */
    private GraphRequest m_getInviteInfoGraphRequest = null;

    private GetUserNameCallback m_getUsernameCallback = null;
    /**
     * The user-name request in flight, matched and cleared by m_getUserNameGACallback in the same
     * way as the invite-info request.
     */
    private GraphRequest m_getUsernameGraphRequest = null;

    private static final String FIELDS = "fields";
    /**
     * Joins to "id,name,picture" and is sent as the fields parameter, so that each friend entry
     * carries the picture object that graphGetFriendsCallback reads.
     */
    private static final String FRIENDS_REQUEST_FIELDS = TextUtils.join(",", new String[]{"id", "name", "picture"});
    private static final String INVITE_INFO_REQUEST_FIELDS = TextUtils.join(",", new String[]{"action_type", "created_time", "application", "data", "from", "to", "id", "message"});
    private static final String INFO_USERNAME_FIELDS = TextUtils.join(",", new String[]{"id", "name"});
    /**
     * App name that an app request must match to count as an invite; set by each getInviteInfoImpl
     * call.
     */
    private String m_appName = null;

    public Social(String type) {
        super("facebook");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any dialog or login registers a callback on callbackManager, and before
        // onActivityResult uses it.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK route the result to whichever dialog or login callback was registered on
        // callbackManager; without this forwarding those callbacks are not reached.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Relays the invite dialog's outcome to the stored InviteCallback, and does nothing when no
     * callback has been stored.
     */
    FacebookCallback<AppInviteDialog.Result> appInviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
        @Override
        public void onSuccess(AppInviteDialog.Result result) {
            if (m_inviteCallback != null)
                m_inviteCallback.onSuccess();
        }
        @Override
        public void onCancel() {
            if (m_inviteCallback != null)
                m_inviteCallback.onCancel();
        }
        @Override
        public void onError(FacebookException e) {
            // For example, an exception whose toString is "X" is logged and reported as "Error:
            // X".
            String errorMsg = String.format("Error: %s", e.toString());
            Log.d(TAG, errorMsg);
            if (m_inviteCallback != null)
                m_inviteCallback.onError(errorMsg);
        }
    };

    @Override
    protected void inviteImpl(String linkUrl, String imageUrl, InviteCallback callback) {
        m_inviteCallback = callback;
        // A new dialog is built on each call and registered on the shared callbackManager, so the
        // result reaches appInviteCallback.
        appInviteDialog = new AppInviteDialog(activity);
        appInviteDialog.registerCallback(callbackManager, appInviteCallback);
        AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(linkUrl).setPreviewImageUrl(imageUrl).build();
        // When the SDK says the dialog can't be shown, a fixed message is reported at once and no
        // dialog opens.
        if (AppInviteDialog.canShow()) {
            appInviteDialog.show(activity, content);
        } else {
            m_inviteCallback.onError("Cannot present App Invite Dialog.");
        }
    }

    /**
     * Relays the game request dialog's outcome to the stored RequestCallback; on success the
     * recipient ids are joined into one string.
     */
    FacebookCallback<GameRequestDialog.Result> gameRequestCallback = new FacebookCallback<GameRequestDialog.Result>() {
        public void onCancel() {
            m_gameRequestCallback.onCancel();
        }

        public void onError(FacebookException e) {
            m_gameRequestCallback.onError(e.toString());
        }

        public void onSuccess(GameRequestDialog.Result result) {
            StringBuilder friendsId = new StringBuilder();
            for (String id : result.getRequestRecipients()) {
                // A comma goes in only once the builder holds an id, so recipients "11" and "22"
                // give "11,22", and no recipients give "".
                if (friendsId.toString().length() > 0)
                    friendsId.append(',');
                friendsId.append(id);
            }
            m_gameRequestCallback.onSuccess(friendsId.toString());
        }
    };

    @Override
    protected void gameRequestImpl(String strTitle, String strMessage, String strFriendsId, RequestCallback callback) {
        m_gameRequestCallback = callback;
        gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, gameRequestCallback);

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        // An empty title, message or friend id is simply left off the builder; all three strings
        // must be non-null, since length() is called on each.
        if (strTitle.length() > 0) {
            builder.setTitle(strTitle);
        }
        if (strMessage.length() > 0) {
            builder.setMessage(strMessage);
        }
        if (strFriendsId.length() > 0) {
            builder.setTo(strFriendsId);
        }

        GameRequestContent content = builder.build();
        // The outcome arrives later through gameRequestCallback, via onActivityResult.
        gameRequestDialog.show(activity, content);
    }

    private GraphRequest.GraphJSONArrayCallback graphGetFriendsCallback = new GraphRequest.GraphJSONArrayCallback() {
        @Override
        public void onCompleted(JSONArray objects, GraphResponse response) {
            try {
                // A fresh builder per response keeps an earlier list from carrying into this one.
                m_friendList = new StringBuilder();
                for(int i=0; i<objects.length(); i++) {
                    if (m_friendList.length() > 0) {
                        // Two friends give "id1,nameA,urlA|id2,nameB,urlB"; the '|' is written
                        // before every entry but the first.
                        m_friendList.append('|');
                    }
                    String id = objects.getJSONObject(i).optString("id");
                    String name = objects.getJSONObject(i).optString("name");
                    // Missing "picture" or "data" objects make optJSONObject return null and the
                    // chain throw, and so does a null array; the catch then reports BAD_RESPONSE.
                    String pictureUrl = objects.getJSONObject(i).optJSONObject("picture")
                                            .optJSONObject("data")
                                            .optString("url");
                    m_friendList.append(id).append(',')
                                .append(name).append(',')
                                .append(pictureUrl);
                }
                m_getFriendsCallback.onSuccess(m_friendList.toString());
            } catch (Exception e) {
                m_getFriendsCallback.onError(ErrorCode.BAD_RESPONSE.toString());
            }
        }
    };

    @Override
    public void getFriendsImpl(GetFriendsCallback callback) {
        m_getFriendsCallback = callback;
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                // The fields parameter set next decides which friend attributes come back.
                GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, graphGetFriendsCallback);
                Bundle parameters = new Bundle();
                parameters.putString(FIELDS, FRIENDS_REQUEST_FIELDS);
                request.setParameters(parameters);
                // Runs asynchronously; the list or the error is delivered later through
                // graphGetFriendsCallback.
                GraphRequest.executeBatchAsync(request);
            } else {
                // With no current token no request is sent, and BAD_RESPONSE is reported at once.
                m_getFriendsCallback.onError(ErrorCode.BAD_RESPONSE.toString());
            }
        } catch (Exception e) {
            m_getFriendsCallback.onError(ErrorCode.ERROR_UNKNOWN.toString());
            e.printStackTrace();
        }
    }

    /**
     * Token captured by the latest getInviteInfoImpl call; SendInviteInfoThread reads its token
     * string in its constructor, so the field must be set before a thread is made.
     */
    AccessToken _getInviteInfoToken = null;
    @Override
    protected void getInviteInfoImpl(String appName, GetInviteInfoCallback callback) {
        try {
            m_appName = appName;
            m_getInviteInfoCallback = callback;
            // save the access token(current call this method)
            _getInviteInfoToken = AccessToken.getCurrentAccessToken();
            if (_getInviteInfoToken != null) {
                Bundle params = new Bundle();
                params.putString(FIELDS, INVITE_INFO_REQUEST_FIELDS);
                // The request is kept in a field so m_graphGetInviteCallback can tell its own
                // response from a stale one.
                m_getInviteInfoGraphRequest = new GraphRequest(_getInviteInfoToken, "me/apprequests", params, null, m_graphGetInviteCallback);
                GraphRequest.executeBatchAsync(m_getInviteInfoGraphRequest);
            } else {
                m_getInviteInfoCallback.onError(ErrorCode.BAD_RESPONSE.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            m_getInviteInfoCallback.onError(ErrorCode.ERROR_UNKNOWN.toString());
        }
    }

    /**
     * Posts the recipient id, the saved access token string and the matched request ids as JSON to
     * the platform's "inviteFaceBook" service path, on its own thread.
     */
    private class SendInviteInfoThread extends Thread{
    	private ArrayList<String> _requestsId;
    	private String _to;
    	private String _token;
    	public SendInviteInfoThread(String to, ArrayList<String> requestsId) {
    		_requestsId = requestsId;
    		_to = to;
    		// The token string is read here, on the creating thread, not later inside run().
    		_token = _getInviteInfoToken.getToken();
    	}
    	public void run() {
    		super.run();
    		try {
				JSONObject params = new JSONObject();
				params.put("faceBookId", _to);
				params.put("accessToken", _token);
				
				// Request ids "r1" and "r2" become the JSON array ["r1","r2"] under "requestsId".
				JSONArray array = new JSONArray(_requestsId);
				params.put("requestsId", array);
				
				String url = Platform.getServicePath(getType(), "inviteFaceBook");
				RequestHelper.doPost(url, params);
			} catch (Exception err) {
				// A failed post is only printed, and the invite-info caller is never told of it.
				err.printStackTrace();
			}
    	}
    }
    GraphRequest.Callback m_graphGetInviteCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            try {
                // Compared by reference: a response from any other request is only logged and
                // changes nothing.
                if (m_getInviteInfoGraphRequest == response.getRequest()) {
                    // Cleared first, so a second delivery of the same response falls into the
                    // logging branch.
                    m_getInviteInfoGraphRequest = null;

                    FacebookRequestError error = response.getError();
                    FacebookException exception = (error == null ? null : error.getException());

                    JSONObject jsonResult = response.getJSONObject();
                    // Builds an exception when there is neither a result nor an error, so the
                    // caller still hears an error.
                    if (jsonResult == null && exception == null) {
                        exception = new FacebookException("GraphObjectPagingLoader received neither a result nor an error.");
                    }

                    if (exception != null) {
                        m_getInviteInfoCallback.onError(exception.getMessage());
                    } else {
                        String from_id = "", from_name = "", to_id = "";
                        Log.w("tsdk-invite", jsonResult.toString());
                        ArrayList<String> requestsId = new ArrayList<String>();
                        // A response without a "data" array throws here, and the catch reports
                        // ERROR_UNKNOWN.
                        JSONArray jsonArray = jsonResult.getJSONArray("data");
                        for(int i=0; i<jsonArray.length(); i++) {
                        	jsonResult = jsonArray.getJSONObject(i);
                            String action_type = jsonResult.optString("action_type");
                            // An entry without an "application" object throws, and that fails the
                            // whole response.
                            String app_name = jsonResult.getJSONObject("application").optString("name");
                            String rID = jsonResult.optString("id");
                            // Only entries of action type "invite" from the app named m_appName
                            // count. Each one adds its id and overwrites from/to, so with matches
                            // A and then B both ids are posted but B's sender and recipient are
                            // reported.
                            if (action_type.contentEquals("invite") && app_name.contentEquals(m_appName)) {
                            	requestsId.add(rID);
                                from_id = jsonResult.getJSONObject("from").optString("id");
                                from_name = jsonResult.getJSONObject("from").optString("name");
                                to_id = jsonResult.getJSONObject("to").optString("id");
                            }
                        }
                        // The service is only called when at least one request matched.
                        if (requestsId.size()>0) {
                        	SendInviteInfoThread thread = new SendInviteInfoThread(to_id, requestsId);
                        	thread.start();
                        }
                        // Success is reported even when nothing matched, with three empty strings.
                        m_getInviteInfoCallback.onSuccess(from_id, from_name, to_id);
                    }
                } else {
                    Log.w("[tsdk_debug]", "[JNI_METHOD] m_graphGetInviteCallback. Not current request. ");
                }
            } catch (Exception e) {
                m_getInviteInfoCallback.onError(ErrorCode.ERROR_UNKNOWN.toString());
            }
        }
    };

    @Override
    protected void getUserNameImpl(GetUserNameCallback callback) {
        try {
            m_getUsernameCallback = callback;
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                Bundle params = new Bundle();
                params.putString(FIELDS, INFO_USERNAME_FIELDS);
                // Asks the "me" path for just its id and name.
                m_getUsernameGraphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "me", params, null, m_getUserNameGACallback);
                GraphRequest.executeBatchAsync(m_getUsernameGraphRequest);
            } else {
                m_getUsernameCallback.onError(ErrorCode.BAD_RESPONSE.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            m_getUsernameCallback.onError(ErrorCode.ERROR_UNKNOWN.toString());
        }
    }

    GraphRequest.Callback m_getUserNameGACallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            try {
                // Same matching as the invite-info listener: only the latest request is handled,
                // and it is cleared before use.
                if (m_getUsernameGraphRequest == response.getRequest()) {
                    m_getUsernameGraphRequest = null;

                    FacebookRequestError error = response.getError();
                    FacebookException exception = (error == null ? null : error.getException());

                    JSONObject jsonResult = response.getJSONObject();
                    if (jsonResult == null && exception == null) {
                        exception = new FacebookException("GraphObjectPagingLoader received neither a result nor an error.");
                    }

                    if (exception != null) {
                        m_getUsernameCallback.onError(exception.getMessage());
                    } else {
                        // getString throws when "id" or "name" is missing, so either gap is
                        // reported as ERROR_UNKNOWN.
                        jsonResult.getString("id");
                        String user_name = jsonResult.getString("name");
                        m_getUsernameCallback.onSuccess(user_name);
                    }
                } else {
                    Log.d(TAG, "!!!! not current invite request");
                }
            } catch (Exception e) {
                m_getUsernameCallback.onError(ErrorCode.ERROR_UNKNOWN.toString());
            }
        }
    };

    @Override
    protected void shareImpl(Object objects, Enum shareType, ShareCallback callback) {
    	// shareType must be a ShareType, and objects must be null or of the class the kind
    	// expects; any other type makes a cast throw to the caller.
    	ShareType _shareType = (ShareType)shareType;
    	m_shareCallback = callback;
    	if (_shareType.getIndex() == ShareType.OPEN_GRAPH.getIndex()) {
    		shareOG(objects);
    	} else if (_shareType.getIndex() == ShareType.GRAPH_REQUEST.getIndex()) {
    		ShareGraphRequestObject _objects = (ShareGraphRequestObject) objects;
    		if (_objects == null) {
    			// A null objects is reported through the callback rather than thrown.
    			callback.onError("share objects should be ShareGraphRequestObject");
    		} else {
    			shareGraphrequest(_objects);
    		}
    	} else if (_shareType.getIndex() == ShareType.LINKS.getIndex()) {
    		ShareLinkObject _objects = (ShareLinkObject)objects;
    		if (_objects == null) {
    			callback.onError("share objects should be ShareLinkObject");
    		} else {
    			shareLinks(_objects);
    		}
    	}
    }

    /**
     * Kept in a field so the login listener can share it once the permission is granted.
     */
    ShareGraphRequestObject m_shareOGObject = null;
    /**
     * True only while a publish-permission login started by shareOGImpl is pending; the listener
     * acts only while it is set and then clears it, so each request yields at most one share or
     * one report.
     */
    private boolean m_requestingPublishPermission = false;
    @Override
    protected void shareOGImpl(String link, String actionType, String meObjectType, ShareCallback callback) {
        m_shareCallback = callback;
        m_shareOGObject = new ShareGraphRequestObject();
        m_shareOGObject.link = link;
        m_shareOGObject.actionType = actionType;
        m_shareOGObject.meObjectType = meObjectType;

        // 判断是否有publish权限
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token holding "publish_actions" posts at once; a null token or a missing permission
        // starts a login that asks for it.
        if (accessToken != null && accessToken.getPermissions().contains("publish_actions")) {
            shareGraphrequest(m_shareOGObject);
        } else {
            m_requestingPublishPermission = true;
            // 请求权限
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (m_requestingPublishPermission) {
                        // Once the login succeeds the object is shared, and the result reaches
                        // m_shareCallback through shareGraphrequest.
                        shareGraphrequest(m_shareOGObject);
                        m_requestingPublishPermission = false;
                    }
                }

                @Override
                public void onCancel() {
                    if (m_requestingPublishPermission) {
                        m_shareCallback.onCancel();
                        m_requestingPublishPermission = false;
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (m_requestingPublishPermission) {
                        m_shareCallback.onError(e.getMessage());
                        m_requestingPublishPermission = false;
                    }
                }
            });
            // The login result comes back through onActivityResult, then callbackManager, then the
            // listener above.
            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
        }
    }

    @Override
    protected void shareLinkImpl(String name, String link, String caption, String description, String picture, ShareCallback callback) {
    	m_shareCallback = callback;
    	ShareLinkObject shareLinkObject = new ShareLinkObject();
    	shareLinkObject.link = link;
    	shareLinkObject.caption = caption;
    	shareLinkObject.description = description;
    	shareLinkObject.picture = picture;
    	shareLinks(shareLinkObject);
    }
    
    protected void shareOG(Object objects) {
    	Log.d(TAG, "shareOG 尚未实现");
    }
    /**
     * link and picture must be non-null, because Uri.parse throws on null.
     */
    protected void shareLinks(ShareLinkObject obj) {
    	String caption = obj.caption;
    	String description = obj.description;
    	String link = obj.link;
    	String picture = obj.picture;
    	ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(caption)
                .setContentUrl(Uri.parse(link))
                .setImageUrl(Uri.parse(picture))
                .setContentDescription(description)
                .build();
        // Shares through the native dialog; its result reaches m_shareCallback.
        ShareDialog shareDialog = new ShareDialog(activity);
        // A new dialog is built per share and registered on callbackManager, which sends its
        // result on to m_shareCallback.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<ShareDialog.Result>() {
            @Override
            public void onSuccess(ShareDialog.Result result) {
                m_shareCallback.onSuccess();
            }
            @Override
            public void onCancel() {
                m_shareCallback.onCancel();
            }
            @Override
            public void onError(FacebookException e) {
                m_shareCallback.onError(e.toString());
            }
        });
        shareDialog.show(linkContent);
    }
    /**
     * POSTs to the graph path held in meObjectType. With actionType "foo" and link "L", the
     * parameters are fb:explicitly_shared="true" and foo="L".
     */
    protected void shareGraphrequest(ShareGraphRequestObject obj) {
    	String actionType = obj.actionType;
    	String link = obj.link;
    	String meObjectType = obj.meObjectType;

        Bundle objectData = new Bundle();
        objectData.putString("fb:explicitly_shared", "true");   
        objectData.putString(actionType, link);

        AccessToken token = AccessToken.getCurrentAccessToken();
        // With no token nothing is sent, and the caller hears NOT_LOGIN.
        if (token == null) {
            m_shareCallback.onError(ErrorCode.NOT_LOGIN.toString());
            return;
        }
        Log.d(TAG, "token="+token.toString());
        
        // meObjectType serves as the graph path, and objectData as the POST parameters.
        GraphRequest request = new GraphRequest(token, meObjectType, objectData, HttpMethod.POST);
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();

                // Success means only that the response carries no error; its body is not read.
                if (error == null) {
                	m_shareCallback.onSuccess();
                	Log.d(TAG, "shareSuccess");
                } else {
                	Log.d(TAG, "shareFail, error="+error.toString());
                	m_shareCallback.onError(error.toString());
                }
            }
        });
        // Sent asynchronously; the outcome reaches m_shareCallback through the callback set above.
        request.executeAsync();
    }
}
