// Stand-in for the LINE SDK's LineApiResponse (com.linecorp.linesdk:linesdk): the answer of a LineApiClient
// call, holding no data when the call did not succeed.
package com.linecorp.linesdk;

public class LineApiResponse<R> {

    private final R responseData;

    public LineApiResponse(R responseData) {
        this.responseData = responseData;
    }

    public R getResponseData() {
        return responseData;
    }
}
