/*
 * Holds the web screen's logic between the view and stored settings. It reads and writes the
 * domain, card and security numbers, token and login history through PreferencesHelper. It asks
 * LogicUtil for card and home URLs and hands them to the attached view, so a view must be attached
 * before those calls. myPostRequest sends the stored member numbers with a device id and token to
 * a server over a shared Volley queue.
 */
package com.cynoro.cynoro2.ui.webview;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cynoro.cynoro2.injection.ConfigPersistent;
import com.cynoro.cynoro2.ui.base.BasePresenter;
import com.cynoro.cynoro2.util.LogicUtil;
import com.cynoro.cynoro2.util.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

@ConfigPersistent
public class WebViewPresenter extends BasePresenter<WebViewMvpView> {

  //region Private fields
  private final PreferencesHelper preferencesHelper;
  private final LogicUtil logicUtil;
  private static RequestQueue queue;
  //endregion

  @Inject WebViewPresenter (PreferencesHelper preferencesHelper, LogicUtil logicUtil) {
    this.preferencesHelper = preferencesHelper;
    this.logicUtil = logicUtil;
  }

  @Override public void attachView (WebViewMvpView mvpView) {
    super.attachView(mvpView);

    /**
     * If there no user details when view attaches, then we can to hide the buttons.
     */
    if (TextUtils.isEmpty(getCardNumber()) || TextUtils.isEmpty(getSecurityNumber())) {
      getMvpView().hideCardAndHomeButton();
    }
  }

  void loadUrl (String url) { getMvpView().loadUrl(url); }

  /**
   * Returns the stored domain as it is, possibly null or empty; LogicUtil applies the resource
   * fallback when it builds URLs.
   */
  String getDomain () {
    return preferencesHelper.getPrefDomain();
  }

  void setDomain (String domain) {
    preferencesHelper.setPrefDomain(domain);
  }

  String getCardNumber () {
    return preferencesHelper.getCardNumber();
  }

  String getSecurityNumber () {
    return preferencesHelper.getSecurityNumber();
  }

  /**
   * The no-argument overload clears the stored card number by writing null; setSecurityNumber()
   * does the same for the security number.
   */
  void setCardNumber () {
    preferencesHelper.setCardNumber(null);
  }

  void setCardNumber (String cardNumber) {
    preferencesHelper.setCardNumber(cardNumber);
  }

  void setSecurityNumber () {
    preferencesHelper.setSecurityNumber(null);
  }

  void setSecurityNumber (String securityNumber) {
    preferencesHelper.setSecurityNumber(securityNumber);
  }

  void setFirebaseToken (String token){
    preferencesHelper.setFirebaseToken(token);
  }

  String getFirebaseToken (){
    return preferencesHelper.getFirebaseToken();
  }

  String  getStrHistory (){
    return preferencesHelper.historyArray();
  }

  /**
   * Appends one entry to the stored history array and writes the whole array back as text. If the
   * stored text is missing or fails to parse, the catch keeps the empty array, so the entry starts
   * a new one-item list. For example, a stored one-object array plus obj is saved as a two-object
   * array.
   */
  public void saveLoginData (JSONObject obj){
    String strHistory = getStrHistory();
    JSONArray jsonArray = new JSONArray();
    try {
      jsonArray = new JSONArray(strHistory);
    } catch (Exception e) {
      e.printStackTrace();
    }
    jsonArray.put(obj);
    saveLoginData(jsonArray.toString());
  }

  void saveLoginData (String str){
    preferencesHelper.historyArray(str);
  }

  void onClickCard () {
    getMvpView().loadUrl(logicUtil.getCardUrl());
  }

  void onClickHome () {
    getMvpView().loadUrl(logicUtil.getHomeUrl());
  }

  void onCLickLogin(){

  };

  /**
   * The member numbers are read and captured at call time, while getParams builds the form body
   * later, when Volley sends the request. Responses and errors are only logged, so callers get no
   * result back.
   */
  void myPostRequest (final String deviceId, final String token){
    String url = "https://app.example/_source/firebase/controller.php";
    final String memberId = getCardNumber();
    final String memberSn = getSecurityNumber();
    // Builds the request queue on the first call and keeps it for the process;
    // WebViewActivity.context must be set before this runs.
    if (queue == null) queue = Volley.newRequestQueue(WebViewActivity.context);

    StringRequest myReq = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                Log.d("Response", response);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
              }
            }
    ) {
      @Override
      protected Map<String, String> getParams()
      {
        Map<String, String>  params = new HashMap<String, String>();
        params.put("handler", "post_set_token");
        params.put("member_id", memberId);
        params.put("member_sn", memberSn);
        params.put("device", deviceId);
        params.put("token", token);
        return params;
      }
    };
    // add only queues the request; Volley sends it on its own threads and runs the listeners above
    // on the main thread.
    queue.add(myReq);
  }
}
