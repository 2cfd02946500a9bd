/*
 * Holds one shop as a mutable bean; only id and name have getters, and the other fields are set
 * and kept.
 */
package com.evnonor.bsyq.model;

/**
 * A shop of the merchant (store list of the sub-account screens).
 */
public class MercharUser {

    private int id;
    private String name;
    /**
     * The sign picture is held twice, as an int id and as a URL string; neither is derived from
     * the other here.
     */
    private int signPictureId;
    private String signPictureUrl;
    /**
     * Province, city and district codes are ints, while CityBean and CityResult keep codes as
     * strings, so comparing them needs a conversion, and a code with a leading zero loses that
     * zero as an int.
     */
    private int provinceCode;
    private int cityCode;
    private int districtCode;
    private String detailAddress;
    private String scopeOfBusiness;
    /**
     * phoneNumber is text, so its digits are kept exactly as set.
     */
    private String phoneNumber;
    private String businessHours;
    private int businessCycle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSignPictureId(int signPictureId) {
        this.signPictureId = signPictureId;
    }

    public void setSignPictureUrl(String signPictureUrl) {
        this.signPictureUrl = signPictureUrl;
    }

    public void setProvinceCode(int provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public void setDistrictCode(int districtCode) {
        this.districtCode = districtCode;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setScopeOfBusiness(String scopeOfBusiness) {
        this.scopeOfBusiness = scopeOfBusiness;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public void setBusinessCycle(int businessCycle) {
        this.businessCycle = businessCycle;
    }
}
