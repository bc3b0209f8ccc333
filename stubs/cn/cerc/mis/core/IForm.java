// Stand-in for the framework's IForm (cn.cerc.mis.core): a web form as the host and the pages see it.
package cn.cerc.mis.core;

import jakarta.servlet.http.HttpServletRequest;

public interface IForm {

    HttpServletRequest getRequest();

    /** Runs the page method funcCode and writes its response. */
    String _call(String funcCode) throws Exception;
}
