// Stand-in for the framework's form blocks (cn.cerc.ui.ssr.form): one part of a VuiForm, bound to a field of the form's row.
package cn.cerc.ui.ssr.form;

import cn.cerc.mis.core.HtmlWriter;

public interface SsrBlock {
    String field();

    void output(HtmlWriter html, VuiForm form);
}
