/*
 * Displays a single message picked by the id in its arguments, loading the message list from the
 * server when the loader does not already hold that id. Once found, openMessage dispatches on the
 * message type. Web-app URIs are handed to a web view widget, external URIs go through
 * ExternalLinkDialog, which opens them with an ACTION_VIEW intent, and plugin messages launch the
 * first matching plugin. Text messages, and any case those paths cannot handle, are bound inline
 * into contentView. Hand-offs to another screen pop this fragment, and an unknown id shows a toast
 * and pops it as well.
 */
package app.message;

import app.http.DataLoader;
import app.http.RequestInterceptor;
import app.launch.PluginInfo;
import logging.Logger2;
import app.media.FragmentIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.PluginManager;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.MsgPlugin;

/**
 * Fragment that displays full message details.
 * The actual contents is loaded into a native view, or a webview if a URI is used as contents.
 * External URIs are loaded in the Android system browser as an Intent.
 */
public class MessageDetailsFragment extends PluginHolder<MsgPlugin> {

    private Message message;
    private View contentView;

    /**
     * Request code that links ExternalLinkDialog's results back to this fragment.
     */
    private static final int externalUriRequest = FragmentIds.forName("se.evrivik.lib.mfr.MsgDetailsFragment.OpenExternalUri");
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the external link dialog are consumed here and not passed on to the
        // superclass.
        if (requestCode == externalUriRequest) {

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIdsTertiary.messageDetailsLayout, container, false);
        // contentView must be set before loadMessage, because a cached message is opened
        // synchronously and inline display binds into it.
        contentView = root.findViewById(ResourceIdsPrimary.messageContent);
        String msgId = requireArguments().getString("se.evrivik.lib.mfr.MsgDetailsFragment.MsgId");
        loadMessage(msgId);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(ResourceIds.messageDetailsTitle));
        }
        return root;
    }

    // Show a dialog.
    private void showExternalUriDialog(final String uri) {
        Bundle args = new Bundle();
        // Title and message are resource strings formatted with the URI. The URI and message id
        // are passed too, so the dialog can open the link and mark the message read on its own.
        args.putString("se.evrivik.lib.mfr.msg.MsgDetailsFragment.FragmentArgTitle", getString(ResourceIds.externalLinkTitle, uri));
        args.putString("se.evrivik.lib.mfr.msg.MsgDetailsFragment.FragmentArgMessage", getString(ResourceIds.externalLinkMessage, uri));
        args.putString("se.evrivik.lib.mfr.msg.MsgDetailsFragment.FragmentArgUri", uri);
        args.putString("se.evrivik.lib.mfr.msg.MsgDetailsFragment.FragmentArgMsgId", requireArguments().getString("se.evrivik.lib.mfr.MsgDetailsFragment.MsgId"));


        ExternalLinkDialog dialog = new ExternalLinkDialog();
        // The target fragment and request code let the dialog report RESULT_OK or RESULT_CANCELED
        // back through onActivityResult.
        dialog.setTargetFragment(this, externalUriRequest);
        dialog.setArguments(args);
        dialog.show(getParentFragmentManager(), null);
    }

    // Show a toast and close the fragment.
    private void showNotFound(String msgId) {
        Logger2.error("Msg not found, ID: " + msgId);
        Toast.makeText(requireActivity(), ResourceIds.messageNotFound, Toast.LENGTH_SHORT).show();
        // Popping the back stack closes this fragment, since there is nothing to show.
        getParentFragmentManager().popBackStack();
    }

    // Open the current message.
    private void openMessage() {
        if (message == null) return;
        switch (message.getType()) {
            case WEBAPP_URI:
            case EXTERNAL_URI: {
                // Both URI types go through openUri. A false return, from an unparsable URI or an
                // external URI while the fragment is detached, falls back to inline display.
                if (!openUri(message.getText(), message.getType() == Message.MessageType.WEBAPP_URI)) {
                    showInlineContent();
                }
            }
            break;
            case PLUGIN_GUID:
                if (!openPluginMessage()) {
                    showInlineContent();
                }
                break;
            case TEXT:
                showInlineContent();
                break;
        }
    }

    // Open plugin, a message of type PLUGIN_GUID has been received.
    private boolean openPluginMessage() {
        // With no guids the caller shows the message inline instead.
        String[] guids = message.getPluginGuids();
        if (guids == null) {
            return false;
        }
        PluginManager manager = MfrApplication.getInstance().getServerManager();
        PluginInfo plugin = null;
        // Guids are tried in order, and the first one the plugin manager resolves is used.
        for (String guid : guids) {
            plugin = manager.findByUri(guid);
            if (plugin != null) {
                break;
            }
        }
        if (plugin == null) {
            Logger2.warn("Could not open plugin with guid(s): " + TextUtils.join(",", guids) + ", no plugin found!");
            return false;
        } else {
            // Found plugin, mark message as read and open plugin.
            message.markRead(requireActivity());
            // The message is marked read, this fragment is popped, and then the plugin is launched
            // with no arguments.
            getParentFragmentManager().popBackStack();
            MfrApplication.getInstance().getDataStore().launch(plugin, null);
            return true;
        }
    }

    // Open URI message, returns true if handled, false if inline handling should be tried.
    private boolean openUri(String text, boolean useWebView) {
        Uri uri = null;
        try {
            // The URI is parsed from the message text. A parse failure is logged and leaves uri
            // null, which makes this method return false.
            uri = Uri.parse(message.getText());
        } catch (Exception e) {
            Logger2.error("Error parsing URI for message: " + message.getText(), e);
        }
        if (uri != null) {
            // Any type other than EXTERNAL_URI, in practice WEBAPP_URI, pops this fragment and
            // opens a widget with the message id and URI.
            if (message.getType() != Message.MessageType.EXTERNAL_URI) {
                // Open the URI in a web view.
                getParentFragmentManager().popBackStack();
                Bundle args = new Bundle();
                args.putString("se.evrivik.lib.mfr.MsgWebViewFragment.MsgId", message.getId());
                args.putString("se.evrivik.lib.mfr.MsgWebViewFragment.MsgUri", uri.toString());
                showWidget(args);
                return true;
            } else if (isAdded()) {
                // Else show an open external dialog.
                showExternalUriDialog(uri.toString());
                // The dialog is shown before this fragment is popped, and only while the fragment
                // is attached; it needs nothing but its own arguments.
                getParentFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

    /** Load a specific message details by it's ID. */
    private void loadMessage(final String msgId) {
        // A null id is reported as not found right away.
        if (msgId == null) {
            showNotFound(msgId);
            return;
        }
        final DataLoader loader = MsgPlugin.createMsgLoader();
        // The loader's current data is checked first; only a miss starts a network load.
        message = (Message) loader.findById(msgId);
        if (message == null) {
            // Reload all messages from server.
            Uri uri = MsgPlugin.getMsgUri();
            // A load running for a different URI is cancelled so the message URI gets fetched.
            if (loader.isLoading() && !uri.equals(loader.getUri())) {
                loader.cancel();
            }
            loader.load(uri, RequestInterceptor.CacheOrServer);
            loader.addCallback(new MsgPlugin.MsgGroupsCallback() {

                @Override
                public void onLoaded(List data) {
                    super.onLoaded(data);
                    // The callback can fire after the fragment has been removed, when
                    // requireActivity and the fragment manager can no longer be used, so it
                    // returns early.
                    if (!isAdded()) {
                        return;
                    }
                    message = (Message) loader.findById(msgId);
                    // Still missing after the reload means the id is unknown, so the not-found
                    // path closes the fragment.
                    if (message == null) {
                        showNotFound(msgId);
                    } else {
                        openMessage();
                    }
                }
            });
        } else {
            openMessage();
        }
    }

    // Show this message inline as a native view.
    private void showInlineContent() {
        if (message == null) {
            return;
        }
        if (contentView == null) {
            return;
        }
        // Binds the message into contentView, marks it read, then hides the text view when binding
        // left it empty.
        message.bindView(contentView, requireActivity(), false, false,false);
        message.markRead(requireActivity());
        TextView contentText = contentView.findViewById(ResourceIdsPrimary.messageText);
        contentText.setVisibility(!TextUtils.isEmpty(contentText.getText()) ? View.VISIBLE : View.GONE);
    }

    /** Fragment used to allow user to open external link. */
    public static class ExternalLinkDialog extends DialogFragment {

        /**
         * Each getter reads one argument set in showExternalUriDialog.
         */
        protected String getTitle() {
            return requireArguments().getString("se.evrivik.lib.mfr.msg.MsgDetailsFragment.FragmentArgTitle");
        }

        protected String getMessage() {
            return requireArguments().getString("se.evrivik.lib.mfr.msg.MsgDetailsFragment.FragmentArgMessage");
        }

        protected String getUri() {
            return requireArguments().getString("se.evrivik.lib.mfr.msg.MsgDetailsFragment.FragmentArgUri");
        }
        protected String getMsgId() {
            return requireArguments().getString("se.evrivik.lib.mfr.msg.MsgDetailsFragment.FragmentArgMsgId");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            String title = getTitle();
            // An empty or missing title leaves the dialog without a title.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(getMessage())
                    .setPositiveButton(ResourceIds.openLink, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // The message is marked read only after the viewing activity has
                                // started. If no activity can handle the URI, nothing is marked
                                // and the target gets RESULT_CANCELED.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUri())));
                                // Mark as read.
                                Message.markIdRead(requireContext(),getMsgId());
                                if (getTargetFragment() != null) {
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                                }
                            } catch (ActivityNotFoundException anf) {
                                if (getTargetFragment() != null) {
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                                }
                            }
                        }
                    })
                    .setNegativeButton(ResourceIds.cancel, null);
            // The cancel button has no listener, so it only dismisses the dialog.
            return builder.create();
        }
    }
}
