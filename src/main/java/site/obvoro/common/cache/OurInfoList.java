/*
 * Reads an account set's s_ourinfo record by opening a short-lived handle on a session made for
 * that account set, then derives its short name and industry code. Each call queries again,
 * because nothing is kept between calls in this class. AdminTools and OurInfoAgent rely on get for
 * their image fallbacks.
 */
package site.obvoro.common.cache;

import java.util.Optional;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.ISession;
import cn.cerc.mis.ado.EntityQuery;
import site.obvoro.common.admin.entity.OurInfoEntity;

/**
 * 帐套资料：按帐套代码读取 s_ourinfo
 */
public class OurInfoList {

    public static Optional<OurInfoEntity> get(String corpNo) {
        // A null or empty code returns empty without opening any session.
        if (corpNo == null || corpNo.isEmpty())
            return Optional.empty();
        // Try-with-resources closes the temporary session even when the query throws.
        try (CorpHandle handle = new CorpHandle(corpNo)) {
            return EntityQuery.findOne(handle, OurInfoEntity.class);
        }
    }

    /** 帐套简称，找不到时返回帐套代码 */
    public static String getShortName(String corpNo) {
        // Falls back to the code itself, so an unknown code X returns X. The same happens when the
        // record exists but its short name is null.
        return get(corpNo).map(OurInfoEntity::getShortName_).orElse(corpNo);
    }

    /** 帐套的行业代码，找不到时返回空 */
    public static String getIndustryCode(String corpNo) {
        return get(corpNo).map(OurInfoEntity::getIndustry_).orElse("");
    }

    /**
     * Handle whose session is built for one account set code; close closes that session, which
     * lets get use it in try-with-resources.
     */
    private static class CorpHandle extends Handle implements AutoCloseable {

        CorpHandle(String corpNo) {
            super(new ISession(corpNo, "", ""));
        }

        @Override
        public void close() {
            getSession().close();
        }
    }
}
