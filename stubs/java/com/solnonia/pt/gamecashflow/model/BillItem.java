// Stand-in for TWM game cash (a billing service, not rebuilt): the bill of one payment.
package com.solnonia.pt.gamecashflow.model;

public class BillItem {

    private final String userId;
    private final String contentId;
    private final String payType;
    private final String trans_no;
    private final int contentPrice;
    private final int paidPrice;
    private final String status;
    private final String extraInfo;

    public BillItem(String userId, String contentId, String payType, String trans_no, int contentPrice,
            int paidPrice, String status, String extraInfo) {
        this.userId = userId;
        this.contentId = contentId;
        this.payType = payType;
        this.trans_no = trans_no;
        this.contentPrice = contentPrice;
        this.paidPrice = paidPrice;
        this.status = status;
        this.extraInfo = extraInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getPayType() {
        return payType;
    }

    public String getTrans_no() {
        return trans_no;
    }

    public int getContentPrice() {
        return contentPrice;
    }

    public int getPaidPrice() {
        return paidPrice;
    }

    public String getStatus() {
        return status;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "{BillItem contentId:" + contentId + " trans_no:" + trans_no + " status:" + status + " extraInfo:"
                + extraInfo + "}";
    }
}
