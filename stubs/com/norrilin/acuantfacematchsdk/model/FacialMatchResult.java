// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the outcome of
// a face match; score runs from 0 to 100, error is set when no match could be made.
package com.norrilin.acuantfacematchsdk.model;

import com.norrilin.acuantcommon.model.Error;

public class FacialMatchResult {
    public int score;
    public String transactionId;
    public Error error;
}
