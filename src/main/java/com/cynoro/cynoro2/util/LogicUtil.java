/*
 * Builds the app's web URLs from the current domain, card number and security number. Values are
 * read from PreferencesHelper on every call, so URLs follow the latest stored login, and the
 * format patterns come from string resources.
 */
package com.cynoro.cynoro2.util;

import android.app.Application;
import android.content.Context;

import com.cynoro.cynoro2.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * <p>Container of logic for the whole application
 */
@Singleton
public class LogicUtil {
  public final Context context;
  private final PreferencesHelper preferencesHelper;

  @Inject LogicUtil(Application context, PreferencesHelper preferencesHelper) {
    this.context = context;
    this.preferencesHelper = preferencesHelper;
  }

  public String getLoginUrl(){
    return this.getDomain() + "?app=app_club";
  }

  public String getCategoriesUrl() {
    return this.getDomain() + "/_source/_bin/json_usegments.php?k=YOUR_CATEGORIES_KEY";
  }

  public String getCardUrl() {
    // The argument order must match the placeholders in card_url_pattern: domain, card number,
    // security number.
    return context.getString(R.string.card_url_pattern, getDomain(), getCardNumber(), getSecurityNumber());
  }

  public String getJoinUrl() {
    return context.getString(R.string.join_url_pattern, getDomain(), getCompany());
  }

  public String getHomeUrl() {
    return context.getString(R.string.home_page_url_pattern, getDomain(), getCardNumber(), getSecurityNumber());
  }

  public String getScoreUrl(String examId) {
    return context.getString(R.string.score_url_pattern, getDomain(), examId, getCardNumber());
  }

  /**
   * Null and empty both fall back to the domain string resource, so a stored "" or no value gives
   * the resource, while any other stored text is used unchanged.
   */
  private String getDomain() {
    String domain = preferencesHelper.getPrefDomain();
    if (domain == null) domain = "";
    if (domain.isEmpty()) domain = context.getString(R.string.domain);
    return domain;
  }

  public String getCompany() {
    return context.getString(R.string.company);
  }

  private String getCardNumber() {
    return preferencesHelper.getCardNumber();
  }

  private String getSecurityNumber() {
    return preferencesHelper.getSecurityNumber();
  }
}
