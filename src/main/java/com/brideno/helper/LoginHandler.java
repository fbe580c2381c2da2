/*
 * Finishes a login in the main activity's UI and reports the login to the server. loginHandler
 * hides the login container and pops the welcome purchase screen if it is open. It then starts
 * external purchase loading and fires an asynchronous save-login request. Next it removes login
 * fragments from the main tab, clears the browse cache and closes the drawer. launchApp repeats
 * only the server save at startup, and only when an external customer id is stored.
 */
package com.brideno.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.usecase.SaveLoginToServerUseCase;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.brideno.watchlistAndFavorites.CacheBrowseRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginHandler {

  public static void loginHandler() {
    Log.e("BRIDENO", "loginHandler: ");
    LVATabUtilities.mainActivity.findViewById(R.id.loginContainer).setVisibility(View.INVISIBLE);
    // "newInstanceNotBoardCast" is the tag SetupToolbarHandler uses when it opens the welcome
    // purchase screen, so this drops that screen rather than leaving it above the logged-in app.
    if(FullScreenNavigator.findFragmentByTag("newInstanceNotBoardCast") != null) {
      FullScreenNavigator.back();
    }
    IntegrationVidApp.getExternalPurchases();
    // The request is asynchronous and both callbacks only log, so the steps below run at once and
    // a failed save shows nothing to the user.
    new SaveLoginToServerUseCase(SaveLoginToServerUseCase.getDefaultParams(LVATabUtilities.mainActivity)).execute(new Callback<Object>() {
      @Override public void onResponse(Call<Object> call, Response<Object> response) {
        Log.e("BRIDENO1", "onResponse: ");
      }
      @Override public void onFailure(Call<Object> call, Throwable t) {
        Log.e("BRIDENO1", "onFailure: ");
      }
    });
    TabLayoutNavigator.removeAllLoginFragmentInsideMainTab();
    BrowseRepository instance = BrowseRepository.getInstance();
    // Only the caching implementation has resetCache; any other repository is left untouched.
    if (instance instanceof CacheBrowseRepository) {
      ((CacheBrowseRepository) instance).resetCache();
    }
    LVATabUtilities.mainActivity.closeDrawerLayout();
  }

  public static void launchApp(final Context context) {
    // TextUtils.isEmpty is true for both null and "", so no request is sent when no customer id is
    // stored.
    if (!TextUtils.isEmpty(Utilities.getExternalCustomerID())) {
      new SaveLoginToServerUseCase(SaveLoginToServerUseCase.getDefaultParams(context)).execute(new Callback<Object>() {
        @Override public void onResponse(Call<Object> call, Response<Object> response) {
          Log.e("BRIDENO1", "onResponse: ");
        }
        @Override public void onFailure(Call<Object> call, Throwable t) {
          Log.e("BRIDENO1", "onFailure: ");
        }
      });
    }
  }
}
