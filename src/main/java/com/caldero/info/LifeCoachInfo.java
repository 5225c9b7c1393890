/*
 * Holds one serializable record of seven public String fields, six of them set by the constructor.
 */
package com.caldero.info;

import java.io.Serializable;

public class LifeCoachInfo implements Serializable {

    public String userNm;
    public String lifeCnt;
    public String category;
    public String area;
    public String regDtm;
    /**
     * The constructor does not set this, so it stays null until assigned.
     */
    public String phoneNumber;
    public String relation;

    public LifeCoachInfo(String _userNm, String _lifeCnt, String _category, String _area, String _regDtm, String _relation) {
        this.userNm = _userNm;
        this.lifeCnt = _lifeCnt;
        this.category = _category;
        this.area = _area;
        this.regDtm = _regDtm;
        this.relation = _relation;
    }
}
