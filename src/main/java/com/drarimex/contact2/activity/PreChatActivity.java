/*
 * Lets the user pick a chat subject among the CHAT services held on App.instance, then opens the
 * chat in WebViewActivity through a URL filled with stored session values. onCreate needs
 * App.instance.services; without it the user is sent to login and none of the views are set up.
 * The spinner's position indexes both subjectTexts and services, so okClicked and onActivityResult
 * rely on the two lists being in the same order. When the chat returns with a rate flag and the
 * survey preference is "true", a rating dialog is shown for the chosen subject.
 */
package com.drarimex.contact2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.BaseChat;
import com.drarimex.contact2.models.RateDialogFragment;
import com.drarimex.contact2.models.ServiceDefinition;
import com.drarimex.contact2.models.ServicesTable;
import com.drarimex.contact2.ui.widget.LoadingDialog;
import com.drarimex.contact2.ui.widget.NoDefaultSpinner;
import com.drarimex.contact2.ui.widget.ToastCV;
import com.drarimex.contact2.utils.StringUtils;
import com.drarimex.contact2.utils.TimeHelper;
import com.drarimex.contact2.utils.Utils;

import java.util.List;

public class PreChatActivity extends BaseChat {

	private NoDefaultSpinner subjectSpinner;
	List<String> subjectTexts;
	List<ServiceDefinition> services;
	private SharedPreferences preferences;
	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult.
	 */
	public static int chatRequestCode = 101;
	private LoadingDialog loadingDialog;

	private void initToolbar() {
		findViewById(R.id.toolbar).setBackgroundColor(App.instance.topBarBackgroundColor);
		((TextView) findViewById(R.id.toolbar_title)).setText(Utils.getLocalizedString("Chatwithanagent", preferences));

		getWindow().setStatusBarColor(App.instance.topBarBackgroundColor);
		getSupportActionBar().hide();

		findViewById(R.id.toolbar_back).setOnClickListener(v -> onBackPressed());
	}

	private void initComponents() {
		// okClicked uses the spinner position as an index into services, so the text list built
		// from it must keep the same order and length.
		services = App.instance.services.getSubjects("CHAT");
		subjectTexts = ServicesTable.toSubjectsTxt(services, "CHAT");

		// En caso de haber más de un elemento en la lista, habilitamos el spinner y mostramos el primer elemento
		// de la lista como selección por defecto siempre.
		subjectSpinner = findViewById(R.id.subject);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, subjectTexts);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		subjectSpinner.setAdapter(adapter);
		subjectSpinner.setPrompt(Utils.getLocalizedString("Chooseasubject", preferences));

		if(subjectTexts.size() > 0) {
			subjectSpinner.setSelection(0);
		}

		// With 0 or 1 subjects the spinner is disabled and drawn on white, so a single subject is
		// preselected without any user choice.
		if(subjectTexts.size() <= 1) {
			subjectSpinner.setEnabled(false);
			subjectSpinner.setBackgroundColor(getResources().getColor(R.color.white));
		}

		TextView talkTitle = findViewById(R.id.talkTitle);
		talkTitle.setText(Utils.getLocalizedString("Iwanttotalkabout", preferences));
		talkTitle.setTextColor(App.instance.primaryTextColor);

		Button okBtn = findViewById(R.id.buttonOk);
		okBtn.setText(Utils.getLocalizedString("Ok", preferences));

		Button cancelBtn = findViewById(R.id.buttonCancel);
		cancelBtn.setText(Utils.getLocalizedString("Cancel", preferences));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = App.instance.getPreferences();
		setContentView(R.layout.activity_pre_chat);
		loadingDialog = new LoadingDialog(this);
		// initComponents reads services, so it runs only when they are loaded; the toolbar is set
		// up after it.
		if (App.instance.services != null) {
			initComponents();
			initToolbar();
		} else {
			Utils.redirectToLogin(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		ImageView trafficLight = findViewById(R.id.trafficLight);
		// The indicator is reset to the red clock each time the screen returns to the front.
		trafficLight.setImageResource(R.drawable.clock_red);
	}

	public void cancelClicked(View view) {
		finish();
	}

	public void okClicked(View view) {
		// INVALID_POSITION means no subject is chosen yet, which leads to the localized prompt in
		// the else branch.
		if (subjectSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
			// When offline, a connectivity error is shown and no chat is opened.
			if(!Utils.isOnline())
            {
                Utils.showPoorConnectivityError(this);
            }
            else {

                int index = subjectSpinner.getSelectedItemPosition();
                ServiceDefinition ser = services.get(index);

                loadingDialog.show();
                Intent intent;

                String screenname;

                String email = preferences.getString("email", "");
                String phone = "00" + preferences.getString("phoneNumber", "");
                String token = preferences.getString("token", "");
                String organization = preferences.getString("organization", "");
                String location = preferences.getString("location", "");
                String lang = preferences.getString("lang", "");
                // Passed to the chat page as the text "true" or "false" from the dark-mode
                // preference.
                String darkAppearance =
						preferences.getBoolean("darkMode", false) ? "true" : "false";

                // The service's customer field, compared ignoring case, picks one of the two chat
                // templates.
                if (ser.getR_Customer().equalsIgnoreCase("nice")) {
	                String niceurl = "https://www.chatportal.example/nice/chat/chat.html?email={email}&token={token}&idService={idService}&organization={organization}&location={location}&lang={lang}&os={os}&osversion={osversion}&appversion={appversion}&deviceDatetime={deviceDatetime}&dark_mode={darkAppearance}";
	                // Placeholders are filled by plain text substitution; user values are
	                // URL-encoded, while the service id, platform, versions and UTC timestamp go
	                // in as they are.
	                String niceurlreplace = niceurl.replace("{email}", StringUtils.encodeUrl(email)).replace("{token}", StringUtils.encodeUrl(token)).replace("{idService}", ser.getId())
                            .replace("{organization}", StringUtils.encodeUrl(organization))
                            .replace("{location}", StringUtils.encodeUrl(location))
                            .replace("{lang}", StringUtils.encodeUrl(lang))
                            .replace("{os}", App.instance.platform)
                            .replace("{osversion}", App.instance.osVersion)
                            .replace("{appversion}", App.instance.appVersion)
                            .replace("{deviceDatetime}", TimeHelper.getUtcTimestamp())
		                    .replace("{darkAppearance}", darkAppearance);
	                // The loading dialog is dismissed in both branches so it is gone before the
	                // web view opens.
	                loadingDialog.dismiss();
                    intent = new Intent(PreChatActivity.this, WebViewActivity.class);
                    intent.putExtra("link", niceurlreplace);
                    intent.putExtra("chatNice", true);
                    screenname = Utils.getLocalizedString("Chatwithanagent", preferences);
                }
                else
                {
	                String iqurl = "https://www.chatportal.example/views/out/chat/chat.html?userMail={userMail}&token={token}&organization={organization}&idService={idService}&lang={lang}&location={location}&urlRemote={UrlRemote}&dark_mode={darkAppearance}";
                    // The remote URL falls back to the built-in default only when the key is
                    // absent; after MainActivity's logout the key holds an empty string, which is
                    // encoded as is.
                    String iqurlreplace = iqurl.replace("{userMail}", StringUtils.encodeUrl(email)).replace("{token}", StringUtils.encodeUrl(token)).replace("{idService}", ser.getId()).replace("{organization}", StringUtils.encodeUrl(organization)).replace("{location}", StringUtils.encodeUrl(location)).replace("{lang}", StringUtils.encodeUrl(lang)).replace("{UrlRemote}", StringUtils.encodeUrl(App.instance.getPreferences().getString("remoteURL", "https://eu.remotedesk.example/RemoteAPI.aspx"))).replace("{darkAppearance}", darkAppearance);
	                loadingDialog.dismiss();
                    intent = new Intent(PreChatActivity.this, WebViewActivity.class);
                    intent.putExtra("link", iqurlreplace);
                    intent.putExtra("chatNice", false);
                    screenname = Utils.getLocalizedString("Chatwithanagent", preferences);
                }
                intent.putExtra("screenname", screenname);

                // Started for a result so onActivityResult can offer a rating when the chat
                // closes.
                startActivityForResult(intent, chatRequestCode);
            }
		} else {
			ToastCV.show(this, Utils.getLocalizedString("Pleaseselectasubject", preferences));
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences p = App.instance.getPreferences();

        // The dialog appears only when all four hold: this request code, a returned intent, its
        // rate extra set to true, and the survey preference equal to "true" ignoring case.
        if(requestCode == chatRequestCode && data != null &&
                data.getBooleanExtra("rate", false) && p.getString("survey", "").equalsIgnoreCase("true")) {
            // The rated subject is the text at the spinner's currently selected position.
            RateDialogFragment rdf = new RateDialogFragment(this, true, subjectTexts.get(subjectSpinner.getSelectedItemPosition()));
            rdf.show();
        }
    }
}
