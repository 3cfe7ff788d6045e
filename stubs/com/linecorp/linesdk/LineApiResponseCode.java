// Stand-in for the LINE SDK's LineApiResponseCode (com.linecorp.linesdk:linesdk): the outcomes the
// stand-in produces.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
