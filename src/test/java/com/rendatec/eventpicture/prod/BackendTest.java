/*
 * Drives the screens that call the Parse server, with Robolectric, against the local server that
 * AppTest reaches. Each test first seeds what it needs through the master-key REST helpers. It
 * then clicks through a screen and waits for the next started activity, a toast, the saved
 * preferences or server-side state. Codes and emails built from System.nanoTime keep each run
 * apart from data left on the server by earlier runs. The SDK state is reset after each test by
 * AppTest.
 */
package com.rendatec.eventpicture.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.ParseInstallation;
import com.parse.ParseTestHelper;
import com.rendatec.eventpicture.prod.actividades.IngresarCodigo;
import com.rendatec.eventpicture.prod.actividades.IniciarSesion;
import com.rendatec.eventpicture.prod.actividades.MostrarFotos;
import com.rendatec.eventpicture.prod.actividades.RegistrarUsuario;
import com.rendatec.eventpicture.prod.actividades.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The jobs that talk to the Parse server. */
public class BackendTest extends AppTest {

	/**
	 * Takes the launch intent to confirm that the manifest makes SplashActivity the launcher. It
	 * then advances the main looper clock by two seconds, so the splash's delayed step runs
	 * without real waiting.
	 */
	private static void lanzar() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Finds this device's installation on the server by installationId; it returns null unless
	 * exactly one matches, which lets await poll until the background save arrives.
	 */
	private static JSONObject instalacion() throws Exception {
		JSONArray found = buscar("_Installation", new JSONObject()
				.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId()));
		return found.length() == 1 ? found.getJSONObject(0) : null;
	}

	/**
	 * The objectId returned is what the app saves as the event, and passEvent is the code users
	 * type.
	 */
	private static String crearEvento(String codigo) throws Exception {
		return crear("evento", new JSONObject().put("passEvent", codigo)).getString("objectId");
	}

	private static void escribir(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void elLanzamientoGuardaLaInstalacionYSigueSegunElUsuario() throws Exception {
		// With no cached user, the launch goes to IngresarCodigo; once nuevoUsuario caches one,
		// the same launch goes to MostrarFotos.
		lanzar();
		awaitStarted(IngresarCodigo.class);
		await(() -> instalacion() != null);

		nuevoUsuario();
		lanzar();
		awaitStarted(MostrarFotos.class);
	}

	@Test
	public void unCodigoConocidoGuardaElEventoSuscribeYAbreIniciarSesion() throws Exception {
		// The modulo keeps the code at most nine characters, for example "Boda" plus five digits,
		// well under the 20-character limit, while making repeats unlikely.
		String codigo = "Boda" + System.nanoTime() % 100000;
		String evento = crearEvento(codigo);
		IngresarCodigo activity = Robolectric.buildActivity(IngresarCodigo.class).setup().get();
		escribir(activity, R.id.ingresar_codigo_evento, codigo);
		activity.findViewById(R.id.ingresar_inicio_sesion).performClick();
		awaitStarted(IniciarSesion.class);
		assertEquals(evento, prefs().getString(PREFS + ".evento", null));
		// Subscription happens in the background, so this polls until the installation's first
		// channel is the event code.
		await(() -> {
			JSONObject instalacion = instalacion();
			return instalacion != null && instalacion.optJSONArray("channels") != null
					&& codigo.equals(instalacion.getJSONArray("channels").getString(0));
		});
	}

	@Test
	public void unCodigoInvalidoMuestraSuMensajeYLimpiaElCampo() throws Exception {
		IngresarCodigo activity = Robolectric.buildActivity(IngresarCodigo.class).setup().get();
		EditText campo = (EditText) activity.findViewById(R.id.ingresar_codigo_evento);
		// Twenty-one characters, one over the limit: the toast shows, no dialog opens, and the
		// field is cleared.
		campo.setText("123456789012345678901");
		activity.findViewById(R.id.ingresar_inicio_sesion).performClick();
		awaitToast("El código no puede ser mayor a 20 caracteres");
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", campo.getText().toString());

		campo.setText("NoExiste" + System.nanoTime() % 100000);
		activity.findViewById(R.id.ingresar_inicio_sesion).performClick();
		awaitToast("Ingrese un código válido");
		assertEquals("", campo.getText().toString());

		// Points the SDK at a port where nothing listens, with a one-millisecond retry delay, so
		// the query fails fast as a connection problem.
		ParseTestHelper.serverUnreachable();
		campo.setText("Boda");
		activity.findViewById(R.id.ingresar_inicio_sesion).performClick();
		awaitToast("Problema de conexión");
	}

	@Test
	public void iniciarSesionGuardaElUsuarioOAvisaQueNoExiste() throws Exception {
		String email = email();
		// The user is created with the master key, outside the app, so the login finds an existing
		// account; a wrong password is reported as a missing user.
		String id = crear("_User", new JSONObject().put("username", email).put("email", email).put("password", "secreto"))
				.getString("objectId");
		IniciarSesion activity = Robolectric.buildActivity(IniciarSesion.class).setup().get();
		escribir(activity, R.id.iniciar_email, email);
		escribir(activity, R.id.iniciar_password, "otro");
		activity.findViewById(R.id.iniciar_aceptar).performClick();
		awaitToast("No existe usuario.");

		escribir(activity, R.id.iniciar_password, "secreto");
		activity.findViewById(R.id.iniciar_aceptar).performClick();
		awaitStarted(MostrarFotos.class);
		assertEquals(email, prefs().getString(PREFS + ".usuario_email", null));
		assertEquals(id, prefs().getString(PREFS + ".usuario_id", null));
	}

	/**
	 * Fills the three fields and clicks; it does not wait, so callers await the resulting toast or
	 * screen.
	 */
	private static RegistrarUsuario registrar(String email, String password, String confirmacion) {
		RegistrarUsuario activity = Robolectric.buildActivity(RegistrarUsuario.class).setup().get();
		escribir(activity, R.id.registrar_email, email);
		escribir(activity, R.id.registrar_password, password);
		escribir(activity, R.id.registrar_confirmacion_password, confirmacion);
		activity.findViewById(R.id.registrar_registrarse).performClick();
		return activity;
	}

	@Test
	public void registrarRevisaLosCamposSinConsultar() throws Exception {
		// Both cases fail before any dialog opens, which shows that the checks run without a
		// server call.
		registrar(email(), "uno", "dos");
		awaitToast("Password no coincide");
		registrar("", "uno", "uno");
		awaitToast("Por favor, llene todos los campos.");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void registrarCreaElUsuarioYSigueSegunElEventoGuardado() throws Exception {
		String email = email();
		registrar(email, "secreto", "secreto");
		awaitToast("Registrado.");
		awaitStarted(IngresarCodigo.class);
		assertEquals(1, buscar("_User", new JSONObject().put("username", email).put("email", email)).length());

		// A saved event changes where a new registration leads: MostrarFotos instead of
		// IngresarCodigo.
		prefs().edit().putString(PREFS + ".evento", crearEvento("Fiesta")).commit();
		registrar(email(), "secreto", "secreto");
		awaitStarted(MostrarFotos.class);
	}

	@Test
	public void registrarRechazaUnEmailUsadoOInvalido() throws Exception {
		String email = email();
		crear("_User", new JSONObject().put("username", email).put("email", email).put("password", "secreto"));
		registrar(email, "secreto", "secreto");
		awaitToast("Email registrado, elige otro");
		registrar("sin-arroba", "secreto", "secreto");
		awaitToast("Email invalido");
	}

	@Test
	public void mostrarFotosMuestraSoloLasDelEventoGuardado() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/fondo1.png"));
		String evento = crearEvento("Fotos");
		String otro = crearEvento("Otras");
		// A file each: the SDK fetches one file twice at once into the same temporary file.
		for (String id : new String[] {evento, evento, otro}) {
			// Uploads the same PNG again on each pass, so every foto gets its own file name; the
			// two for evento are fetched at once.
			String imagen = rest("POST", "files/foto.png", "image/png", png).getString("name");
			crear("foto", new JSONObject()
					.put("evento", new JSONObject().put("__type", "Pointer").put("className", "evento").put("objectId", id))
					.put("imagen", new JSONObject().put("__type", "File").put("name", imagen)));
		}
		nuevoUsuario();
		prefs().edit().putString(PREFS + ".evento", evento).commit();
		MostrarFotos activity = Robolectric.buildActivity(MostrarFotos.class).setup().get();
		LinearLayout fotos = (LinearLayout) activity.findViewById(R.id.layout_fotos);
		// After reaching two views, it waits half a second more and runs the looper again, so a
		// late image from the other event would still be caught.
		await(() -> fotos.getChildCount() == 2);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, fotos.getChildCount());
	}
}
