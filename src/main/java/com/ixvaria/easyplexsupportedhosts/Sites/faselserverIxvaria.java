/*
 * Resolves the playable links for a page. It loads the page in a WebView created here, waits for a
 * network request whose URL contains globalurlsite, then posts the rendered HTML to a server whose
 * JSON reply is turned into models. fetch stores its arguments in static fields, resets the shared
 * flags and starts a timeout. The client then schedules the HTML extraction on the main looper,
 * and extraction hands off to sendHtmlToServer. All state is static, so every call of fetch shares
 * and resets it. Each terminal path calls cleanupWebView before reporting through the callback.
 */
package com.ixvaria.easyplexsupportedhosts.Sites;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.ixvaria.easyplexsupportedhosts.IxvaRiaSupportedHosts;
import com.ixvaria.easyplexsupportedhosts.Model.IxvaRiaSupportedHostsModel;
import com.ixvaria.easyplexsupportedhosts.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class faselserverIxvaria {

    /**
     * Shared by every log line, including those from the inner client.
     */
    private static final String TAG = "HostManager";

    /**
     * Static, so it outlives the call to fetch. cleanupWebView destroys it and sets it back to
     * null.
     */
    private static WebView webView;
    /**
     * Baseline for every elapsed-milliseconds value that is logged. fetch sets it, so the values
     * are relative to the start of the current fetch.
     */
    private static long startTime = 0;
    /**
     * Per-request inputs stored by fetch so that the client and the network callbacks can read
     * them. cleanupWebView nulls globalUrl, globalReferer, globalUseragent and globalServerUrl.
     */
    private static String globalUrl, globalReferer, globalUseragent, globalServerUrl, globalurlsite , globalsitepattern, globalenabled;

    // TIMEOUT : 15 secondes maximum pour capture réseau
    private static final long NETWORK_CAPTURE_TIME = 15000;
    private static final long MIN_CAPTURE_TIME = 5000;
    private static final long PAGE_LOAD_TIMEOUT = 10000;
    /**
     * Wait between the first matching request and reading the DOM.
     */
    private static final long HTML_EXTRACTION_DELAY = 2000;

    /**
     * One handler carries both the capture timeout and the delayed extraction.
     * removeCallbacksAndMessages(null) therefore cancels both at once.
     */
    private static Handler timeoutHandler;
    private static ArrayList<IxvaRiaSupportedHostsModel> networkModels = new ArrayList<>();
    private static Set<String> capturedUrls = new HashSet<>();
    /**
     * Set only in sendHtmlToServer, once the POST starts. It blocks a second extraction or POST,
     * and it stops the timeout from reporting an error.
     */
    private static boolean isProcessing = false;
    /**
     * Ensures that only the first request matching globalurlsite schedules an extraction.
     */
    private static boolean jwPlayerDetected = false;

    // Variable pour éviter multiple extractions
    private static boolean htmlExtractionTriggered = false;

    public faselserverIxvaria() {
        // Constructeur vide
    }

    /**
     * Starts one resolution. The result arrives later through callback, either onTaskCompleted or
     * onError, and never through a return value. It creates a WebView and a Handler and posts to
     * the main looper, so it is expected to run on the main thread.
     */
    public static void fetch(String url, String sitepattern, String referer, String serverUrl,
                             String urlsite, String useragent,
                             IxvaRiaSupportedHosts.OnTaskCompleted callback, Context context) {

        // INITIALISATION
        globalUrl = url;
        globalReferer = referer;
        globalUseragent = useragent;
        globalurlsite = urlsite;
        globalsitepattern = sitepattern;
        globalServerUrl = serverUrl;
        Log.d(TAG, sitepattern);
        Log.d(TAG, globalurlsite);
        Log.d(TAG, "Server URL: " + globalServerUrl);

        // RÉINITIALISATION
        networkModels.clear();
        capturedUrls.clear();
        isProcessing = false;
        jwPlayerDetected = false;
        htmlExtractionTriggered = false; // Reset flag
        startTime = System.currentTimeMillis();

        Log.d(TAG, "🚀 [DEBUT] Interception RÉSEAU + HTML - Mode SERVEUR");
        Log.d(TAG, "📍 [URL] " + globalUrl);
        Log.d(TAG, "🔧 [REFERER] " + globalReferer);
        Log.d(TAG, "🌐 [SERVER] " + globalServerUrl);
        Log.d(TAG, "⏱️ [TIMEOUT] Capture réseau: " + NETWORK_CAPTURE_TIME + "ms");
        Log.d(TAG, "🌐 [MÉTHODE] Envoi HTML vers serveur");

        // WEBVIEW INITIALISATION
        webView = new WebView(context);
        configureWebViewForNetworkCapture(webView);

        // Holds only a Referer header, and only when referer is non-empty. An empty or null
        // referer loads with no extra headers.
        Map<String, String> headers = createMinimalHeaders();
        webView.setWebViewClient(new NetworkCaptureWebViewClient(callback));

        // PROTECTION TIMEOUT
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(() -> {
            if (!isProcessing) {
                Log.d(TAG, "⏰ [TIMEOUT] Aucune extraction après " + NETWORK_CAPTURE_TIME + "ms");
                cleanupWebView();
                callback.onError();
            }
        }, NETWORK_CAPTURE_TIME);

        Log.d(TAG, "⚡ [LOAD] Chargement et écoute réseau...");
        webView.loadUrl(globalUrl, headers);
    }

    /**
     * Enables JavaScript and DOM storage, so that the page can build its DOM and
     * evaluateJavascript can read it. File and content access are turned off.
     */
    private static void configureWebViewForNetworkCapture(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true); // NÉCESSAIRE pour extraction HTML
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        Log.d(TAG, "🔧 [CONFIG] WebView configurée pour interception réseau + HTML");
    }

    private static Map<String, String> createMinimalHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (globalReferer != null && !globalReferer.isEmpty()) {
            headers.put("Referer", globalReferer);
        }
        return headers;
    }

    // Extraction HTML et envoi vers serveur
    private static void extractHtmlAndSendToServer(WebView view, IxvaRiaSupportedHosts.OnTaskCompleted callback) {
        if (isProcessing) return;

        long elapsed = System.currentTimeMillis() - startTime;

        Log.d(TAG, "");
        Log.d(TAG, "🎯 ========== EXTRACTION HTML ========== (" + elapsed + "ms)");

        view.evaluateJavascript(
                "document.documentElement.outerHTML",
                html -> {
                    try {
                        // NETTOYER LE HTML: the result is a JSON value, decoded as such
                        String cleanHtml = String.valueOf(new JSONTokener(html).nextValue());

                        // ENLEVER LES GUILLEMETS AU DÉBUT ET À LA FIN SI PRÉSENTS
                        if (cleanHtml.startsWith("\"") && cleanHtml.endsWith("\"")) {
                            cleanHtml = cleanHtml.substring(1, cleanHtml.length() - 1);
                        }

                        // Anything of 100 characters or fewer counts as a failed extraction. For
                        // example, the four-character "null" goes to onError.
                        if (cleanHtml.length() > 100) {
                            Log.d(TAG, "✅ [HTML EXTRACTED] Envoi vers serveur (" + cleanHtml.length() + " chars)");
                            sendHtmlToServer(cleanHtml, globalUrl, callback);
                        } else {
                            Log.d(TAG, "⚠️ [HTML FAILED] Extraction HTML échouée");
                            cleanupWebView();
                            callback.onError();
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "❌ [HTML ERROR] " + e.getMessage());
                        cleanupWebView();
                        callback.onError();
                    }
                });
    }

    // MÉTHODE POST VERS SERVEUR
    private static void sendHtmlToServer(String htmlContent, String url, IxvaRiaSupportedHosts.OnTaskCompleted callback) {
        if (isProcessing) return;

        // Set before the request is sent, so that a late extraction or timeout sees it and does
        // nothing.
        isProcessing = true;

        // Arrêter le timeout
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        Log.d(TAG, "🌐 [SERVER POST] Envoi HTML vers: " + globalServerUrl);
        Log.d(TAG, "📝 [DATA] URL: " + url);
        Log.d(TAG, "📝 [DATA] HTML Length: " + htmlContent.length() + " chars");

        // globalServerUrl holds the endpoint. The page HTML goes in the form field content and the
        // page address in the field url.
        AndroidNetworking.post(globalServerUrl)
                .addBodyParameter("content", htmlContent)
                .addBodyParameter("url", url)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String serverResponse) {
                        try {
                            Log.d(TAG, "✅ [SERVER RESPONSE] Received: " + serverResponse.length() + " chars");

                            // PARSER LA RÉPONSE JSON
                            JSONObject jsonResponse = new JSONObject(serverResponse);
                            // getString and getJSONArray throw JSONException when a key is
                            // missing. A reply that is not JSON, or that lacks status, Quality or
                            // filtered_content, lands in the catch and ends in onError.
                            String status = jsonResponse.getString("status");

                            if ("success".equals(status)) {
                                JSONArray qualityArray = jsonResponse.getJSONArray("Quality");
                                JSONArray filteredContentArray = jsonResponse.getJSONArray("filtered_content");

                                ArrayList<IxvaRiaSupportedHostsModel> models = new ArrayList<>();

                                // A single entry goes through Utils.putModel with the label
                                // "Normal" and is reported with false as the second argument. Its
                                // Quality entry is not read.
                                if (filteredContentArray.length() == 1) {
                                    Utils.putModel(filteredContentArray.getString(0), "Normal", models);

                                    if (models.isEmpty()) {
                                        Log.e(TAG, "❌ [SERVER] Aucun modèle créé");
                                        cleanupWebView();
                                        callback.onError();
                                    } else {
                                        Log.d(TAG, "✅ [SERVER SUCCESS] 1 modèle créé");
                                        cleanupWebView();
                                        callback.onTaskCompleted(models, false);
                                    }
                                } else {
                                    ArrayList<IxvaRiaSupportedHostsModel> ixvaRiaSupportedHostsModels = new ArrayList<>();

                                    // Pairs entries by index. For example, filtered_content
                                    // ["a","b"] with Quality ["720p","1080p"] gives a=720p and
                                    // b=1080p. If Quality is shorter than filtered_content,
                                    // getString throws and the path ends in onError.
                                    for (int i = 0; i < filteredContentArray.length(); i++) {
                                        String filteredContent = filteredContentArray.getString(i);
                                        String quality = qualityArray.getString(i);

                                        IxvaRiaSupportedHostsModel ixvaRiaSupportedHostsModel = new IxvaRiaSupportedHostsModel();
                                        ixvaRiaSupportedHostsModel.setQuality(quality);
                                        ixvaRiaSupportedHostsModel.setUrl(filteredContent);

                                        ixvaRiaSupportedHostsModels.add(ixvaRiaSupportedHostsModel);
                                    }

                                    // Vérifier si la liste n'est pas vide

                                    if (!ixvaRiaSupportedHostsModels.isEmpty()) {
                                        Log.d(TAG, "✅ [SERVER SUCCESS] " + ixvaRiaSupportedHostsModels.size() + " modèles créés");
                                        cleanupWebView();
                                        // Several models are passed through Utils.sortMe and
                                        // reported with true as the second argument.
                                        callback.onTaskCompleted(Utils.sortMe(ixvaRiaSupportedHostsModels), true);
                                    } else {
                                        Log.e(TAG, "❌ [SERVER] Aucun modèle dans la réponse");
                                        cleanupWebView();
                                        callback.onError();
                                    }

                                }
                            } else {
                                Log.e(TAG, "❌ [SERVER] Status: " + status);
                                cleanupWebView();
                                callback.onError();
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "❌ [SERVER JSON ERROR] " + e.getMessage());
                            cleanupWebView();
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e(TAG, "❌ [SERVER ERROR] " + error.getMessage());
                        cleanupWebView();
                        callback.onError();
                    }
                });
    }

    // FILTRE POUR BLOQUER LES POPUPS
    private static boolean isPopupUrl(String url) {
        if (url == null) return false;

        return url.contains("intent://") ||
                url.contains("amskiploomr") ||
                url.contains("ads") ||
                url.contains("popup") ||
                url.contains("ad.") ||
                url.contains("google.com/ads") ||
                url.contains("doubleclick") ||
                url.equals("about:blank");
    }

    private static boolean isAdUrl(String url) {
        if (url == null) return false;

        String lowerUrl = url.toLowerCase();

        // LISTE ÉTENDUE DE PUBLICITÉS
        String[] adDomains = {
                "amskiploomr.com",           // Domaine publicitaire principal
                "zoojoujoaseeh.com",         // Domaine publicitaire secondaire
                "googleads", "googlesyndication", "doubleclick",
                "adsystem", "amazon-adsystem", "ads.",
                "analytics", "tracking", "metrics", "impression",
                "click.", "redirect."
        };

        for (String adDomain : adDomains) {
            if (lowerUrl.contains(adDomain)) {
                Log.d(TAG, "🛑 [AD BLOCKED] " + adDomain + " dans " + url.substring(0, Math.min(60, url.length())));
                return true;
            }
        }

        // FILTRES ÉTENDUS POUR DÉTECTER PLUS DE PUBLICITÉS
        return lowerUrl.contains("?oaid=") ||           // Paramètres publicitaires
                lowerUrl.contains("excludes=") ||       // Exclusions publicitaires
                lowerUrl.contains("impression") ||      // URLs d'impression
                lowerUrl.contains("/ads/") ||           // Dossiers ads
                lowerUrl.contains("click") ||           // URLs de clic
                lowerUrl.contains("track");             // Tracking
    }

    // WebViewClient avec filtre popup
    private static class NetworkCaptureWebViewClient extends WebViewClient {
        /**
         * The callback passed to fetch, which the scheduled extraction passes on to
         * extractHtmlAndSendToServer.
         */
        private final IxvaRiaSupportedHosts.OnTaskCompleted callback;
        private boolean pageLoaded = false;
        private int networkCaptureCount = 0;

        public NetworkCaptureWebViewClient(IxvaRiaSupportedHosts.OnTaskCompleted callback) {
            this.callback = callback;
        }

        // Bloquer les navigations popup
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            // BLOQUER LES POPUPS
            if (isPopupUrl(url)) {
                Log.d(TAG, "🛑 [POPUP BLOCKED] " + url);
                return true; // Bloquer la navigation
            }

            // BLOQUER LES PUBLICITÉS
            if (isAdUrl(url)) {
                Log.d(TAG, "🛑 [AD URL BLOCKED] " + url);
                return true; // Bloquer la navigation
            }

            // AUTORISER SEULEMENT LE SITE PRINCIPAL ET CLOUDFLARE
            if (url.contains("faselhd") ||
                    url.contains("faselhds") ||
                    url.contains("cloudflare") ||
                    url.contains("challenge")) {
                Log.d(TAG, "✅ [NAVIGATION ALLOWED] " + url);
                return false; // Autoriser
            }

            // BLOQUER TOUT LE RESTE
            Log.d(TAG, "🛑 [NAVIGATION BLOCKED] " + url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            long elapsed = System.currentTimeMillis() - startTime;

            // ANALYSER CHAQUE REQUÊTE RÉSEAU
            Log.d(TAG, "🌐 [REQUEST " + elapsed + "ms] " + url);
            // globalurlsite must be non-null here, because contains throws a NullPointerException
            // on a null argument.
            if (url.contains(globalurlsite) && !jwPlayerDetected){
                jwPlayerDetected = true;

                Log.d(TAG, "");
                Log.d(TAG, "🎬 ========== JWPLAYER DÉTECTÉ ==========");
                Log.d(TAG, "⚡ TEMPS DÉTECTION: " + elapsed + "ms");
                Log.d(TAG, "🔄 BASCULEMENT VERS EXTRACTION HTML");

                // ARRÊT RÉSEAU
                Log.d(TAG, "🛑 ARRÊT INTERCEPTION RÉSEAU");

                Log.d(TAG, "========================================");

                // EXTRACTION HTML après délai
                timeoutHandler.postDelayed(() -> {
                    if (!isProcessing && !htmlExtractionTriggered) {
                        htmlExtractionTriggered = true; // Éviter multiple extractions
                        Log.d(TAG, "🎯 [JWPLAYER TRIGGER] Déclenchement extraction HTML...");
                        extractHtmlAndSendToServer(view, callback);
                    }
                }, HTML_EXTRACTION_DELAY);

                return super.shouldInterceptRequest(view, request);
            }else if (jwPlayerDetected){
                return super.shouldInterceptRequest(view, request);

            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            long elapsed = System.currentTimeMillis() - startTime;
            Log.d(TAG, "📄 [PAGE STARTED] " + url + " (" + elapsed + "ms)");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // IGNORER LES ERREURS DE POPUPS
            if (!isPopupUrl(failingUrl)) {
                long elapsed = System.currentTimeMillis() - startTime;
                Log.e(TAG, "❌ [ERROR] " + elapsed + "ms: " + description + " - " + failingUrl);
            }
        }
    }

    /**
     * Every terminal path calls this before the callback. The pending timeout and extraction are
     * cancelled, the WebView is stopped, blanked, cleared and destroyed, and the request globals
     * are nulled. globalurlsite and globalsitepattern are kept until the next fetch overwrites them.
     */
    private static void cleanupWebView() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            Log.d(TAG, "🗑️ [CLEANUP] WebView réseau");
            // Stopping the load and switching to about:blank before destroy ends any page activity
            // still running.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            // Nulling the field makes a repeated cleanup skip this block, so an already destroyed
            // WebView is not touched again.
            webView = null;
        }

        // Later reads of these fields see null until the next fetch assigns them again.
        globalUrl = null;
        globalReferer = null;
        globalUseragent = null;
        globalServerUrl = null;
    }
}
