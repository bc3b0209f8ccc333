// Stand-in for the framework's ServiceExecuteException (cn.cerc.mis.client): a service call that failed.
package cn.cerc.mis.client;

public class ServiceExecuteException extends Exception {

    public ServiceExecuteException(String message) {
        super(message);
    }
}
