/*
 * Builds a message form with a title, body text, up to four image attachments and an optional
 * picked location, then posts it as a multipart request on a background task and reports the
 * outcome in dialogs. onCreate reads the plugin's configuration and onCreateView binds the views
 * and restores saved state. The buttons lead through permission requests to the camera, the photo
 * picker or the location picker, and onActivityResult and deliverResults route each result by its
 * request code. A send passes through onSendClicked, which validates the form, then an optional
 * settings step, then sendMessage, and the plugin's BooleanObserver carries the result back to
 * createSendListener. sendState, the attachment URIs and the pending photo path are saved so a
 * re-created fragment can pick up where it left off.
 */
package se.evrivik.lib.mapfragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.http.FilePart;
import app.http.HttpClient;
import app.http.MultipartBody;
import app.http.ResponseHandler;
import app.http.StringPart;
import app.media.FragmentIds;
import app.media.MediaStoreHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import location.PickedLocation;
import logging.Logger2;
import se.evrivik.lib.geo.PickLocation;
import se.evrivik.lib.mfr.plugin.SendMessagePlugin;

/**
 * getPlugin() supplies the SendMessagePlugin whose hint texts, feedback requirements, validations,
 * custom fields and post URL configure this form; onCreate leaves the screen when it is null.
 */
public class SendMessageFragment extends BasePluginFragment<SendMessagePlugin> {
    /**
     * Creates one dialog, chosen by the ARG_DIALOG_ID argument. Choices go back by calling
     * onActivityResult on the target fragment with the target request code, so showDialog must set
     * a target for every dialog whose buttons or list report a result. Because the class is a
     * static nested fragment, the fragment manager can re-create it from its arguments without an
     * outer instance.
     */
    public static class MessageDialogFragment extends DialogFragment {
        /**
         * Two-item list where row 0 is the camera and row 1 is the gallery. The row index becomes
         * the boolean ARG_ATTACHMENT_TYPE_RESULT, which onActivityResult reads for
         * attachmentTypeRequest.
         */
        private Dialog createAttachmentTypeDialog() {
            Resources resources = getResources();
            int defIconColor =
                ResourcesCompat.getColor(resources, R.color.attachment_dialog_icon, null);


            // The order of this array defines the "which" index seen in the click handler, so
            // reordering the items swaps the camera and gallery actions.
            IconProvider[] items = {
                new IconTextAdapter.IconDrawableItem(
                    resources.getString(R.string.attachment_type_camera), R.drawable.ic_camera, resources, defIconColor),
                new IconTextAdapter.IconDrawableItem(
                    resources.getString(R.string.attachment_type_gallery), R.drawable.ic_gallery, resources, defIconColor ),
            };
            IconTextAdapter adapter = new IconTextAdapter(
                getContext(), android.R.layout.simple_list_item_1, android.R.id.text1,
                R.dimen.dialog_list_icon_size, items);
            return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.attachment_type_title)
                .setNegativeButton(R.string.attachment_type_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports RESULT_CANCELED with null data. The attachmentTypeRequest
                        // branch acts only on RESULT_OK, so it never reads the null Intent.
                        dismiss();
                        getTargetFragment().onActivityResult(
                            getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    }
                })
                .setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        // Row 0 (camera) stores false and any other row stores true. Tapping the
                        // gallery row (which = 1) therefore stores true, and onActivityResult then
                        // calls launchAttachmentPicker.
                        if ( which == 0 )
                            data.putExtra(ARG_ATTACHMENT_TYPE_RESULT, false);
                        else
                            data.putExtra(ARG_ATTACHMENT_TYPE_RESULT, true);
                        // A list row click dismisses an AlertDialog on its own, so unlike the
                        // cancel button this path does not call dismiss().
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    }
                })
                .create();
        }

        /**
         * Offered when a location is already set. Row 0 ("modify") reports RESULT_OK and row 1
         * ("remove") reports RESULT_CANCELED, both with null data. The modifyLocationRequest
         * branch reopens the picker on OK and clears the location otherwise.
         */
        private Dialog createChoiceDialog() {
            Resources resources = getResources();
            int defIconColor =
                ResourcesCompat.getColor(resources, R.color.location_dialog_icon, null);
            IconProvider[] items = {
                new IconTextAdapter.IconDrawableItem(
                    resources.getString(R.string.location_modify), R.drawable.ic_edit_location, resources, defIconColor),
                new IconTextAdapter.IconDrawableItem(
                    resources.getString(R.string.location_remove), R.drawable.ic_remove_location, resources, defIconColor ),
            };
            IconTextAdapter adapter = new IconTextAdapter(
                getContext(), android.R.layout.simple_list_item_1, android.R.id.text1,
                R.dimen.dialog_list_icon_size, items);
            // The negative button has no listener, so cancelling closes the dialog without
            // notifying the target and the current location stays as it was.
            return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.location_dialog_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result code here encodes the menu choice and does not mean success
                        // or failure.
                        int resultCode;
                        if ( which == 0 )
                            resultCode = Activity.RESULT_OK;
                        else
                            resultCode = Activity.RESULT_CANCELED;
                        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(true)
                .create();
        }

        /**
         * Returns -1 when the argument is missing. No case in createDialog matches -1, so the
         * default branch logs a warning and returns a null dialog.
         */
        private int getDialogId() {
            return getArguments().getInt(ARG_DIALOG_ID, -1);
        }


        /**
         * The tag depends only on the dialog id, so dismissDialog can find a dialog from its id
         * alone. For example, DIALOG_SENDING (1) gets the tag "MyDialogFragment.1".
         */
        static String dialogTag(int id) {
            return "MyDialogFragment." + id;
        }


        /**
         * Maps a dialog id to a freshly built dialog. The message texts for DIALOG_EMPTY_FORM_INFO
         * and DIALOG_MESSAGE come from ARG_MESSAGE in the fragment arguments. An unknown id yields
         * null.
         */
        private Dialog createDialog(int dialogId, Bundle args) {
            Dialog result = null;

            switch ( dialogId ) {
                // Progress dialog shown while the POST runs. It cannot be cancelled by back or
                // outside touch, so it stays until createSendListener calls
                // dismissDialog(DIALOG_SENDING).
                case DIALOG_SENDING:
                    result = new ProgressDialog(getActivity());
                    result.setTitle(R.string.send_message_sending);
                    result.setCancelable(false);
                    result.setCanceledOnTouchOutside(false);
                    break;
                // The success dialog cannot be cancelled, so OK is the only way out. OK sends
                // RESULT_OK to the target, and with feedbackRequest as the request code that
                // clears the form.
                case DIALOG_CONFIRMATION:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.send_message_sent_title)
                        .setCancelable(false)
                        .setPositiveButton(
                            R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                                }
                            });
                    // The explanatory body text is added only when a feedback type other than
                    // "NONE" is configured. Otherwise the dialog shows just the title.
                    if ( hasFeedbackType() )
                        builder.setMessage(R.string.send_message_sent_message);
                    result = builder.create();
                    result.setCanceledOnTouchOutside(false);
                    break;
                // The error dialog has no target and no listener, so the form content stays in
                // place and the user can send again.
                case DIALOG_ERROR:
                    result = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.send_message_error_title)
                        .setCancelable(true)
                        .setMessage(R.string.send_message_error_message)
                        .setPositiveButton(R.string.ok, null)
                        .create();
                    break;
                // Shared by the empty-form check and the "location required" validation. Both pass
                // their text in ARG_MESSAGE.
                case DIALOG_EMPTY_FORM_INFO:
                    result = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.send_message_info_title)
                        .setCancelable(true)
                        .setMessage(getArguments().getString(ARG_MESSAGE))
                        .setPositiveButton(R.string.ok, null)
                        .create();
                    break;
                // Plain message dialog with no title, used by showMessage for help text when the
                // fragment is not shown as a widget.
                case DIALOG_MESSAGE:
                    result = new AlertDialog.Builder(getActivity())
                        .setMessage(getArguments().getString(ARG_MESSAGE))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, null)
                        .create();
                    break;
                // Shown by hasFreeAttachmentSlot once all four attachment cells hold an image.
                case DIALOG_ATTACHMENT_LIMIT:
                    result = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.attachment_limit_title)
                        .setCancelable(true)
                        .setMessage(getString(R.string.attachment_limit_message))
                        .setPositiveButton(R.string.ok, null)
                        .create();
                    break;
                case DIALOG_LOCATION:
                    result = createChoiceDialog();
                    break;
                case DIALOG_ATTACHMENT_TYPE:
                    result = createAttachmentTypeDialog();
                    break;
                default:
                    Logger2.warning("Unhandled dialog ID: " + dialogId);
                    break;
            }
            return result;
        }

        /**
         * Compares the raw stored setting string with "NONE", unlike sendMessage, which converts
         * it through FeedbackType.fromName.
         */
        private static boolean hasFeedbackType() {
            return !"NONE".equals(SettingsStore.getInstance().feedbackType.getValue());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Dialog creation depends only on the id in the arguments, so a dialog re-created
            // after a configuration change rebuilds the same content.
            return createDialog(getDialogId(), savedInstanceState );
        }
    }

    /**
     * IDLE means nothing is pending, SETTINGS means the form is waiting for the settings step's
     * callback, and SENDING means a POST is running. The state is saved by name and restored with
     * valueOf, so renaming a constant breaks restoring older saved state.
     */
    private enum SendState {
        IDLE, SETTINGS, SENDING,
    }

    /**
     * Posts the multipart body off the main thread and hands a Boolean to the plugin's observer on
     * the main thread. Being static, it keeps no reference to the fragment; the fragment learns
     * the result only through listeners added to the observer, which is how a re-created instance
     * can receive it.
     */
    private static class PostMessageTask extends AsyncTask {
        private final SendMessagePlugin.BooleanObserver listener;
        private final String url;

        PostMessageTask(SendMessagePlugin.BooleanObserver listener, String url) {
            this.listener = listener;
            this.url = url;
        }

        /**
         * Returns true only for a 2xx status whose JSON body has a "success" key, whatever that
         * key's value is. For example, 200 with {"error":"x"} logs the error and returns false,
         * and a 500 returns false without parsing the body. Every exception is logged and also
         * yields false.
         */
        protected Boolean postMessage(MultipartBody... requests) {
            Boolean result = false;
            try {
                Uri url = Uri.parse(this.url);
                HttpClient client = new HttpClient();
                // Only the first body is posted. sendMessage always passes an array of exactly one
                // element.
                ResponseHandler.Response response = client.post(url, null, requests[0]);
                String responseBody = response.getBody();
                int statusCode = response.getStatusCode();
                if ( statusCode >= 200 && statusCode < 300 ) {
                    // A 2xx body that is not a JSON object throws JSONException, which the catch
                    // below turns into a false result.
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if ( jsonObject.has(BUNDLE_POST_SUCCESS_PARAM) ) {
                        Logger2.info("Message POST succeeded");
                        result = true;
                    } else if ( jsonObject.has(BUNDLE_POST_ERROR_PARAM) ) {
                        Logger2.info("Message POST error: " + jsonObject.get(BUNDLE_POST_ERROR_PARAM));
                    }
                } else {
                    Logger2.error("Received error (" + statusCode + ") when posting message.");
                }
            } catch (IOException e) {
                Logger2.exception("Could not send POST request", e);
            } catch (JSONException e) {
                Logger2.exception("Could not parse POST response", e);
            } catch( Exception e ) {
                Logger2.exception("Could not send POST request", e);
            }
            return result;
        }

        /**
         * Forwards the result to the observer; the fragment's listeners registered on it then
         * update the UI.
         */
        protected void notifyResult(Boolean result) {
            this.listener.setListenerValue(result);
        }

        @Override
        protected Object doInBackground(Object[] requests) {
            return postMessage((MultipartBody[]) requests);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Object result) {
            notifyResult((Boolean) result);
        }
    }

    /**
     * Uses the button fields, so it must run after bindViews. The add button and the attachment
     * cells share one listener.
     */
    private void setupButtons() {
        addAttachmentButton.setOnClickListener(getAddClickListener());
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot check runs before any permission prompt. When no slot is free it has
                // already shown the limit dialog, so nothing else happens.
                if ( hasFreeAttachmentSlot() )
                    requestCameraPermissions();
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the grant outcome, deliverResults answers locationPermissionRequest by
                // calling pickLocation.
                requestPermissionsWithOptions(
                    locationPermissions, true, false, locationPermissionRequest);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
    }

    /**
     * In widget mode, help appears inline in this frame instead of in a dialog. The layout may
     * lack the frame, in which case nothing happens. Runs from onCreateView, after onCreate's
     * showMessage call and restored state have set usageHelpMessage.
     */
    private void setupUsageHelp(View parent) {
        View usageHelpFrame = parent.findViewById(R.id.usage_help_frame);
        if ( usageHelpFrame == null )
            return;

        if ( this.usageHelpMessage == null || this.usageHelpDismissed ) {
            usageHelpFrame.setVisibility(View.GONE);
        } else {
            usageHelpFrame.setVisibility(View.VISIBLE);
            TextView usageHelpText = usageHelpFrame.findViewById(R.id.usage_help_text);
            if ( usageHelpText != null )
                usageHelpText.setText(this.usageHelpMessage);
            View dismiss = usageHelpFrame.findViewById(R.id.usage_help_dismiss);
            if ( dismiss != null ) {
                dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dismissed flag is saved in onSaveInstanceState, so the frame stays
                        // hidden after the fragment is re-created.
                        usageHelpDismissed = true;
                        usageHelpFrame.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * A request code of -1 means no target fragment is set, so dialogs shown this way cannot
     * report a choice back.
     */
    private void showDialog( int dialogId ) {
        showDialog( dialogId, -1 );
    }

    private void showDialog( int dialogId, int requestCode ) {
        Bundle args = new Bundle();
        showDialog( dialogId, requestCode, args );
    }

    /**
     * Adds ARG_DIALOG_ID to the caller's bundle, so a bundle passed in is modified. A target is
     * set only for a real request code, because MessageDialogFragment calls getTargetFragment()
     * only from its result-reporting buttons.
     */
    private void showDialog(int dialogId, int requestCode, Bundle args) {
        args.putInt(ARG_DIALOG_ID, dialogId);
        DialogFragment dialog = new MessageDialogFragment();
        dialog.setArguments(args);
        if ( requestCode != -1)
            dialog.setTargetFragment(this, requestCode);
        // Uses the same manager that dismissDialog searches, so the two must stay in step.
        dialog.show(getParentFragmentManager(), MessageDialogFragment.dialogTag(dialogId));
    }


    private void showDialog( int dialogId, Bundle args ) {
        showDialog( dialogId, -1, args );
    }

    /**
     * A null message falls back to the default help string, while an empty one suppresses help
     * entirely. For help coming from onCreate (fromDialogList true), checkUsagePolicy decides
     * whether to show it and records that it was shown.
     */
    private void showMessage(boolean fromDialogList, String message, SendMessagePlugin.HelpShowCondition policy) {
        if ( message == null )
            message = getString(R.string.send_message_default_help);

        // Because || short-circuits, checkUsagePolicy runs only for non-empty messages. It
        // therefore marks help as shown only when there is text to show.
        if (TextUtils.isEmpty(message) || (fromDialogList && checkUsagePolicy(policy)))
            return;

        // Widget mode stores the text for setupUsageHelp and resets the dismissed flag so new help
        // is visible again; otherwise a DIALOG_MESSAGE is opened at once.
        if ( isWidget() ) {
            this.usageHelpMessage = message;
            this.usageHelpDismissed = false;
        } else {
            Bundle params = new Bundle();
            params.putString(ARG_MESSAGE, message);
            showDialog(DIALOG_MESSAGE, params);
        }
    }

    /**
     * The file name comes from the current time, formatted with Locale.US so the digits stay
     * ASCII. photoFile records where the camera app must write; onSaveInstanceState keeps it so
     * the result can still be handled if the fragment is re-created while the camera is open.
     */
    private void launchCamera() {
        File photoDir = getPhotoDirectory();
        if ( photoDir == null )
            return;

        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'", Locale.US);
        String fileName = dateFormat.format(new Date());
        photoFile = new File(photoDir, fileName);

        // The camera app receives a content Uri from MfrFileProvider for the target file rather
        // than a file Uri.
        Uri fileUri = MfrFileProvider.getUri(getContext(), photoFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(takePictureIntent, newPhotoRequest);
    }

    /*
     * Moves the images to the front cells and shows the cells up to and including the first empty one.
     */
    private void refreshAttachmentCells() {
        // Example with cells [A, empty, B, empty]: at i=1 the empty cell takes B from cell 2. At
        // i=2 no later image exists, so that cell stays empty but visible and hasMissing becomes
        // true. Cell 3 is then made invisible. The result is [A, B, empty, hidden].
        boolean hasMissing = false;
        for ( int i = 0; i < attachmentCells.size(); ++i ) {
            SendMessageAttachmentCell sel = attachmentCells.get(i);
            if ( hasMissing ) {
                // INVISIBLE rather than GONE keeps the hidden cells' space in the layout.
                sel.setVisibility(View.INVISIBLE);
                continue;
            } else {
                sel.setVisibility(View.VISIBLE);
            }
            if ( !sel.hasImage() ) {
                // Try to find following image and move it to the current position
                SendMessageAttachmentCell imageCell = findNextAttachment(i + 1);
                if ( imageCell != null ) {
                    // Both the URI and the loader move, and the source cell is cleared, so each
                    // image sits in exactly one cell after compaction.
                    sel.setImage(imageCell.getImageUri(), imageCell.getImageLoader());
                    imageCell.setImage(null, null);
                }
            }
            hasMissing = !sel.hasImage();
        }
    }

    /**
     * Tints the picture icon by hasAttachments() and the marker icon by hasLocation(). It is
     * called after every change to attachments or location and in onResume, so the icons track the
     * form state.
     */
    private void refreshButtonIcons() {
        Resources resources = getResources();
        Drawable picture = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_picture, null);

        if ( picture != null ) {
            if ( hasAttachments() ) {
                DrawableCompat.setTint(picture,
                    ResourcesCompat.getColor(getResources(), R.color.attachment_button_active, null));
            } else {
                DrawableCompat.setTint(picture,
                    ResourcesCompat.getColor(getResources(), R.color.attachment_button_inactive, null));
            }
        }
        Drawable marker = ResourcesCompat.getDrawable(resources, R.drawable.ic_marker, null);
        if ( marker != null ) {
            if (hasLocation()) {
                DrawableCompat.setTint(marker,
                    ResourcesCompat.getColor(getResources(), R.color.location_button_active, null));
            } else {
                DrawableCompat.setTint(marker,
                    ResourcesCompat.getColor(getResources(), R.color.location_button_inactive, null));
            }
        }
        addAttachmentButton.setImageDrawable(picture);
        locationButton.setImageDrawable(marker);
    }

    /**
     * A location alone does not count as content; some text or at least one attachment is needed.
     */
    private boolean hasFormContent() {
        return messageEdit.length() > 0 || titleEdit.length() > 0 || hasAttachments();
    }

    /**
     * Puts the URI in the first empty cell. When all four cells are full, the URI is not stored.
     */
    private void addAttachment(Uri uri) {
        for ( SendMessageAttachmentCell sel : attachmentCells ) {
            if ( !sel.hasImage() ) {
                sel.setImage(uri, null);
                refreshButtonIcons();
                refreshAttachmentCells();
                break;
            }
        }
    }

    /**
     * Has a side effect: when every cell is full, it shows DIALOG_ATTACHMENT_LIMIT before
     * returning false, so callers need no dialog of their own.
     */
    private boolean hasFreeAttachmentSlot() {
        for ( SendMessageAttachmentCell sel : attachmentCells ) {
            if ( !sel.hasImage() )
                return true;
        }
        showDialog(DIALOG_ATTACHMENT_LIMIT);
        return false;
    }

    /**
     * When CAMERA is declared in the manifest, Android requires it to be granted before
     * ACTION_IMAGE_CAPTURE can be used. With the declaration, API 33+ asks for CAMERA only and
     * older versions also ask for storage write. Without it, API 33+ needs no request and older
     * versions ask for storage only.
     */
    private void requestCameraPermissions() {
        String[] permissions;
        if ( hasPermissionsInManifest(Manifest.permission.CAMERA) ) {
            permissions = (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ?
                new String[]{
                    Manifest.permission.CAMERA
                } :
                new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
        } else {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                // Skips the prompt by calling deliverResults directly with a null map. That branch
                // of deliverResults (no CAMERA in the manifest, API 33+) never reads the map.
                deliverResults(null, cameraPermissionRequest);
                return;
            }
            permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }
        requestPermissionsWithOptions(permissions, false, true, cameraPermissionRequest);
    }

    /**
     * Does nothing when no fragment with the tag exists or when the tag belongs to another
     * fragment type.
     */
    private void dismissDialog(int dialogId) {
        FragmentManager fm = getParentFragmentManager();
        Fragment tagged = fm.findFragmentByTag(MessageDialogFragment.dialogTag(dialogId));
        if ( tagged instanceof MessageDialogFragment )
            ((MessageDialogFragment)tagged).dismiss();
    }

    /*
     * Finds the first attachment cell from {@code index} on that has an image.
     */
    private SendMessageAttachmentCell findNextAttachment(int index) {
        SendMessageAttachmentCell result = null;
        for ( int i = index; i < attachmentCells.size(); ++i ) {
            SendMessageAttachmentCell sel = attachmentCells.get(i);
            if (sel.hasImage()) {
                result = sel;
                break;
            }
        }
        return result;
    }

    /**
     * Created once and reused, so the add button and all four cells share one listener across view
     * re-creations. A click opens the attachment type dialog with attachmentTypeRequest as the
     * target code.
     */
    private View.OnClickListener getAddClickListener() {
        if ( this.addClickListener == null ) {
            this.addClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( hasFreeAttachmentSlot() ) {
                        showDialog( DIALOG_ATTACHMENT_TYPE, attachmentTypeRequest );
                    }
                }
            };
        }
        return this.addClickListener;
    }

    /*
     * Returns true if the help message should not be shown; otherwise marks it as shown.
     */
    private boolean checkUsagePolicy(SendMessagePlugin.HelpShowCondition policy) {
        MfrApplication application = (MfrApplication) getActivity().getApplicationContext();
        PrefsStore prefs = application.getPrefs();
        boolean alwaysUsageShown =
            prefs.getBoolean2(PREFS_ALWAYS_USAGE_SHOWN, false);
        boolean localUsageShown =
            prefs.getBoolean2(usageKey, false);
        boolean processUsageShown = launchUsageShown;
        boolean instanceUsageKeys = instanceUsageShown.contains(usageKey);
        boolean result;
        switch ( policy ) {
            case NEVER:
                result = true;
                break;
            case EACH_LAUNCH_PER_TYPE:
                result = processUsageShown;
                break;
            case EACH_LAUNCH_PER_INSTANCE:
                result = instanceUsageKeys;
                break;
            case ONCE_PER_TYPE:
                result = alwaysUsageShown;
                break;
            case ALWAYS:
                result = false;
                break;
            // Any other policy value falls back to the per-plugin persisted marker, i.e. show once
            // per plugin id.
            default:
                result = localUsageShown;
                break;
        }
        // Because all markers are set whenever help is shown, a showing under one policy also
        // counts for every other policy checked later.
        if ( !result ) {
            if ( !alwaysUsageShown )
                prefs.putBoolean2(PREFS_ALWAYS_USAGE_SHOWN, true);
            if ( !localUsageShown )
                prefs.putBoolean2(usageKey, true);
            if ( !processUsageShown )
                launchUsageShown = true;
            if ( !instanceUsageKeys )
                instanceUsageShown.add(usageKey);
        }
        return result;
    }

    /**
     * Returns null, after a toast, when external storage is not mounted or the folder cannot be
     * created. launchCamera then stops. Above API 28 it uses the app-specific external Pictures
     * directory, and on older versions the shared public Pictures directory, each with a subfolder
     * named by a resource string.
     */
    private File getPhotoDirectory() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Logger2.info("External storage not ready: " + state);
            Toast.makeText(getContext(), R.string.send_message_storage_error, Toast.LENGTH_LONG).show();
            return null;
        }

        File photoDir;
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P ) {
            photoDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else
            photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File result = new File(photoDir, getString(R.string.attachment_folder_name));
        if (!result.exists() && !result.mkdirs()) {
            Logger2.warning("Failed creating attachment dir in external storage");
            Toast.makeText(getContext(), R.string.send_message_storage_error, Toast.LENGTH_LONG).show();
            result = null;
        }
        return result;
    }

    /**
     * Uses the plugin's hint when it has one and the default resource string otherwise.
     */
    private String getMessageHint() {
        String result = ((SendMessagePlugin) getPlugin()).getHint();
        if ( result == null )
            result = getString(R.string.send_message_hint);
        return result;
    }

    /**
     * The cast requires that this listener only ever be set on SendMessageAttachmentCell views, as
     * initAttachmentCells does. After the image is removed, refreshAttachmentCells moves the later
     * images forward.
     */
    private View.OnClickListener getDeleteClickListener() {
        if ( this.deleteClickListener == null ) {
            this.deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendMessageAttachmentCell cell = (SendMessageAttachmentCell) v;
                    cell.setImage(null, null);
                    refreshButtonIcons();
                    refreshAttachmentCells();
                }
            };
        }
        return this.deleteClickListener;
    }

    /**
     * Handles the POST result. It closes the progress dialog and shows either the confirmation
     * (target feedbackRequest, which clears the form on OK) or the error dialog, then returns to
     * IDLE. sendMessage registers it before starting the task, and restoreSendState registers it
     * again for a re-created instance.
     */
    private SendMessagePlugin.BooleanObserver.BooleanListener createSendListener() {
        return new SendMessagePlugin.BooleanObserver.BooleanListener() {
            @Override
            public void onValue(boolean success) {
                dismissDialog(DIALOG_SENDING);
                if ( success ) {
                    showDialog(DIALOG_CONFIRMATION, feedbackRequest);
                } else {
                    showDialog(DIALOG_ERROR);
                }
                sendState = SendState.IDLE;
            }
        };
    }

    /**
     * Handles the outcome of the settings step. sendState changes before the dialog and the send
     * start, so a state save during the send records SENDING. onSendClicked also calls it directly
     * with true when there is no settings step.
     */
    private SendMessagePlugin.BooleanObserver.BooleanCallback createSettingsListener() {
        return new SendMessagePlugin.BooleanObserver.BooleanCallback() {
            @Override
            public void onValue(boolean success) {
                if ( success ) {
                    sendState = SendState.SENDING;
                    showDialog(DIALOG_SENDING);
                    sendMessage();
                } else {
                    sendState = SendState.IDLE;
                }
            }
        };
    }

    /**
     * Uses the plugin's title hint when present and the default resource string otherwise.
     */
    private String getTitleHint() {
        String result = ((SendMessagePlugin) getPlugin()).getTitleHint();
        if ( result == null )
            result = getString(R.string.send_message_title_hint);
        return result;
    }

    /**
     * Called from onResume. It re-registers the listener matching the pending step, so a result
     * arriving after the fragment was re-created still reaches the current instance.
     */
    private void restoreSendState() {
        switch ( sendState ) {
            case IDLE:
                break;

            case SETTINGS:
                sender.addCallback(createSettingsListener());
                break;

            case SENDING:
                sender.addListener(createSendListener());
                break;
        }
    }

    private boolean hasAttachments() {
        for ( SendMessageAttachmentCell cell : this.attachmentCells ) {
            if ( cell.hasImage() )
                return true;
        }
        return false;
    }

    private boolean hasLocation() {
        return this.currentLocation != null;
    }

    /**
     * Checks run in this order: empty form, then the location-required validation, then either the
     * settings step or an immediate send. An empty form gets a text that mentions the title only
     * when the title field is shown.
     */
    private void onSendClicked() {
        if (!hasFormContent()) {
            Bundle args = new Bundle();
            String message;
            if ( titleVisible )
                message = getString(R.string.send_message_empty_with_title);
            else
                message = getString(R.string.send_message_empty);
            args.putString(ARG_MESSAGE, message);
            showDialog(DIALOG_EMPTY_FORM_INFO, args);
            return;
        }
        // Handle 'location required' option
        if ( pluginOptions != null ) {
            // The validation value doubles as the error text. For example, validations
            // {"location_required": "Pick a place"} with no location set show "Pick a place" and
            // stop the send.
            String errorMessage = pluginOptions.get(VALIDATE_LOCATION_REQUIRED);
            if ( errorMessage != null && !hasLocation() ) {
                Bundle args = new Bundle();
                args.putString(ARG_MESSAGE, errorMessage);
                showDialog(DIALOG_EMPTY_FORM_INFO, args);
                return;
            }
        }
        // The settings widget is opened with view type 2 and a header title. The callback for this
        // step is registered by restoreSendState, which onResume calls while sendState is
        // SETTINGS.
        if ( hasMultipleFeedbackTypes ) {
            sendState = SendState.SETTINGS;
            sender.removeCallback();
            sender.removeListener();
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_VIEW_TYPE, BUNDLE_VIEW_TYPE_SETTINGS);
            bundle.putString(BUNDLE_HEADER_TITLE, getString(R.string.send_message_settings_title));
            this.showWidget(bundle);
        } else {
            /* No feedback settings to ask for - continue as if the
             * settings step succeeded.
             */
            createSettingsListener().onValue(true);
        }
    }

    /**
     * With a location already set, the user first chooses between modifying and removing it;
     * otherwise the picker activity opens directly and its result arrives under
     * pickLocationRequest.
     */
    private void pickLocation() {
        if ( this.currentLocation != null ) {
            showDialog(DIALOG_LOCATION, modifyLocationRequest);
        } else {
            startActivityForResult(new Intent(getActivity(), PickLocation.class), pickLocationRequest);
        }
    }

    /**
     * Requests images only through the photo picker contract. The result goes to the callback
     * registered in onCreate, which ignores a null URI (picker cancelled).
     */
    private void launchAttachmentPicker() {
        pickImageLauncher.launch( new PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
            .build()
        );
    }

    /**
     * Runs after the confirmation OK. With every cell empty, refreshAttachmentCells leaves cell 0
     * visible and hides the other three.
     */
    private void clearForm() {
        this.currentLocation = null;
        this.locationText.setText(null);
        this.titleEdit.setText(null);
        this.messageEdit.setText(null);
        for ( SendMessageAttachmentCell sel : this.attachmentCells ) {
            sel.setImage(null, null);
        }
        refreshAttachmentCells();
        refreshButtonIcons();
    }

    /**
     * Collects the fields in a TreeMap, so the parts are written in key order and a later put with
     * the same key replaces the earlier value. Coordinates use five decimals with Locale.US, so a
     * latitude of 59.3293456 becomes "59.32935".
     */
    private void sendMessage() {
        TreeMap<String, String> postParams = new TreeMap<>();
        postParams.put("title", titleEdit.getText().toString());
        postParams.put("msg", messageEdit.getText().toString());
        if (hasLocation()) {
            postParams.put("loc", locationText.getText().toString());
            postParams.put("lat", String.format(Locale.US, "%.5f", currentLocation.getLatitude()));
            postParams.put("long",String.format(Locale.US, "%.5f", currentLocation.getLongitude()));
            postParams.put("map_url",
                currentLocation.getMapUrl(locationText.getText().toString()).toString());
        }

        SettingsStore settings = SettingsStore.getInstance();
        String feedbackType = settings.feedbackType.getValue();
        postParams.put("feedback_type", feedbackType);

        // Contact details and custom fields are sent only when the feedback type is not NONE. Each
        // custom field is sent under "custom_field_" plus its key.
        if ( SettingsStore.FeedbackType.fromName(feedbackType) != SettingsStore.FeedbackType.NONE ) {
            postParams.put("name", settings.contactName.getValue());
            postParams.put("email", settings.contactEmail.getValue());
            postParams.put("phone", settings.contactPhone.getValue());
            postParams.put("address", settings.contactAddress.getValue());
            postParams.put("zipcode", settings.contactZipCode.getValue());
            postParams.put("city", settings.contactCity.getValue());
            for ( CustomField field : customFields ) {
                postParams.put(POST_CUSTOM_FIELD + field.getKey(), field.getSetting().getValue());
            }
        }

        // Produces "manufacturer model brand (codename release), app name versionName
        // (versionCode)" from Build fields and the app's version constants.
        postParams.put(POST_VERSION, String.format(Locale.US, "%s, %s",
            String.format(Locale.US, "%s %s %s (%s %s)",
                Build.MANUFACTURER, Build.MODEL, Build.BRAND,
                Build.VERSION.CODENAME, Build.VERSION.RELEASE),
            String.format(Locale.US, "%s %s (%s)",
                getString(R.string.app_name), AppVersion.CURRENT.getVersionName(), AppVersion.CURRENT.getVersionCode())));

        // Plugin parameters are added last, so they override any built-in field with the same key.
        // The URL falls back to a default resource string when the plugin is absent or gives none.
        String uriStr = null;
        SendMessagePlugin plugin = (SendMessagePlugin) getPlugin();
        if ( plugin != null ) {
            uriStr = plugin.getPostUrl();
            Map<String, String> pluginParams = plugin.getPostParams();
            if ( pluginParams != null )
                postParams.putAll(pluginParams);
        }
        if ( uriStr == null )
            uriStr = getString(R.string.send_message_default_url);

        MultipartBody body = new MultipartBody();
        try {
            Charset charset = Charset.forName("UTF-8");
            for ( Map.Entry<String, String> entry : postParams.entrySet() ) {
                body.addPart(new StringPart(entry.getKey(), entry.getValue(), charset));
            }
            // Parts are numbered over filled cells only, so the names stay contiguous. For
            // example, images in cells 0 and 1 become image1 and image2. The MIME type defaults to
            // image/jpeg and the file name to imageN.jpg when the media store cannot supply one.
            int imageIndex = 1;
            for ( SendMessageAttachmentCell cell : attachmentCells ) {
                if ( !cell.hasImage() )
                    continue;
                String name = "image" + imageIndex++;
                String mimeType = MediaStoreHelper.getMimeType(
                    getActivity(), cell.getImageUri(), "image/jpeg" );
                String fileName = MediaStoreHelper.getDisplayName(
                    getActivity(), cell.getImageUri());
                if ( fileName == null )
                    fileName = name + ".jpg";
                InputStream inputStream =
                    MediaStoreHelper.openStream(getActivity(), cell.getImageUri());
                body.addPart(new FilePart(name, inputStream, fileName, mimeType));
            }
        } catch ( FileNotFoundException e ) {
            Logger2.exception("Could not create multipart entity", e);
        }
        // The listener is registered before the task starts, so the observer already has it when
        // the result is delivered.
        sender.addListener(createSendListener());
        new PostMessageTask(sender, uriStr).execute(new MultipartBody[]{body});
    }

    /**
     * Binds the four fixed cell ids and gives them 1-based accessibility descriptions. When the
     * list still holds the previous view's cells (view re-created on a kept instance), each new
     * cell takes the old cell's URI at the same index. The list is final, so it is refilled in
     * place rather than replaced.
     */
    private void initAttachmentCells(View parent) {
        ArrayList<SendMessageAttachmentCell> newCells = new ArrayList<>();
        int[] attachmentIds = {
            R.id.attachment_1, R.id.attachment_2, R.id.attachment_3, R.id.attachment_4
        };

        for ( int i = 0; i < attachmentIds.length; ++i ) {
            SendMessageAttachmentCell cell = parent.findViewById(attachmentIds[i]);
            cell.setAddClickListener(getAddClickListener());
            cell.setDeleteClickListener(getDeleteClickListener());
            cell.setImageContentDescription(
                getString(R.string.attachment_image_description, (i+1)));
            cell.setDeleteButtonContentDescription(
                getString(R.string.attachment_delete_description, (i+1)));
            if ( !this.attachmentCells.isEmpty() ) { // onCreateView called again after destroy
                cell.setImage(this.attachmentCells.get(i).getImageUri(), null);
            }
            newCells.add( cell );
        }
        attachmentCells.clear();
        attachmentCells.addAll(newCells);
    }

    /**
     * The title row is made visible only when the plugin asks for a title; otherwise its layout
     * default applies. The continue button is used when a settings step follows and the send
     * button otherwise, and whichever is bound is made visible.
     */
    private void bindViews(View parent) {
        View titleLayout = parent.findViewById(R.id.title_layout);
        this.titleEdit = parent.findViewById(R.id.title_edit);
        if ( this.titleVisible ) {
            titleLayout.setVisibility(View.VISIBLE);
            this.titleEdit.setHint(getTitleHint());
        }
        this.messageEdit = parent.findViewById(R.id.message_edit);
        this.messageEdit.setHint(getMessageHint());
        this.locationText = parent.findViewById(R.id.location_text);
        this.addAttachmentButton = parent.findViewById(R.id.add_attachment_button);
        this.cameraButton = parent.findViewById(R.id.camera_button);
        // Disable the camera button on devices without a camera
        this.cameraButton.setEnabled(MediaStoreHelper.hasCamera(getActivity()));
        this.locationButton = parent.findViewById(R.id.location_button);
        if ( hasMultipleFeedbackTypes ) {
            this.sendButton = parent.findViewById(R.id.continue_button);
        } else
            this.sendButton = parent.findViewById(R.id.send_button);
        this.sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the request code, and codes not handled here go to the superclass. The dialogs
     * of MessageDialogFragment report through this method as well as started activities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == newPhotoRequest ) {
            if ( resultCode == Activity.RESULT_OK) {
                Context context = getContext();
                if ( context != null ) {
                    // The field is copied into a local because it is set to null just below, while
                    // scanFile's callback may run afterwards. If the scan fails, the plain file
                    // URI is attached instead.
                    final File photoFile = this.photoFile;
                    MediaStoreHelper.scanFile(
                        context, photoFile, null, new MediaStoreHelper.SaveCallback() {
                            @Override
                            public void onResult(MediaStoreHelper.SaveResult saveResult) {
                                if ( saveResult.success ) {
                                    addAttachment(saveResult.uri);
                                } else {
                                    addAttachment(Uri.fromFile(photoFile));
                                }
                            }
                        });
                } else {
                    addAttachment(Uri.fromFile(this.photoFile));
                }
            }
            this.photoFile = null;
        } else if ( requestCode == pickLocationRequest ) {
            // Builds the location from the result URI. The address extra is shown when present,
            // and otherwise the coordinates are formatted through a resource string.
            if ( resultCode == Activity.RESULT_OK && data != null ) {
                this.currentLocation = new PickedLocation(data.getData());
                String address = data.getStringExtra(EXTRA_ADDRESS);
                if ( !TextUtils.isEmpty(address) ) {
                    locationText.setText(address);
                } else {
                    String coordinates = getString(R.string.location_coordinates_format,
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude());
                    locationText.setText(coordinates);
                }
                refreshButtonIcons();
            }
        } else if ( requestCode == modifyLocationRequest ) {
            // RESULT_OK here means "modify" was chosen. The picker reopens with the current URI
            // and address, and its answer comes back under pickLocationRequest. Any other code
            // means "remove".
            if ( resultCode == Activity.RESULT_OK ) {
                Uri locationUri = this.currentLocation.getUri();
                Intent intent = new Intent(Intent.ACTION_PICK,
                    locationUri, getActivity(), PickLocation.class );
                intent.putExtra(EXTRA_ADDRESS, locationText.getText().toString());
                startActivityForResult(intent, pickLocationRequest);
            } else {
                this.currentLocation = null;
                locationText.setText(null);
                refreshButtonIcons();
            }
        } else if ( requestCode == feedbackRequest ) {
            // Only the confirmation dialog's OK button sends this code, so clearing does not
            // depend on the result code.
            clearForm();
        } else if ( requestCode == attachmentTypeRequest ) {
            // A missing extra defaults to true, which opens the gallery picker; false starts the
            // camera permission flow.
            if ( resultCode == Activity.RESULT_OK ) {
                boolean choosePicture = data.getBooleanExtra(ARG_ATTACHMENT_TYPE_RESULT, true);
                if ( choosePicture )
                    launchAttachmentPicker();
                else
                    requestCameraPermissions();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Leaves the screen when there is no plugin. Otherwise it reads the plugin configuration,
     * shows help under the plugin's policy, restores the pending photo path and help state, and
     * registers the photo picker launcher. Registration has to happen during creation, before the
     * fragment is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SendMessagePlugin plugin = (SendMessagePlugin) getPlugin();
        if ( plugin == null ) {
            popToBackStackTag();
            return;
        }
        this.sender = plugin.booleanObserver;
        // The help-shown marker is kept separately for each plugin id.
        this.usageKey = PREFS_FIRST_USAGE_SHOWN + "." + plugin.getId();

        showMessage( true, plugin.getHelpText(), plugin.getHelpShowCondition());

        // Traces of the rule below: a set of {NONE} gives false, {} gives false, a single type
        // other than NONE gives true, and NONE plus any other type gives true.
        Set<SettingsStore.FeedbackType> feedbackSet = plugin.getFeedbackRequirements().keySet();
        // Show the settings page before sending unless no feedback settings are required.
        this.hasMultipleFeedbackTypes = feedbackSet.size() > 1 ||
            (feedbackSet.size() > 0 && !feedbackSet.contains(SettingsStore.FeedbackType.NONE));

        this.customFields = plugin.getCustomFields();
        this.pluginOptions = plugin.getValidations();
        this.titleVisible = plugin.isWithTitle();

        if ( savedInstanceState != null ) {
            String photoFileName = savedInstanceState.getString(BUNDLE_PHOTO_FILE);
            if ( photoFileName != null )
                this.photoFile = new File(photoFileName);
            this.usageHelpMessage = savedInstanceState.getString(BUNDLE_WIDGET_USAGE_HELP_MESSAGE);
            this.usageHelpDismissed = savedInstanceState.getBoolean(BUNDLE_WIDGET_USAGE_HELP_DISMISSED);
        }
        pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    onPicked(result);
                }

                public void onPicked(Uri uri) {
                    if ( uri != null )
                        addAttachment(uri);
                }
            }
        );
    }

    /**
     * The order matters: help setup uses state from onCreate, and bindViews must run before
     * setupButtons. Saved URIs are applied after initAttachmentCells, so they override copied
     * ones. They are saved in compact cell order, so index i goes back to cell i, and there are at
     * most four.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.view_send_message, container, false);
        setupUsageHelp(result);
        bindViews(result);
        setupButtons();
        initAttachmentCells(result);

        if ( savedInstanceState != null ) {
            ArrayList<String> images = savedInstanceState.getStringArrayList(BUNDLE_ATTACHMENT_URIS);
            if ( images != null ) {
                for ( int i = 0; i < images.size(); ++i ) {
                    attachmentCells.get(i).setImage(Uri.parse(images.get(i)), null);
                }
            }
            // onSaveInstanceState always writes BUNDLE_SEND_STATE, so valueOf receives a saved
            // constant name.
            currentLocation = savedInstanceState.getParcelable(BUNDLE_CURRENT_LOCATION);
            sendState = SendState.valueOf(
                savedInstanceState.getString(BUNDLE_SEND_STATE));
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Mirrors the matrix in requestCameraPermissions. Every path that does not launch the camera
     * falls through to the denial toast. For example, on API 30 with CAMERA declared, camera
     * granted and storage denied, the toast shows.
     */
    @Override
    public void deliverResults(Map<String, Boolean> results, int requestCode) {
        if ( requestCode == cameraPermissionRequest ) {
            if ( hasPermissionsInManifest(Manifest.permission.CAMERA) ) {
                Boolean camera = results.get(Manifest.permission.CAMERA);
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                    if ( camera != null && camera ) {
                        launchCamera();
                        return;
                    }
                } else {
                    Boolean storage =
                        results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (camera != null && camera && storage != null && storage ) {
                        launchCamera();
                        return;
                    }
                }
            } else {
                // Here the map can be null because requestCameraPermissions calls this directly.
                // This branch launches without reading it.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                    launchCamera();
                    return;
                } else {
                    Boolean storage =
                        results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if ( storage != null && storage ) {
                        launchCamera();
                        return;
                    }
                }
            }
            Toast.makeText(getContext(), R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
        } else if ( requestCode == locationPermissionRequest ) {
            // The location picker opens whatever the grant results are.
            pickLocation();
        } else {
            super.deliverResults(results, requestCode);
        }
    }

    /**
     * Only the camera request gets custom settings-dialog texts; every other request uses the
     * superclass configuration.
     */
    @Override
    public void configureSettingsDialog(int requestCode, PermissionDelegate.DialogConfig config) {
        if ( requestCode == cameraPermissionRequest ) {
            config.setTitleRes(R.string.camera_permission_settings_title);
            config.setMessageRes(R.string.camera_permission_settings_message);
        } else {
            super.configureSettingsDialog(requestCode, config);
        }
    }

    /**
     * Only the location request gets custom rationale texts; every other request uses the
     * superclass configuration.
     */
    @Override
    public void configureRationaleDialog(int requestCode, PermissionDelegate.DialogConfig config) {
        if ( requestCode == locationPermissionRequest ) {
            config.setTitleRes(R.string.location_permission_rationale_title);
            config.setMessageRes(R.string.location_permission_rationale_message);
        } else {
            super.configureRationaleDialog(requestCode, config);
        }
    }

    /**
     * Switches the window to resize mode and hides the keyboard. The hide runs only while the
     * message field is attached to a window, i.e. has a token.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if ( this.messageEdit != null && this.messageEdit.getWindowToken() != null )
            getActivity().getSystemService(InputMethodManager.class)
                .hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
    }

    /**
     * Uses pan mode while the form is visible. It refreshes the icons and cells from the restored
     * state and re-attaches the listener for any pending send step.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        refreshButtonIcons();
        refreshAttachmentCells();
        restoreSendState();
    }

    /**
     * Saves only the filled cells' URIs, in cell order, which onCreateView writes back by index.
     * The send state is always written; the photo path is written only while a camera capture is
     * pending.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (hasAttachments()) {
            ArrayList<String> attachments = new ArrayList<>();
            for ( SendMessageAttachmentCell cell : attachmentCells ) {
                if ( cell.hasImage() )
                    attachments.add(cell.getImageUri().toString());
            }
            outState.putStringArrayList(BUNDLE_ATTACHMENT_URIS, attachments);
        }
        if ( this.currentLocation != null )
            outState.putParcelable(BUNDLE_CURRENT_LOCATION, this.currentLocation);
        outState.putString(BUNDLE_SEND_STATE, sendState.name());
        if ( this.photoFile != null ) {
            outState.putString(BUNDLE_PHOTO_FILE, this.photoFile.getPath());
        }
        if ( this.usageHelpMessage != null )
            outState.putString(BUNDLE_WIDGET_USAGE_HELP_MESSAGE, this.usageHelpMessage);
        outState.putBoolean(BUNDLE_WIDGET_USAGE_HELP_DISMISSED, this.usageHelpDismissed);
    }

    /**
     * Holds, for the life of the process, the usageKeys whose help has been shown. It is shared by
     * all instances, which is what EACH_LAUNCH_PER_INSTANCE checks.
     */
    private static HashSet instanceUsageShown = new HashSet<>();
    /**
     * True when a settings step must run before sending; it selects the continue button and the
     * widget path in onSendClicked.
     */
    private boolean hasMultipleFeedbackTypes;
    private String usageHelpMessage;
    private boolean usageHelpDismissed;
    private boolean titleVisible;

    /**
     * Set once any plugin's help has been shown in this process; EACH_LAUNCH_PER_TYPE checks it.
     */
    private static boolean launchUsageShown;
    private static final String ARG_ATTACHMENT_TYPE_RESULT = "se.evrivik.lib.mfr.SendMessageFragment.ResultAttachmentType";
    private static final String ARG_DIALOG_ID = "se.evrivik.lib.mfr.SendMessageFragment.DialogId";
    private static final String ARG_MESSAGE = "se.evrivik.lib.mfr.SendMessageFragment.Message";

    private static final String BUNDLE_ATTACHMENT_URIS = "se.evrivik.lib.mfr.SendMessageFragment.AttachmentUris";
    private static final String BUNDLE_CURRENT_LOCATION = "se.evrivik.lib.mfr.SendMessageFragment.CurrentLocation";
    private static final String BUNDLE_SEND_STATE = "se.evrivik.lib.mfr.SendMessageFragment.SendState";
    private static final String BUNDLE_PHOTO_FILE = "se.evrivik.lib.mfr.SendMessageFragment.PhotoPath";
    private static final String BUNDLE_WIDGET_USAGE_HELP_MESSAGE = "se.evrivik.lib.mfr.SendMessageFragment.WidgetUsageHelpMessage";
    private static final String BUNDLE_WIDGET_USAGE_HELP_DISMISSED = "se.evrivik.lib.mfr.SendMessageFragment.WidgetUsageHelpDismissed";
    /**
     * Key and value that tell showWidget to open the settings view.
     */
    private static final String BUNDLE_VIEW_TYPE = "view_type";
    private static final int BUNDLE_VIEW_TYPE_SETTINGS = 2;
    private static final String BUNDLE_HEADER_TITLE = "se.evrivik.lib.mfr.HeaderFragment.Title";
    /**
     * Top-level keys looked for in a 2xx JSON response: "success" means the send succeeded, and
     * "error" is logged.
     */
    private static final String BUNDLE_POST_SUCCESS_PARAM = "success";
    private static final String BUNDLE_POST_ERROR_PARAM = "error";
    /**
     * The same extra name is read from the picker's result and passed when reopening the picker to
     * modify a location.
     */
    private static final String EXTRA_ADDRESS = "Address";
    private static final String[] locationPermissions = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Dialog ids choose the case in createDialog and form each dialog's tag, so every id must be
     * unique.
     */
    private static final int DIALOG_SENDING = 1;
    private static final int DIALOG_CONFIRMATION = 2;
    private static final int DIALOG_ERROR = 3;
    private static final int DIALOG_EMPTY_FORM_INFO = 4;
    private static final int DIALOG_MESSAGE = 5;
    private static final int DIALOG_ATTACHMENT_LIMIT = 6;
    private static final int DIALOG_LOCATION = 7;
    private static final int DIALOG_ATTACHMENT_TYPE = 8;

    private static final String POST_CUSTOM_FIELD = "custom_field_";

    private static final String POST_VERSION = "version";
    private static final String PREFS_FIRST_USAGE_SHOWN = "se.evrivik.lib.mfr.SendMessageFragment.InitialUsageShown";
    private static final String PREFS_ALWAYS_USAGE_SHOWN = "se.evrivik.lib.mfr.SendMessageFragment.InitialUsageShown";
    private static final String VALIDATE_LOCATION_REQUIRED = "location_required";
    /**
     * The request codes are compared in if/else chains in onActivityResult and deliverResults, so
     * they must stay distinct; if two were equal, the first matching branch would take both
     * results.
     */
    private static final int locationPermissionRequest = FragmentIds.requestCodeFor(
        "se.evrivik.lib.SendMessageFragment.RequestLocationPermission");
    private static final int feedbackRequest = FragmentIds.requestCodeFor(
        "se.evrivik.lib.mfr.SendMessageFragment.Feedback");
    private static final int pickLocationRequest = FragmentIds.requestCodeFor(
        "se.evrivik.lib.mfr.SendMessageFragment.PickLocation");
    private static final int modifyLocationRequest = FragmentIds.requestCodeFor(
        "se.evrivik.lib.mfr.SendMessageFragment.ModifyLocation");
    private static final int newPhotoRequest = FragmentIds.requestCodeFor(
        "se.evrivik.lib.SendMessageFragment.RequestNewPhoto");
    private static final int attachmentTypeRequest = FragmentIds.requestCodeFor(
        "se.evrivik.lib.mfr.SendMessageFragment.AttachmentType");
    private static final int cameraPermissionRequest = FragmentIds.requestCodeFor(
        "se.evrivik.lib.SendMessageFragment.RequestCameraPermissions");
    /**
     * The plugin's observer. It receives the POST result from PostMessageTask, and the fragment
     * adds or removes its callback and listener on it.
     */
    private SendMessagePlugin.BooleanObserver sender;
    private String usageKey;
    private ArrayList<CustomField> customFields;
    /**
     * Plugin validations, keyed by rule name, whose values are error texts; may be null, and then
     * validation is skipped.
     */
    private Map<String, String> pluginOptions;
    private EditText messageEdit;
    private EditText titleEdit;
    private PickedLocation currentLocation;
    private TextView locationText;
    private ImageButton cameraButton;
    private ImageButton addAttachmentButton;
    private View sendButton;
    private ImageButton locationButton;
    private View.OnClickListener addClickListener;
    private View.OnClickListener deleteClickListener;
    /**
     * Cell order is slot order, which refreshAttachmentCells keeps packed from the front. The list
     * holds exactly the four bound cells after initAttachmentCells.
     */
    private final ArrayList<SendMessageAttachmentCell> attachmentCells = new ArrayList<>();
    /**
     * Non-null only between launchCamera and the camera result.
     */
    private File photoFile;
    private SendState sendState = SendState.IDLE;
    /**
     * Registered in onCreate and used by launchAttachmentPicker.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher;
}
