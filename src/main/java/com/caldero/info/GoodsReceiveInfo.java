/*
 * Holds one received-goods record as 26 public String fields in a serializable object; dates,
 * prices, status values and links are all kept as raw strings, with no parsing, defaults or
 * validation.
 */
package com.caldero.info;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, the serialized form depends on the computed default, so
 * changing the field list breaks reading older serialized copies.
 */
public class GoodsReceiveInfo implements Serializable {
    public String AppCd;
    public String goodsCD;
    public String goodsNm;
    public String thumbnail;
    public String ReceiveUserId;
    public String Status;
    public String nickNm;
    /**
     * A String, not a boolean, so any test on it must be a string comparison.
     */
    public String isExpire;
    public String Price;
    public String name;
    /**
     * Kept as a String here, while EctkDbMsgInfo stores its expireDtm as a long.
     */
    public String expireDtm;
    public String ReceiverNick;
    public String exChange;
    public String barcode;
    public String barcodeThumbnail;
    public String ApprovalDtm;
    public String userid;
    public String RefundType;
    public String viewPrice;
    public String RefundPrice;
    public String ApprovalType;
    public String RefundDtm;
    public String ApprovalStatus;
    public String goodsType;
    public String canDeleteYn;
    public String iniPayLink;

    /**
     * The 26 parameters map one to one onto the fields in declaration order; since all are
     * Strings, swapping two arguments still compiles.
     */
    public GoodsReceiveInfo(String _AppCd, String _goodsCD, String _goodsNm, String _thumbnail, String _ReceiveUserId,
                            String _Status, String _nickNm, String _isExpire,
                            String _Price, String _name, String _expireDtm,
                            String _ReceiverNick, String _exChange, String _barcode,
                            String _barcodeThumbnail, String _ApprovalDtm, String _userid,
                            String _RefundType, String _viewPrice, String _RefundPrice,
                            String _ApprovalType, String _RefundDtm, String _ApprovalStatus, String _goodsType, String _canDeleteYn, String _iniPayLink) {
        this.AppCd = _AppCd;
        this.goodsCD = _goodsCD;
        this.goodsNm = _goodsNm;
        this.thumbnail = _thumbnail;
        this.ReceiveUserId = _ReceiveUserId;
        this.Status = _Status;
        this.nickNm = _nickNm;
        this.isExpire = _isExpire;
        this.Price = _Price;
        this.name = _name;
        this.expireDtm = _expireDtm;
        this.ReceiverNick = _ReceiverNick;
        this.exChange = _exChange;
        this.barcode = _barcode;
        this.barcodeThumbnail = _barcodeThumbnail;
        this.ApprovalDtm = _ApprovalDtm;
        this.userid = _userid;
        this.RefundType = _RefundType;
        this.viewPrice = _viewPrice;
        this.RefundPrice = _RefundPrice;
        this.ApprovalType = _ApprovalType;
        this.RefundDtm = _RefundDtm;
        this.ApprovalStatus = _ApprovalStatus;
        this.goodsType = _goodsType;
        this.canDeleteYn = _canDeleteYn;
        this.iniPayLink = _iniPayLink;
    }

}
