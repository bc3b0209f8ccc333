/*
 * Entity mapped to the supinfo table, with a composite key of CorpNo_ and Code_. Of its five
 * fields, only the short name has a getter.
 */
package site.obvoro.common.scm.entity;

import cn.cerc.mis.ado.EntityKey;
import jakarta.persistence.Table;

/**
 * 供应商资料：Code_ 为供应商在本帐套的代码，VineCorp_ 为其帐套代码
 */
@Table(name = "supinfo")
@EntityKey(fields = { "CorpNo_", "Code_" })
public class SupInfoEntity {
    private String CorpNo_;
    private String Code_;
    private String ShortName_;
    private String Name_;
    private String VineCorp_;

    public String getShortName_() {
        return ShortName_;
    }
}
