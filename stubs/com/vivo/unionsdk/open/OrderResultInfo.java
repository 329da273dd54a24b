/* STAND-IN for the Vivo union SDK's order result: the game's order number and Vivo's transaction number. */
package com.vivo.unionsdk.open;

public class OrderResultInfo {

    private final String cpOrderNumber;
    private final String transNo;

    public OrderResultInfo(String cpOrderNumber, String transNo) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }

    @Override
    public String toString() {
        return "OrderResultInfo{cpOrderNumber=" + cpOrderNumber + ", transNo=" + transNo + "}";
    }
}
