package com.brideno.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.api.GsonRequest;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.api.modules.response.ProductResponse;
import com.brideno.helper.DataProvider;
import com.brideno.helper.SetupToolbarHandler;
import com.brideno.refactor.adapter.AutoUpdateErrorNullVideoTab;
import com.brideno.watchlistAndFavorites.BaseRespositiory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own server ({apiBaseURL}{appId}/...): the catalogue (app properties, tabs, products,
 * previews, then videos) and the signed-in customer's purchases and drip rules.
 */
public class IntegrationVidApp {
    public static String apiBaseURL = "";
    public static String apiKey = "";

    // The answers read by Gson (keys in PascalCase).
    static class App {
        Map<String, String> appProperties = new HashMap<>();
        List<Tab> tabs = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<String> previewItemIds = new ArrayList<>();
    }

    static class Videos {
        List<Video> videos = new ArrayList<>();
    }

    static class DripRules {
        List<String> lockedItemIds = new ArrayList<>();
    }

    /**
     * Store installs use the settings ApiBaseURL and ApiKey; any other install (side-loaded, test
     * builds) uses ApiBaseURLTest and ApiKeyTest.
     */
    public static void configApiInstallerGooglePlayOrNot(Context context) {
        Map<String, String> settings = LVATabUtilities.readPropertiesFile("properties_app");
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        String suffix = "com.android.vending".equals(installer) ? "" : "Test";
        apiBaseURL = settings.get("ApiBaseURL" + suffix);
        apiKey = settings.get("ApiKey" + suffix);
    }

    public static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        headers.put("accept", "application/json");
        headers.put("x-api-key", apiKey);
        return headers;
    }

    /**
     * Loads the catalogue and shows the app: the server's properties are merged over the bundled
     * ones, then the tabs and products are stored and the app is shown (for Pivotshare once its
     * channel has loaded); the videos follow.
     */
    public static void getAppProperties() {
        get(apiBaseURL + LVATabUtilities.getAppId() + "/app", App.class, new Response.Listener<App>() {
            @Override
            public void onResponse(App app) {
                Map<String, String> properties = new HashMap<>(LVATabUtilities.appProperties);
                properties.putAll(app.appProperties);
                LVATabUtilities.setAppProperties(properties);

                for (Tab tab : app.tabs) {
                    LVATabUtilities.vidAppTabs.put(tab.getTabId(), tab);
                }
                // The tab the search results are shown in.
                Tab searchTab = new Tab();
                searchTab.setTabId("SearchScreen");
                searchTab.setType("tab");
                searchTab.setIsMainTab("0");
                searchTab.setDataSource(LVATabUtilities.getDataSource());
                searchTab.setTemplateName("Videos (Small Thumbnails)");
                LVATabUtilities.vidAppTabs.put(searchTab.getTabId(), searchTab);

                LVATabUtilities.vidAppProducts.clear();
                LVATabUtilities.vidAppProducts.addAll(app.products);
                LVATabUtilities.previewItems.clear();
                LVATabUtilities.previewItems.addAll(app.previewItemIds);

                if (LVATabUtilities.getDataSource().equals(IntegrationPivotshare.PIVOT_SHARE)) {
                    IntegrationPivotshare.getChannelData(showApp);
                } else {
                    if (LVATabUtilities.getDataSource().equals("VHX")) {
                        loadVHXItems(app.tabs);
                    }
                    showApp.run();
                }
                getVideos();
            }
        });
    }

    // displayApp also starts billing, now that the products are known.
    private static final Runnable showApp = new Runnable() {
        @Override
        public void run() {
            LVATabUtilities.mainActivity.displayApp();
            SetupToolbarHandler.setUpActionBar();
        }
    };

    private static void getVideos() {
        get(apiBaseURL + LVATabUtilities.getAppId() + "/videos", Videos.class, new Response.Listener<Videos>() {
            @Override
            public void onResponse(Videos videos) {
                for (Video video : videos.videos) {
                    LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
                }
                IntegrationYouTube.loadDurationsAndTitles();
                // Lists that met a missing video refresh now.
                LVATabUtilities.context.sendBroadcast(new Intent(AutoUpdateErrorNullVideoTab.ERROR_NULL_VIDEO_ACTION));
            }
        });
    }

    // VHX tabs hold a VHX collection (subscription) or product (titles); their items come from VHX.
    private static void loadVHXItems(List<Tab> tabs) {
        for (Tab tab : tabs) {
            String type = tab.getProperties().get("VHXTabType");
            if ("SubscriptionCollection".equals(type)) {
                IntegrationVHX.getVHXData("itemsForCollection" + tab.getTabId());
            } else if ("TitleCollection".equals(type)) {
                IntegrationVHX.getVHXData("itemsForProduct" + tab.getTabId());
            }
        }
        if (!Utilities.getExternalCustomerID().isEmpty()) {
            IntegrationVHX.getVHXData("checkVHXPurchasedProducts");
        }
    }

    /**
     * Asks the server which products the signed-in customer holds (rentals and subscriptions drop
     * out when they end), unlocks exactly those, refreshes, and loads the customer's drip rules.
     */
    public static void getExternalPurchases() {
        String customerId = Utilities.getExternalCustomerID();
        if (customerId.isEmpty()) {
            Utilities.updatePurchasedValuesAndRefresh();
            return;
        }
        String customerUrl = apiBaseURL + LVATabUtilities.getAppId() + "/customers/" + customerId;
        get(customerUrl, LoginResponse.class, new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse customer) {
                for (Product product : LVATabUtilities.vidAppProducts) {
                    product.setPurchasedExternal(false);
                }
                if (customer.getProducts() != null) {
                    for (ProductResponse owned : customer.getProducts()) {
                        Product product = Utilities.getProductFromSourceId(owned.getSourceProductId());
                        if (product != null) {
                            product.setPurchasedExternal(true);
                        }
                    }
                }
                Utilities.updatePurchasedValuesAndRefresh();
            }
        });
        get(customerUrl + "/drip", DripRules.class, new Response.Listener<DripRules>() {
            @Override
            public void onResponse(DripRules dripRules) {
                DataProvider.setDripLockedItemIds(dripRules.lockedItemIds);
            }
        });
    }

    // Offline, or when the server fails, the last answer cached for the URL is used.
    private static <T> void get(final String url, final Class<T> type, final Response.Listener<T> listener) {
        final Response.ErrorListener logError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VIDAPP", "Could not load " + url + " - " + error);
            }
        };
        LVATabUtilities.volleyRequestQueue.add(new GsonRequest<T>(url, type, headers(), listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseRespositiory.getApiFromCache(url, listener, logError, type);
            }
        }));
    }
}
