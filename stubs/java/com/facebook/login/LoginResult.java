// Stand-in for the Facebook SDK (a sign-in service, not rebuilt).
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final AccessToken mAccessToken;
    private final Set<String> mGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        mAccessToken = accessToken;
        mGrantedPermissions = grantedPermissions;
    }

    @Override
    public String toString() {
        return "{LoginResult " + mAccessToken + " permissions:" + mGrantedPermissions + "}";
    }
}
