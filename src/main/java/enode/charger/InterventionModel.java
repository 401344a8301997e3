/*
 * Wraps one intervention record parsed from a JSON string by the shared Companion's fromJson,
 * which returns null on null input or any parse failure. Only "id" and the nested "resolution"
 * object are required; the other text fields fall back to optString's empty-string default.
 * Resolution holds the nested text fields, of which only "description" is required.
 */
package enode.charger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.enode.EnodeDates;
import logging.Logger2;

public final class InterventionModel implements Model
{
    /**
     * This is the single shared instance; Companion's constructor is private, so this field is the
     * way callers reach fromJson.
     */
    public static final Companion Companion = new Companion();

    private final String id;
    private final String vendor;
    private final String vendorType;
    private final String brand;
    private final Date introducedAt;
    private final String domain;
    private final Resolution resolution;

    /**
     * The constructor is private, so construction goes through Companion.fromJson. getString
     * throws for a missing "id", and getJSONObject throws for a missing or non-object
     * "resolution".
     */
    private InterventionModel(final JSONObject jsonObject) throws JSONException
    {
        String string = jsonObject.getString("id");
        this.id = string;
        String string2 = jsonObject.optString("vendor");
        this.vendor = string2;
        String string3 = jsonObject.optString("vendorType");
        this.vendorType = string3;
        String string4 = jsonObject.optString("brand");
        this.brand = string4;
        // introducedAt goes through optString, so an absent key reaches EnodeDates.parseDateTime
        // as an empty string rather than null.
        this.introducedAt = EnodeDates.parseDateTime(jsonObject.optString("introducedAt"));
        String string5 = jsonObject.optString("domain");
        this.domain = string5;
        JSONObject object = jsonObject.getJSONObject("resolution");
        this.resolution = new Resolution(object);
    }

    public final String getId()
    {
        return this.id;
    }

    public final Resolution getResolution()
    {
        return this.resolution;
    }

    public static final class Companion
    {
        private Companion()
        {
        }

        /**
         * Null input returns null without logging. Malformed JSON or a missing required key is
         * logged together with the full input string and also returns null.
         */
        public final InterventionModel fromJson(final String string)
        {
            InterventionModel model = null;
            if (string != null)
            {
                try
                {
                    model = new InterventionModel(new JSONObject(string));
                }
                catch (JSONException ex)
                {
                    Logger2.d("Failed to create EnodeInterventionModel from JSON string\n" + string, ex);
                    return null;
                }
            }
            return model;
        }
    }

    public static final class Resolution
    {
        private final String title;
        private final String description;
        private final String access;
        private final String agent;
        private final String action;

        /**
         * A JSONException here propagates through the InterventionModel constructor, so a
         * resolution without "description" makes fromJson return null.
         */
        public Resolution(final JSONObject jsonObject) throws JSONException
        {
            String string = jsonObject.optString("title");
            this.title = string;
            String string2 = jsonObject.getString("description");
            this.description = string2;
            String string3 = jsonObject.optString("access");
            this.access = string3;
            String string4 = jsonObject.optString("agent");
            this.agent = string4;
            String string5 = jsonObject.optString("action");
            this.action = string5;
        }

        public final String getDescription()
        {
            return this.description;
        }

        public final String getTitle()
        {
            return this.title;
        }
    }
}
