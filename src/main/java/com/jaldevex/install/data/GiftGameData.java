package com.jaldevex.install.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response listing one game's gifts (gamelibao): each entry is a gift detail (GiftDetaiData.DataDTO)
 * with its id.
 */
public class GiftGameData {
    /**
     * Gson fills these fields directly by their serialized names; the getters and setters exist
     * for callers, not for parsing.
     */
    @SerializedName("data")
    public List<DataDTO> data;
    @SerializedName("msg")
    public String msg;
    @SerializedName("status")
    public boolean status;

    public List<DataDTO> getData() {
        return data;
    }

    public void setData(List<DataDTO> data) {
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

    /** One gift of the game; status 0 can be drawn, 1 all drawn, other values ended. */
    public static class DataDTO extends GiftDetaiData.DataDTO {
        /**
         * Gson also fills the fields inherited from GiftDetaiData.DataDTO, so one JSON object
         * supplies both the gift detail and this id.
         */
        @SerializedName("id")
        public String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
