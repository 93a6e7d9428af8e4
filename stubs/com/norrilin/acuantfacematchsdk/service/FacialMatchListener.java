// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves.
package com.norrilin.acuantfacematchsdk.service;

import com.norrilin.acuantfacematchsdk.model.FacialMatchResult;

public interface FacialMatchListener {
    void facialMatchFinished(FacialMatchResult result);
}
