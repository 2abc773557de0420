package com.rendatec.eventpicture.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.parse.ParseTestHelper;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Base of the tests: the app as its manifest joins it (Application, then screens), against the
 * Parse server that server/start.sh runs on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String PREFS = "com.example.rendatec.eventpicture.actividades";

	@After
	public void resetParse() {
		ParseTestHelper.reset();
	}

	/** Runs the main looper until the condition holds, while the SDK works on its own threads. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 1000);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next screen that the app opens, and checks which one it is. */
	static void awaitStarted(Class<?> screen) throws Exception {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = nextStarted()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
	}

	static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static String email() {
		return "guest" + System.nanoTime() + "@example.com";
	}

	/** Signs a new user up through the SDK, so that it is the app's cached user. */
	static void nuevoUsuario() throws Exception {
		ParseUser user = new ParseUser();
		user.setUsername(email());
		user.setPassword("secreto");
		user.signUp();
	}

	/** A call to the server's REST API with the master key of server/config.json, as seeding does. */
	static JSONObject rest(String method, String path, String contentType, byte[] body) throws Exception {
		JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("server/config.json")), StandardCharsets.UTF_8));
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", config.getString("appId"));
		connection.setRequestProperty("X-Parse-Master-Key", config.getString("masterKey"));
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.getOutputStream().write(body);
		}
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}

	static JSONObject crear(String className, JSONObject fields) throws Exception {
		return rest("POST", "classes/" + className, "application/json", fields.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The objects of a class on the server that match a where clause, as the master key sees them. */
	static JSONArray buscar(String className, JSONObject where) throws Exception {
		return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null, null)
				.getJSONArray("results");
	}
}
