/*
 * Lets the user pick a subject, write a message and optionally attach images, then sends it by one
 * of three routes. onCreate reads preferences and the direct-send flag, binds the views and fills
 * the subject spinner from the app's service table. sendClicked checks the form and calls
 * sendEmailNice when direct send is on; otherwise dispatchEmail picks either a Retrofit multipart
 * call that also records history or the SendImage background upload, based on the stored remote
 * URL. The attachments list is shared by the image picker path, the files adapter and both
 * attachment-sending paths, and each success path clears it.
 */
package com.drarimex.contact2.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.ActionBarActivity;
import com.drarimex.contact2.adapters.FilesArrayAdapter;
import com.drarimex.contact2.models.EmailCallback;
import com.drarimex.contact2.models.SendEmailResponse;
import com.drarimex.contact2.models.ServiceDefinition;
import com.drarimex.contact2.models.ServicesTable;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.widget.LoadingDialog;
import com.drarimex.contact2.ui.widget.NoDefaultSpinner;
import com.drarimex.contact2.ui.widget.ToastCV;
import com.drarimex.contact2.utils.ImagePicker;
import com.drarimex.contact2.utils.Log;
import com.drarimex.contact2.utils.MultipartUtility;
import com.drarimex.contact2.utils.TimeHelper;
import com.drarimex.contact2.utils.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SendEmailActivity extends ActionBarActivity {
    /**
     * Log tag passed to Log.logWarning and Log.logDebug in the Retrofit failure callbacks.
     */
    protected static final String tag = SendEmailActivity.class.getName();

    private NoDefaultSpinner subjectSpinner;
    private EditText bodyEditText;

    private SharedPreferences prefs;
    private TextView talkTitle;
    private TextView okButton;
    private TextView galleryButton;

    /**
     * Read once in onCreate from App.isDirectSendEnabled; when true the attachment area is hidden
     * and sendClicked routes to sendEmailNice, which sends no files.
     */
    private boolean directSend;

    /**
     * Filled in setupForm; sendClicked looks up the chosen subject by spinner position, and the
     * spinner items are built from this same list.
     */
    private List<ServiceDefinition> subjects;

    private FilesArrayAdapter filesAdapter;
    /**
     * Created in setupForm and handed by reference to filesAdapter, so appending here and calling
     * notifyDataSetChanged refreshes the visible list.
     */
    private ArrayList<File> attachments;

    private LoadingDialog loadingDialog;

    private ListView filesListView;

    /**
     * Set to this in onCreate and used by the picker and the error dialogs inside callbacks.
     */
    private Context context;

    /**
     * Turns a picker result into a saved file. If the result Intent carries a URI, the bitmap
     * comes from the gallery result; otherwise, if ImagePicker.tempFile is non-empty, a camera
     * capture is read from it. Either way the bitmap is saved to a file and appended to
     * attachments. If neither holds, nothing is added, but the adapter is still notified.
     */
    private void loadPickedImage(Intent data, int resultCode) {
        File image;
        Bitmap bitmap;

        if (data != null && data.getData() != null) {
            bitmap = ImagePicker.getResultBitmap(context, resultCode, data);
            image = ImagePicker.saveBitmap(bitmap, context);

            attachments.add(image);
        } else if (ImagePicker.tempFile.length() > 0) {
            bitmap = ImagePicker.getCapturedBitmap(context, true);
            image = ImagePicker.saveBitmap(bitmap, context);

            attachments.add(image);
        }

        filesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 103)
            return;

        loadPickedImage(data, resultCode);
    }

    /**
     * Builds the upload URL as root, colon, port, then path; for example root "h", port "8080" and
     * path "/m" give "h:8080/m". SendImage copies the attachments and runs the upload in the
     * background, and this callback runs on the main thread once it finishes.
     */
    private void sendWithImages(ServiceDefinition def, String text) {
        String url = def.getRoot() + ":" + def.getPort() + def.getPath();

        new SendImage(attachments, text, url, prefs).startSending(def, result -> {
            // Dismissed before the result check so that both the failure and the success branch
            // close the dialog.
            loadingDialog.dismiss();

            if (!result.isSuccessful()) {
                ToastCV.show(SendEmailActivity.this, Utils.getLocalizedString("Anerroroccurredpleasetryagainlater", prefs));

                return;
            }

            ToastCV.show(SendEmailActivity.this, Utils.getLocalizedString("Emailsentsuccessfully", prefs));
            bodyEditText.setText("");
            attachments.clear();
            filesAdapter.clearFiles();
            loadingDialog.dismiss();

            // On success the response body is parsed as an EmailCallback array, and the first
            // element's interaction id is used to record the email in the contact history. Both
            // history callbacks are empty, so the outcome of that call never reaches the user.
            EmailCallback[] replies = new Gson()
                    .fromJson(result.getResponse(), EmailCallback[].class);

            new RestClient().getApiService().addHistoryOneContact(
                    "AddHistoryOneContact",
                    prefs.getString("token", ""),
                    replies[0].getInteractionId(),
                    "1",
                    prefs.getString("organization", ""),
                    def.getR_Language(),
                    prefs.getString("phoneNumber", ""),
                    prefs.getString("email", ""),
                    "email",
                    def.getDisplayName(),
                    def.getMailbox(),
                    text,
                    TimeHelper.getUtcTimestamp(),
                    prefs.getString("location", ""),
                    TimeHelper.getUtcTimestamp(),
                    new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
        });
    }

    /**
     * Needs prefs and the views to be bound first, which is why onCreate calls it after
     * initComponents. Without a service table the user is sent to login, and attachments,
     * filesAdapter and subjects stay unset.
     */
    private void setupForm() {
        galleryButton.setTextColor(App.instance.primaryTextColor);

        if (directSend) {
            findViewById(R.id.attachment_layout).setVisibility(View.GONE);
        }

        ServicesTable servicesConf = App.instance.services;

        if (servicesConf != null) {
            this.subjects = servicesConf.getSubjects("EMAIL");

            List<String> subjectsTxt = ServicesTable.toSubjectsTxt(subjects, "EMAIL");

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    R.layout.spinner_item, subjectsTxt);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            subjectSpinner.setAdapter(adapter);
            subjectSpinner.setPrompt(Utils.getLocalizedString("Chooseasubject", prefs));

            // Preselects the first subject so that a form with one subject can be sent without
            // touching the spinner. With no subjects nothing is selected, so sendClicked stops at
            // its INVALID_POSITION check.
            if (subjectsTxt.size() > 0) {
                subjectSpinner.setSelection(0);
            }

            // One or zero subjects leave nothing to choose, so the spinner is disabled and drawn
            // on a white background.
            if (subjectsTxt.size() <= 1) {
                subjectSpinner.setEnabled(false);
                subjectSpinner.setBackgroundColor(getResources().getColor(R.color.white));
            }

            attachments = new ArrayList<>();

            filesAdapter = new FilesArrayAdapter(attachments, this);
            filesListView.setAdapter(filesAdapter);

            talkTitle.setText(Utils.getLocalizedString("Iwanttotalkabout", prefs));
            okButton.setText(Utils.getLocalizedString("Ok", prefs));

            bodyEditText.clearFocus();

            // Together with clearFocus on the body, this keeps the keyboard hidden when the screen
            // opens.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }else{
            Utils.redirectToLogin(this);
        }
    }

    /**
     * Sends the text and the attachments in one Retrofit request that also adds the history entry.
     * Each file is keyed as filename="name" with a multipart/form-data TypedFile, so two
     * attachments with the same file name share one map key and the later one wins.
     */
    private void sendEmailWithHistory(ServiceDefinition def, String textValue) {
        String email = prefs.getString("email", "");
        String phone = prefs.getString("phoneNumber", "");
        String token = prefs.getString("token", "");
        String gvp_subject = def.getDisplayName();
        String lang = def.getR_Language();
        String mailbox = def.getMailbox();
        String timestamp = TimeHelper.getUtcTimestamp();
        String company = def.getSelect_Company();

        RestClient restClient = new RestClient();

        // Same list object as attachments, not a copy.
        final ArrayList<File> files = attachments;

        HashMap<String, TypedFile> map = new HashMap<>();

        for (File file : files) {
            map.put("filename=\"" + file.getName() + "\"", new TypedFile("multipart/form-data", file));
        }

        loadingDialog.dismiss();

        restClient.getApiService().sendEmailAddHistory(
                "AddHistoryOneContact",
                token,
                company,
                "",
                "1",
                lang,
                phone,
                email,
                "email",
                gvp_subject,
                mailbox,
                textValue,
                timestamp,
                map,
                timestamp,
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        Log.logWarning(tag, "success");
                        ToastCV.show(SendEmailActivity.this, Utils.getLocalizedString("Emailsentsuccessfully", prefs));

                        bodyEditText.setText("");
                        attachments.clear();
                        filesAdapter.clearFiles();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.logWarning(tag, "failure");
                        Log.logDebug(tag, error.getMessage());
                        if (!Utils.isOnline())
                            Utils.showPoorConnectivityError(context);
                        else
                            Utils.showGenericError(context);

                        loadingDialog.dismiss();
                    }
                });
    }

    private void initToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(App.instance.topBarBackgroundColor);

        TextView titleTextView = findViewById(R.id.toolbar_title);
        titleTextView.setText(Utils.getLocalizedString("Sendanemail", prefs));
        getWindow().setStatusBarColor(App.instance.topBarBackgroundColor);
        getSupportActionBar().hide();
        findViewById(R.id.toolbar_back).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Routes on the stored remoteURL preference: a URL containing the given host string goes
     * through sendEmailWithHistory, and any other goes through the SendImage multipart upload. An
     * exception thrown while starting either send is only printed, and the form is left as it is.
     */
    private void dispatchEmail(ServiceDefinition def, String textValue) {
        try {
            if (prefs.getString("remoteURL", "").contains("us.helpdesk-portal.example")) {
                sendEmailWithHistory(def, textValue);
            } else {
                sendWithImages(def, textValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when direct send is on. Posts the text without attachments to root plus path (with no
     * port, unlike sendWithImages), along with device and app details from App. The loading dialog
     * shown here is dismissed in both callback branches.
     */
    private void sendEmailNice(ServiceDefinition def, String textValue) {
        loadingDialog.show();

        String email = prefs.getString("email", "");
        String phone = prefs.getString("phoneNumber", "");
        String token = prefs.getString("token", "");
        String gvp_routingprefix = def.getGVP_ROUTINGPREFIX();
        String lang = prefs.getString("lang", "");
        String location = prefs.getString("location", "");
        String gvp_subject = def.getDisplayName();
        String remoteurl = def.getRoot() + def.getPath();

        final Callback<Response> callback = new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {

                bodyEditText.setText("");
                Toast.makeText(context, Utils.getLocalizedString("Emailsentsuccessfully", prefs), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.logWarning(tag, "failure");
                Log.logDebug(tag, error.getMessage());
                if (!Utils.isOnline())
                    Utils.showPoorConnectivityError(context);
                else
                    Utils.showGenericError(context);

                loadingDialog.dismiss();
            }
        };

        ApiService service = new RestClient(remoteurl).getApiService();

        App app = App.instance;

        service.sendMailNice(email, token, gvp_routingprefix, phone, lang, location,
                app.platform, app.osVersion, app.appVersion, TimeHelper.getUtcTimestamp(),
                def.getObjectId_trafficlight(), gvp_subject, textValue, def.getGMS_Resource_Group(),
                def.getMailbox(), callback);

    }

    /**
     * Must run after setContentView, since it looks up views from the activity_send_email layout.
     */
    private void initComponents() {

        subjectSpinner = findViewById(R.id.subject);
        bodyEditText = findViewById(R.id.body);
        filesListView = findViewById(R.id.listFiles);
        talkTitle = findViewById(R.id.talkTitle);
        okButton = findViewById(R.id.buttonOk);
        galleryButton = findViewById(R.id.gallery_button);
    }

    public void takePicture(View view) {
    }

    /*
     * asks for camera and storage permissions; the picker opens once they are granted
     */
    public void pickImage(View view) {
        // Both permissions are requested under code 103; the chooser opens only from
        // onRequestPermissionsResult once they are granted.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(this,
                permissions,
                103);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != 103)
            return;

        // The first result, camera, must always be granted. The second, storage, must also be
        // granted unless the device runs Android 10 (Q) or later. For example, results [GRANTED,
        // DENIED] show the toast on API 28 but open the chooser on API 29.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                (grantResults.length == 2 &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
            startActivityForResult(ImagePicker.createChooserIntent(context, false), 103);
        } else {
            Toast.makeText(this, "Permissions are needed to upload files", Toast.LENGTH_LONG).show();
        }
    }

    /*
     * send a mail
     * show a warning if the subject or the mail body is missing
     */
    public void sendClicked(View view) {
        // Returns early when Utils.checkNetwork reports no usable network.
        if (!Utils.checkNetwork(this)) return;

        int position = subjectSpinner.getSelectedItemPosition();

        if (position == Spinner.INVALID_POSITION) {
            ToastCV.show(this, Utils.getLocalizedString("Pleaseselectasubject", prefs));

            return;
        }

        // The spinner position indexes subjects directly; see the subjects field.
        ServiceDefinition def = subjects.get(position);

        String textValue = bodyEditText.getText().toString();

        // Only a completely empty body is rejected; text made only of spaces is still sent.
        if (textValue.contentEquals("")) {
            ToastCV.show(this, Utils.getLocalizedString("Pleaseenteryouremailcontent", prefs));

            return;
        }

        if (directSend) {
            sendEmailNice(def, textValue);
        } else {
            dispatchEmail(def, textValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_email);

        prefs = App.instance.getPreferences();

        this.directSend = App.isDirectSendEnabled();

        loadingDialog = new LoadingDialog(this);
        context = this;

        initComponents();

        setupForm();
        initToolbar();
    }

    /**
     * Uploads form fields and files in the background through MultipartUtility. The constructor
     * copies the file list, so later changes to the activity's attachments don't change the
     * upload. startSending stores the callback and calls execute, so an instance can send only
     * once; onPostExecute hands the result back on the main thread.
     */
    public static class SendImage extends AsyncTask<Object, Void, SendEmailResponse> {
        private final String text;
        private final SharedPreferences prefs;
        private final ArrayList<File> files;
        private final String url;

        private OnFinish callback;

        public SendImage(ArrayList<File> files, String text, String url, SharedPreferences prefs) {
            this.text = text;
            this.prefs = prefs;
            this.url = url;

            this.files = new ArrayList<>(files.size());
            this.files.addAll(files);
        }

        /**
         * Runs on the background thread. userData is a list of KEY=value strings; the stored phone
         * gets a "00" prefix, so "123" becomes "PhoneNumber=00123".
         */
        public SendEmailResponse sendMultipart(ArrayList<File> files, ServiceDefinition def) throws IOException {
            String name = prefs.getString("firstName", "");
            String lastName = prefs.getString("lastName", "");
            String email = prefs.getString("email", "");
            String phone = prefs.getString("phoneNumber", "");
            String subject = def.getDisplayName();

            ArrayList<String> userData = new ArrayList<>();
            userData.add("PhoneNumber=00" + phone);
            userData.add("EmailAddress=" + email);
            userData.add("R_SERVICE=" + def.getR_service());
            userData.add("R_LANGUAGE=" + def.getR_Language());
            userData.add("R_CUSTOMER=" + def.getR_Customer());
            userData.add("R_SERVICE_FAMILY=" + def.getR_ServiceFamily());
            userData.add("R_MOBILE_APP_V=" + App.instance.appVersion);
            userData.add("R_MOBILE_OS_V=" + App.instance.osVersion);
            userData.add("R_MOBILE_OS=ANDROID");
            userData.add("R_MOBILE=1");

            MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
            multipart.addFormField("firstName", name);
            multipart.addFormField("lastName", lastName);
            multipart.addFormField("fromAddress", email);
            multipart.addFormField("subject", subject);
            multipart.addFormField("text", text);

            multipart.addFormField("userData", userData);
            multipart.addFormField("mailbox", def.getMailbox());

            // Every file is sent under the same part name, "files".
            for (File file : files) {
                multipart.addFilePart("files", file);
            }

            return multipart.execute();
        }

        @Override
        protected void onPostExecute(SendEmailResponse s) {
            callback.onResult(s);
        }

        protected void startSending(ServiceDefinition def, OnFinish callback) {
            this.callback = callback;

            this.execute(def);
        }

        @Override
        protected SendEmailResponse doInBackground(Object... params) {
            try {
                return sendMultipart(files, (ServiceDefinition) params[0]);
            } catch (Exception e) {
                return new SendEmailResponse("Error", false);
            }
        }

        /**
         * Callback that startSending stores and onPostExecute calls on the main thread.
         */
        public interface OnFinish {
            void onResult(SendEmailResponse str);
        }
    }
}
