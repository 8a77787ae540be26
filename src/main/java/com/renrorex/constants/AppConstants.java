/*
 * Shared constants: distinct integer request codes (1005 to 1015) for permission, settings, camera
 * and gallery results, intent extra keys, a placeholder image URL, and chat message view types.
 */
package com.renrorex.constants;

public interface AppConstants {

    int  RC_GPS = 1005;

    int  RC_LOCATION_SETTINGS_PAGE = 1006;
    int  RC_MARSH_MALLOW_LOCATION_PERMISSION = 1007;
    int  RC_MARSH_MALLOW_CAMERA_PERMISSION = 1008;
    int  RC_MARSH_MALLOW_READ_EXTERNAL_STORAGE_PERMISSION = 1009;
    int  RC_MARSH_MALLOW_VIDEO_CAMERA_PERMISSION = 1014;
    int  RC_MARSH_MALLOW_MICRO_PHONE_PERMISSION = 1015;
    int RC_EXTERNAL_STORAGE = 1010;
    int RC_CAMERA = 1011;

    int RC_PICTURE_FROM_CAMERA =1012;
    int RC_PICTURE_FROM_GALLERY = 1013;

    String CREATED_GROUP_CODE = "create_group_code";
    String IS_FROM_CREATE = "is_from_create";
    String IS_FROM_JOIN = "is_from_join";
    String NO_IMAGE_TEMP_URL = "http://media.example/images/1784e161a57c1047f5a55b43f7c07e48e476.jpg";

    /**
     * Incoming types run 0 to 3 and outgoing 4 to 7 in the same text, image, video, audio order,
     * so each outgoing type is the incoming one plus 4, e.g. image 1 becomes 5.
     */
    int  TYPE_MESSAGE_IN_TEXT = 0;
    int  TYPE_MESSAGE_IN_IMAGE = 1;
    int TYPE_MESSAGE_IN_VIDEO = 2;
    int TYPE_MESSAGE_IN_AUDIO = 3;

    int  TYPE_MESSAGE_OUT_TEXT = 4;
    int TYPE_MESSAGE_OUT_IMAGE = 5;
    int TYPE_MESSAGE_OUT_VIDEO = 6;
    int TYPE_MESSAGE_OUT_AUDIO = 7;

    /**
     * Intent extra key read by CreateOrJoinActivity.setupDefault: when true, the create option is
     * hidden and a back icon is shown.
     */
    String intentIsFromHomeActivity = "com.renrorex.activities.HomeActivity.intentIsFromHomeActivity";
}
