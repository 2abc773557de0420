/*
 * Checks screen behaviour that needs no server: menus, the splash with no network, the rotating
 * background and the navigation buttons. Robolectric shadows stand in for connectivity, dialogs
 * and the main looper clock. Time-based steps are advanced with idleFor instead of real waits.
 */
package com.rendatec.eventpicture.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.rendatec.eventpicture.prod.actividades.IngresarCodigo;
import com.rendatec.eventpicture.prod.actividades.IniciarSesion;
import com.rendatec.eventpicture.prod.actividades.RegistrarUsuario;
import com.rendatec.eventpicture.prod.actividades.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;

public class ScreensTest extends AppTest {

	@Test
	public void cadaPantallaAbreConSusVistasYSuMenu() {
		for (Class<? extends Activity> screen : Arrays.asList(SplashActivity.class, IngresarCodigo.class,
				IniciarSesion.class, RegistrarUsuario.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			RoboMenu menu = new RoboMenu(activity);
			assertTrue(activity.onCreateOptionsMenu(menu));
			// Each screen's onCreateOptionsMenu returns true, but only SplashActivity inflates a
			// menu containing action_settings.
			assertEquals(screen == SplashActivity.class, menu.findItem(R.id.action_settings) != null);
		}
	}

	@Test
	public void sinConexionElSplashPideRevisarYSigueAlVolver() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash hides its progress view and shows a dialog that
		// cannot be cancelled.
		shadowOf(manager).setActiveNetworkInfo(null);
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		View progress = controller.get().findViewById(R.id.progress_splash);
		assertEquals(View.GONE, progress.getVisibility());

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the wireless settings; after five more seconds nothing else
		// has started, so the splash does not move on while offline.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(nextStarted());

		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Stopping and restarting the splash with Wi-Fi connected makes it check again. It shows
		// the progress view, opens IngresarCodigo after two seconds, and opens nothing further
		// after two more.
		controller.pause().stop().restart();
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(IngresarCodigo.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(nextStarted());
	}

	@Test
	public void elFondoSigueBackgroundImagesCada4SegundosYSeDetieneOculto() {
		ActivityController<IngresarCodigo> controller = Robolectric.buildActivity(IngresarCodigo.class).setup();
		View layout = controller.get().findViewById(R.id.layout_ingresar);
		TypedArray imagenes = controller.get().getResources().obtainTypedArray(R.array.background_images);
		// Each four-second step moves the background to the next entry of background_images, going
		// 0, 1, 2 and then back to 0. Each is compared by the resource id its drawable was created
		// from.
		for (int index : new int[] {0, 1, 2, 0}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(imagenes.getResourceId(index, -1), shadowOf(layout.getBackground()).getCreatedFromResId());
		}
		// While stopped for eight seconds the background stays at index 0, so the rotation is
		// paused rather than running hidden.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(imagenes.getResourceId(0, -1), shadowOf(layout.getBackground()).getCreatedFromResId());
		// After restart and resume, the next tick shows index 1: rotation continues from where it
		// stopped.
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(imagenes.getResourceId(1, -1), shadowOf(layout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void losBotonesAbrenYCierranPantallas() {
		IngresarCodigo ingresar = Robolectric.buildActivity(IngresarCodigo.class).setup().get();
		ingresar.findViewById(R.id.ingresar_usuario_nuevo).performClick();
		assertEquals(RegistrarUsuario.class.getName(), nextStarted().getComponent().getClassName());

		IniciarSesion iniciar = Robolectric.buildActivity(IniciarSesion.class).setup().get();
		View email = iniciar.findViewById(R.id.iniciar_email);
		email.requestFocus();
		// Enter in the email field moves focus to the password field.
		email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(iniciar.findViewById(R.id.iniciar_password).hasFocus());
		iniciar.findViewById(R.id.iniciar_registrarse).performClick();
		assertEquals(RegistrarUsuario.class.getName(), nextStarted().getComponent().getClassName());
		iniciar.findViewById(R.id.iniciar_cancelar).performClick();
		assertTrue(iniciar.isFinishing());

		RegistrarUsuario registrar = Robolectric.buildActivity(RegistrarUsuario.class).setup().get();
		registrar.findViewById(R.id.registrar_cancelar).performClick();
		assertTrue(registrar.isFinishing());
	}
}
