// Stand-in for com.linecorp.linesdk.auth.LineLoginApi (LINE SDK): sign-in that completes with a stand-in profile made from the channel id.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class LineLoginApi {
    private static final String EXTRA_CHANNEL_ID = "com.linecorp.linesdk.channelId";
    private static final String EXTRA_SCOPES = "com.linecorp.linesdk.scopes";

    // channel id -> signed-in profile
    private static final Map<String, LineProfile> signedIn = new HashMap<>();

    private LineLoginApi() {
    }

    /** Opens the sign-in screen; its result intent carries the request back. */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        StringBuilder scopes = new StringBuilder();
        for (Scope s : params.scopes) {
            scopes.append(scopes.length() > 0 ? " " : "").append(s.getCode());
        }
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_SCOPES, scopes.toString());
    }

    /**
     * SUCCESS with the channel's stand-in profile (user id "U" + md5 of the channel id, name
     * "LINE " + channel id) when the intent carries a sign-in; CANCEL when it carries none (the
     * screen was left); INTERNAL_ERROR without an intent.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (channelId == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        LineProfile profile = new LineProfile("U" + md5(channelId), "LINE " + channelId);
        synchronized (signedIn) {
            signedIn.put(channelId, profile);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile);
    }

    /** Forgets the channel's sign-in; false when there was none. */
    public static boolean signOut(String channelId) {
        synchronized (signedIn) {
            return signedIn.remove(channelId) != null;
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
