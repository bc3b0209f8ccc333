// Stand-in for the framework's IHandle (cn.cerc.db.core): anything that carries the signed-in session.
package cn.cerc.db.core;

public interface IHandle {

    ISession getSession();

    void setSession(ISession session);

    default String getCorpNo() {
        return getSession().getCorpNo();
    }

    default String getUserCode() {
        return getSession().getUserCode();
    }
}
