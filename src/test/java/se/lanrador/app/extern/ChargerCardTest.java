package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import charging.ChargingStandIn;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**
 * The EV charger plugin turns the interventions blocking its charger into dialog cards, which
 * show in the card container above its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargerCardTest
{
    /** The seed with the linked charger blocked by the interventions, the extra ones added first. */
    private static HttpServer startCharging(String interventionIds, String extraInterventions) throws Exception
    {
        String linked = "{\"id\": \"charger-linked\", \"userId\": \"linked-user\",";
        String seed = new String(Files.readAllBytes(Paths.get("stubs/charging/charging-seed.json")), StandardCharsets.UTF_8);
        assertTrue(seed.contains(linked));
        Path file = Files.createTempFile("charging-seed", ".json");
        Files.write(file, seed.replace(linked, linked + " \"controlBlocked\": true, \"interventionIds\": [" + interventionIds + "],")
            .replace("\"interventions\": [", "\"interventions\": [" + extraInterventions)
            .getBytes(StandardCharsets.UTF_8));
        return ChargingStandIn.start(8093, file);
    }

    @Test
    public void anInterventionOfTheChargerShowsAsACardAboveItsPage() throws Exception
    {
        HttpServer charging = startCharging("\"intervention-online\"", "");
        try {
            Main main = AppRun.start();
            View root = EvChargerPluginTest.openLoggedIn(main, "linked-user");
            ViewGroup cards = root.findViewById(ResourceIdsPrimary.dialogCardContainer);
            boolean shown = EvChargerPluginTest.waitLong(() -> AppRun.texts(cards).contains("Charger offline"), 30);
            assertTrue("cards: " + AppRun.texts(cards) + " page: " + AppRun.texts(root), shown);
        } finally {
            charging.stop(0);
        }
    }

    /** Two interventions collapse into the go-to-list card, whose Close takes it off the page. */
    @Test
    public void twoInterventionsShowAsOneListCardThatCloses() throws Exception
    {
        HttpServer charging = startCharging("\"intervention-online\", \"intervention-cable\"",
            "{\"id\": \"intervention-cable\", \"vendor\": \"EASEE\", \"vendorType\": \"charger\", \"brand\": \"Easee\","
            + " \"introducedAt\": \"2026-01-02T00:00:00.000Z\", \"domain\": \"Hardware\", \"resolution\": {\"title\": \"Cable locked\","
            + " \"description\": \"Unlock the cable in the vendor app.\", \"access\": \"Remote\", \"agent\": \"User\"}},");
        try {
            Main main = AppRun.start();
            View root = EvChargerPluginTest.openLoggedIn(main, "linked-user");
            ViewGroup cards = root.findViewById(ResourceIdsPrimary.dialogCardContainer);
            String toList = main.getString(ResourceIds.goToListText);
            assertTrue("cards: " + AppRun.texts(cards), EvChargerPluginTest.waitLong(() -> AppRun.texts(cards).contains(toList), 30));

            cards.findViewById(R.id.cardDismissButton).performClick();
            assertTrue("cards: " + AppRun.texts(cards), AppRun.waitFor(() -> !AppRun.texts(cards).contains(toList)));
        } finally {
            charging.stop(0);
        }
    }
}
