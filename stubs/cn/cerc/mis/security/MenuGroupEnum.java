// Stand-in for the framework's MenuGroupEnum (cn.cerc.mis.security): the menu group a form is listed under.
package cn.cerc.mis.security;

public enum MenuGroupEnum {
    日常操作, 管理报表
}
