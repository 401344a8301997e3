package auth.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.credentials.BankIdCredentials;
import app.auth.credentials.BaseLoginTask;
import app.auth.credentials.FaultStatus;
import app.auth.credentials.ProgressStatus;
import app.auth.credentials.UserField;
import app.auth.AuthConfig;
import app.http.HttpClient;
import app.http.HttpConfig;
import logging.Logger2;
import se.evrivik.lib.mapfragment.TaskHelperFragment;
import app.media.JsonUtil;

public class PrimaryPersonalNumberLoginTask
    extends BaseLoginTask {
// ------------------------------ FIELDS ------------------------------

    private final BasicAuthHeaderWriter authHeader;
    private Uri collectUri;
    private Uri initUri;

// --------------------------- CONSTRUCTORS ---------------------------

    public PrimaryPersonalNumberLoginTask(TaskHelperFragment taskHelper,
                                          TaskHelperFragment.TaskClientId taskClientId,
                                          boolean wakeUnlock,
                                          int requestCode,
                                          Uri serviceUri,
                                          String clientId,
                                          String policy,
                                          BankIdCredentials credentials)
    {
        super(taskHelper, taskClientId, wakeUnlock, requestCode, credentials);

        initUri = Uri.withAppendedPath(serviceUri, "InitializeAuthenticationProcess/" + policy + "/" + credentials.getPersonalNumber());
        collectUri = Uri.withAppendedPath(serviceUri, "CollectRequest/" + policy);

        authHeader = new BasicAuthHeaderWriter(clientId);
    }

// -------------------------- OTHER METHODS --------------------------

    private String parseAutoStartToken(String jsonStr) {
        String errorValue = null;
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                return json.getString("autoStartTokenField");
            }
            catch (Exception e) {
                Logger2.error("Error parsing login response for autostart token", e);
            }
        }

        return errorValue;
    }

    private FaultStatus parseFaultStatus(String jsonStr) {
        FaultStatus errorValue = FaultStatus.UNKNOWN;

        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                String faultStatusAsString = JsonUtil.getStringOrNull(json, "FaultStatusAsString");
                if (faultStatusAsString == null) {
                    return FaultStatus.OK;
                }
                FaultStatus faultStatus = FaultStatus.valueOf(faultStatusAsString);
                if (faultStatus == FaultStatus.START_FAILED && !options.getRememberDevice()) {
                    faultStatus = FaultStatus.START_FAILED_EXTERNAL;
                }

                return faultStatus;
            }
            catch (Exception e) {
                Logger2.error("Error parsing poll response for fault status", e);
            }
        }

        return errorValue;
    }

    private String parseOcspResponse(String jsonStr) {
        String errorValue = null;

        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr).getJSONObject("CollectResponse");

                JSONArray attributes = json.getJSONArray("attributesField");
                for (int i = 0; i < attributes.length(); i++) {
                    JSONObject attribute = attributes.getJSONObject(i);
                    String name = JsonUtil.getStringOrNull(attribute, "nameField");
                    String value = JsonUtil.getStringOrNull(attribute, "valueField");

                    if ("Validation.ocsp.response".equals(name) && value != null) {
                        return value;
                    }
                }
            }
            catch (Exception e) {
                Logger2.error("Error parsing poll response for OCSP-response", e);
            }
        }

        return errorValue;
    }

    private String parseOrderRef(String jsonStr) {
        String errorValue = null;
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                return json.getString("orderRefField");
            }
            catch (Exception e) {
                Logger2.error("Error parsing login response for order ref", e);
            }
        }

        return errorValue;
    }

    private ProgressStatus parseProgressStatus(String jsonStr) {
        ProgressStatus errorValue = ProgressStatus.UNKNOWN;

        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                ProgressStatus progressStatus = ProgressStatus.valueOf(json.getString("ProgressStatusAsString"));

                if (progressStatus == ProgressStatus.OUTSTANDING_TRANSACTION) {
                    if (options.getRememberDevice()) {
                        progressStatus = ProgressStatus.OUTSTANDING_TRANSACTION_AUTOSTART;
                    }
                    else {
                        progressStatus = ProgressStatus.OUTSTANDING_TRANSACTION_V1;
                    }
                }

                return progressStatus;
            }
            catch (Exception e) {
                Logger2.error("Error parsing poll response for progress status", e);
            }
        }

        return errorValue;
    }

    private String parseSignature(String jsonStr) {
        String errorValue = null;
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr).getJSONObject("CollectResponse");
                return json.getString("signatureField");
            }
            catch (Exception e) {
                Logger2.error("Error parsing poll response for signature", e);
            }
        }

        return errorValue;
    }

    private EnumMap parseUserInfo(String jsonStr) {
        EnumMap errorValue = null;

        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr).getJSONObject("CollectResponse");

                JSONArray attributes = json.getJSONArray("attributesField");
                EnumMap userInfo = new EnumMap<>(UserField.class);

                for (int i = 0; i < attributes.length(); i++) {
                    JSONObject attribute = attributes.getJSONObject(i);
                    String name = JsonUtil.getStringOrNull(attribute, "nameField");
                    String value = JsonUtil.getStringOrNull(attribute, "valueField");

                    UserField field = UserField.fromName(name);
                    if (field != null && value != null) {
                        userInfo.put(field, value);
                    }
                }

                if (!userInfo.isEmpty()) {
                    return userInfo;
                }
            }
            catch (Exception e) {
                Logger2.error("Error parsing poll response for user info", e);
            }
        }

        return errorValue;
    }

    private String postLoginRequest() {
        String response = null;

        try {
            HttpClient httpc = new HttpClient(authHeader);

            String postBody = "";

            HttpClient.HttpRequest request = httpc.newJsonPost(initUri, postBody);
            request.execute3();

            int httpStatus = request.getStatusCode();
            if (AuthConfig.enabled) {
                httpStatus = AuthConfig.getStatus(AuthConfig.ServerType.AUTH_PROVIDER, httpStatus, this);
            }

            if (HttpClient.isSuccess(httpStatus)) {
                response = new String(request.getBytes2(), "UTF-8");
            }
        }
        catch (Exception e) {
            Logger2.error("Error posting login data", e);
        }

        return response;
    }

    private String postCollectRequest(String orderRef) {
        String response = null;

        try {
            HttpClient httpc = new HttpClient(authHeader);

            String postBody = "";

            HttpClient.HttpRequest request = httpc.newJsonPost(collectUri, postBody);
            request.execute3();

            int httpStatus = request.getStatusCode();
            if (AuthConfig.enabled) {
                httpStatus = AuthConfig.getStatus(AuthConfig.ServerType.AUTH_PROVIDER, httpStatus, this);
            }

            if (HttpClient.isSuccess(httpStatus)) {
                response = new String(request.getBytes2(), "UTF-8");
            }
        }
        catch (Exception e) {
            Logger2.error("Error posting poll request", e);
        }

        return response;
    }

    protected Intent runAuthentication(Void... controllerMessages)
    {

        String initAuthResponse = postLoginRequest();
        if (initAuthResponse == null) {
            return createResultIntent(FaultStatus.ACCESS_DENIED_RP);
        }

        if (options.getRememberDevice()) {
            String autoStartToken = parseAutoStartToken(initAuthResponse);
            if (autoStartToken == null) {
                return createResultIntent(FaultStatus.INVALID_PARAMETERS);
            }

            Uri launchUri = Uri.parse("https://app.bankid.com/?autostarttoken=" + autoStartToken + "&redirect=null");

            Intent launchIntent = new Intent();
            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.setData(launchUri);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                host.startActivity(launchIntent);
                Logger2.info("Autostarted BankID app with URI: " + launchUri);
            }
            catch (ActivityNotFoundException e) {
                Logger2.info("Failed to autostart BankID app with URI: " + launchUri);
                return createResultIntent(FaultStatus.START_FAILED);
            }
        }

        String orderRf = parseOrderRef(initAuthResponse);
        if (orderRf == null) {
            return createResultIntent(FaultStatus.INVALID_PARAMETERS);
        }

        collectUri = Uri.withAppendedPath(collectUri, orderRf);

        do {
            String collectResponse = postCollectRequest(orderRf);
            FaultStatus faultStatus = parseFaultStatus(collectResponse);
            if (faultStatus != FaultStatus.OK) {
                return createResultIntent(faultStatus);
            }

            ProgressStatus progressStatus = parseProgressStatus(collectResponse);

            switch (progressStatus) {
                case COMPLETE:
                    Intent resultIntent = createResultIntent(FaultStatus.OK);
                    resultIntent.putExtra("LoginTaskExtraSignature", parseSignature(collectResponse));
                    resultIntent.putExtra("LoginTaskExtraOcspResponse", parseOcspResponse(collectResponse));
                    resultIntent.putExtra("LoginTaskExtraUserInfo", parseUserInfo(collectResponse));

                    return resultIntent;

                case NO_CLIENT:
                case OUTSTANDING_TRANSACTION:
                case OUTSTANDING_TRANSACTION_V1:
                case OUTSTANDING_TRANSACTION_AUTOSTART:
                case STARTED:
                case USER_SIGN:
                case USER_REQ:
                case UNKNOWN:
                    publishProgress(progressStatus);
                    break;

                default:
                    break;
            }

            synchronized (this) {
                try {
                    this.wait(1500);
                }
                catch (InterruptedException e) {
                    //NOP
                }
            }
        }
        while (!isCancelled());

        return null;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        return runAuthentication(params);
    }

// -------------------------- INNER CLASSES --------------------------

    private static class BasicAuthHeaderWriter
        implements HttpConfig {

// ------------------------------ FIELDS ------------------------------

        private static final DateFormat dateFormat = BasicAuthHeaderWriter.createDateFormat();
        private String identifer;

// --------------------------- CONSTRUCTORS ---------------------------

        BasicAuthHeaderWriter(String identifer) {
            this.identifer = identifer;
        }

// -------------------------- STATIC METHODS --------------------------

        private static DateFormat createDateFormat() {
            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Stockholm"));
            return sdf;
        }

// -------------------------- OTHER METHODS --------------------------

        @Override
        public void onResponse(HttpURLConnection connection) {
        }

        // The header value is the identifier followed by the Base64-encoded current time.
        @Override
        public void onRequest(HttpURLConnection connection) {
            String date = dateFormat.format(new Date());
            byte[] dateBytes;
            try {
                dateBytes = date.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                Logger2.warn("UTF-8 not supported!?");
                dateBytes = date.getBytes();
            }

            String phrase = Base64.encodeToString(dateBytes, Base64.NO_PADDING | Base64.NO_WRAP);
            StringBuilder sb = new StringBuilder(identifer)
                .append('.')
                .append(phrase);

            connection.setRequestProperty("Authorization", "Basic " + sb);
        }
    }
}
