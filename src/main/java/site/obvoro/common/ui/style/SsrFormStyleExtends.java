/*
 * Decorates form blocks. getCustomSearchButton returns a block that keeps the wrapped block's
 * field and prints it inside a searchButton div, followed by a submit button.
 */
package site.obvoro.common.ui.style;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.ssr.form.SsrBlock;
import cn.cerc.ui.ssr.form.VuiForm;

/**
 * Form blocks of our own style.
 */
public class SsrFormStyleExtends {

    /** The block followed by the form's search button. */
    public SsrBlock getCustomSearchButton(SsrBlock block) {
        return new SsrBlock() {
            @Override
            public String field() {
                return block.field();
            }

            @Override
            public void output(HtmlWriter html, VuiForm form) {
                html.print("<div class='searchButton'>");
                block.output(html, form);
                // The button submits the form under form.submitName() with the value search.
                html.print("<button type='submit' name='%s' value='search'>查询</button>", form.submitName());
                html.print("</div>");
            }
        };
    }
}
