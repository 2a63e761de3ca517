/*
 * Builds the apiRest interface through Retrofit with Gson against a MockWebServer and checks, call
 * by call, the method, the path under /api/, the form or multipart body, and that the answer
 * parses. A response is queued just before each call, so each takeRequest pairs with the call
 * right above it.
 */
package com.obdedex.flechliv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obdedex.flechliv.entity.Genre;
import com.obdedex.flechliv.entity.Poster;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiRestTest {
    @Test
    public void callsBuildTheirRequestsAndParseTheAnswers() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Retrofit needs a trailing slash on the base url, and the relative paths of apiRest
            // resolve under "/api/".
            apiRest api = new Retrofit.Builder().baseUrl(server.url("/api/"))
                    .addConverterFactory(GsonConverterFactory.create()).build().create(apiRest.class);

            server.enqueue(new MockResponse().setBody("{\"id\":7,\"title\":\"Film\"}"));
            Poster poster = api.getPosterById(7).execute().body();
            assertNotNull(poster);
            RecordedRequest request = server.takeRequest();
            assertEquals("GET", request.getMethod());
            // The id sits in the path, followed by the token and secret segments and a closing
            // slash.
            assertEquals("/api/movie/by/7/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/", request.getPath());

            server.enqueue(new MockResponse().setBody("[{\"id\":1},{\"id\":2},{\"id\":3}]"));
            List<Genre> genres = api.getGenreList().execute().body();
            // A three-element JSON array becomes a list of three Genre objects.
            assertEquals(3, genres.size());
            assertEquals("/api/genre/all/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/", server.takeRequest().getPath());

            server.enqueue(new MockResponse().setBody("{\"code\":200}"));
            assertNotNull(api.login("ana", "secret").execute().body());
            request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("/api/user/login/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/", request.getPath());
            // Form fields appear in the order of the method's parameters.
            assertEquals("username=ana&password=secret", request.getBody().readUtf8());

            server.enqueue(new MockResponse().setBody("1"));
            // A bare JSON number parses as an Integer answer.
            assertEquals(Integer.valueOf(1), api.CheckMyList(4, 9, "k", "movie").execute().body());
            assertEquals("id=4&user=9&key=k&type=movie", server.takeRequest().getBody().readUtf8());

            server.enqueue(new MockResponse().setBody("{\"code\":200}"));
            // The file part carries its own field name and filename; the other parts are checked
            // below only by their names.
            MultipartBody.Part image = MultipartBody.Part.createFormData("uploaded_file", "me.png",
                    RequestBody.create("PNGDATA", MediaType.get("image/png")));
            api.editProfile(image, 9, "k", "Ana").execute();
            request = server.takeRequest();
            // startsWith because the header also carries the boundary.
            assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
            String body = request.getBody().readUtf8();
            assertTrue(body.contains("name=\"uploaded_file\"; filename=\"me.png\""));
            assertTrue(body.contains("PNGDATA"));
            for (String part : new String[] {"id", "key", "name"}) {
                assertTrue(part, body.contains("name=\"" + part + "\""));
            }
            // The name part goes through the Gson converter, which writes a String as a JSON
            // string, so the body holds "Ana" in quotes.
            assertTrue(body.contains("\"Ana\""));
        }
    }
}
