/*
 * Wraps a version number and a list of board device entries as Gson parses them; the JSON key list
 * fills listArray.
 */
package com.brilano.lh.newlh.kernel.board;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class BoardVersionList implements Serializable {
    /**
     * CheckBoard compares this number between the stored data and new data, and replaces the
     * stored file only when the new number is strictly greater.
     */
    @SerializedName("version")
    private int version;

    @SerializedName("list")
    private List<BoardDeviceItemData> listArray;

    public BoardVersionList(int version, List<BoardDeviceItemData> listArray) {
        this.version = version;
        this.listArray = listArray;
    }

    public List<BoardDeviceItemData> getListArray() {
        return listArray;
    }

    public int getVersion() {
        return version;
    }

    public void setListArray(List<BoardDeviceItemData> listArray) {
        this.listArray = listArray;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
