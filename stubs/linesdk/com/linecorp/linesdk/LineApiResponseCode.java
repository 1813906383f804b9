// Stand-in for com.linecorp.linesdk (LINE SDK): how a call ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
