/*
 * One flow record holding gtpAmount, amount, status, examineReason, zfbAccount and createdAt, all
 * kept as strings with getters only; amounts are neither parsed nor checked here.
 */
package com.dorvazo.kl_gtp.model;

public class TxFlow {
    private String gtpAmount;
    private String amount;
    private String status;
    private String examineReason;
    private String zfbAccount;
    private String createdAt;

    public String getGtpAmount() {
        return gtpAmount;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getExamineReason() {
        return examineReason;
    }

    public String getZfbAccount() {
        return zfbAccount;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
