// Stand-in for the framework's IPage (cn.cerc.mis.core): what a page method returns; the host has it write
// the response.
package cn.cerc.mis.core;

import java.io.IOException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface IPage {

    void write(HttpServletRequest request, HttpServletResponse response) throws IOException;
}
