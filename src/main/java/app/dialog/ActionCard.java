/*
 * Immutable card value that carries a plugin id, a card id, an action type, a colour-bearing
 * message type, an int priority, text, an extended message and a dismissible flag. The constructor
 * rejects null for every reference argument. Equality and hashing use cardId alone, so two cards
 * with the same id are equal even if their text or plugin differ. The FACTORY singleton builds the
 * one fixed go-to-list card. Its priority slot is filled with a drawable resource id.
 */
package app.dialog;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.DrawableIds;
import se.evrivik.lib.mapfragment.ResourceIds;

public final class ActionCard
{
    private final ActionType actionType;

    private final MessageType messageType;

    private final String cardText;

    private final String pluginId;

    private final String cardId;

    private final String extendedMessage;

    /**
     * Read back through getPriority. The factory stores DrawableIds.goToListIcon here.
     */
    private final int priority;

    /**
     * Chooses how a card is presented: as the go-to-list entry or as markdown content.
     */
    public enum ActionType {
        GO_TO_LIST,
        MARKDOWN
    }

    private final boolean dismissible;


    /**
     * The MessageType determines the color of the card.
     */
    public enum MessageType
    {
        SUCCESS(ColorRes.successColor),
        INFO(ColorRes.infoColor),
        WARNING(ColorRes.warningColor),
        DANGER(ColorRes.dangerColor);

        /**
         * Holds the ColorRes value given to each constant. For example, WARNING stores
         * ColorRes.warningColor and getTextRes returns it.
         */
        private final int textRes;

        MessageType(int pTextRes)
        {
            textRes = pTextRes;
        }

        public final int getTextRes()
        {
            return textRes;
        }
    }

    /**
     * Construct a card.
     *
     * @param pPluginId        id of the plugin the card belongs to
     * @param pCardId          String to identify a card in the repository
     * @param pActionType      How the card will be displayed
     * @param pMessageType     color shown on card
     * @param pPriority        drawable resource id
     * @param pCardText        text message shown on card
     * @param pExtendedMessage longer message of the card
     * @param pDismissible     whether the card can be dismissed
     */
    public ActionCard(String pPluginId,
                              String pCardId,
                              ActionType pActionType,
                              MessageType pMessageType,
                              int pPriority,
                              String pCardText,
                              String pExtendedMessage,
                              boolean pDismissible) {
        // Each check throws at once for a null argument, naming the parameter by its Kotlin name.
        // pPriority and pDismissible are primitives and are not checked.
        Intrinsics.checkNotNullParameter(pPluginId, "pluginId");
        Intrinsics.checkNotNullParameter(pCardId, "cardId");
        Intrinsics.checkNotNullParameter(pActionType, "actionType");
        Intrinsics.checkNotNullParameter(pMessageType, "messageType");
        Intrinsics.checkNotNullParameter(pCardText, "cardText");
        Intrinsics.checkNotNullParameter(pExtendedMessage, "extendedMessage");
        this.pluginId = pPluginId;
        this.cardId = pCardId;
        this.actionType = pActionType;
        this.messageType = pMessageType;
        this.priority = pPriority;
        this.cardText = pCardText;
        this.extendedMessage = pExtendedMessage;
        this.dismissible = pDismissible;
    }

    public final ActionType getActionType()
    {
        return actionType;
    }

    public final String getCardId()
    {
        return cardId;
    }

    public final String getCardText()
    {
        return cardText;
    }

    public final String getExtendedMessage()
    {
        return extendedMessage;
    }

    public final int getPriority()
    {
        return priority;
    }

    /**
     * Compares only cardId. Cards with the same id but different text, type or plugin count as
     * equal, which matters for sets and list lookups.
     */
    public boolean equals(Object other)
    {
        return this == other ||
            (other instanceof ActionCard) && Intrinsics.areEqual(cardId,
                                                                      ((ActionCard)other).cardId);
    }

    /**
     * Matches equals by hashing only cardId. cardId is non-null because of the constructor check.
     */
    public int hashCode()
    {
        return cardId.hashCode();
    }

    public final MessageType getMessageType()
    {
        return messageType;
    }

    public final String getPluginId()
    {
        return pluginId;
    }

    public final boolean isDismissible()
    {
        return dismissible;
    }

    /**
     * Single shared factory. Its private constructor stops other instances from being made.
     */
    public static final Factory FACTORY = new Factory();

    public static final class Factory
    {
        /**
         * Creates the go to list card, shown in place of the cards when there is more than one.
         */
        public final ActionCard createGoToListCard(Context context, String pluginId)
        {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(pluginId, "pluginId");
            ActionType actionType = ActionType.GO_TO_LIST;
            // Fixed id, so every go-to-list card built here is equal to every other, whatever the
            // plugin.
            String cardId = "GO_TO_LIST_CARD";
            MessageType messageType = MessageType.WARNING;
            int priority = DrawableIds.goToListIcon;
            String cardText = context.getString(ResourceIds.goToListText);
            // Throws if getString returned null, so the card text is never null.
            Intrinsics.checkNotNullExpressionValue(cardText, "getString(\n             \u2026_needed\n                )");
            // The extended message is empty and the card is dismissible.
            return new ActionCard(pluginId,
                                     cardId,
                                     actionType,
                                     messageType,
                                     priority,
                                     cardText,
                                     "",
                                     true);
        }

        private Factory()
        {
        }
    }
}
