package se.lanrador.app.extern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.ActionCard;
import app.dialog.CardRepository;
import app.dialog.MarkdownDialogFragment;

/**
 * A MARKDOWN card added for a plugin (as the EV charger adds its interventions) shows above the
 * plugin's page; tapping it opens the markdown sheet with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkdownCardTest
{
    @Test
    public void markdownCardOpensTheSheetWithItsText() throws Exception
    {
        Main main = AppRun.start();
        String pluginId = AppRun.open("about", null).getId();
        CardRepository.INSTANCE.addCard(new ActionCard(pluginId, "card-1", ActionCard.ActionType.MARKDOWN,
            ActionCard.MessageType.WARNING, 0, "Charger needs attention", "Plug the cable in **firmly**.", false));
        View root = main.getWindow().getDecorView();
        assertTrue("card shown: " + AppRun.texts(root),
                   AppRun.waitFor(() -> AppRun.texts(root).contains("Charger needs attention")));

        View card = withText(root, "Charger needs attention");
        while (!card.hasOnClickListeners())
            card = (View) card.getParent();
        card.performClick();
        AppRun.waitFor(() -> AppRun.find(main.getSupportFragmentManager(), MarkdownDialogFragment.class) != null);
        DialogFragment sheet = (DialogFragment) AppRun.find(main.getSupportFragmentManager(), MarkdownDialogFragment.class);
        assertNotNull("markdown sheet opened", sheet);
        Dialog dialog = sheet.getDialog();
        assertTrue(dialog.isShowing());
        String shown = String.join("\n", AppRun.texts(dialog.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("Charger needs attention") && shown.contains("Plug the cable in firmly."));
        assertFalse("markdown rendered, not shown raw: " + shown, shown.contains("**"));
    }

    /** Cards stand above the page; more than one collapse into the go-to-list card; removed or dismissed ones go. */
    @Test
    public void cardsShowAboveThePageAndGoWhenRemoved() throws Exception
    {
        Main main = AppRun.start();
        String pluginId = AppRun.open("about", null).getId();
        for (Object id : CardRepository.INSTANCE.getCardsForPlugin(pluginId))
            CardRepository.INSTANCE.removeCard((String) id);
        View root = main.getWindow().getDecorView();
        String toList = main.getString(se.evrivik.lib.mapfragment.ResourceIds.goToListText);
        CardRepository.INSTANCE.addCard(card(pluginId, "a", "First notice"));
        CardRepository.INSTANCE.addCard(card(pluginId, "b", "Second notice"));
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains(toList)));
        assertFalse(AppRun.texts(root).contains("First notice"));

        CardRepository.INSTANCE.removeCard("b");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("First notice") && !AppRun.texts(root).contains(toList)));
        int[] card = new int[2], page = new int[2];
        withText(root, "First notice").getLocationInWindow(card);
        root.findViewById(se.evrivik.lib.mapfragment.ResourceIdsPrimary.mainContainer).getLocationInWindow(page);
        assertTrue("card above the page: " + card[1] + " < " + page[1], card[1] < page[1]);

        ((View) withText(root, "First notice").getParent()).findViewById(R.id.cardDismissButton).performClick();
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(root).contains("First notice")));
        assertTrue(CardRepository.INSTANCE.getCardsForPlugin(pluginId).isEmpty());
    }

    private static ActionCard card(String pluginId, String id, String text)
    {
        return new ActionCard(pluginId, id, ActionCard.ActionType.MARKDOWN, ActionCard.MessageType.INFO, 0, text, text, true);
    }

    private static View withText(View view, String text)
    {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
