/*
 * Holds the outcome of a payment transaction: success flag, status and transaction id.
 */
package com.galviren.library.domain;

public class TransactionBrainTree {
    public Boolean PagoExitoso;
    public String StatusMessage;
    public String TranId;
    public String Status;
}
