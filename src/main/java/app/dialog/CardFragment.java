package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.launch.PluginInfo;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.lanrador.app.extern.R;

/**
 * Shows the dialog cards of one plugin (argument se.evrivik.lib.mfr.PluginId) above its page and
 * follows the CardRepository: cards added show at once, removed ones go. Tapping a MARKDOWN card
 * opens its text in the markdown sheet, the go to list card lists all the plugin's cards, and the
 * close button of a dismissible card removes it. Subclasses supply the layout, which holds a
 * cardContainer view group, and may filter the cards.
 */
public abstract class CardFragment<P extends PluginInfo> extends Fragment
{
    private P plugin;
    /* The plugin's cards as last received, before filtering. */
    private List cards = new ArrayList();

    /**
     * @return The plugin named by the arguments, or null.
     */
    @SuppressWarnings("unchecked")
    protected P getPlugin()
    {
        if (plugin == null && getArguments() != null) {
            String pluginId = getArguments().getString("se.evrivik.lib.mfr.PluginId");
            if (pluginId != null)
                plugin = (P) MfrApplication.getInstance().getResourceByName(pluginId);
        }
        return plugin;
    }

    /**
     * @return The cards to show of those the plugin has.
     */
    protected List filterCards(List pCards)
    {
        return pCards;
    }

    /**
     * @return Whether dismissible cards show their close button here.
     */
    public boolean isDismissable()
    {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        final ViewGroup container = view.findViewById(R.id.cardContainer);
        if (container == null || getPlugin() == null)
            return;
        CardRepository.INSTANCE.observeCardsForPlugin(getPlugin().getId()).observe(getViewLifecycleOwner(),
                new LiveDataObserver(new Function1() {
                    @Override
                    public Object invoke(Object pCards) {
                        showCards(container, pCards == null ? new ArrayList() : (List) pCards);
                        return Unit.INSTANCE;
                    }
                }));
    }

    private void showCards(ViewGroup container, List pCards)
    {
        cards = new ArrayList(pCards);
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (Object item : filterCards(new ArrayList(pCards))) {
            final ActionCard card = (ActionCard) item;
            View cardView = inflater.inflate(R.layout.dialog_card_item, container, false);
            ViewCompat.setBackgroundTintList(cardView,
                    ContextCompat.getColorStateList(requireContext(), card.getMessageType().getTextRes()));
            ImageView icon = cardView.findViewById(R.id.cardIcon);
            if (card.getPriority() != 0)
                icon.setImageResource(card.getPriority());
            else
                icon.setVisibility(View.GONE);
            ((TextView) cardView.findViewById(R.id.cardText)).setText(card.getCardText());
            View dismiss = cardView.findViewById(R.id.cardDismissButton);
            dismiss.setVisibility(isDismissable() && card.isDismissible() ? View.VISIBLE : View.GONE);
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the go to list card stands in for the cards and is not in the repository
                    if (cards.contains(card))
                        CardRepository.INSTANCE.removeCard(card.getCardId());
                    else
                        container.removeView(cardView);
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCard(card);
                }
            });
            container.addView(cardView);
        }
        container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void openCard(ActionCard card)
    {
        if (card.getActionType() == ActionCard.ActionType.MARKDOWN) {
            MarkdownDialogFragment.FACTORY.create(card.getCardText(), card.getExtendedMessage())
                    .show(getChildFragmentManager(), "MarkdownDialogFragment");
        } else if (card.getActionType() == ActionCard.ActionType.GO_TO_LIST && !cards.isEmpty()) {
            final List shown = new ArrayList(cards);
            CharSequence[] texts = new CharSequence[shown.size()];
            for (int i = 0; i < texts.length; i++)
                texts[i] = ((ActionCard) shown.get(i)).getCardText();
            new AlertDialog.Builder(requireContext())
                    .setItems(texts, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openCard((ActionCard) shown.get(which));
                        }
                    })
                    .show();
        }
    }
}
