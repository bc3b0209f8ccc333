/*
 * Holds one product row of a simple order list as a mutable bean. Every field is set through its
 * own setter, and no getters are defined in this class. Prices, stock and box count are kept as
 * text, own stock is a double, and the sales flags are booleans.
 */
package site.obvoro.common.pdm.entity;

/**
 * 商品清单的一行（简易下单）
 */
public class EasyDetail_Recoder {
    private String partCode;
    private String desc;
    private String spec;
    /**
     * oriup, goodUP, outup2 and listup are Strings, so a price field can hold any text, not only a
     * number.
     */
    private String oriup;
    private String goodUP;
    private String outup2;
    private String listup;
    private String stock;
    private String brand;
    private String class1;
    private String class2;
    private String class3;
    private String unit;
    private String unit1;
    private String boxNum;
    private String ownCode;
    /**
     * The only numeric stock field; stock above holds text.
     */
    private double ownStock;
    private String imgUrl;
    /**
     * Each flag starts false and has its own setter, and nothing ties the flags together, so
     * several may be true at once.
     */
    private boolean newProductImg;
    private boolean heatSale;
    private boolean specialOffer;
    private boolean classic;
    private boolean promotion;
    private boolean lowerShelf;
    private boolean sales;
    /**
     * Primitive int starting at 0 until setClassify is called.
     */
    private int classify;

    /**
     * Each setter stores the value as given, without trimming or checks.
     */
    public void setPartCode(String partCode) {
        this.partCode = partCode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setOriup(String oriup) {
        this.oriup = oriup;
    }

    public void setGoodUP(String goodUP) {
        this.goodUP = goodUP;
    }

    public void setOutup2(String outup2) {
        this.outup2 = outup2;
    }

    public void setListup(String listup) {
        this.listup = listup;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setClass1(String class1) {
        this.class1 = class1;
    }

    public void setClass2(String class2) {
        this.class2 = class2;
    }

    public void setClass3(String class3) {
        this.class3 = class3;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnit1(String unit1) {
        this.unit1 = unit1;
    }

    public void setBoxNum(String boxNum) {
        this.boxNum = boxNum;
    }

    public void setOwnCode(String ownCode) {
        this.ownCode = ownCode;
    }

    public void setOwnStock(double ownStock) {
        this.ownStock = ownStock;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setNewProductImg(boolean newProductImg) {
        this.newProductImg = newProductImg;
    }

    public void setHeatSale(boolean heatSale) {
        this.heatSale = heatSale;
    }

    public void setSpecialOffer(boolean specialOffer) {
        this.specialOffer = specialOffer;
    }

    public void setClassic(boolean classic) {
        this.classic = classic;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }

    public void setLowerShelf(boolean lowerShelf) {
        this.lowerShelf = lowerShelf;
    }

    public void setSales(boolean sales) {
        this.sales = sales;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }
}
