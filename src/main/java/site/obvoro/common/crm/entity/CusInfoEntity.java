/*
 * Maps a cusinfo row keyed by account set and customer code, exposing its short name, customer
 * type and OutUPLevel_.
 */
package site.obvoro.common.crm.entity;

import cn.cerc.mis.ado.EntityKey;
import jakarta.persistence.Table;

/**
 * 客户资料
 */
@Table(name = "cusinfo")
@EntityKey(fields = { "CorpNo_", "Code_" })
public class CusInfoEntity {
    private String CorpNo_;
    private String Code_;
    private String ShortName_;
    private String CusType_;
    // Primitive int, so a value that was never filled reads as 0.
    private int OutUPLevel_;

    public String getShortName_() {
        return ShortName_;
    }

    public String getCusType_() {
        return CusType_;
    }

    public int getOutUPLevel_() {
        return OutUPLevel_;
    }
}
