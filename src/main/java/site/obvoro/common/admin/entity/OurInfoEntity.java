/*
 * Maps one s_ourinfo row, keyed by CorpNo_. The shown class has getters and no setters.
 * OurInfoList loads it through EntityQuery, and the logo and book image getters feed the
 * default-image lookups in OurInfoAgent and AdminTools.
 */
package site.obvoro.common.admin.entity;

import cn.cerc.mis.ado.EntityKey;
import jakarta.persistence.Table;

/**
 * 帐套资料
 */
@Table(name = "s_ourinfo")
@EntityKey(fields = { "CorpNo_" })
public class OurInfoEntity {
    // Key field named in the entity key; this class gives it no getter.
    private String CorpNo_;
    private String ShortName_;
    private String Name_;
    private String Address_;
    private String Contact_;
    private String Tel_;
    private String Industry_;
    // Primitive boolean, so a value that was never filled reads as false.
    private boolean Authentication_;
    private String Logo_;
    private String BookImage_;

    public String getShortName_() {
        return ShortName_;
    }

    public String getName_() {
        return Name_;
    }

    public String getAddress_() {
        return Address_;
    }

    public String getContact_() {
        return Contact_;
    }

    public String getTel_() {
        return Tel_;
    }

    public String getIndustry_() {
        return Industry_;
    }

    public boolean getAuthentication_() {
        return Authentication_;
    }

    public String getLogo_() {
        return Logo_;
    }

    public String getBookImage_() {
        return BookImage_;
    }
}
