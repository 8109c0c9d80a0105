// Stand-in for com.zhy:okhttputils (com.zhy.http.okhttp.builder.GetBuilder), which no registry serves.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        // No params or addParams here; the library's GetBuilder appends them to the url as a query
        // string.
        return build(null);
    }
}
