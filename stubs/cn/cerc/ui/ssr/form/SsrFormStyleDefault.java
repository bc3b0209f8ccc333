// Stand-in for the framework's SsrFormStyleDefault (cn.cerc.ui.ssr.form): makes the default blocks of a VuiForm.
package cn.cerc.ui.ssr.form;

public class SsrFormStyleDefault {

    public SsrStringBlock getString(String title, String field) {
        return new SsrStringBlock(title, field);
    }
}
