package dailyinfo.model;

import android.text.TextUtils;

/**
 * A facility shown in the daily information selector.
 */
public class FacilityEntry
{
    private final String facilityId;
    private final String address;

    public FacilityEntry(energy.FacilityEntry facility)
    {
        this.facilityId = facility.getFacilityId();
        this.address = facility.getAddress();
    }

    public String getAddress()
    {
        return address;
    }

    /**
     * @return The address of the facility, or its id when it has no address.
     */
    public String getName()
    {
        return TextUtils.isEmpty(address) ? facilityId : address;
    }
}
