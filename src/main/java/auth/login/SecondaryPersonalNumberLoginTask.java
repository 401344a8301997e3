package auth.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.auth.credentials.BankIdClient;
import app.auth.credentials.BankIdCredentials;
import app.auth.credentials.BaseLoginTask;
import app.auth.credentials.FaultStatus;
import app.auth.credentials.ProgressStatus;
import app.auth.AuthConfig;
import app.http.HttpClient;
import logging.Logger2;
import se.evrivik.lib.mapfragment.TaskHelperFragment;

public class SecondaryPersonalNumberLoginTask
    extends BaseLoginTask {

// ------------------------------ FIELDS ------------------------------

    private final BankIdClient client;
    private final Uri collectUri;

// --------------------------- CONSTRUCTORS ---------------------------

    public SecondaryPersonalNumberLoginTask(TaskHelperFragment taskHelper,
                                            TaskHelperFragment.TaskClientId taskClientId,
                                            boolean wakeUnlock,
                                            int requestCode,
                                            Uri collectUri,
                                            String outRxCertB64,
                                            String caS3RootB64,
                                            BankIdCredentials credentials)
    {
        super(taskHelper, taskClientId, wakeUnlock, requestCode, credentials);
        this.collectUri = collectUri;
        this.client = new BankIdClient(outRxCertB64, caS3RootB64);
    }

// -------------------------- OTHER METHODS --------------------------

    private BankIdClient.XmlResponse requestLogin() {
        BankIdClient.XmlResponse response = null;
        try {
            String xmlText = client.authenticateRequest(options.getPersonalNumber());
            byte[] xmlBytes = xmlText.getBytes("UTF-8");

            HttpClient httpc = new HttpClient();
            HttpClient.HttpRequest request = httpc.newPostBytes(collectUri, "text/xml; charset=utf-8", xmlBytes);
            request.execute3();

            int httpStatus = request.getStatusCode();
            if (AuthConfig.enabled) {
                httpStatus = AuthConfig.getStatus(AuthConfig.ServerType.AUTH_PROVIDER, httpStatus, this);
            }

            String responseXml = new String(request.getBytes2(), "UTF-8");
            if (HttpClient.isSuccess(httpStatus)) {
                response = client.parseAuthenticateResponse(responseXml);
            }
            else if (HttpClient.isClientError(httpStatus)) {
                response = client.parseFaultResponse(responseXml);
            }
        }
        catch (Exception e) {
            Logger2.error("Error posting login data", e);
        }

        return response;
    }

    private BankIdClient.XmlResponse requestCollect(String orderRef) {
        BankIdClient.XmlResponse response = null;
        try {
            String xmlText = client.collectRequest(orderRef);
            byte[] xmlBytes = xmlText.getBytes("UTF-8");

            HttpClient httpc = new HttpClient();
            HttpClient.HttpRequest request = httpc.newPostBytes(collectUri, "text/xml; charset=utf-8", xmlBytes);
            request.execute3();

            int httpStatus = request.getStatusCode();
            if (AuthConfig.enabled) {
                httpStatus = AuthConfig.getStatus(AuthConfig.ServerType.AUTH_PROVIDER, httpStatus, this);
            }

            String responseXml = new String(request.getBytes2(), "UTF-8");
            if (HttpClient.isSuccess(httpStatus)) {
                response = client.parseCollectResponse(responseXml);
            }
            else if (HttpClient.isClientError(httpStatus)) {
                response = client.parseFaultResponse(responseXml);
            }
        }
        catch (Exception e) {
            Logger2.error("Error posting collect request", e);
        }

        return response;
    }

    protected Intent runAuthentication(Void... controllerMessages)
    {
        BankIdClient.XmlResponse initAuthResponse = requestLogin();
        if (initAuthResponse == null) {
            return createResultIntent(FaultStatus.INTERNAL_ERROR);
        }

        if (initAuthResponse.getType() == BankIdClient.XmlResponse.MessageType.Fault) {
            return createResultIntent(((BankIdClient.FaultResponse)initAuthResponse).getFaultStatus());
        }

        BankIdClient.AuthenticateResponse authResponse = (BankIdClient.AuthenticateResponse)initAuthResponse;

        if (options.getRememberDevice()) {

            Uri launchUri = Uri.parse("https://app.bankid.com/?autostarttoken=" + authResponse.getAutoStartToken() + "&redirect=null");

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

        String orderRf = authResponse.getOrderRef();
        if (orderRf == null) {
            return createResultIntent(FaultStatus.INVALID_PARAMETERS);
        }

        do {
            BankIdClient.XmlResponse initCollectResponse = requestCollect(orderRf);
            if (initCollectResponse == null) {
                return createResultIntent(FaultStatus.INTERNAL_ERROR);
            }
            if (initCollectResponse.getType() == BankIdClient.XmlResponse.MessageType.Fault) {
                BankIdClient.FaultResponse faultResponse = (BankIdClient.FaultResponse)initCollectResponse;
                FaultStatus faultStatus = faultResponse.getFaultStatus();

                if (faultStatus == FaultStatus.START_FAILED && !options.getRememberDevice()) {
                    faultStatus = FaultStatus.START_FAILED_EXTERNAL;
                }

                return createResultIntent(faultStatus);
            }

            BankIdClient.CollectResponse collectResponse = (BankIdClient.CollectResponse)initCollectResponse;

            ProgressStatus progressStatus = collectResponse.getProgressStatus();

            switch (progressStatus) {
                case COMPLETE:
                    Intent resultIntent = createResultIntent(FaultStatus.OK);

                    resultIntent.putExtra("LoginTaskExtraSignature", collectResponse.getSignature());
                    resultIntent.putExtra("LoginTaskExtraOcspResponse", collectResponse.getOcspResponse());
                    resultIntent.putExtra("LoginTaskExtraUserInfo", collectResponse.getUserInfo());

                    return resultIntent;

                case OUTSTANDING_TRANSACTION_AUTOSTART:
                case OUTSTANDING_TRANSACTION_V1:
                case OUTSTANDING_TRANSACTION:
                    if (options.getRememberDevice()) {
                        progressStatus = ProgressStatus.OUTSTANDING_TRANSACTION_AUTOSTART;
                        publishProgress(progressStatus);
                    }
                    else {
                        progressStatus = ProgressStatus.OUTSTANDING_TRANSACTION_V1;
                        publishProgress(progressStatus);
                    }
                    break;

                case NO_CLIENT:
                case USER_SIGN:
                case USER_REQ:
                case STARTED:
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
}
