/*
 * Gson reply for one article: a success flag and message sit beside a data wrapper whose items
 * hold the article itself.
 */
package com.valdedex.masjidku.model.articledetail;

import com.google.gson.annotations.Expose;

public class ArticleDetail {

    @Expose
    private boolean success;

    @Expose
    private String message;

    @Expose
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

}
