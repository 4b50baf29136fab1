/*
 * Gson maps the response's data, msg and status keys onto public fields, each with a getter and
 * setter; the drawn code sits one level down, in data.code.
 */
package com.jaldevex.install.data;

import com.google.gson.annotations.SerializedName;

/**
 * Response of drawing a gift (drawlibao): status and msg, and the drawn code in data.
 */
public class GiftGetData {
    @SerializedName("data")
    public DataDTO data;
    @SerializedName("msg")
    public String msg;
    @SerializedName("status")
    public boolean status;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * The data object is null when the response has no data key, so code must be read behind a
     * null check on getData.
     */
    public static class DataDTO {
        @SerializedName("code")
        public String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
