package com.jaldevex.install.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of a gift search (searchlibao): the matching gifts grouped by game, in the shape of the
 * gift home's hot list (GiftInstallData.DataDTO.LibaoDTO).
 */
public class GiftSearchData {
    /**
     * Gson takes the element type from this field's generic type, so each entry becomes a
     * LibaoDTO; the list is null when data is absent.
     */
    @SerializedName("data")
    public List<GiftInstallData.DataDTO.LibaoDTO> data;
    @SerializedName("msg")
    public String msg;
    @SerializedName("status")
    public boolean status;

    public List<GiftInstallData.DataDTO.LibaoDTO> getData() {
        return data;
    }

    public void setData(List<GiftInstallData.DataDTO.LibaoDTO> data) {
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
}
