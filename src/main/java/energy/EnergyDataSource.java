/*
 * Produces canned energy responses instead of calling a server: two fixed facilities, or hourly
 * synthetic consumption readings for the requested facility and range. Each request waits one
 * second, builds its payload from the transaction key and extras, and wraps it in a response with
 * status 200. One instance is shared, created from the settings passed to the first getInstance
 * call.
 */
package energy;

import app.transaction.DataRequest;
import app.transaction.PluginResponse;
import app.transaction.ResponseWrapper;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class EnergyDataSource {

    /**
     * Period of the synthetic consumption curve.
     */
    private static final long TWELVE_HOURS_MILLIS = TimeUnit.HOURS.toMillis(12);
    private static final DataRequest defaultCallback = createDefaultCallback();

    private static EnergyDataSource instance;

    private final EnergySettings cacheKey;

    private EnergyDataSource(final EnergySettings cacheKey) {
        this.cacheKey = cacheKey;
    }

    private static DataRequest createDefaultCallback(){
        return new DataRequest() {};
    }

    /**
     * Maps a millisecond timestamp onto a sine wave with a 12-hour period, shifted and scaled into
     * 0..4. At 0 the value is 2.0, at 3 hours (π/2) it is 4.0, and at 9 hours it is 0.0.
     */
    private double fakeConsumption(final long timeStamp) {
        final double v = (Math.sin((double) timeStamp / (double) TWELVE_HOURS_MILLIS * 2.0 * Math.PI) + 1.0) * 2.0;
        return v;
    }

    private TransactionEvent createResponse(final Transaction transaction) {

        try {
            // Delays every response by one second; an interrupt only ends the wait early.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Nothing to do here.
        }

        // As in the cache database, facility keys win when a key is enabled for both features.
        if (this.cacheKey.getFacilityFeatures().isEnabled(transaction.getKey())) {

            final FacilityEntry f1 = new FacilityEntry();
            f1.setFacilityId("2068");
            f1.setUtilityName("El");
            f1.setContractTypeNames(new String[] {"Nätavtal", "Handelsavtal"});
            f1.setAddress("Testgatan 42 12345 TESTEÅ");
            f1.setFuse(16);

            final FacilityEntry f2 = new FacilityEntry();
            f2.setFacilityId("7710");
            f2.setUtilityName("El");
            f2.setContractTypeNames(new String[] {"Nätavtal", "Handelsavtal"});
            f2.setAddress("Testvägen 1 54321 TESTHOLM");
            f2.setFuse(16);

            final FacilityEntry[] facilityEntries = new FacilityEntry[] {
                    f1, f2
            };
            final List<FacilityEntry> facilities = Arrays.asList(facilityEntries);
            return new PluginResponse(facilities);
        }

        else
        if (this.cacheKey.getConsumptionFeatures().isEnabled(transaction.getKey())) {

            final String fromTimeStamp = (String)transaction.getExtras().get("energy.from_timestamp");
            final String toTimeStamp = (String)transaction.getExtras().get("energy.to_timestamp");
            final String facilityId = (String)transaction.getExtras().get("energy.facility_id");

            // Both bounds are millisecond epoch strings; a missing or non-numeric extra makes
            // parseLong throw.
            Date fromDate = new Date(Long.parseLong(fromTimeStamp));
            Date toDate = new Date(Long.parseLong(toTimeStamp));

            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            final Date now = new Date();

            // Limit the earliest date to 540 days ago, truncated to a whole day.
            final Date oldestDate = new Date(now.getTime() - TimeUnit.DAYS.toMillis(540));
            // Integer division floors the value to a multiple of 86,400,000 ms, which is midnight
            // UTC of that day.
            oldestDate.setTime(TimeUnit.HOURS.toMillis(24) * (oldestDate.getTime() / TimeUnit.HOURS.toMillis(24)));
            if (fromDate.before(oldestDate)) {
                fromDate = oldestDate;
            }
            // Readings stop one hour before now.
            final Date newestDate = new Date(now.getTime() - TimeUnit.HOURS.toMillis(1));
            if (toDate.after(newestDate)) {
                toDate = newestDate;
            }

            // Hours are stepped in UTC starting from fromDate, so an unaligned start such as 10:30
            // yields 10:30, 11:30 and so on.
            calendar.setTime(fromDate);

            final List<EnergyConsumptionModel> consumptions = new ArrayList<>();

            // toDate itself is excluded: 00:00 to 03:00 produces readings at 00:00, 01:00 and
            // 02:00, and the list stays empty if from is not before to.
            while (fromDate.before(toDate)) {
                final EnergyConsumptionModel consumption = new EnergyConsumptionModel();
                consumption.setUnit("kWh");
                consumption.setTimestamp(fromDate);
                consumption.setConsumption(fakeConsumption(fromDate.getTime()));
                consumption.setFacilityId(facilityId);
                consumptions.add(consumption);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                fromDate = calendar.getTime();
            }
            return new PluginResponse(consumptions);
        }

        else {
            // Keys of neither feature produce a null body.
            return null;
        }
    }

    /**
     * Only the first call's settings are used; later arguments are ignored once the instance
     * exists.
     */
    public static synchronized EnergyDataSource getInstance(final EnergySettings cacheKey) {
        if (instance == null) {
            instance = new EnergyDataSource(cacheKey);
        }

        return instance;
    }

    public DataRequest getCallback() {
        // A shared DataRequest with no overridden methods.
        return defaultCallback;
    }

    public TransactionResult createRequest(final Transaction transaction) {
        final ResponseWrapper response = new ResponseWrapper();
        // The status is 200 even when the body is null.
        response.setStatusCode(200);
        final TransactionEvent model = createResponse(transaction);
        response.setBody(model);
        return response;
    }
}
