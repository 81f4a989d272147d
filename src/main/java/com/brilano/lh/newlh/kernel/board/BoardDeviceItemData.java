/*
 * Describes one device entry in the board list: a model, a type, a model name and an integer
 * height, which Gson reads from the JSON keys model, type, modelName and height.
 */
package com.brilano.lh.newlh.kernel.board;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class BoardDeviceItemData implements Serializable {
    @SerializedName("model")
    private String model;

    @SerializedName("type")
    private String type;

    /**
     * CheckBoard upper-cases this value and searches for it inside the upper-cased Build.MODEL, so
     * every list entry needs a non-null modelName or that check throws.
     */
    @SerializedName("modelName")
    private String modelName;

    @SerializedName("height")
    private int height;

    public BoardDeviceItemData(String model, String type, String modelName, int height) {
        this.model = model;
        this.type = type;
        this.modelName = modelName;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public String getModel() {
        return model;
    }

    public String getModelName() {
        return modelName;
    }

    public String getType() {
        return type;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setType(String type) {
        this.type = type;
    }
}
