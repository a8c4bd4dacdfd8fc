package info.brilezo.extention.model.data;

/**
 * Request and reply of starting (24022) or ending (24023) a shift; ip is the printer of the
 * shift report, "local_printer" to print it here.
 */
public class ActionOnOrOffDuty extends ActionStartDuty {
    /**
     * Printer address, or the literal "local_printer" to print on this machine.
     */
    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
