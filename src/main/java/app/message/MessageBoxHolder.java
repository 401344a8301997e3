/*
 * Wires the message UI into a host's view container. bind creates or reuses a pop-over panel and
 * then a badge, each only when the host's monitoring check passes and a MsgPlugin resource is
 * found. release later asks whichever of the two exist to refresh. The panel survives repeated
 * binds and is re-attached to the new container each time, while the badge is rebuilt on every
 * bind.
 */
package app.message;

import android.view.View;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mfr.plugin.MsgPlugin;

/**
 * Handles message box.
 */
public class MessageBoxHolder {

    protected final MfrApplication host;
    /**
     * Created on the first successful bind and kept afterwards. It stays null while monitoring is
     * not required or no plugin is found, so release skips it.
     */
    private MessageBoxPanel messagePanel;
    private MessageBadge popupPanel;

    /** Create a new message holder instance. */
    public MessageBoxHolder(MfrApplication host) {
        super();
        this.host = host;
    }

    private MsgPlugin getPlugin() {
        return (MsgPlugin) host.getResourceByClass(MsgPlugin.class);
    }

    // Init the popup raw messages.
    private void initPopup(View container) {
        if (!host.isMonitoringEnabled()) {
            return;
        }
        MsgPlugin plugin = getPlugin();
        if (plugin == null) {
            return;
        }
        // The badge view is made visible only after both checks pass; otherwise it keeps its
        // layout visibility.
        View view = container.findViewById(ResourceIdsPrimary.messageBadge);
        view.setVisibility(View.VISIBLE);
        popupPanel = new MessageBadge(host, view, plugin);
    }

    // Init the pop over panel.
    private void initPanel(View container) {
        if (!host.isMonitoringRequired()) {
            return;
        }
        if (messagePanel == null) {
            MsgPlugin plugin = getPlugin();
            if (plugin == null) {
                return;
            }
            messagePanel = new MessageBoxPanel(container.getContext(), host, plugin);
        }
        if (messagePanel != null) {
            messagePanel.attach(container.findViewById(ResourceIdsPrimary.messageBox));
        }
    }

    /** Bind this holder with a views container. */
    public void bind(View container) {
        // Init the view.
        initPanel(container);
        initPopup(container);
    }

    /** Refresh the message box and the popup messages. */
    public void release() {
        // Reloads cached messages and starts a server refresh, as described in
        // MessageBoxPanel.resume.
        if (messagePanel != null) {
            messagePanel.resume();
        }
        if (popupPanel != null) {
            popupPanel.refresh();
        }
    }
}
