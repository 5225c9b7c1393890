/*
 * Holds one goods record as serializable public String fields plus a boxed Boolean, filled once by
 * the constructor; prices and counts stay as strings with no parsing or checks.
 */
package com.caldero.info;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape, and adding, removing or
 * retyping a field makes earlier serialized copies unreadable.
 */
public class GoodsInfo implements Serializable {
    public String goodsCd;
    public String goodsNm;
    public String price;
    public String viewPrice;
    public String disCount;
    public String writeCompanyId;
    public String exChange;
    public String thumbNail;
    public String detailImage;
    public String goodsDetailinfo;
    public String operationguide;
    /**
     * Named the same as the class, which Java allows; the constructor fills it from _getGoodsInfo.
     */
    public String GoodsInfo;
    public String publisher;
    public String customerCenter;
    public String SalesCnt;
    public String name;
    public String useYn;
    public String eventContent;
    public String popularYn;
    public String recomYn;
    /**
     * Boxed, so it holds null when the caller passes null.
     */
    public Boolean isZzimGoods;

    /**
     * Parameters follow field declaration order one to one, so a positional call must supply all
     * 21 in that order.
     */
    public GoodsInfo(String _goodsCd, String _goodsNm, String _price, String _viewPrice, String _disCount, String _writeCompanyId, String _exChange,
                     String _thumbNail, String _detailImage, String _goodsDetailinfo,
                     String _operationguide, String _getGoodsInfo, String _publisher,
                     String _customerCenter, String _SalesCnt, String _name,
                     String _useYn, String _eventContent, String _popularYn, String _recomYn, Boolean _isZzimGoods) {
        this.goodsCd = _goodsCd;
        this.goodsNm = _goodsNm;
        this.price = _price;
        this.viewPrice = _viewPrice;
        this.disCount = _disCount;
        this.writeCompanyId = _writeCompanyId;
        this.exChange = _exChange;
        this.thumbNail = _thumbNail;
        this.detailImage = _detailImage;
        this.goodsDetailinfo = _goodsDetailinfo;
        this.operationguide = _operationguide;
        this.GoodsInfo = _getGoodsInfo;
        this.publisher = _publisher;
        this.customerCenter = _customerCenter;
        this.SalesCnt = _SalesCnt;
        this.name = _name;
        this.useYn = _useYn;
        this.eventContent = _eventContent;
        this.popularYn = _popularYn;
        this.recomYn = _recomYn;
        this.isZzimGoods = _isZzimGoods;
    }
}
