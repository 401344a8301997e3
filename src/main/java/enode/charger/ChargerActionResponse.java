/*
 * Parses the JSON result of a charger action into a value object holding id, timestamps, state,
 * target, kind and an optional failure reason. ActionState and FailureKind map strings through
 * fromValue lookups that return UNKNOWN instead of throwing. parse turns empty input and any
 * JSONException into null.
 */
package enode.charger;

import android.text.TextUtils;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.enode.ActionKind;
import app.enode.TargetType;
import se.evrivik.lib.enode.EnodeDates;
import logging.Logger2;

public class ChargerActionResponse implements Model {
    private final String id;
    private final Date createdAt;
    private final Date updatedAt;
    private final Date completedAt;
    private final ActionState state;
    private final String targetId;
    private final TargetType targetType;
    private final ActionKind kind;
    private final FailureReason failureReason;

    /**
     * id, state, targetId and targetType are required strings; a missing one throws JSONException.
     */
    public ChargerActionResponse(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("id");
        createdAt = parseDate(jsonObject, "createdAt");
        updatedAt = parseDate(jsonObject, "updatedAt");
        completedAt = parseDate(jsonObject, "completedAt");
        state = ActionState.fromValue(jsonObject.getString("state"));
        targetId = jsonObject.getString("targetId");
        targetType = TargetType.fromValue(jsonObject.getString("targetType"));
        // optString returns "" when kind is absent, so ActionKind.fromValue gets an empty string,
        // never null.
        kind = ActionKind.fromValue(jsonObject.optString("kind"));
        // optJSONObject gives null when the key is missing or not an object, which leaves
        // failureReason null.
        JSONObject failureReasonJson = jsonObject.optJSONObject("failureReason");
        failureReason = failureReasonJson == null ? null : new FailureReason(failureReasonJson);
    }

    /**
     * Unlike the inner catch, the outer catch logs only a message, without the exception.
     */
    public static ChargerActionResponse parse(String json) {
        if (TextUtils.isEmpty(json))
            return null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            try {
                return new ChargerActionResponse(jsonObject);
            } catch (JSONException e){
                Logger2.logError("Failed to parse EnodeChargerActionResponseModel from JSONObject!", e);
                return null;
            }
        } catch (JSONException jSONException) {
            Logger2.logMessage("Failed to parse JSONObject from String!");
            return null;
        }
    }

    /**
     * Same rule as in Charger: null for an absent or JSON null key.
     */
    private static Date parseDate(JSONObject jSONObject, String key) throws JSONException {
        if (!jSONObject.has(key) || jSONObject.isNull(key))
            return null;
        String string = jSONObject.getString(key);
        return EnodeDates.parseDateTime(string);
    }

    public FailureReason getFailureReason() {
        return this.failureReason;
    }

    public String getId() {
        return this.id;
    }

    public ActionState getState() {
        return this.state;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object != null && getClass() == object.getClass()) {
            ChargerActionResponse other = (ChargerActionResponse) object;
            // Enum fields are compared by identity; the others go through Objects.equals.
            return !(!Objects.equals(this.id, other.id) || !Objects.equals(this.createdAt, other.createdAt) || !Objects
					.equals(this.updatedAt, other.updatedAt) || !Objects
					.equals(this.completedAt, other.completedAt) || this.state != other.state || !Objects
					.equals(this.targetId, other.targetId) || this.targetType != other.targetType ||
					this.kind != other.kind || !Objects.equals(this.failureReason, other.failureReason));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.id, this.createdAt, this.updatedAt, this.completedAt, this.state, this.targetId, this.targetType, this.kind, this.failureReason});
    }

    @Override
    public String toString() {
        return "EnodeChargerActionResponseModel{id='" +

				this.id + '\'' + ", createdAt=" +

				this.createdAt + ", updatedAt=" +

				this.updatedAt + ", completedAt=" +

				this.completedAt + ", state=" +

				this.state + ", targetId='" +

				this.targetId + '\'' + ", targetType=" +

				this.targetType + ", kind=" +

				this.kind + ", failureReason=" +

				this.failureReason + '}';
    }

    /**
     * Matching is exact and case-sensitive: "CONFLICT" maps to CONFLICT, while "conflict" or null
     * map to UNKNOWN.
     */
    public enum FailureKind {
        NO_RESPONSE("NO_RESPONSE"),
        FAILED_PRECONDITION("FAILED_PRECONDITION"),
        UNNECESSARY("UNNECESSARY"),
        CONFLICT("CONFLICT"),
        REQUEST_CANCELLATION("REQUEST_CANCELLATION"),
        NOT_FOUND("NOT_FOUND"),
        UNKNOWN("");

        /**
         * Cached once, since values() returns a new array on every call.
         */
        private static final FailureKind[] VALUES = values();

         final String value;

        FailureKind(String value) {
            this.value = value;
        }

        public static FailureKind fromValue(String value) {
            // Empty input returns before the loop, so UNKNOWN's empty value never has to match.
            if (TextUtils.isEmpty(value))
                return UNKNOWN;
            for (FailureKind v : VALUES) {
                if (v.value.equals(value))
                    return v;
            }
            return UNKNOWN;
        }
    }

    public enum ActionState {
        PENDING("PENDING"),
        CONFIRMED("CONFIRMED"),
        FAILED("FAILED"),
        CANCELLED("CANCELLED"),
        UNKNOWN("");

        private static final ActionState[] VALUES = values();

        private final String value;

        ActionState(String value) {
            this.value = value;
        }

        /**
         * Same lookup as FailureKind: exact match or UNKNOWN, never an exception.
         */
        public static ActionState fromValue(String value) {
            if (TextUtils.isEmpty(value))
                return UNKNOWN;
            for (ActionState actionState : VALUES) {
                if (actionState.value.equals(value))
                    return actionState;
            }
            return UNKNOWN;
        }
    }

    public static class FailureReason {
         private final FailureKind type;

         private final String detail;

         /**
          * type and detail are both required; a missing one throws and makes the whole response
          * fail.
          */
         FailureReason(JSONObject jSONObject) throws JSONException {
             this.type = FailureKind.fromValue(jSONObject.getString("type"));
             this.detail = jSONObject.getString("detail");
         }

        public String getDetail() {
            return this.detail;
        }

         @Override
         public boolean equals(Object other) {
             if (this == other)
                 return true;
             if (other != null && getClass() == other.getClass()) {
				 FailureReason failureReason = (FailureReason) other;
                 return (this.type == failureReason.type && Objects.equals(this.detail, failureReason.detail));
             }
             return false;
         }

         @Override
         public int hashCode() {
             return Objects.hash(this.type, this.detail);
         }

        @Override
        public String toString() {
            return "FailureReason{type=" + this.type + ", detail='" + this.detail + '\'' + '}';
        }
    }
}
