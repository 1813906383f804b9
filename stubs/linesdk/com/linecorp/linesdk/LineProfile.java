// Stand-in for com.linecorp.linesdk (LINE SDK): the signed-in user.
package com.linecorp.linesdk;

/**
 * Unlike LINE SDK, carries no picture or status.
 */
public class LineProfile {
    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
