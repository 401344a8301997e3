/*
 * Requests the current user's charging statistics between two instants at a chosen granularity
 * from users/{userId}/statistics/charging. It sends the dates as UTC millisecond ISO-8601 text,
 * the resolution's wire value and the charger target type, and parses the body with
 * ChargingStatisticModel.parseList.
 */
package se.evrivik.lib.enode;

import android.net.Uri;

import enode.charger.ChargingStatisticModel;

import app.enode.TargetType;

import java.util.Date;

public class StatisticsRequests {
    private final ApiClient client;

    public enum Resolution {
        QUARTER_HOUR("QUARTER_HOUR"),
        HALF_HOUR("HALF_HOUR"),
        HOUR("HOUR"),
        DAY("DAY"),
        WEEK("WEEK"),
        MONTH("MONTH"),
        YEAR("YEAR");

        /**
         * Text sent as the resolution query parameter; for every constant it equals the constant's
         * name.
         */
        private final String value;

        Resolution(String value) {
            this.value = value;
        }
    }

    StatisticsRequests(ApiClient client) {
        this.client = client;
    }

    public ApiClient.ApiResult getChargingStatistics(Date startDate, Date endDate, Resolution resolution) {
        final Uri uri = client.newUriBuilder()
                .appendPath("users")
                .appendPath(client.getUserId())
                .appendPath("statistics")
                .appendPath("charging")
                .appendQueryParameter("startDate", EnodeDates.formatDateTime(startDate))
                .appendQueryParameter("endDate", EnodeDates.formatDateTime(endDate))
                .appendQueryParameter("resolution", resolution.value)
                .appendQueryParameter("type", TargetType.CHARGER.getValue())
                .build();

        return client.getSynced(uri, ChargingStatisticModel::parseList, null);
    }
}
