// Stand-in for the ERP's main menu page WebDefault, with only what the mall's redirect reaches: moduleMenu shows, once,
// the message left in the WebDefault.moduleMenu buffer. No menu.
package site.obvoro.stub;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;

@Component
@Scope("prototype")
public class WebDefault extends CustomForm {

    @Override
    public IPage execute() {
        return moduleMenu();
    }

    public IPage moduleMenu() {
        return messagePage(this, "菜单", "WebDefault.moduleMenu");
    }

    /** A page of the title that shows, once, the message left under "msg" in the user's buffer of the form. */
    public static UICustomPage messagePage(CustomForm form, String title, String formKey) {
        UICustomPage page = new UICustomPage(form);
        page.getHeader().setPageTitle(title);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, form.getUserCode(), formKey)) {
            page.setMessage(buff.getString("msg"));
            buff.setValue("msg", "");
        }
        return page;
    }
}
