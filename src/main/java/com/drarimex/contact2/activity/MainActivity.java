/*
 * Hosts the signed-in home screen: a bottom navigation bar swaps four tab fragments inside
 * home_content, and a header shows a localized title, a welcome line and a server-fed image
 * slider. onCreate wires the views, sends the device's push token to the server, acts on any
 * pending push notification held by App.instance, then selects the first tab by calling
 * onNavigationItemSelected directly. Each tab selection also rechecks the stored session token and
 * may log the click; a rejected token wipes preferences and returns to LoginActivity. Back
 * presses, openWebView and the dark-mode restart in onResume work through the shared
 * currentFragment, returnToContact and darkMode fields.
 */
package com.drarimex.contact2.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.CheckTokenActivity;
import com.drarimex.contact2.fragments.ContactFragment;
import com.drarimex.contact2.fragments.InfoFragment;
import com.drarimex.contact2.fragments.OnBackPressed;
import com.drarimex.contact2.fragments.SelfHelpFragment;
import com.drarimex.contact2.fragments.SettingsFragment;
import com.drarimex.contact2.fragments.WebViewFragment;
import com.drarimex.contact2.models.LoginTable;
import com.drarimex.contact2.models.Slider;
import com.drarimex.contact2.models.SliderTable;
import com.drarimex.contact2.notification.PushNotification;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.ColorHelper;
import com.drarimex.contact2.ui.widget.ToastCV;
import com.drarimex.contact2.utils.FileDownloader;
import com.drarimex.contact2.utils.Log;
import com.drarimex.contact2.utils.Utils;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends CheckTokenActivity implements
		BottomNavigationView.OnNavigationItemSelectedListener {
	/**
	 * Fragment most recently placed in home_content or web_container; onBackPressed decides by its
	 * type whether to close, delegate to it, or return to Contact.
	 */
	private Fragment currentFragment;

	private SharedPreferences preferences;
	private BottomNavigationView bottomNavigation;

	private ImageView toastClose;
	private FrameLayout toastLayout;
	private TextView toastTitle;
	private TextView homeTitle;
	private TextView homeDescription;
	private SliderLayout slider;
	private ProgressBar progressBar;
	/**
	 * Set to 1 by onBackPressed just before it reselects the Contact tab, so that selection is not
	 * sent as a click log; onNavigationItemSelected resets it to 0 only when it sends a log.
	 */
	int returnToContact = 0;
	/**
	 * Dark-mode preference as read at the end of onCreate; onResume compares against it to detect
	 * a change made while this activity was not in front.
	 */
	private boolean darkMode;
    private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getWindow().setStatusBarColor(App.instance.topBarBackgroundColor);
		getSupportActionBar().hide();

		preferences = App.instance.getPreferences();
        ctx = this;
		// Token registration finishes asynchronously; handleNotification acts on a notification
		// stored before this activity started and may open another activity on top of this one.
		registerForFCMNotifications();
		handleNotification();

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		initComponents();

		updateMenuTitles();

		bindToastClose();

		// Calling the listener directly loads Contact's fragment and runs its token check and
		// click log before the item is marked checked.
		MenuItem item = bottomNavigation.getMenu().getItem(0);
		onNavigationItemSelected(item);
		item.setChecked(true);

		// Si ha llegado la información desde otra, puede que sea para mostrar una información.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("showToast"))
			showToast(Utils.getLocalizedString("Yourappointmenthasbeenscheduled", preferences));
		
		// Read last in onCreate so the onResume that follows compares against the same value and
		// does not restart on first display.
		darkMode = preferences.getBoolean("darkMode", false);
	}	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 200 is the request code used by the FILE case of handleNotification; only the first
		// permission in the result is checked.
		if(requestCode == 200 && grantResults.length > 0 && permissions.length > 0) {
			boolean permissionWriteAccepted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
			if(permissionWriteAccepted && permissions[0].contentEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The FILE notification was left pending in App.instance when the permission was
				// requested, so this second pass now downloads it.
				handleNotification();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On Android 10 and later, a dark-mode preference changed since onCreate restarts this
		// activity so layout and colors are rebuilt; earlier versions keep the current screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if(darkMode != preferences.getBoolean("darkMode", false)) {
				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	private void registerForFCMNotifications() {
		// Retrieving the FCM Token
		FirebaseMessaging.getInstance()
				.getToken()
				.addOnCompleteListener(
						task -> {
                            // On success the token is both sent to the server and logged; on
                            // failure only the exception is logged and nothing is retried.
                            if (task.isSuccessful() && task.getResult() != null) {
                                String fcmToken = task.getResult();

                                sendPushToken(fcmToken);
                                Log.logInfo("FCM", "FCM Token: " + fcmToken);
                            } else {
                                Log.logInfo(
                                        "FCM", "getInstanceId failed", task.getException());
                            }
                        });
	}

	/**
	 * Enviar token de las notificaciones push al servidor
	 * @param fcmToken
	 */
	private void sendPushToken(String fcmToken) {
		Log.logDebug("updatePushToken", "send token to server "+fcmToken);
		Callback cb = new Callback<Response>() {
			@Override
			public void success(Response s, Response response) {
				Log.logWarning("updatePushToken", "token successfully sent");
			}

			@Override
			public void failure(RetrofitError error) {
				Log.logDebug("updatePushTokenError", "update push token failed reason : "+error.toString());
			}
		};

		SharedPreferences p = App.instance.getPreferences();
		ApiService apiService = new RestClient().getApiService();

		// Sends the FCM token together with the stored email and session token, tagged with
		// platform "android"; both outcomes are only logged, so a failed upload is not retried.
		apiService.updatePushToken("UpdatePushToken", p.getString("email", ""), p.getString("token", ""), fcmToken, "android", cb);
	}

	private void handleNotification() {
		PushNotification pushObj = App.instance.getPushNotification();
		// The pending notification lives on the App singleton; it is cleared at the end unless the
		// FILE case returns early to wait for the storage permission.
		if (pushObj != null) {
			Intent intent;
			Bundle bundle = new Bundle();
			// A message type other than the four cases falls through, and the notification is
			// simply cleared.
			switch (pushObj.getMsgType()) {
				case "FLASH":
					intent = new Intent(MainActivity.this, NotificationFlashActivity.class);
					bundle.putString("content", pushObj.getMsg());
					bundle.putString("title", pushObj.getTitle());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case "HTML":
                    intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("screenname", pushObj.getTitle());
                    // HTML notifications may carry their content either as a URL or inline in the
                    // message body; the URL wins when it is non-empty, and raw "1" is passed along
                    // with it.
                    intent.putExtra("link", pushObj.getUrl() != null && !pushObj.getUrl().isEmpty() ? pushObj.getUrl() : pushObj.getMsg());
                    intent.putExtra("raw", "1");
                    intent.putExtra("notification", true);
                    startActivity(intent);
					break;
				case "URL":
					intent = new Intent(MainActivity.this, WebViewActivity.class);
					intent.putExtra("screenname", pushObj.getTitle());
					intent.putExtra("link", pushObj.getUrl());
					intent.putExtra("notification", true);
					startActivity(intent);
					break;
				case "FILE":
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// The notification stays pending until the permission result arrives.
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
							return;
						}
						ToastCV.show(this, Utils.getLocalizedString("Documentisloading", preferences));
						new FileDownloader().downloadFile(ctx, pushObj.getUrl(), false);
					}

					break;
			}
        	// Cleared after handling so a later onCreate or permission result does not replay the
        	// same notification.
        	App.instance.setPushNotification(null);
		}
	}

	private void applyColors() {
		findViewById(R.id.home_top_background)
				.setBackgroundColor(App.instance.topBarBackgroundColor);
		homeTitle.setText(Utils.getLocalizedString("Contact", preferences));
		homeDescription.setText(Utils.getLocalizedString("Welcome", preferences) + " " + preferences.getString("firstName", ""));

		// In dark mode the bottom bar background and header text colors are left to the theme; the
		// top background, status bar style and navigation tint are applied either way.
		if(!preferences.getBoolean("darkMode", false)) {
			bottomNavigation.setBackgroundColor(App.instance.bottomBarColor);

			homeTitle.setTextColor(App.instance.topbarTextColor);
			homeDescription.setTextColor(App.instance.topbarTextColor);
		}

		ColorHelper.applyStatusBarStyle(this);
		applyNavigationTint();
	}

	/**
	 * Must run after setContentView; the slider starts hidden and only loadSliders makes it
	 * visible once at least one slide arrives.
	 */
	private void initComponents() {
		bottomNavigation = findViewById(R.id.bottomNavigationBar);
		bottomNavigation.setOnNavigationItemSelectedListener(this);

		toastTitle = findViewById(R.id.tv_toast_title);
		toastClose = findViewById(R.id.iv_close_toast);
		toastLayout = findViewById(R.id.toast_layout);
		homeTitle = findViewById(R.id.tv_home_title);
		homeDescription = findViewById(R.id.tv_contact_description);
		slider = findViewById(R.id.slider);
		slider.setVisibility(View.GONE);
		progressBar = findViewById(R.id.progressBar);
		loadSliders();

		applyColors();
	}

	private void bindToastClose() {
		toastClose.setOnClickListener(v -> toastLayout.setVisibility(View.GONE));
	}

	/**
	 * Logout path from showLogoutDialog: session keys are overwritten with empty strings rather
	 * than removed, so keys such as email and firstName survive; cookies are then cleared and
	 * LoginActivity replaces this screen.
	 */
	private void clearSession() {
		SharedPreferences.Editor prefs = App.instance.getPreferences().edit();
		prefs.putString("lang", "");
		prefs.putString("langCz", "");
		prefs.putString("organization", "");
		prefs.putString("token", "");
		prefs.putString("ssolang", "");
		prefs.putString("location", "");
		prefs.putString("remoteURL", "");
		prefs.putString("phoneNumber", "");
		prefs.apply();

		Utils.clearCookies(MainActivity.this);

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void applyNavigationTint() {
		// ColorStateList takes the first state set that matches, so checked items get
		// navCheckedColor and all others navUncheckedColor; the same list tints both icons and
		// labels.
		int[][] states = {
            new int[] { android.R.attr.state_checked },
            new int[] { -android.R.attr.state_checked }
		};
		int[] colors = {
            App.instance.navCheckedColor, App.instance.navUncheckedColor
		};
		ColorStateList tint = new ColorStateList(states, colors);
		bottomNavigation.setItemIconTintList(tint);
		bottomNavigation.setItemTextColor(tint);
	}

    /**
     * Titles are set by position 0 to 3, so the menu resource must keep Contact, Info, Self-Help
     * and Settings in that order.
     */
    private void updateMenuTitles() {
		// Cambiar los títulos de la pantalla principal y del menú de navegación.
		homeDescription.setText(Utils.getLocalizedString("Welcome", preferences) + " " + preferences.getString("firstName", ""));
		bottomNavigation.getMenu().getItem(0).setTitle(Utils.getLocalizedString("Contact", preferences));
		bottomNavigation.getMenu().getItem(1).setTitle(Utils.getLocalizedString("Info", preferences));
		bottomNavigation.getMenu().getItem(2).setTitle(Utils.getLocalizedString("Self-Help", preferences));
		bottomNavigation.getMenu().getItem(3).setTitle(Utils.getLocalizedString("Settings", preferences));
    }

    /**
     * Selecciona el menú "Información" en la botonera inferior.
     */
	public void selectInfoTab() {
		// Changing the selected id fires onNavigationItemSelected, which swaps the fragment, runs
		// the token check and logs the click.
		bottomNavigation.setSelectedItemId(R.id.navigation_info);
	}

    /**
     * Selecciona el menú "Ajustes" en la botonera inferior.
     */
	public void selectSettingsTab() {
        bottomNavigation.setSelectedItemId(R.id.navigation_settings);
		// Titles are reread from preferences after the switch, so localized strings changed since
		// onCreate show up in the bar.
		updateMenuTitles();
	}

    /**
     * The banner stays until the user taps the close icon bound in bindToastClose; no timer hides
     * it.
     */
    public void showToast(String text) {
        toastLayout.setVisibility(View.VISIBLE);
        toastTitle.setText(text);
    }

    /****
     * WEB
     ***/
    public void openWebView(String screenName, String link, String raw){
        // The web fragment replaces whatever is in web_container and becomes currentFragment, so
        // back presses reach it through OnBackPressed if it implements that; the next tab
        // selection hides the container and shows the home card again.
        currentFragment = WebViewFragment.newInstance(link, screenName, raw);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.web_container, currentFragment);
        fragmentTransaction.commit();
        findViewById(R.id.web_container).setVisibility(View.VISIBLE);
        findViewById(R.id.home_card_view).setVisibility(View.GONE);
    }

    /**
     * Muestra el botón de Info.
     */
	public void showInfoTab() {
		// Index 1 is Info and index 2 is Self-Help, the same menu order updateMenuTitles relies
		// on.
		MenuItem info = bottomNavigation.getMenu().getItem(1);
		info.setVisible(true);
	}

    /**
     * Muestra el botón de Self-Help.
     */
	public void showSelfHelpTab() {
		MenuItem selfHelp = bottomNavigation.getMenu().getItem(2);
		selfHelp.setVisible(true);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		FragmentManager fm = getSupportFragmentManager();
		SharedPreferences prefs = App.instance.getPreferences();
		String tabName = "";

		// Every selection first closes any web overlay opened by openWebView.
		findViewById(R.id.web_container).setVisibility(View.GONE);
		findViewById(R.id.home_card_view).setVisibility(View.VISIBLE);

		// An id not listed here leaves currentFragment unchanged, so the previous fragment is
		// placed again below.
		switch (menuItem.getItemId()) {
			case R.id.navigation_contact:
				tabName = "Contact";
				homeTitle.setText(Utils.getLocalizedString("Contact", prefs));
				currentFragment = ContactFragment.newInstance();
				break;

			case R.id.navigation_info:
				tabName = "Info";
				homeTitle.setText(Utils.getLocalizedString("Info", prefs));
				currentFragment = InfoFragment.newInstance();
				break;

            case R.id.navigation_selfhelp:
                tabName = "Self-Help";
                homeTitle.setText(Utils.getLocalizedString("Self-Help", prefs));
                currentFragment = SelfHelpFragment.newInstance();
                break;

            case R.id.navigation_settings:
				tabName = "Settings";
				homeTitle.setText(Utils.getLocalizedString("Settings", prefs));
				currentFragment = SettingsFragment.newInstance();
				break;
		}
		String email = prefs.getString("email", "");
		String location = prefs.getString("location", "");
		String organization = prefs.getString("organization", "");
		String token = prefs.getString("token", "");
		// The session check runs only when both email and token are stored; it is not awaited, so
		// the fragment switch below happens before its answer.
		if(email!=null&&!email.isEmpty()&&token!=null&&!token.isEmpty()) {

			ApiService apiService = new RestClient().getApiService();
			Callback cb = new Callback<LoginTable>() {
				@Override
				public void success(LoginTable s, Response response) {
					if (s == null || s.getTable() == null) {
						// El token parece no ser válido, redirigimos a la app al login
						redirectToLogin(prefs, email);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// A failed call while online is treated as a rejected token; failures while
					// offline are ignored so the user is not logged out just for lacking a
					// network.
					if (Utils.isOnline()) {
						// El token parece no ser válido, redirigimos a la app al login
						redirectToLogin(prefs, email);
					}
				}
			};

			apiService.checkLoginWithToken("CheckLogin", email, "", token,
					App.instance.appVersion, App.instance.platform, App.instance.osVersion, organization, cb);
		}

		// Contact, Settings and Info selections are logged as clicks, Self-Help is not, and
		// Contact is skipped when reached through onBackPressed. For example, back from Info sets
		// returnToContact to 1, the Contact selection then skips this block, and the flag stays 1
		// until an Info or Settings selection resets it.
		if ((returnToContact == 0 && tabName == "Contact") || tabName == "Settings" || tabName == "Info") {


			ApiService apiService = new RestClient().getApiService();


			String phone = prefs.getString("phoneNumber", "");

			Callback<Response> cblog = new Callback<Response>() {
				@Override
				public void success(Response result, Response response) {
				}

				@Override
				public void failure(RetrofitError error) {

				}
			};
			// The log result is ignored in both callbacks.
			apiService.addLogActions("AddLogActions", "Click", email, organization, location, token,
					phone, tabName, App.instance.appVersion, App.instance.platform, App.instance.osVersion, cblog);
			returnToContact = 0;
		}

		// The transaction is committed asynchronously; returning true marks the tapped item as
		// selected.
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.home_content, currentFragment);
		fragmentTransaction.commit();

		return true;
	}

	/**
	 * Email, phone number and the push opt-in (default true) are read before the clear, because
	 * the clear discards them; they are then written back so only these survive the wipe.
	 */
	private void redirectToLogin(SharedPreferences prefs, String email) {
		String phone = prefs.getString("phoneNumber", "");
		boolean pushNot = prefs.getBoolean("pushNotifications", true);

		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();

		edit.putString("email", email);
		edit.putString("phoneNumber", phone);
		edit.putBoolean("pushNotifications", pushNot);
		edit.commit();

		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		// CLEAR_TOP removes activities above an existing LoginActivity in the task, and finish
		// closes this one as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

    public void showLogoutDialog() {
        String logoutTxt = Utils.getLocalizedString("Areyousureyouwanttologout", preferences);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        builder.setTitle(Utils.getLocalizedString("Logout", preferences));
        builder.setMessage(logoutTxt);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(Utils.getLocalizedString("Yes", preferences), (dialog, which) -> clearSession());
        builder.setNegativeButton(Utils.getLocalizedString("No", preferences), null);
        AlertDialog dialog = builder.create();
        // The window background is made transparent so only the dialog's styled content is drawn.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
        dialog.show();
        // Text size is adjusted after show, once the dialog's views exist.
        Utils.setDialogTextSize(dialog);
    }

	public void loadSliders() {

		// Auto-cycling is stopped first so paging halts while slides are replaced; the slider
		// stays GONE unless the reply has a non-empty table whose first item is non-null.
		slider.stopAutoCycle();

		Callback cb = new Callback<SliderTable>() {
			@Override
			public void success(SliderTable s, Response response) {
				// The progress bar is hidden only on success; on failure both it and the hidden
				// slider stay as they were.
				progressBar.setVisibility(View.GONE);
				Log.logDebug("slider", "load image to slider");
				if(s!=null) {
					if (s.getTable()!= null && !s.getTable().isEmpty() && s.getTable().get(0)  != null) {
						slider.removeAllSliders();
						for (Slider slide : s.getTable()) {
							BaseSliderView textSliderView = new TextSliderView(MainActivity.this);
							textSliderView
									.image(slide.getMobileImgUrl())
									.setScaleType(BaseSliderView.ScaleType.CenterCrop);

							slider.addSlider(textSliderView);
						}
						int last = 0;
						if(s.getTable().size()>0){
							last = s.getTable().size()-1;
						}
						// With 3 slides, the slider jumps without animation to index 2 and is then
						// moved one step forward.
						slider.setCurrentPosition(last,false);
						slider.moveNextPosition();
						// Only two or more slides cycle, with a 4500 ms delay and period; a single
						// slide gets a transformer that does nothing, so no page animation plays.
						if(s.getTable().size()>1) {
							slider.startAutoCycle(4500, 4500, true);
						}
						else
                        {
                            slider.setPagerTransformer(false, new BaseTransformer() {
                                @Override
                                protected void onTransform(View view, float v) {
                                }
                            });
                        }
						slider.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void failure(RetrofitError error) {
				Log.logDebug("slider", "load image to slider error");
			}
		};

		RestClient restClient = new RestClient();
		String organization = preferences.getString("organization", "");
		String token = preferences.getString("token", "");
		// The organization value fills both of the first two parameters after the method name.
		restClient.getApiService().getSlider("GetSlider", organization, organization,App.instance.currentLang, token, cb);
	}

	@Override
	public void onBackPressed() {
		/*
		 * Utilizamos el botón Back para volver al contacto (siempre y cuando no estemos
		 * en el contacto). Si estamos en él, cerramos la aplicación.
		 */
		if (currentFragment instanceof ContactFragment) {
			finish();
		} else { // Si no estamos en la pestaña de contacto, gestionar la pila de webviews si hay que hacerlo.
		    boolean goToContact = false;
			if(currentFragment instanceof OnBackPressed) {
                // handleBack returning false means the fragment had nothing left to go back
                // through, so control falls back to the Contact tab.
                goToContact = !((OnBackPressed) currentFragment).handleBack();
            } else {
                goToContact = true;
            }

            if(goToContact) {
                // Marks this reselection so onNavigationItemSelected does not send it as a click
                // log.
                returnToContact = 1;
                bottomNavigation.setSelectedItemId(R.id.navigation_contact);
            }
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
