/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): the game
 * account that analytics records carry, kept in SharedPreferences across restarts.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import com.tendcloud.tenddata.game.Logger;
import com.tendcloud.tenddata.game.PreferenceStore;
import com.tendcloud.tenddata.game.ServiceManager;

public class TDGAAccount {
  private static final String FILE = "td_account";
  public static TDGAAccount currentAccount;
  private final String accountId;
  private String accountName;

  private TDGAAccount(String accountId, String accountName) {
    this.accountId = accountId;
    this.accountName = accountName;
  }

  public String getAccountId() {
    return accountId;
  }

  /** The account stored by setAccount, or null. */
  public static TDGAAccount loadAccount(Context context) {
    String id = PreferenceStore.getString(context, FILE, "id", null);
    return id == null ? null : new TDGAAccount(id, PreferenceStore.getString(context, FILE, "name", null));
  }

  /** Makes accountId the current account; null while the SDK is not initialized. */
  public static TDGAAccount setAccount(String accountId) {
    if (!TalkingDataGA.isInitialized()) {
      Logger.error("TDGAAccount.setAccount()#SDK not initialized.");
      return null;
    }
    currentAccount = new TDGAAccount(accountId, null);
    PreferenceStore.putString(TalkingDataGA.appContext, FILE, "id", accountId);
    PreferenceStore.putString(TalkingDataGA.appContext, FILE, "name", null);
    ServiceManager.record("account", "accountId", accountId);
    return currentAccount;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
    PreferenceStore.putString(TalkingDataGA.appContext, FILE, "name", accountName);
    ServiceManager.record("account_name", "accountId", accountId, "name", accountName);
  }
}
