// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves.
package com.norrilin.acuantdocumentprocessing.model;

public enum DeleteType {
    ID, MedicalCard
}
