/*
 * Shows an event-code entry screen over a background that changes every four seconds. It looks the
 * typed code up in the remote "evento" class. On a match it saves the event's object id to shared
 * preferences, subscribes to a push channel named by the code and opens IniciarSesion. One button
 * runs verificarCodigo and the other opens RegistrarUsuario. The countdown timer and the
 * timeCounter index are shared by initializeTimer and the lifecycle methods, which start the timer
 * on create and resume and cancel it on stop and destroy.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendatec.eventpicture.prod.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;

public class IngresarCodigo extends ActionBarActivity {
	private EditText ingresarCodigoEvento;
	private Button btn_inicioSesion, btn_usuarioNuevo ;
	private Context context;
	private RelativeLayout layoutIngresar;
	private TypedArray imagenes;
	/**
	 * Index of the next background image; it keeps its value across stop and resume, so the
	 * rotation continues where it left off instead of going back to zero.
	 */
	private int timeCounter = 0;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ingresar_codigo);

			// Context
			context = getApplicationContext();

			//Campo de texto
			ingresarCodigoEvento = (EditText)findViewById(R.id.ingresar_codigo_evento); 

			//Botones
			btn_inicioSesion = (Button)findViewById(R.id.ingresar_inicio_sesion);
			btn_usuarioNuevo = (Button)findViewById(R.id.ingresar_usuario_nuevo);
			layoutIngresar = (RelativeLayout) findViewById (R.id.layout_ingresar); 

			// Enter here only hides the keyboard; the code is checked only when the sign-in button
			// is pressed.
			ingresarCodigoEvento.setOnEditorActionListener(getEventOnEditor());

			//Se agregan y obtienen las imagenes
			imagenes = getResources().obtainTypedArray(R.array.background_images);
			initializeTimer();

			btn_inicioSesion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					verificarCodigo();
				}
			});

			btn_usuarioNuevo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, RegistrarUsuario.class)	);
				}
			});
	}


	private TextView.OnEditorActionListener getEventOnEditor(){
		return new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean res = false;
				// Only key events for Enter count and actionId is ignored; a null event leaves res
				// false, so the editor's default handling applies.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					//Cerrar el teclado
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					res = true;
				}

				return res;
			}
		};
	}

	private void verificarCodigo() {
			//Tomar el texto
			final String codigo = ingresarCodigoEvento.getText().toString().trim();
			
			//Verificar si tiene datos validos
			if(codigo.length()<=20){

				final ParseQuery<ParseObject> query=ParseQuery.getQuery("evento");
				query.whereEqualTo("passEvent",codigo);

				//Progress Dialog
				final ProgressDialog dialog = new ProgressDialog(IngresarCodigo.this);
				dialog.setMessage(getString(R.string.progreso_ingresarCodigo));
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Not cancelable, so the user cannot start another check until the callback
				// dismisses it.
				dialog.setCancelable(false);

				//Barra de progreso mientras comprueba el evento
				dialog.show();

				//Si el evento existe continuar
				query.getFirstInBackground(new GetCallback<ParseObject>() {
					@Override
					public void done(ParseObject object, ParseException e) {
						// Dismissed before branching, so every outcome, success or error, clears
						// the spinner.
						dialog.dismiss();	
                        if (object==null){
                        	// OBJECT_NOT_FOUND means that no event has this code.
                        	if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        		Toast.makeText(context, "Ingrese un código válido", Toast.LENGTH_LONG).show();
							} else if (e.getCode() == ParseException.CONNECTION_FAILED){
								Toast.makeText(context, "Problema de conexión", Toast.LENGTH_LONG).show();
								Log.d("EVENTP", e.getMessage()+ "\n"+e.toString());
							} else{
								Toast.makeText(context, "Ha ocurrido un error", Toast.LENGTH_LONG).show();
							}
							ingresarCodigoEvento.setText("");
                        }else{
							// RegistrarUsuario later reads this object id from the same
							// preferences file and key; the push channel uses the typed code
							// itself, not the id.
							guardarCodigo(object.getObjectId());
							ParsePush.subscribeInBackground(codigo);
							startActivity(new Intent(context, IniciarSesion.class));
						}
					}
				});				
			}else{
				Toast.makeText(context, "El código no puede ser mayor a 20 caracteres", Toast.LENGTH_SHORT).show();
				ingresarCodigoEvento.setText("");
			}
		}

		private void guardarCodigo(String evento){
			// IniciarSesion and RegistrarUsuario use the same file name, so the three screens
			// share these values; apply() writes in the background.
			SharedPreferences prefs = getSharedPreferences("com.example.rendatec.eventpicture.actividades", Context.MODE_PRIVATE);
			prefs.edit().putString("com.example.rendatec.eventpicture.actividades.evento", evento).apply();
		}


		//Metodo para el temporizador
		private void initializeTimer(){
			timer = new CountDownTimer(4000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Example with three images: backgrounds 0, 1, 2, 0, ... appear 4, 8, 12 and
					// 16 seconds after start; getResourceId gives -1 for an entry that is not a
					// resource.
					layoutIngresar.setBackgroundResource(imagenes.getResourceId(timeCounter, -1));
					timeCounter++;
					if(timeCounter == imagenes.length()){
						timeCounter = 0;
					}
					// Restarting from onFinish makes the countdown repeat until onStop or
					// onDestroy cancels it.
					this.start();
				}
			};
			timer.start();
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_ingresar_codigo, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here. The action bar will
			// automatically handle clicks on the Home/Up button, so long
			// as you specify a parent activity in AndroidManifest.xml.
			item.getItemId();

			return super.onOptionsItemSelected(item);
		}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the rotation that onStop cancelled; it also runs right after onCreate and
		// restarts the countdown begun there.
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
