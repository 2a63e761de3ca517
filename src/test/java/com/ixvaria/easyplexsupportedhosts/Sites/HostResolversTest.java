/*
 * Drives the Sites host resolvers against a MockWebServer under Robolectric. The DailyMotion tests
 * reroute https URLs of the JVM to the server and check the metadata path and the streams passed
 * to OnTaskCompleted. The fasel tests reach into the resolver's static WebView, play the browser's
 * script request and JavaScript result, and check the form POSTed to the extract endpoint, the
 * sorted results and the timeouts. Each callback appends one line to results: the joined
 * quality=url pairs plus the multipleQualities flag, or "error".
 */
package com.ixvaria.easyplexsupportedhosts.Sites;

import static com.obdedex.flechliv.ui.player.PlayerHarness.idle;
import static com.obdedex.flechliv.ui.player.PlayerHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixvaria.easyplexsupportedhosts.IxvaRiaSupportedHosts;
import com.ixvaria.easyplexsupportedhosts.Model.IxvaRiaSupportedHostsModel;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostResolversTest {
    /**
     * One page shared by the fasel tests. The escaped newline in the title makes the page survive
     * a JSON round trip and form encoding, since the POSTed content must equal this constant.
     */
    private static final String PAGE = "<html><head><title>Episode</title></head><body>"
            + "<div id=\"player\">jwplayer(\"player\").setup({file: \"/v.m3u8\", title: \"A\\nB\"});</div></body></html>";

    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();
    private final IxvaRiaSupportedHosts.OnTaskCompleted callback = new IxvaRiaSupportedHosts.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(ArrayList<IxvaRiaSupportedHostsModel> list, boolean multipleQualities) {
            // Example: two "Normal" models with urls a and b and the flag false become
            // "Normal=a,Normal=b false".
            results.add(list.stream().map(m -> m.getQuality() + "=" + m.getUrl()).collect(Collectors.joining(","))
                    + " " + multipleQualities);
        }

        @Override
        public void onError() {
            results.add("error");
        }
    };

    @Before
    public void start() throws IOException {
        server.start();
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /** Sends the https requests of this JVM to the local server, keeping their path. */
    private void routeHttpsToServer() {
        // The port goes in a system property, not into the lambda, because
        // URL.setURLStreamHandlerFactory can be set only once per JVM; later tests with a new
        // server just update the property.
        System.setProperty("test.https.port", String.valueOf(server.getPort()));
        try {
            // Returning null for other protocols leaves http and the rest on their default
            // handlers. For https only the path and query are kept, and host and port become the
            // local server.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http://127.0.0.1:" + System.getProperty("test.https.port") + url.getFile())
                            .openConnection();
                }
            });
        } catch (Error alreadySet) {
            // The factory reads the port anew on each request.
        }
    }

    @Test
    public void dailyMotionLinkGivesTheAutoQualityStreams() throws InterruptedException {
        routeHttpsToServer();
        // The body holds only the qualities.auto array; the test expects both entries labelled
        // Normal, with the flag false.
        server.enqueue(new MockResponse().setBody("{\"qualities\":{\"auto\":["
                + "{\"type\":\"application/x-mpegURL\",\"url\":\"http://cdn.test/a.m3u8\"},"
                + "{\"type\":\"application/x-mpegURL\",\"url\":\"http://cdn.test/b.m3u8\"}]}}"));

        DailyMotionIxvaRia.fetch("https://www.dailymotion.com/video/x8abc", callback, RuntimeEnvironment.getApplication());

        assertTrue(runUntil(() -> !results.isEmpty(), 10000));
        // The video id after /video/ becomes the last path segment of the metadata request.
        assertEquals("/player/metadata/video/x8abc", server.takeRequest().getPath());
        assertEquals(Collections.singletonList("Normal=http://cdn.test/a.m3u8,Normal=http://cdn.test/b.m3u8 false"), results);
    }

    @Test
    public void dailyMotionFailureOrBodyWithoutStreamsGivesOnError() {
        routeHttpsToServer();
        // Two responses are queued in order: the first fetch gets the 500, the second a JSON body
        // with no qualities, and both must give onError.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"error\":{\"code\":404}}"));

        DailyMotionIxvaRia.fetch("https://www.dailymotion.com/video/x8abc", callback, RuntimeEnvironment.getApplication());
        assertTrue(runUntil(() -> !results.isEmpty(), 10000));
        // A second id, started only after the first result, so each fetch takes its own queued
        // response.
        DailyMotionIxvaRia.fetch("https://www.dailymotion.com/video/x8abd", callback, RuntimeEnvironment.getApplication());
        assertTrue(runUntil(() -> results.size() == 2, 10000));
        assertEquals(Arrays.asList("error", "error"), results);
    }

    private WebView fetchPage() throws ReflectiveOperationException {
        // The fourth argument points the extract POST at the local server, and "jwplayer.js"
        // matches the script URL that loadPlayerPage later intercepts.
        faselserverIxvaria.fetch("https://site.test/episode", "jwplayer", "https://site.test/",
                server.url("/extract").toString(), "jwplayer.js", "Agent/1", callback, RuntimeEnvironment.getApplication());
        // The resolver keeps its WebView in a non-public static field, so it is read by reflection
        // with get(null).
        Field webView = faselserverIxvaria.class.getDeclaredField("webView");
        webView.setAccessible(true);
        return (WebView) webView.get(null);
    }

    /** Plays the browser: the page asks for the player script, then hands back its HTML as a JSON string. */
    private void loadPlayerPage(WebView view, String html) {
        // A request for the awaited script goes through the client's shouldInterceptRequest;
        // idle(2000) runs the queued work up to the evaluateJavascript call.
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://cdn.site.test/jwplayer.js"));
        idle(2000);
        // evaluateJavascript hands back a JSON-encoded string, so the HTML is wrapped with
        // Gson.toJson the way a WebView returns it.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(html));
    }

    private String extractWith(String answer) throws Exception {
        // Cleared first, so results.get(0) is this extraction's answer even when a test calls this
        // twice.
        results.clear();
        server.enqueue(new MockResponse().setBody(answer));
        loadPlayerPage(fetchPage(), PAGE);
        assertTrue(runUntil(() -> !results.isEmpty(), 10000));
        return results.get(0);
    }

    @Test
    public void faselPagePostedToTheEndpointGivesItsStreams() throws Exception {
        assertEquals("Normal=http://v.test/1.m3u8 false",
                extractWith("{\"status\":\"success\",\"Quality\":[\"720p\"],\"filtered_content\":[\"http://v.test/1.m3u8\"]}"));
        // takeRequest returns the first POST; the request from the second extractWith call stays
        // queued and is not checked.
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("/extract", post.getPath());
        // Each field is split only on its first '=', so values holding '=' stay whole (the page
        // has id="player"); URL-decoding restores the page text for comparison.
        Map<String, String> form = Arrays.stream(post.getBody().readUtf8().split("&")).map(field -> field.split("=", 2))
                .collect(Collectors.toMap(field -> field[0], field -> URLDecoder.decode(field[1], StandardCharsets.UTF_8)));
        assertEquals(PAGE, form.get("content"));
        assertEquals("https://site.test/episode", form.get("url"));

        // Sorted by the number in each label, highest first, with the numberless Normal last; each
        // url stays with its label, and three entries give true.
        assertEquals("1080p=http://v.test/b,360p=http://v.test/a,Normal=http://v.test/c true",
                extractWith("{\"status\":\"success\",\"Quality\":[\"360p\",\"1080p\",\"Normal\"],"
                        + "\"filtered_content\":[\"http://v.test/a\",\"http://v.test/b\",\"http://v.test/c\"]}"));
    }

    @Test
    public void faselFailedExtractionOrNoPlayerGivesOnError() throws Exception {
        // A status other than success gives onError.
        assertEquals("error", extractWith("{\"status\":\"error\"}"));

        results.clear();
        // A page with no player: after 15 s idle the test expects one error, so the resolver gives
        // up on its own.
        loadPlayerPage(fetchPage(), "<html></html>");
        idle(15000);
        assertEquals(Collections.singletonList("error"), results);

        results.clear();
        WebView view = fetchPage();
        // A request for a file other than the awaited script does not move the resolver on.
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://site.test/style.css"));
        // Nothing at 14 s but an error by 15 s: the resolver's timeout falls between those two
        // points.
        idle(14000);
        assertTrue(results.isEmpty());
        idle(1000);
        assertEquals(Collections.singletonList("error"), results);
        // Only the first scenario reached the endpoint; the two failed pages never POST.
        assertEquals(1, server.getRequestCount());
    }

    private static WebResourceRequest request(String url) {
        // Only getUrl varies; the other methods return fixed values: GET, not the main frame, no
        // redirect, no gesture and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
