package unnamed;

import com.brinono.portpower.plugin.javaxcomm.PortSupporterJavaxComm;

/**
 * The port library registered under the id "serialio". No separate driver is shipped for it, so
 * it is served by the javax.comm supporter.
 */
public final class SerialIoPortSupporter extends PortSupporterJavaxComm {
}
