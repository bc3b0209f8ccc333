/*
 * Spring component that finds an account set's logo in its s_ourinfo record, and uses the shared
 * default logo path when there is no record or no logo.
 */
package site.obvoro.common.admin.core.agent;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import site.obvoro.common.admin.entity.OurInfoEntity;
import site.obvoro.common.cache.OurInfoList;
import site.obvoro.common.core.ImageConfig;

/**
 * 帐套资料代理
 */
@Component
public class OurInfoAgent {

    /** 帐套的企业标志，未设置时为默认标志 */
    public String getCorpLogo(IHandle handle, String corpNo) {
        // A missing record becomes an empty string here, so it takes the same default branch as an
        // empty Logo_.
        String logo = OurInfoList.get(corpNo).map(OurInfoEntity::getLogo_).orElse("");
        return Utils.isEmpty(logo) ? ImageConfig.newDefaultCorpNoLogo() : logo;
    }
}
