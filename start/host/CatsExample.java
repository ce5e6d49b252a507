package host;

import org.junit.Test;

import device.DeviceServer;
import jp.co.velralio.advop.cats.CatsClient;

/**
 * README example of the CATS client library against the device stand-in (not a test; the name
 * keeps it out of mvn test). Run: mvn -q test -Dtest=CatsExample
 */
public class CatsExample {

    @Test
    public void run() throws Exception {
        DeviceServer device = DeviceServer.start();
        // Without this answer the machine_info GET would get no prepared reply.
        device.answer("GET", "/service/systeminfo/spparam/machine_info", 200,
                "{\"machine_info\":{\"machine_serial\":\"E1234\"}}");
        CatsClient cats = new CatsClient("gw.machine.address", 18305, 1000, 3000);
        System.out.println("serial: " + cats.getMachineSerial());
        cats.setLangCode(2);
        for (DeviceServer.Request r : device.requests()) {
            System.out.println("device got: " + r);
        }
    }
}
