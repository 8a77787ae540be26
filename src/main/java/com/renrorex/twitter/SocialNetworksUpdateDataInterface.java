package com.renrorex.twitter;

import com.facebook.AccessToken;

/**
 * Told the user's data after a social sign-in. type names the network ("twitter"); fields the
 * network does not give are empty.
 */
public interface SocialNetworksUpdateDataInterface {
    void socialNetworksUpdateUserDataInterface(String type, String userId, String userName, String email,
                                               String profilePic, String dob, String homeLocation, String aboutUser,
                                               String authToken, String authTokenSecret, AccessToken facebookAccessToken);
}
