// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: what is sent
// with a document.
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantcommon.type.CardSide;

public class IdOptions {
    public CardSide cardSide = CardSide.Front;
    public boolean isHealthCard;
    public boolean isRetrying;
    public AuthenticationSensitivity authenticationSensitivity = AuthenticationSensitivity.Normal;
}
