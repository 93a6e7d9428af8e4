/*
 * Top-level holder for a KBA reply, pairing response data (questions and workflow outcome) with
 * transaction detail (errors and warnings); each part is null until its setter runs.
 */
package org.quavero.app.safe.models.kba;

public class KBAResponse {
    private ResponseData response;
    private TransactionDetail transactionDetail;

    public void setResponse(ResponseData response) {
        this.response = response;
    }

    public ResponseData getResponse() {
        return response;
    }

    public void setTransactionDetail(TransactionDetail transactionDetail) {
        this.transactionDetail = transactionDetail;
    }

    public TransactionDetail getTransactionDetail() {
        return transactionDetail;
    }
}
