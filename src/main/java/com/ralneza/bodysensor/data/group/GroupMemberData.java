package com.ralneza.bodysensor.data.group;

import com.ralneza.bodysensor.data.ProfileData;

public class GroupMemberData extends ProfileData implements Comparable<GroupMemberData>{

    public long group_Id;
    public String school_Id;
    public String email;
    public int seatNumber;

    /**
     * hold if member is already synced with band.
     */
    public boolean isSynced = false;

    /** Left the "NULL" item at the first, then the unsynced members, and synced ones at the last */
    @Override
    public int compareTo(GroupMemberData another) {

        // An empty targetDeviceMac puts this item first; a null one throws.
        if(this.targetDeviceMac.equals("")){
            // "Null" item.
            return another.targetDeviceMac.equals("") ? 0 : -1;
        }
        if(another.targetDeviceMac.equals("")){
            return 1;
        }

        // Otherwise unsynced members come before synced ones; equal sync states compare as 0.
        if(this.isSynced && !another.isSynced){
            return 1;
        }else if(!this.isSynced && another.isSynced){
            return -1;
        }

        return 0;
    }
}
