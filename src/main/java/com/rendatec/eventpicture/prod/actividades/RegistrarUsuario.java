/*
 * Creates a Parse account from an email and a password typed twice, using the email as both
 * username and email address. onCreate reads the event id that IngresarCodigo saved. The register
 * button runs verifyUserData and, only if it passes, registrarUsuario. The sign-up result either
 * shows a message matched to the error code or moves on to MostrarFotos or IngresarCodigo,
 * depending on that id. The background rotates every four seconds through the shared timer and
 * timeCounter, which are started on create and resume and cancelled on stop and destroy.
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
import android.text.TextUtils;
import android.util.Log;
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
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class RegistrarUsuario extends ActionBarActivity {

	private CountDownTimer timer;
	private LinearLayout layoutRegistrar;
	private TypedArray imagenes;
	private int timeCounter = 0;
	private Context context;
	private Button btn_registrarse, btn_cancelar;
	private EditText registrarEmail, registrarPassword,registrarConfirmacionPassword;
	/**
	 * Event id read once in onCreate; changes to the preferences made later are not seen until the
	 * activity is created again.
	 */
	private String codigo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registrar_usuario);

		//Context
		context = getApplicationContext();
		
		//Edittext
		registrarEmail = (EditText)findViewById (R.id.registrar_email);
		registrarPassword = (EditText)findViewById (R.id.registrar_password);
		registrarConfirmacionPassword = (EditText)findViewById (R.id.registrar_confirmacion_password); 
		
		//Botones
		btn_registrarse = (Button)findViewById(R.id.registrar_registrarse);
		btn_cancelar = (Button)findViewById(R.id.registrar_cancelar); 
		
		//Obtencion del cuadro
		layoutRegistrar = (LinearLayout)findViewById(R.id.layout_registrar);
		
		registrarEmail.setOnEditorActionListener(getEventOnEditor());

		
		//Se agregan y obtienen las imagenes
		imagenes = getResources().obtainTypedArray(R.array.background_images);
		initializeTimer();
		
		//Obtener datos
		SharedPreferences prefs = getSharedPreferences("com.example.rendatec.eventpicture.actividades", Context.MODE_PRIVATE);
		// Defaults to an empty string when no event code has been accepted yet, for example on
		// first use.
		codigo = prefs.getString("com.example.rendatec.eventpicture.actividades.evento", "");
		
		//Funcion del boton registrarse
		btn_registrarse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (verifyUserData()) {
					registrarUsuario();
				}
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

	//Tecla para enviar en el teclado
	private TextView.OnEditorActionListener getEventOnEditor(){
		return new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean res = false;

				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// Enter in the email field moves focus on to the password field.
					if (v.getId() == registrarEmail.getId()){
						registrarPassword.requestFocus();
					}else if (v.getId() == registrarPassword.getId()){
						registrarConfirmacionPassword.requestFocus();
					}else {
						//Cerrar el teclado
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					res = true;
				}

				return res;

			}

		};
	}
	
	//VERIFICAR LOS DATOS 
	public boolean verifyUserData() {
		boolean correctData = false;
		
		//Datos a verificar
		String mPassword = registrarPassword.getText().toString();
		String mConfirmation = registrarConfirmacionPassword.getText().toString();
		String mEmail = registrarEmail.getText().toString();

		// The mismatch is tested before emptiness. Password "a" with an empty confirmation reports
		// the mismatch, while both passwords empty with an email filled in reaches the empty-field
		// message.
		if (!mPassword.equals(mConfirmation)) {
			imprimirMensaje("Password no coincide");
		} else if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mConfirmation) || TextUtils.isEmpty(mEmail)){
			imprimirMensaje("Por favor, llene todos los campos.");
		}else {
			correctData = true;
		}

		return correctData;
	}
	
	public void registrarUsuario() {
		//Tomar el usuario
		final ParseUser usuario = new ParseUser();
		// The values are read untrimmed from the fields, just as verifyUserData checked them.
		usuario.setUsername(registrarEmail.getText().toString());
		usuario.setEmail(registrarEmail.getText().toString());
		usuario.setPassword(registrarPassword.getText().toString());

		//Progress Dialog
		final ProgressDialog dialog = new ProgressDialog(RegistrarUsuario.this);
		dialog.setMessage(getString(R.string.progreso_registroUsuario));
		dialog.show();

		usuario.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(ParseException e) {
				// Dismissed before branching, so every outcome clears the spinner.
				dialog.dismiss();
				if (e != null) {
					// The username is the email, so a taken username is a taken email too.
					if (e.getCode()==ParseException.INVALID_EMAIL_ADDRESS){
						imprimirMensaje("Email invalido");
					}else if (e.getCode()==ParseException.EMAIL_TAKEN || e.getCode()==ParseException.USERNAME_TAKEN){
						imprimirMensaje("Email registrado, elige otro");
					} else if (e.getCode() == ParseException.CONNECTION_FAILED){
						imprimirMensaje("Problema de conexión");
						Log.d("EVENTP", e.getMessage()+ "\n"+e.toString());
					} else{
						imprimirMensaje("Ha ocurrido un error");
					}
				} else {
					imprimirMensaje("Registrado.");
					// The next screen depends on the value read in onCreate: a stored event id
					// leads to the photos, otherwise the user is sent to enter a code first.
					if (codigo != "") {
						startActivity(new Intent(context, MostrarFotos.class));
					} else {
						startActivity(new Intent(context, IngresarCodigo.class));

					}
				}

			}
		});
	}
	
	public void imprimirMensaje(String mensaje){
		Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_registrar_usuario, menu);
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
				// Example with four images: after 16 seconds index 3 is shown and timeCounter
				// wraps to 0; -1 is what getResourceId returns for an entry that is not a
				// resource.
				layoutRegistrar.setBackgroundResource(imagenes.getResourceId(timeCounter, -1));
				timeCounter++;
				if(timeCounter == imagenes.length()){
					timeCounter = 0;
				}
				// Re-arming from onFinish is what makes the four-second countdown repeat.
				this.start();
			}
		};
		timer.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		timer.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the rotation while the screen is hidden; onResume starts it again.
		timer.cancel();
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
}
