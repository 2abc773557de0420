/*
 * Shows the photos of one event: onCreate reads the event objectId saved in the shared
 * preferences, and if it is not empty, cargarFotos asks Parse for every "foto" whose "evento"
 * pointer matches it. mostrarFoto then downloads each photo's "imagen" file and appends it to
 * layoutFotos. Both steps run in the background, so pictures appear in the order their downloads
 * finish, not in query order.
 */
package com.rendatec.eventpicture.prod.actividades;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rendatec.eventpicture.prod.R;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Photos of the event whose objectId IngresarCodigo stored: every "foto" pointing to it, one
 * picture each.
 */
public class MostrarFotos extends ActionBarActivity {
	private LinearLayout layoutFotos;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mostrar_fotos);

		// Context
		context = getApplicationContext();
		layoutFotos = (LinearLayout)findViewById(R.id.layout_fotos);

		//Obtener datos
		SharedPreferences prefs = getSharedPreferences("com.example.rendatec.eventpicture.actividades", Context.MODE_PRIVATE);
		String evento = prefs.getString("com.example.rendatec.eventpicture.actividades.evento", "");
		// With no event saved, the default "" skips the query and the layout stays empty.
		if (!evento.isEmpty()) {
			cargarFotos(evento);
		}
	}

	private void cargarFotos(String evento) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("foto");
		// A pointer that carries only the objectId is enough to match on, without fetching the
		// event itself.
		query.whereEqualTo("evento", ParseObject.createWithoutData("evento", evento));
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> fotos, ParseException e) {
				if (e != null) {
					// A connection failure gets its own message and a log line, and any other
					// error gets a generic message; either way the return skips the results loop.
					if (e.getCode() == ParseException.CONNECTION_FAILED) {
						Toast.makeText(context, "Problema de conexión", Toast.LENGTH_LONG).show();
						Log.d("EVENTP", e.getMessage() + "\n" + e.toString());
					} else {
						Toast.makeText(context, "Ha ocurrido un error", Toast.LENGTH_LONG).show();
					}
					return;
				}
				for (ParseObject foto : fotos) {
					mostrarFoto(foto.getParseFile("imagen"));
				}
			}
		});
	}

	private void mostrarFoto(ParseFile imagen) {
		imagen.getDataInBackground(new GetDataCallback() {
			@Override
			public void done(byte[] data, ParseException e) {
				// A download that brings no bytes adds no view; setAdjustViewBounds lets the view
				// resize to keep the bitmap's aspect ratio.
				if (data != null) {
					ImageView foto = new ImageView(context);
					foto.setAdjustViewBounds(true);
					foto.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
					layoutFotos.addView(foto);
				}
			}
		});
	}
}
