package com.rendatec.eventpicture.prod.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.rendatec.eventpicture.prod.R;
import com.rendatec.eventpicture.prod.utils.ConnectionUtil;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

/**
 * Launch screen. It checks connectivity, waits SPLASH_SCREEN_DELAY, then routes to MostrarFotos if
 * a Parse user is cached, otherwise to IngresarCodigo.
 */
public class SplashActivity extends ActionBarActivity {
	/**
	 * Milliseconds before routing. onTick is empty, so only the end of this delay matters.
	 */
	private static final long SPLASH_SCREEN_DELAY = 2000;
    private ProgressBar progress_splash;
    private CountDownTimer timer;
    private boolean isLogged = false;
    private AlertDialog connectionAlert;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        ParseAnalytics.trackAppOpened(getIntent());
        this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ); 
        
        //Guardar la instalación actual en Parse
        ParseInstallation.getCurrentInstallation().saveEventually();
        
        progress_splash = (ProgressBar)findViewById(R.id.progress_splash);
        // The timer is only built here. onStart starts it once connectivity is confirmed.
        setupTimer();
        
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash_activiry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    private void sendTo(Class clase) {
		Intent mainIntent = new Intent().setClass(SplashActivity.this, clase);
		startActivity(mainIntent);
		// finish() removes the splash from the back stack, so Back does not return to it.
		finish();

		
	}
    
	private void setupTimer(){
    	timer = new CountDownTimer(SPLASH_SCREEN_DELAY, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// A cached Parse session skips both the code screen and the sign-in screen.
				if (ParseUser.getCurrentUser()!=null) {
					sendTo(MostrarFotos.class);
				}else {
                	sendTo(com.rendatec.eventpicture.prod.actividades.IngresarCodigo.class);
				}
			}
        };
	}
	
	private void showConnectionAlert(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("No hay conexión");
		dialog.setMessage("Ocurrio un error con la conexión. Revisa tus conexiones");
		// Not cancelable. The only way out is the settings button, and onRestart checks
		// connectivity again on return.
		dialog.setCancelable(false);
		dialog.setPositiveButton("REVISAR", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));			
			}
		});
		
		// onRestart and then onStart both ask for the dialog; only the latest one stays.
		if (connectionAlert != null) {
			connectionAlert.dismiss();
		}
		connectionAlert = dialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (ConnectionUtil.isWifiOrMobileConnected(this)){
			// After onRestart the timer is already running; cancel first so that only one countdown runs.
			timer.cancel();
			timer.start();
		}else {
			progress_splash.setVisibility(View.GONE);
			showConnectionAlert();
		}
	}
	
	@Override
	protected void onRestart() {
		progress_splash.setVisibility(View.VISIBLE);
		super.onRestart();
		if(ConnectionUtil.isWifiOrMobileConnected(this)){
			// A fresh timer is built before starting it again after returning from settings;
			// the one still running from before is cancelled so that it does not navigate too.
			timer.cancel();
			setupTimer();
			timer.start();
		}else {
			progress_splash.setVisibility(View.GONE);
			showConnectionAlert();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null){
			timer.cancel();
		}
	}
}
