/*
 * Shared keys, request codes, special group ids and message codes. GroupListActivity uses several
 * of the int codes as Message.what values for its handler and RINGTONE_PICKED as an activity
 * request code.
 */
package com.valletix.android;

public class GroupConstants {
    public static final String GROUP_ID = "group_id";

    public static final String IS_SYSTEM = "system_id";

    public static final String GROUP_NAME = "group_name";

    public static final String SELECTION = "selection";

    public static final String IS_CHECKED_COLUMN = "isChecked";

    public static final int SELECTION_REQUEST_CODE = 0x01;

    public static final int NEW_CONTACT_REQUEST_CODE = 0x02;

    public static final int REFRESH_LIST = 0x78;

    /**
     * The negative ids are distinct from one another; two of them are typed long, the rest int.
     */
    public static final int ALL_CONTACTS_GROUP_ID = -1;

    public static final int NEW_GROUP_ID = -2;

    public static final long ADD_TO_GROUP_ID = -3;

    public static final long NEW_CONTACT_TO_GROUP_ID = -4;

    public static final int UNCATEGORIZED_CONTACTS_GROUP_ID = -5;

    /**
     * These message codes must stay distinct from each other, since the handler chooses its action
     * by value alone.
     */
    public static final int ADD_TO_GROUP_OK = 0x6b;

    public static final int REMOVE_FROM_GROUP_OK = 0x6c;

    public static final int TURN_ON_VOICEMAIL_OK = 0x67;

    public static final int TURN_ON_VOICEMAIL_FAILED = 0x68;

    public static final int TURN_OFF_VOICEMAIL_OK = 0x69;

    public static final int SET_RINGTONE_OK = 0x65;

    public static final int SET_RINGTONE_FAILED = 0x66;

    public static final int DELETE_GROUP_OK = 0x6d;

    public static final int RINGTONE_PICKED = 0xBCF;
}
