// Stand-in for the framework's ResultMessage (cn.cerc.ui.page): the answer of an AJAX call, written as JSON {"result":…,"message":…}.
package cn.cerc.ui.page;

import com.google.gson.Gson;

public class ResultMessage {
    private boolean result;
    private String message = "";

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
