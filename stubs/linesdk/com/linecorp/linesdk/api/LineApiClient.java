// Stand-in for com.linecorp.linesdk (LINE SDK): the API client of a channel.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /** Ends the channel's sign-in; an error when nobody was signed in. */
    public LineApiResponse<?> logout() {
        boolean was = LineLoginApi.signOut(channelId);
        return new LineApiResponse<>(was ? LineApiResponseCode.SUCCESS : LineApiResponseCode.INTERNAL_ERROR);
    }
}
