package com.evnonor.bsyq.model;

/**
 * 分享商品
 */
public class ProdModels {
    /**
     * Every field is a String, including price, quantity and expiry date, so callers must parse
     * them.
     */
    public String SpreadProdID;//推广商品ID
    public String ProductID;//商品ID
    public String ProductName;//商品名称
    public String Instruction;
    public String WhiteList;//是否加入白名单
    public String WaitSendGoodsExpireDate;//等待发货到期时间
    public String RuleTotal;
    public String Type;//代言类型
    public String MarketPrice;//原价格
    public String Quantity;//数量
    public String ImageUrl;//图片地址
    public String SharePhotoForegrounds;//分享图片前景
}
