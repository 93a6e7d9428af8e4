package org.quavero.app.safe.models.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of payor/search: a page of payers and the total found.
 */
public class InsuranceResponse {

    @SerializedName("foundItemsCount")
    @Expose
    private int foundItemsCount;
    @SerializedName("result")
    @Expose
    private ArrayList<Insurance> result;

    public int getFoundItemsCount() {
        return foundItemsCount;
    }

    public ArrayList<Insurance> getResult() {
        return result;
    }
}
