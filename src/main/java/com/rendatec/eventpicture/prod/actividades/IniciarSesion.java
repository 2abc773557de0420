/*
 * Signs a user in with an email and password over the same four-second rotating background the
 * other screens use. On success it stores the email and the user's object id in the shared
 * preferences file and opens MostrarFotos; every failure shows the same message. Registrarse opens
 * RegistrarUsuario and Cancelar finishes this screen, returning to the one that started it. The
 * timer and timeCounter are shared between initializeTimer and the lifecycle methods.
 */
package com.rendatec.eventpicture.prod.actividades;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendatec.eventpicture.prod.R;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class IniciarSesion extends ActionBarActivity {
	private EditText iniciarEmail, iniciarPassword;
	private LinearLayout layoutIniciar;
	private Button btn_aceptar,btn_registrarse,btn_cancelar;
	private CountDownTimer timer;
	private TypedArray imagenes;
	/**
	 * Next background index; it survives stop and resume, so the rotation continues rather than
	 * restarting at zero.
	 */
	private int timeCounter = 0;
	private Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iniciar_sesion);

		// Context
		context = getApplicationContext();

		//Campos de texto
		iniciarEmail = (EditText)findViewById(R.id.iniciar_email);
		iniciarPassword = (EditText)findViewById(R.id.iniciar_password);

		// Botones
		btn_aceptar = (Button)findViewById(R.id.iniciar_aceptar);
		btn_registrarse = (Button)findViewById(R.id.iniciar_registrarse);
		btn_cancelar = (Button)findViewById(R.id.iniciar_cancelar);
		
		// Layout
		layoutIniciar = (LinearLayout)findViewById(R.id.layout_iniciar);	

		//Se agregan y obtienen las imagenes
		imagenes = getResources().obtainTypedArray(R.array.background_images);
		initializeTimer();

		// Only the email field gets this listener, so Enter in the password field keeps its
		// default handling.
		iniciarEmail.setOnEditorActionListener(getEventOnEditor());

		btn_aceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is passed untrimmed, so leading or trailing spaces are sent as part of
				// the email and password.
				login(iniciarEmail.getText().toString(), iniciarPassword.getText().toString());
			

			}
		});

		//Funcion del boton registrar usuario
		btn_registrarse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, RegistrarUsuario.class));
			}
		});
		
		//Funcion del boton cancelar
		btn_cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
	}

	private void login(final String email, final String password) {
		//Progress Dialog
		final ProgressDialog dialog = new ProgressDialog(IniciarSesion.this);
		dialog.setMessage(getString(R.string.progreso_iniciarSesion));
		dialog.show();

		// The callback runs once the network call completes; it dismisses the dialog and then
		// checks the result.
		ParseUser.logInInBackground(email, password, new LogInCallback() {
		

			@Override
			public void done(ParseUser user, ParseException e) {
				dialog.dismiss();
				// A null user covers every failure alike, whether the password is wrong, the email
				// is unknown or the connection failed; e is not inspected.
				if (user!=null){
					// These values go into the same preferences file where IngresarCodigo stored
					// the event id.
					guardarEmail(email);
					guardarUserId(user.getObjectId());
					Intent intent = new Intent(context, MostrarFotos.class);
					startActivity(intent);
				}else{
					imprimirMensaje("No existe usuario.");
				}//fin del else
			}
		});
		
		
	}

	//Funcion para guardar el email
	private void guardarEmail(String email){
		SharedPreferences prefs = getSharedPreferences("com.example.rendatec.eventpicture.actividades", Context.MODE_PRIVATE);
		// apply() returns at once, so the write may finish after MostrarFotos has been started.
		prefs.edit().putString("com.example.rendatec.eventpicture.actividades.usuario_email", email).apply();
	}
	private void guardarUserId(String id){
		SharedPreferences prefs = getSharedPreferences("com.example.rendatec.eventpicture.actividades", Context.MODE_PRIVATE);
		prefs.edit().putString("com.example.rendatec.eventpicture.actividades.usuario_id", id).apply();
	}

	//AL presionar el enter
		private TextView.OnEditorActionListener getEventOnEditor(){
			return new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean res = false;

					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// Enter in the email field moves focus on to the password field instead of
						// hiding the keyboard.
						if (v.getId() == iniciarEmail.getId()){
							iniciarPassword.requestFocus();		
						}else{
							//Cerrar el teclado
							InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// The Enter event is consumed in both branches.
						res = true;
					}

					return res;

				}

			};
		}
		private void imprimirMensaje(String mensaje) {
			Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_iniciar_sesion, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here. The action bar will
			// automatically handle clicks on the Home/Up button, so long
			// as you specify a parent activity in AndroidManifest.xml.
			int id = item.getItemId();

			//noinspection SimplifiableIfStatement
			if (id == R.id.home) {
			}

			return super.onOptionsItemSelected(item);
		}
		//Metodo para el temporizador
		private void initializeTimer(){
			timer = new CountDownTimer(4000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Same cycle as the other screens: index 0, 1, ... up to length - 1, then back
					// to 0, with one image every 4000 ms.
					layoutIniciar.setBackgroundResource(imagenes.getResourceId(timeCounter, -1));
					timeCounter++;
					if(timeCounter == imagenes.length()){
						timeCounter = 0;
					}
					this.start();
				}
			};
			timer.start();
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Restarts the rotation that onStop cancelled.
			timer.start();
		}

		@Override
		protected void onStop() {
			super.onStop();
			timer.cancel();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			timer.cancel();
		} 
}
