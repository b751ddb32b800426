/*
 * Reads and writes the user's login and app settings as strings in shared preferences through
 * RxSharedPreferences, with one key constant per value. Each getter and setter creates a
 * preference for its key with a null default, so a key that was never written reads back as null.
 * Tags are stored as one comma-separated string and split into a set on read.
 */
package com.cynoro.cynoro2.util;

import android.content.Context;
import android.text.TextUtils;

import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.injection.ApplicationContext;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesHelper {

  private static final String PREF_KEY_CARD_NUMBER = "card_number";
  private final RxSharedPreferences preferences;

  private static final String PREF_KEY_IS_MODERATOR = "is_moderator";
  private static final String PREF_KEY_PHONE = "phone_number";
  private static final String PREF_KEY_FIREBASETOKEN = "firebase_token";
  private static final String PREF_DATA_ARRAY_HISTORY = "history_array_data";

  /**
   * Key for the domain; LogicUtil falls back to a resource when the value stored here is null or
   * empty.
   */
  private static String PREF_DOMAIN = "pref_domain";

  private static final String PREF_KEY_SECURITY_NUMBER = "security_number";

  private static final String PREF_KEY_TAGS = "tags";
  private final Context context;
  private final Gson gson;

  @Inject public PreferencesHelper (RxSharedPreferences preferences, Gson gson, @ApplicationContext Context context) {
    this.preferences = preferences;
    this.gson = gson;
    this.context = context;
  }

  public String getCardNumber () {
    return preferences.getString(PREF_KEY_CARD_NUMBER, null).get();
  }

  public void setCardNumber (String cardNumber) {
    preferences.getString(PREF_KEY_CARD_NUMBER, null).set(cardNumber);
  }

  public String getPrefDomain () {
    return preferences.getString(PREF_DOMAIN, null).get();
  }

  public void setPrefDomain (String prefDomain) {
    preferences.getString(PREF_DOMAIN, null).set(prefDomain);
  }

  public String getPrefKeyPhone () {
    return preferences.getString(PREF_KEY_PHONE, null).get();
  }

  public void setPrefKeyPhone (String phone) {
    preferences.getString(PREF_KEY_PHONE, null).set(phone);
  }

  public String getPrefIsModerator () {
    return preferences.getString(PREF_KEY_IS_MODERATOR, null).get();
  }

  public void setPrefIsModerator (String isModerator) {
    preferences.getString(PREF_KEY_IS_MODERATOR, null).set(isModerator);
  }

  public String getFirebaseToken () {
    return preferences.getString(PREF_KEY_FIREBASETOKEN, null).get();
  }

  public void setFirebaseToken (String token) {
    preferences.getString(PREF_KEY_FIREBASETOKEN, null).set(token);
  }

  /**
   * The history getter and setter share one name and differ only by parameter; the value is the
   * JSON array text that WebViewPresenter builds.
   */
  public String historyArray () {
    return preferences.getString(PREF_DATA_ARRAY_HISTORY, null).get();
  }

  public void historyArray (String dataStr) {
    preferences.getString(PREF_DATA_ARRAY_HISTORY, null).set(dataStr);
  }

  public String getSecurityNumber () {
    return preferences.getString(PREF_KEY_SECURITY_NUMBER, null).get();
  }

  public void setSecurityNumber (String securityNumber) {
    preferences.getString(PREF_KEY_SECURITY_NUMBER, null).set(securityNumber);
  }

  /**
   * Returns an empty set when nothing or an empty string is stored. Otherwise splitting "a,b,a"
   * gives {a, b}, since the set removes duplicates. Split drops trailing empty pieces, so "a,,"
   * also gives {a}, but spaces are kept, so "a, b" gives "a" and " b".
   */
  public Set<String> getTags () {
    String rawTags = preferences.getString(PREF_KEY_TAGS, null).get();
    if (TextUtils.isEmpty(rawTags)) {
      return Collections.emptySet();
    }
    String[] spiltTags = rawTags.split(",");
    HashSet<String> tags = new HashSet<>();
    Collections.addAll(tags, spiltTags);
    return tags;
  }

  public void setTags (String tags) {
    preferences.getString(PREF_KEY_TAGS, null).set(tags);
  }
}
