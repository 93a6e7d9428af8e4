// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the data of a
// health insurance card.
package com.norrilin.acuantdocumentprocessing.model;

import android.graphics.Bitmap;

public class HealthInsuranceCardResult extends ProcessingResult {
    public String instanceID;
    public String planProvider;
    public String memberId;
    public String groupNumber;
    public String planType;
    public String effectiveDate;
    public String memberName;
    public String state;
    public Bitmap frontImage;
    public Bitmap backImage;
}
