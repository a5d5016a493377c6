/*
 * Wraps five user endpoints (password login, third-party login, SMS code sending, code login and
 * password change) as asynchronous JSON POST requests sent through AscHttp.me(). Each public
 * method builds a JsonObject body and wraps the caller's typed callback in a String callback
 * before posting. That wrapper forwards onStart, turns the raw success text into a Response whose
 * state is forced to 200, and turns any failure into an onFailure(null, code, message) call. A
 * null callback is allowed: the request is still posted, and the wrapper only runs the base
 * AsyncCallBack methods. The shared instance keeps no per-request state.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.base;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.ErrorDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.TokenDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.base.AccountDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.XLog;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AscHttp;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

public class UserRemoteService {
	
	/**
	 * Absolute endpoint addresses; every method POSTs its JSON body to one of these, so moving the
	 * host means editing all five constants.
	 */
	public static final String LOGIN = "http://203.0.113.10/jc/api/base/user/login";
	public static final String LOGIN_BY_THIRD = "http://203.0.113.10/jc/api/base/user/loginByThird";
	public static final String CHANGE_PASSWORD = "http://203.0.113.10/jc/api/base/user/changePassword";
	public static final String SEND_MESSAGE = "http://203.0.113.10/jc/api/base/user/sendMessage";
	public static final String LOGIN_VERIFY_CODE = "http://203.0.113.10/jc/api/base/user/loginVerifyCode";

	/**
	 * Created on the first getInstance call; every later call returns that same object.
	 */
	private static UserRemoteService instance;

	public static UserRemoteService getInstance() {
		if(instance == null) {
			instance = new UserRemoteService();
		}
		return instance;
	}
	
	/**
	 * Sends loginName and password; the caller gets a Response<TokenDTO> on success or a failure
	 * with code 400 or 404.
	 */
	public void login(String mobile, String password, final AsyncCallBack<Response<TokenDTO>> callback) {
		JsonObject jo = new JsonObject();
		jo.addProperty("loginName", mobile);
		jo.addProperty("password", password);
		
		
		AsyncCallBack<String> stringCallBack = new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if(callback != null) {
					callback.onStart();
				}
			}
			
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if(callback != null) {
					try {
						// The anonymous TypeToken subclass keeps the generic TokenDTO argument at
						// runtime so Gson builds a TokenDTO for the data; parsing with
						// Response.class alone would give Gson's default map form instead.
						Response<TokenDTO> response = Constants.GSON_SDF.fromJson(res, new TypeToken<Response<TokenDTO>>(){}.getType());
						// The state is overwritten with 200 whatever the body held, so callers can
						// test for 200 on every success path.
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						// Malformed JSON, or a body that parses to null and makes setState throw,
						// ends here, so the caller sees onFailure with code 400 instead of
						// onSuccess.
						callback.onFailure(null, 400, "网络获取用户数据出错，请重新登录");
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The transport's errorNo and throwable are not passed on; the caller always
				// receives null and code 404, with the message taken from the error body.
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch(Exception e) {
						// Used when strMsg is not ErrorDTO JSON, or parses to null so that
						// getMessage throws.
						callback.onFailure(null, 404, "登录失败，请检查网络设置");
					}
					
				}
			}
		};
		AscHttp.me().post(LOGIN,jo, stringCallBack);
	}

	/**
	 * Same parsing and error mapping as login; authType goes into the body as a JSON number.
	 */
	public void loginByThird(int authType, String authId, final AsyncCallBack<Response<TokenDTO>> callback) {
		JsonObject jo = new JsonObject();
		jo.addProperty("authType", authType);
		jo.addProperty("authId", authId);
		
		
		AsyncCallBack<String> stringCallBack = new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if(callback != null) {
					callback.onStart();
				}
			}
			
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if(callback != null) {
					try {
						Response<TokenDTO> response = Constants.GSON_SDF.fromJson(res, new TypeToken<Response<TokenDTO>>(){}.getType());
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "网络获取用户数据出错，请重新登录");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch(Exception e) {
						callback.onFailure(null, 404, "登录失败，请检查网络设置");
					}

				}
			}
		};
		AscHttp.me().post(LOGIN_BY_THIRD,jo, stringCallBack);
	}

	/**
	 * Requests a text message for the mobile number; isReg is sent as a JSON boolean.
	 */
	public void sendMessage(String mobile, Boolean isReg, final AsyncCallBack<Response<?>> callback) {
		JsonObject jo = new JsonObject();
		jo.addProperty("mobile", mobile);
		jo.addProperty("isReg", isReg);
		XLog.d(SEND_MESSAGE);
		AsyncCallBack<String> stringCallBack = new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if(callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if(callback != null) {
					// The success body is ignored: the caller gets an empty Response carrying only
					// state 200 and no data.
					Response<TokenDTO> response = new Response<>();
					response.setState(200);
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				XLog.d(strMsg);
				if (callback != null) {
					try {
						// Unlike the other methods, the failure body is read as a Response
						// envelope, and its own state and message are passed on, so the code comes
						// from the server and is not a fixed 404.
						Response<?> response = Constants.GSON_SDF.fromJson(strMsg, Response.class);
						callback.onFailure(null, response.getState(), response.getMessage());
					} catch(Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}

				}
			}
		};
		AscHttp.me().post(SEND_MESSAGE,jo, stringCallBack);
	}
	
	/**
	 * authType and authId are optional. For example, authType 0 with a null authId sends only
	 * mobile and verifyCode, while authType 2 with authId "abc" sends all four fields.
	 */
	public void loginVerifyCode(String mobile, String verifyCode, int authType, String authId, final AsyncCallBack<Response<TokenDTO>> callback) {
		JsonObject jo = new JsonObject();
		jo.addProperty("mobile", mobile);
		jo.addProperty("verifyCode", verifyCode);
		// 0 means no third-party auth type was given
		if (authType != 0) {
			jo.addProperty("authType", authType);
		}
		// authId is added only when StringUtil.isNotEmpty accepts it.
		if (StringUtil.isNotEmpty(authId)) {
			jo.addProperty("authId", authId);
		}

		AsyncCallBack<String> stringCallBack = new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if(callback != null) {
					callback.onStart();
				}
			}
			
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if(callback != null) {
					try {
						Response<TokenDTO> response = Constants.GSON_SDF.fromJson(res, new TypeToken<Response<TokenDTO>>(){}.getType());
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "网络获取用户数据出错，请重新登录");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch(Exception e) {
						callback.onFailure(null, 404, "登录失败，请检查网络设置");
					}

				}
			}
		};
		AscHttp.me().post(LOGIN_VERIFY_CODE,jo, stringCallBack);
	}
	
	public void changePassword(String password, final AsyncCallBack<Response<AccountDTO>> callback) {
		JsonObject jo = new JsonObject();
		jo.addProperty("password", password);
		
		
		AsyncCallBack<String> stringCallBack = new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if(callback != null) {
					callback.onStart();
				}
			}
			
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if(callback != null) {
					try {
						// This endpoint's success body is parsed as a bare AccountDTO, not as a
						// Response envelope, and is then wrapped in a new Response by hand.
						AccountDTO account = Constants.GSON_SDF.fromJson(res, AccountDTO.class);
						Response<AccountDTO> response = new Response<>();
						response.setData(account);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						callback.onFailure(null, 400, "网络获取用户数据出错，请重新登录");
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callback != null) {
					try {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch(Exception e) {
						// The fallback message here is not the same as the one the login methods
						// use.
						callback.onFailure(null, 404, "请检查网络连接");
					}
					
				}
			}
		};
		AscHttp.me().post(CHANGE_PASSWORD,jo, stringCallBack);
	}

}
