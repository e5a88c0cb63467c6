/*
 * Drives the login sequence of a LoginActivity through a chain of asynchronous REST calls, each
 * started from the previous call's callback. A password or token login feeds loginCallback, which
 * stores the response through saveLogin and fetches the company configuration. It may then show a
 * location-and-language picker for SSO, and it goes on to pick a language and load translations,
 * service definitions, service times and the dynamic menu before the main activity opens. A
 * separate path, resolveRemoteUrl then validateCredentials, checks email and phone and either
 * shows the password screen or opens SSO authentication in a web activity. State is shared through
 * the app preferences, App.instance fields, and the token and selectMenu fields, which saveLogin
 * must fill before later steps read them.
 */
package com.drarimex.contact2.services;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import androidx.collection.ArrayMap;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.activity.SsoWebActivity;
import com.drarimex.contact2.models.CallbackLanguages;
import com.drarimex.contact2.models.CallbackServiceTimes;
import com.drarimex.contact2.models.CallbackTranslations;
import com.drarimex.contact2.models.CheckUrlBack;
import com.drarimex.contact2.models.CompanyConfig;
import com.drarimex.contact2.models.CompanyConfigTable;
import com.drarimex.contact2.models.LangMap;
import com.drarimex.contact2.models.Language;
import com.drarimex.contact2.models.Login;
import com.drarimex.contact2.models.LoginTable;
import com.drarimex.contact2.models.MenuTable;
import com.drarimex.contact2.models.SSO;
import com.drarimex.contact2.models.SSOTable;
import com.drarimex.contact2.models.ServiceDefinition;
import com.drarimex.contact2.models.ServiceTime;
import com.drarimex.contact2.models.ServicesTable;
import com.drarimex.contact2.models.Text;
import com.drarimex.contact2.models.ValidatePhoneEmail;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.widget.ToastCV;
import com.drarimex.contact2.utils.Log;
import com.drarimex.contact2.utils.StringUtils;
import com.drarimex.contact2.utils.Utils;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginManager {
	/**
	 * Session token from the latest login response, set by saveLogin and passed to the company
	 * configuration, language and menu requests instead of being read back from preferences.
	 */
	String token;
	/**
	 * Menu selector from the login response, set by saveLogin and sent with the dynamic menu
	 * request.
	 */
	private String selectMenu;
	final SharedPreferences prefs;
	/**
	 * Cast to LoginActivity by most methods for its screens, fields and loading dialog, so it must
	 * be one.
	 */
	final Context context;

	public LoginManager(Context context) {
		this.context = context;
		// Preferences come from the application instance, not from the given context.
		prefs = App.instance.getPreferences();
	}

	/**
	 * Requested-language texts are stored under their plain ref names and English ones under an
	 * "EN:" prefix, so both sets live side by side in the same preferences.
	 */
	private void putLangs(Editor e, String oauthtoken, ApiService apiService, String langCode, SharedPreferences sp) {
		// Runs asynchronously: the editor passed in is filled and committed inside the callback,
		// and the chain moves on to service definitions whether or not translations arrive.
		apiService.getTranslations("GetTranslations", oauthtoken, langCode, new Callback<CallbackTranslations>() {
			public void success(CallbackTranslations arg0, Response arg1) {
				((LoginActivity) context).updateProgress(50, 75);
				List<Text> texts = arg0.getRequestedLang().getTable();
				if (texts != null) for (Text t : texts)
					try {
						// Values arrive URL-encoded; an entry that fails to decode is logged and
						// skipped, and the other entries are still stored.
						e.putString(t.getRefName(), URLDecoder.decode(t.getRefValue(), "UTF-8"));
					} catch (Exception ee) {
						Log.logDebug("DECODELANG", ee.getMessage());
					}

				for (Text t : arg0.getEN().getTable())
					try {
						e.putString("EN:" + t.getRefName(), URLDecoder.decode(t.getRefValue(), "UTF-8"));
					} catch (Exception ee) {
						Log.logDebug("DECODELANG", ee.getMessage());
					}
				// commit writes synchronously, so the texts are in preferences before the service
				// definitions step begins.
				e.commit();
				// Falls back to a fixed organization literal when none is stored.
				loadServiceDefinitions(sp.getString("organization", "EXAMPLECO"));
			}

			public void failure(RetrofitError arg0) {
				// A translation failure does not stop login; the chain continues with whatever
				// texts are already stored.
				loadServiceDefinitions(sp.getString("organization", "EXAMPLECO"));
				Log.logDebug("failure", "retrofit error " + arg0);
			}
		});
	}

	/**
	 * Picks the session language from those offered for the stored organization and location,
	 * stores it under "lang", then hands on to putLangs; a null or empty loadedlang is treated as
	 * "EN".
	 */
	private void chooseLanguage(final Editor ed, String loadedlang, final String oauthtoken) {
		final ApiService apiService = (new RestClient()).getApiService();
		if (loadedlang == null || "".equals(loadedlang)) loadedlang = "EN";
		final String defaultLang = loadedlang;
		// The stored location is URL-encoded only for this request; the stored value stays as it
		// is.
		String encodedlocation = StringUtils.encodeUrl(prefs.getString("location", ""));
		apiService
			.getLanguages(
				"GetLanguages", prefs.getString("token", ""), prefs.getString("organization", ""),
				encodedlocation, new Callback<CallbackLanguages>() {

					public void success(CallbackLanguages arg0, Response arg1) {
						if (arg0.getTable() != null) {
							List<LangMap> mlangs = new ArrayList<LangMap>();
							for (Language l : arg0.getTable())
								mlangs.add(new LangMap(l.getIsoone(), l.getName_International(), l.getGMS_Code()));
							Gson gson = new Gson();
							String json = gson.toJson(mlangs);

							// The offered languages are kept as JSON of LangMap entries under
							// "languages".
							Editor editor = prefs.edit();
							editor.putString("languages", json);
							editor.apply();
							// English is the default when the table is empty; otherwise the first
							// entry is the starting choice.
							Language useLang = new Language("EN", "en");
							if (arg0.getTable().size() > 0)
								useLang = arg0.getTable().get(0);
							// the last matching language wins, unless English is listed after it
							boolean hasen = false;
							// Example with default "de": for codes EN, DE, FR the EN entry sets
							// hasen, DE matches and clears it, FR does not match, so DE is used.
							// For DE then EN, the EN entry sets hasen after the match, so English
							// is used. Matching uses contains, so any code that includes the
							// default also matches.
							for (Language l : arg0.getTable()) {
								if (l.getGMS_Code().equals("EN")) hasen = true;
								if (l.getGMS_Code().contains(defaultLang.toUpperCase())) {
									useLang = l;
									hasen = false;
								}
							}
							if (hasen) useLang = new Language("EN", "en");

							// A stored "langCz" overrides the choice: its value becomes "lang" and
							// Czech texts are requested.
							if (prefs.getString("langCz", "").isEmpty()) {
								prefs.edit().putString("lang", useLang.getGMS_Code()).apply();
								putLangs(editor, oauthtoken, apiService, useLang.getIsoone(), prefs);
							} else {
								prefs.edit().putString("lang", prefs.getString("langCz", "")).apply();
								putLangs(editor, oauthtoken, apiService, "cs", prefs);
							}

						} else {
							// With no table the session falls back to English, and the caller's
							// editor receives the texts.
							prefs.edit().putString("lang", "EN").apply();
							putLangs(ed, oauthtoken, apiService, "EN", prefs);
						}
					}

					public void failure(RetrofitError arg0) {
						// A failed language request ends the chain and returns to the first screen
						// with the password cleared.
						handleError(arg0, true);
					}
				});

	}

	/**
	 * Copies the theme from the login response into App.instance. Colours are parsed in order, and
	 * the first one that fails to parse silently stops the rest, so the remaining colours and the
	 * derived ones below keep their previous values.
	 */
	private void applyTheme(Login l) {

		App.instance.topBarLogoUrl = l.getTopBarLogoUrl();
		App.instance.homeBackgroundImageUrl = l.getHomeBackgroundImageUrl();
		try {
			App.instance.topbarTextColor = Color.parseColor(l.getTopbarTextColor());

			App.instance.topBarBackgroundColor = Color.parseColor(l.getTopBarBackgroundColor());

			App.instance.buttonBackgroundColor = Color.parseColor(l.getButtonBackgroundColor());

			App.instance.buttonTextColor = Color.parseColor(l.getButtonTextColor());

			App.instance.iconBackgroundColor = Color.parseColor(l.getIconBackgroundColor());

			App.instance.iconTextColor = Color.parseColor(l.getIconTextColor());

			App.instance.buttonUnselectedBackgroundColor = Color.parseColor(l.getButtonUnselectedBackgroundColor());

			App.instance.buttonUnselectedTextColor = Color.parseColor(l.getButtonUnselectedTextColor());

			App.instance.homeButtonBackgroundColor = Color.parseColor(l.getHomeButtonBackgroundColor());

			App.instance.homeButtonTextColor = Color.parseColor(l.getHomeButtonTextColor());

			App.instance.statusOkColor = Color.parseColor(l.getStatusOKColor());

			App.instance.statusNokColor = Color.parseColor(l.getStatusNOKColor());

			App.instance.historyIconColor = Color.parseColor(l.getHistoryIconColor());

			App.instance.historyIconBgColor = Color.parseColor(l.getHistoryIconbgColor());

			App.instance.historyContentTextColor = Color.parseColor(l.getHistoryContentTextColor());

			App.instance.historyContentBackgroundColor = Color.parseColor(l.getHistoryContentBackgroundColor());

			App.instance.historyActionButtonColor = Color.parseColor(l.getHistoryActionButtonColor());

			App.instance.historyActionButtonBackgroundColor = Color.parseColor(l.getHistoryActionButtonBackgroundColor());

			// the icon colour follows the button colours, depending on how dark the button background is
            App.instance.iconTextColor = Utils.isDarkColor(App.instance.buttonBackgroundColor)
            	? App.instance.buttonBackgroundColor : App.instance.buttonTextColor;
            // Fixed neutral colours; accent and highlight reuse the icon colour derived just
            // above.
            App.instance.primaryBackgroundColor = Color.WHITE;
            App.instance.accentColor = App.instance.iconTextColor;
            App.instance.inactiveColor = Color.GRAY;
            App.instance.secondaryBackgroundColor = Color.WHITE;
            App.instance.highlightColor = App.instance.iconTextColor;
            App.instance.primaryTextColor = 0xFF222222;
			App.instance.secondaryTextColor = 0xFF666666;

		} catch (Exception e) {
		}
	}

	/**
	 * Example, with loginAttempts starting at 0: the first three password failures raise it to 3
	 * and show screen 1 with a toast, and the fourth finds 3 > 2 and shows screen 2 instead. SSO
	 * failures return to screen 0 and are not counted.
	 */
	private void showLoginError(Boolean sso) {
		((LoginActivity) context).loadingDialog.dismiss();
		if (sso) {
			((LoginActivity) context).showScreen(0);
			ToastCV.show(context, "SSO invalid. Please try again");
		} else {
			if (((LoginActivity) context).loginAttempts > 2) ((LoginActivity) context).showScreen(2);
			else {
				((LoginActivity) context).loginAttempts++;

				((LoginActivity) context).showScreen(1);
				ToastCV.show(context, "Password invalid. Please try again");
			}
		}
	}

	/**
	 * Step after translations: stores the service table in App.instance, sets the per-channel
	 * flags and chat settings, then continues to loadServiceTimes.
	 */
	private void loadServiceDefinitions(String organization) {
		ApiService apiService = (new RestClient()).getApiService();

		apiService.getServiceDefinitionFallback(
			"GetServiceDefinitionFallback", organization, prefs.getString("location", ""), prefs
				.getString("token", ""), new Callback<ServicesTable>() {

				public void success(ServicesTable arg0, Response arg1) {

					((LoginActivity) context).updateProgress(75, 100);
					App.instance.services = arg0;

					// All four flags are cleared first so none carries over from an earlier login.
					// A definition sets its flag in either of the listed spellings, and unknown
					// types are ignored.
					App.instance.chatEnabled = App.instance.mailEnabled = App.instance.callbackEnabled = App.instance.voiceEnabled = false;
					if (arg0 != null && arg0.getTable() != null && arg0.getTable().size() > 0) {

						for (ServiceDefinition sd : arg0.getTable()) {

							switch (sd.getServiceType()) {
							case "VOICE":
							case "voice":
								App.instance.voiceEnabled = true;
								break;
							case "CALLBACK":
							case "callback":
								App.instance.callbackEnabled = true;
								break;
							case "mail":
							case "MAIL":
							case "EMAIL":
							case "email":
								App.instance.mailEnabled = true;
								break;
							case "chat":
							case "CHAT":
								App.instance.chatEnabled = true;
								break;
							default:
								break;

							}

						}

						// The customer of the first definition alone decides the "nice"
						// preference, compared without regard to case.
						boolean nice = arg0.getTable().get(0).getR_Customer().equalsIgnoreCase(

							"nice");

						prefs.edit().putBoolean("nice", nice).apply();
						// Chat settings are copied and chat configured only when a chat service
						// exists; otherwise chatRoot is cleared.
						ServiceDefinition s = App.instance.services.getChatServ();
						if (s != null) {

							App.instance.chatRoot = s.getRoot();
							App.instance.chatPath = s.getPath();
							App.instance.chatPort = s.getPort();
							App.instance.configureChat();
						} else App.instance.chatRoot = null;

						loadServiceTimes(organization);
					} else {

						((LoginActivity) context).loadingDialog.dismiss();
						ToastCV.show(context, "SERVICE DEFINITION is not yet configured for the company "

							+ organization + ", please contact your administrator");

						// Clearing the organization lets saveLogin take it from the next login
						// response, since saveLogin writes organization and location only when
						// none is stored.
						prefs.edit().putString("organization", "").apply();
					}

				}

				public void failure(RetrofitError arg0) {

					handleError(arg0, true);
				}
			});
	}

	/**
	 * Builds the picker data for SSO: service times for the selected company supply the locations,
	 * languages for the alphabetically first location fill the language list, and then the picker
	 * opens. If service times fail, the picker and language choice are skipped and the menu loads
	 * directly.
	 */
	private void fetchServiceTimesForSso(String selectedCompany,
		final LoginActivity.SSODialogPickerDone pickerDone) {
		// Filled by the language callback and handed to the picker, where it backs the language
		// spinner's adapter.
		final ArrayList<String> languages = new ArrayList<>();
		Callback<CallbackServiceTimes> callback = new Callback<CallbackServiceTimes>() {
			public void failure(RetrofitError r) {
				loadDynaMenu();
			}

			public void success(CallbackServiceTimes c, Response r) {
				App.instance.serviceTimes = new ArrayMap<String, ServiceTime>();
				int locationCount = 0;
				ArrayList<ServiceTime> st = c.getTable();
				// Locations are URL-decoded and used as map keys, so a repeated location keeps the
				// later entry. The first one becomes the stored location only if none is stored
				// yet.
				if (st != null) for (ServiceTime s : st) {
					String lc = StringUtils.decodeUrl(s.getLocation());
					if (locationCount == 0 && prefs.getString("location", "").contentEquals("")) prefs
						.edit().putString("location", lc).apply();
					locationCount++;
					App.instance.serviceTimes.put(lc, s);
				}
				// With no service times a single "default" location is stored and mapped, so the
				// location list below is never empty.
				if (locationCount == 0) {
					prefs.edit().putString("location", "default").apply();
					App.instance.serviceTimes.put("default", new ServiceTime(1, 0, "default"));
				}

				ArrayList<String> locations = new ArrayList<>(App.instance.serviceTimes.keySet());
				// Sorted so the first language request and the picker's location spinner use the
				// same alphabetical order.
				Collections.sort(locations);
				ApiService apiService = new RestClient().getApiService();
				if (!locations.isEmpty()) {
					apiService
						.getLanguages(
							"GetLanguages", prefs.getString("token", ""), prefs.getString("organization",
								""), locations.get(0), new Callback<CallbackLanguages>() {
								public void failure(RetrofitError r) {
									handleError(r, true);
								}

								public void success(CallbackLanguages c, Response r) {

									List<LangMap> mlangs = new ArrayList<LangMap>();
									if (c.getTable() != null) {
										for (Language l : c.getTable()) {
											mlangs.add(new LangMap(l.getIsoone(), l
												.getName_International(), l.getGMS_Code()));
											// Entries read "Name (CODE)", the form that the
											// picker's button handler later parses.
											languages.add(l.getName_International() + " ("
												+ l.getGMS_Code() + ")");
										}
										Gson gson = new Gson();
										String json = gson.toJson(mlangs);

										Editor editor = prefs.edit();
										editor.putString("languages", json);
										editor.apply();
									}
									// The picker opens only when the language request succeeds. On
									// failure the error is shown and the login screen comes back.
									showSsoPicker(languages, locations, pickerDone);
								}
							});

				}
			}
		};

		ApiService apiService = (new RestClient()).getApiService();
		apiService.getServiceTimesEncoded("GetServiceTimesEncoded", prefs.getString("token", ""),

		selectedCompany, callback);
	}

	/**
	 * Keeps App.instance.currentLang at the picked display string "Name (CODE)", looked up by
	 * position in the list that also backs the spinner's adapter.
	 */
	private void setupLanguageSpinner(final ArrayList<String> langcodes) {

		langSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				App.instance.currentLang = (langcodes.get(arg2));
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Shows a modal picker with a location spinner and a language spinner; only its button closes
	 * it, and the button stores the choices and calls pickerDone.
	 */
	private void showSsoPicker(final ArrayList<String> langcodes,
		final ArrayList<String> locations, final LoginActivity.SSODialogPickerDone pickerDone) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		LayoutInflater inflater = ((LoginActivity) context).getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialog_sso_picker, null);
		b.setTitle("");
		// The spinners are kept in fields because the listeners and the button handler read them
		// after this method returns.
		langSpinner = dialoglayout.findViewById(R.id.langSpinner);

		locationSpinner = dialoglayout.findViewById(R.id.locationSpinner);
		ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(
			context, android.R.layout.simple_spinner_item, locations);
		locationAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locationSpinner.setAdapter(locationAdapter);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(

		context, android.R.layout.simple_spinner_item, langcodes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		langSpinner.setAdapter(adapter);
		if (App.instance.currentLang == null) App.instance.currentLang = "EN";
		langSpinner.setSelection(0);
		Log.logInfo("CURINFOS", "loc is "+prefs.getString("location", ""));
		// Choosing a location reloads the language list for it through setupLocationSpinner.
		setupLanguageSpinner(langcodes);
		setupLocationSpinner(adapter, locations);
		// The single button is added as the negative button and labelled with the localized "Ok"
		// text.
		b.setNegativeButton(
			StringUtils.capitalizeWords( Utils.getLocalizedString("Ok", prefs) ),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Editor e = prefs.edit();
					// With no language offered for the location, the language chosen so far stays.
					String lang = langSpinner.getSelectedItem() != null ? langSpinner.getSelectedItem().toString() : App.instance.currentLang;
					// keep only the code between the parentheses of "Name (CODE)"
					Pattern codePattern = Pattern.compile("\\(([^)]+)\\)");
					// Example: "English (EN)" gives "EN". With several parenthesised parts the
					// last one wins; with none the string is stored unchanged.
					Matcher matcher = codePattern.matcher(lang);
					while (matcher.find())
						lang = matcher.group(1);
					e.putString("lang", lang);
					dialog.dismiss();
					App.instance.currentLang = lang;
					// The location is stored in the decoded form shown in the spinner.
					e.putString("location", locationSpinner.getSelectedItem().toString());
					
					// "ssolang" set to "1" makes later SSO logins skip this picker; this apply
					// also saves the lang and location written on the same editor.
					e.putString("ssolang", "1").apply();
		

					((LoginActivity)context).sendUserSettings();
				
					// Resumes the login chain with language selection.
					pickerDone.onPickerDone();

				}
			});
		b.setView(dialoglayout);

		Dialog d = b.create();
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * Shows a connectivity or generic error depending on whether the device is online and
	 * dismisses the loading dialog; with logout set, it also returns to the first screen with the
	 * password cleared.
	 */
	private void handleError(RetrofitError error, boolean logout) {
		Log.logDebug("failure", "retrofit error " + error);

		if (!Utils.isOnline()) {
			Utils.showPoorConnectivityError(context);

		}

		else {
			Utils.showGenericError(context);
		}
		((LoginActivity) context).loadingDialog.dismiss();
		if (logout) clearPassword();
	}

	/**
	 * Last step of the chain: requests the menu with the token and selectMenu kept by saveLogin,
	 * so it must run after saveLogin on this instance. The main activity starts whether the
	 * request succeeds or fails; menuTabs are set only on success.
	 */
	final void loadDynaMenu() {

		Callback<MenuTable> menuTableCallback = new Callback<MenuTable>() {
			public void success(MenuTable arg0, Response arg1) {
				App.instance.menuTabs = arg0.getTable();
				((LoginActivity) context).startMainActivity();
				((LoginActivity) context).loadingDialog.dismiss();
			}

			public void failure(RetrofitError arg0) {
				((LoginActivity) context).startMainActivity();
				((LoginActivity) context).loadingDialog.dismiss();
			}
		};

		final ApiService apiService = (new RestClient()).getApiService();
		String org = prefs.getString("organization", "");

		String loc = prefs.getString("location", "");
		// A stored "langCz" takes precedence over "lang" for the menu language.
		String lang = ((!prefs.getString("langCz", "").isEmpty()) ? prefs.getString("langCz", "") : prefs
			.getString("lang", ""));
		apiService.getDynaMenuDefinition(
			"GetDynaMenuDefinition", selectMenu, token, org, loc, lang, menuTableCallback);

	}

	/**
	 * Writes the login response to preferences through one editor, applies the theme and fills the
	 * session fields.
	 */
	private void saveLogin(Login loginResponse) {
		Editor editor = prefs.edit();
		String fullPhoneNumber = ((LoginActivity) context).countryCodePicker.getFullNumber();
		SecureRandom random = new SecureRandom();
		// A value from 0 to 99 is appended to gms_user; with 42, the stored value is the email
		// followed by "-42".
		int i = random.nextInt(100);

		editor.putString("email", loginResponse.getEmail());
		editor.putString("email_copy", loginResponse.getEmail());
		editor.putString("gms_user", loginResponse.getEmail() + "-" + i);
		editor.putString("firstName", loginResponse.getFirstName());
		editor.putString("lastName", loginResponse.getLastName());
		editor.putString("quickswitch", loginResponse.getBool_quickSwitch());
		// The "+" is removed from the full number before it is stored.
		editor.putString("phoneNumber", fullPhoneNumber.replace("+", ""));

		editor.putString("url_genesys", loginResponse.getUrlGenesys());
		editor.putString("token", loginResponse.getToken());

		editor.putString("token_copy", loginResponse.getToken());
		editor.putString("select_menu", loginResponse.getSelect_Menu());

		editor.putString("survey", loginResponse.getSurvey());
		editor.putString("report", loginResponse.getReport());
		// Organization, its copy and location are written only when no organization is stored, so
		// an existing choice survives a later login.
		if (prefs.getString("organization", "").contentEquals("")) {
			editor.putString("organization", loginResponse.getOrganization());
			editor.putString("organization_copy", loginResponse.getOrganization());

			editor.putString("location", StringUtils.decodeUrl(loginResponse.getLocation()));
		}
		applyTheme(loginResponse);

		// Kept in fields because the later chain steps read them from here, not from preferences.
		token = loginResponse.getToken();
		selectMenu = loginResponse.getSelect_Menu();

		// set all preferences in one go
		editor.apply();

	}

	/**
	 * Fills App.instance.serviceTimes keyed by decoded location, using the same first-location and
	 * "default" rules as the SSO variant, then loads the menu. A failure also goes straight to the
	 * menu.
	 */
	private void loadServiceTimes(String organization) {
		Callback<CallbackServiceTimes> callback = new Callback<CallbackServiceTimes>() {

			public void success(CallbackServiceTimes arg0, Response arg1) {

				((LoginActivity) context).updateProgress(95, 100);

				App.instance.serviceTimes = new ArrayMap<String, ServiceTime>();
				int locationCount = 0;
				ArrayList<ServiceTime> st = arg0.getTable();
				if (st != null) for (ServiceTime s : st) {
					String lc = StringUtils.decodeUrl(s.getLocation());
					if (locationCount == 0 && prefs.getString("location", "").contentEquals("")) prefs
						.edit().putString("location", lc).apply();
					locationCount++;
					App.instance.serviceTimes.put(lc, s);
				}
				if (locationCount == 0) {
					prefs.edit().putString("location", "default").apply();
					App.instance.serviceTimes.put("default", new ServiceTime(1, 0, "default"));
				}

				loadDynaMenu();
			}

			public void failure(RetrofitError arg0) {

				loadDynaMenu();

			}
		};
		ApiService apiService = (new RestClient()).getApiService();
		apiService.getServiceTimesEncoded("GetServiceTimesEncoded", prefs.getString("token", ""),

		organization, callback);
	}

	/**
	 * Returns to screen 0 and empties the password field.
	 */
	final void clearPassword() {
		((LoginActivity) context).showScreen(0);
		((LoginActivity) context).passwordField.setText("");
	}

	/**
	 * Checks email and phone with the server. An "OK" status without an SSO code opens the
	 * password screen. "SSO" with a code looks the code up and opens the identity provider in
	 * SsoWebActivity. Any other result shows a wrong-credentials message.
	 */
	private void validateCredentials() {

		String em = ((LoginActivity) context).emailField.getText().toString();

		String ph = ((LoginActivity) context).countryCodePicker.getFullNumber();
		// The country code is saved before the checks, so it is kept even when the input is
		// rejected.
		prefs.edit()
			.putString(
				"countryCode", ((LoginActivity) context).countryCodePicker.getSelectedCountryNameCode())
			.apply();

		if (em.contentEquals("")) {
			ToastCV.show(context, "Please enter your email address");
			return;
		}
		// The full number includes the country code, so fewer than six characters is treated as no
		// number.
		if (ph.length() < 6) {
			ToastCV.show(context, "Please enter your phone number");
			return;
		}
		
		((LoginActivity) context).loadingDialog.show();

		RestClient r = new RestClient();
		if (!Utils.isOnline()) {
			Utils.showPoorConnectivityError(context);

			((LoginActivity) context).loadingDialog.dismiss();
		} else {

			ApiService apiService = r.getApiService();
			apiService
				.validatePhoneEmail(
					"ValidatePhoneEmail", em, ph, App.instance.appVersion, App.instance.platform, App.instance.osVersion,
					new Callback<ValidatePhoneEmail>() {
						public void failure(RetrofitError e) {
							handleError(e, false);
						}

						public void success(ValidatePhoneEmail v, Response arg1) {
							if (v.getStatus() != null && v.getStatus().contentEquals("OK")
								&& v.getSsoCode() == null) ((LoginActivity) context).showScreen(1);
							else {
								if (v.getStatus() != null && v.getStatus().contentEquals("SSO")
									&& v.getSsoCode() != null) {
									String ssoCode = v.getSsoCode();

									Callback<SSOTable> sso = new Callback<SSOTable>() {

										public void failure(RetrofitError e) {
											handleError(e, false);
										}

										@Override
										public void success(SSOTable arg0, Response arg1) {
											if (arg0 != null && arg0.getTable() != null && !arg0.getTable().isEmpty()
												&& arg0.getTable().get(0) != null) {
												((LoginActivity) context).loadingDialog.dismiss();

												SSO s = arg0.getTable().get(0);

												Intent intent = new Intent(
													context, SsoWebActivity.class);
												// The SSO link is the stored remoteURL with
												// "RemoteAPI.aspx" and everything after it replaced
												// by the SAML init path, followed by the code, the
												// remote endpoint and the local callback as query
												// values.
												intent
													.putExtra(
														"link",
														prefs
															.getString("remoteURL", "")
															.replaceFirst("RemoteAPI\\.aspx.*",
																"sso/SAMLAuthRequestInit.aspx?ssoCode=")
													

															+ s.getSSOCode()
															+ "&remoteEndPointUrl="

															+ s.getRemoteEndPointUrl()
															+ "&localCallBackUrl="

															+ s.getLocalCallBackUrl());

												intent.putExtra("title",
													"Single Sign On authentication");
												((LoginActivity) context).startActivityForResult(intent,
													1);
											} else showLoginError(true);
										}

									};
									((LoginActivity) context).loadingDialog.show();
									ApiService apiService = (new RestClient()).getApiService();

									apiService.checkSSO("CheckSSOCode", ssoCode, sso);
									// Returns early so the loading dialog stays up until the SSO
									// lookup answers.
									return;
								}

								else ToastCV.showResource(context, R.string.login_wrong_credentials);
							}
							((LoginActivity) context).loadingDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Handles both password and token login responses. On a usable response it stores the login,
	 * settles the language, records app and device details, and fetches the company configuration;
	 * checksso decides whether the SSO picker may run first.
	 */
	public Callback<LoginTable> loginCallback(final boolean checksso) {
		return new Callback<LoginTable>() {

			public void failure(RetrofitError e) {

				handleError(e, true);
			}

			public void success(LoginTable collection, Response response) {

				if (collection != null && collection.getTable() != null && !collection.getTable().isEmpty()
					&& collection.getTable().get(0) != null) {
					((LoginActivity) context).showScreen(3);
					((LoginActivity) context).loadingDialog.dismiss();
					((LoginActivity) context).updateProgress(25, 50);

					Login loginResponse = collection.getTable().get(0);
					final Editor ed = prefs.edit();
					// saveLogin must run first because it fills token, which the configuration and
					// language requests below use.
					saveLogin(loginResponse);
					String lang = App.instance.currentLang;
					// A stored "lang" wins; the language from the response is used only when none
					// is stored.
					if (prefs.getString("lang", "").contentEquals("")) {
						ed.putString("lang", loginResponse.getLang()).apply();
						lang = loginResponse.getLang();
					} else lang = prefs.getString("lang", "");
					App.instance.currentLang = lang;

					String dataAccess = loginResponse.getDataAccessList();
					// Example: "A,B" gives the list [A, B]; an empty value falls back to the
					// organization as the only entry.
					if ("".equals(dataAccess)) dataAccess = loginResponse.getOrganization();
					App.instance.dataAccessList = new ArrayList<String>(Arrays.asList(dataAccess.split(",")));

					App.instance.apiVersion = "1";
					App.instance.platform = "ANDROID";
					App.instance.osVersion = Build.VERSION.RELEASE;

					final PackageManager manager = context.getPackageManager();
					try {
						PackageInfo info;
						info = manager.getPackageInfo(context.getPackageName(), 0);
						App.instance.appVersion = info.versionName;
					} catch (NameNotFoundException e) {
						App.instance.appVersion = "";
					}

					if (App.instance.currentLang == null || App.instance.currentLang.length() <= 0) App.instance.currentLang = "EN";
					ApiService apiService = (new RestClient()).getApiService();
					apiService
						.getCompanyConfiguration(
							"GetCompanyConfiguration", prefs.getString("organization", ""), token,
							new Callback<CompanyConfigTable>() {
								public void failure(RetrofitError e) {
									handleError(e, true);

								}

								@Override
								public void success(CompanyConfigTable arg0, Response arg1) {
									if (arg0 != null && arg0.getTable() != null
										&& !arg0.getTable().isEmpty()) {
										CompanyConfig companyconfig = arg0.getTable().get(0);

										// The picker runs only when SSO checking is requested and
										// has not been completed before, as marked by "ssolang".
										if (checksso
											&& !prefs
												.getString("ssolang", "")
												.contentEquals("1"))
											fetchServiceTimesForSso(
												companyconfig.getSelect_Company(),
												new LoginActivity.SSODialogPickerDone() {

													@Override
													public void onPickerDone() {
														chooseLanguage(ed, App.instance.currentLang, token);
													}

												});
										else chooseLanguage(ed, App.instance.currentLang, token);
										
										
										
									}

									else {
										// An empty configuration is handled like a failed request.
										if (!Utils.isOnline()) Utils
											.showPoorConnectivityError(context);
										else Utils.showGenericError(context);
										((LoginActivity) context).loadingDialog.dismiss();
										clearPassword();
									}
								}
							});
				} else {
					// Storing null removes the token, so a later silent login finds no token to
					// use.
					prefs.edit().putString("token", null).apply();
					showLoginError(false);
				}
			}
		};
	}

	/**
	 * Finds the backend for the domain of the stored email, stores it as "remoteURL", then
	 * validates credentials. Example: for "a@b" the domain sent is "b"; without an "@" the whole
	 * string is sent.
	 */
	public void resolveRemoteUrl() {
		String email = prefs.getString("email", "");
		email = email.substring(email.indexOf("@") + 1);

		((LoginActivity) context).loadingDialog.show();
		if (!Utils.isOnline()) {
			Utils.showPoorConnectivityError(context);
			((LoginActivity) context).loadingDialog.dismiss();
		} else {

			ApiService apiService = (new RestClient()).getApiService();
			apiService
				.checkUrlBack(
					"CheckUrlBack", email, App.instance.appVersion, App.instance.platform, App.instance.osVersion,
					new Callback<CheckUrlBack>() {
						public void failure(RetrofitError e) {

							handleError(e, false);
						}

						@Override
						public void success(CheckUrlBack arg0, Response arg1) {
							((LoginActivity) context).loadingDialog.dismiss();
							String url = "";
							if (arg0 != null && arg0.getUrlBackend() != null
								&& !arg0.getUrlBackend().isEmpty()) {
								url = arg0.getUrlBackend();
								Log.logWarning("URL", arg0.getUrlBackend());
							}

							// An empty value is stored when no backend is returned, and validation
							// still runs.
							prefs.edit().putString("remoteURL", url).apply();

							validateCredentials();
						}
					});
		}
	}

	/**
	 * An explicit login is a password login: toasts are shown and a password is required. Otherwise
	 * it is a silent token login that stops quietly on bad input and does nothing without a stored
	 * token.
	 */
	public void login(boolean explicit) {
		RestClient r = new RestClient();
		String em = ((LoginActivity) context).emailField.getText().toString();
		String pw = ((LoginActivity) context).passwordField.getText().toString();
		String ph = ((LoginActivity) context).countryCodePicker.getFullNumber();
		if (em.contentEquals("")) {
			if (explicit) ToastCV.show(context, "Please enter your email address");
			return;
		}
		// The phone is checked for presence first, then for format with
		// PhoneNumberUtils.isGlobalPhoneNumber.
		if (ph.length() <= 0) {
			if (explicit) ToastCV.show(context, "Please enter your phone number");
			return;
		}

		else {
			if (!PhoneNumberUtils.isGlobalPhoneNumber(ph)) {
				if (explicit) ToastCV.show(context, "Please enter a valid phone number");
				return;
			}

		}
		// Only an explicit login needs a password.
		if (pw.contentEquals("") && explicit) {
			ToastCV.show(context, "Please enter your password");
			return;
		}
		((LoginActivity) context).loadingDialog.show();

		String organization = prefs.getString("organization", "");
		String loc = prefs.getString("location", "");
		String tk = prefs.getString("token", "");
		if (explicit) {
			Log.logDebug("SPXLOGIN", "Checklogin... Company: " + organization + " and location: "

			+ loc);
			ApiService apiService = r.getApiService();
			apiService
				.checkLogin(
					"CheckLogin", em, pw, ph, App.instance.appVersion, App.instance.platform, App.instance.osVersion, organization,
					loginCallback(false));

		} else {
			// A silent login needs a stored token; without one the loading dialog just closes.
			if (!tk.equals("")) {

				Log.logDebug("SPXLOGIN", "CheckloginWithToken... Company:" + organization + " and location: "

				+ loc);
				ApiService apiService = r.getApiService();
				// The password is sent empty, and the stored token is sent with it.
				apiService
					.checkLoginWithToken(
						"CheckLogin", em, "",
						tk, App.instance.appVersion, App.instance.platform, App.instance.osVersion, organization, loginCallback(false));

			} else ((LoginActivity) context).loadingDialog.dismiss();
		}
	}

	/**
	 * Set by showSsoPicker and read later by the spinner listeners and the picker button.
	 */
	private Spinner locationSpinner;
	private Spinner langSpinner;

 

	/**
	 * When a location is picked, requests its languages, stores them as JSON, refills the language
	 * adapter and selects an entry. A failed request leaves the language list as it was.
	 */
	private void setupLocationSpinner(final ArrayAdapter<String> langAdapter,
		final ArrayList<String> locations) {

		locationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
				final int arg2, long arg3) {
				final List<String> languages = new ArrayList<>();
				final ApiService apiService = (new RestClient()).getApiService();

				apiService
					.getLanguages(
						"GetLanguages", prefs.getString("token", ""), prefs.getString("organization",
							""), locations.get(arg2), new Callback<CallbackLanguages>() {
							public void failure(RetrofitError r) {
							}

							public void success(CallbackLanguages c, Response r) {

								List<LangMap> mlangs = new ArrayList<LangMap>();
								if (c.getTable() != null) {
									for (Language l : c.getTable()) {
										mlangs.add(new LangMap(l.getIsoone(), l
											.getName_International(), l.getGMS_Code()));
										languages.add(l.getName_International() + " ("
											+ l.getGMS_Code() + ")");
									}
									Gson gson = new Gson();
									String json = gson.toJson(mlangs);

									Editor editor = prefs.edit();
									editor.putString("languages", json);
									editor.apply();
								}
								// Example: with entries German (DE) then English (EN) and
								// currentLang "English (EN)", the match sets ldef to 1. With no
								// match, the last entry whose isoone is "EN" is chosen, or
								// position 0 when there is none.
								boolean manualSet = false;

								int ldef = -1;
								int enmatch = 0;
								int lo = 0;

								for (LangMap lm : mlangs) {
									if (App.instance.currentLang
										.contentEquals(lm.getName() + " (" + lm.getGmsCode()
											+ ")")) {
										manualSet = true;
										ldef = lo;
									}
									if (lm.getIsoone().contentEquals("EN")) enmatch = lo;
									lo++;
								}

								if (!manualSet) ldef = enmatch;

								// The names list and mlangs are built in the same loop, so the
								// positions of the refilled entries line up with the index chosen
								// above.
								langAdapter.clear();
								langAdapter.addAll(languages);
								langSpinner.setAdapter(langAdapter);

								langSpinner.setSelection(ldef);

							}
						});

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

	}

	
}
