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
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**
 * The EV charger plugin turns the interventions blocking its charger into dialog cards, which
 * show in the card container above its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargerCardTest
{
    @Test
    public void anInterventionOfTheChargerShowsAsACardAboveItsPage() throws Exception
    {
        String linked = "{\"id\": \"charger-linked\", \"userId\": \"linked-user\",";
        String seed = new String(Files.readAllBytes(Paths.get("stubs/charging/charging-seed.json")), StandardCharsets.UTF_8);
        assertTrue(seed.contains(linked));
        Path file = Files.createTempFile("charging-seed", ".json");
        Files.write(file, seed.replace(linked, linked + " \"controlBlocked\": true, \"interventionIds\": [\"intervention-online\"],")
            .getBytes(StandardCharsets.UTF_8));
        HttpServer charging = ChargingStandIn.start(8093, file);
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
}
